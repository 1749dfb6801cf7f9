/*
 * Lets the user replace the phone number of the account passed in as the "userId" extra, in two
 * server steps. getVerifyCode checks the typed number, locks the field and sends request 0. A
 * successful reply to it disables the code button and starts a 60-second countdown, whose ticks a
 * Timer thread passes to handler. changeMobile reuses the number captured by getVerifyCode and
 * sends request 1 with the typed code. Request ids 0 and 1 route the shared callback's results
 * through showError and onDataResponse.
 */
package com.solmelor.house.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melnolix.android.common.component.model.KeyValue;
import com.melnolix.android.common.util.PhoneUtils;
import com.melnolix.android.common.util.PreferenceUtils;
import com.solmelor.house.R;
import com.solmelor.house.request.AccountRequest;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

public class UserChangeMobileActivity extends BasicActivity {
	private EditText mobileEdit;
	private EditText verifyCodeEdit;
	private TextView mobileDescView;
	private Button verifyCodeButton;
	private String userId;
	private String mobile;
	private Timer timer;
	/**
	 * Runs on the thread that built the activity, so the button changes happen there, not on the
	 * timer thread. A positive what shows the seconds left; zero or less restores the inputs and
	 * cancels the timer.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {// 处理消息的方法
			super.handleMessage(msg);
			// Ticks carry 60, 59, … down to 0, so the restore branch runs on the 61st tick, about
			// 61 seconds after the countdown starts.
			if (msg.what > 0) {
				verifyCodeButton.setText(msg.what + "");
			} else {
				verifyCodeButton.setText("获取校验码");
				verifyCodeButton.setEnabled(true);
				mobileEdit.setEnabled(true);
				mobileDescView.setVisibility(View.GONE);
				timer.cancel();
			}
		}
	};

	/**
	 * 请求获取验证码
	 */
	private void requestVerifyCode(String mobile) {
		// Id 0 selects case 0 in showError and onDataResponse; "CHANGE_MOBILE" tags the purpose of
		// the code.
		new AccountRequest(context, 0, callback).getVerifyCode(userId, mobile, "CHANGE_MOBILE","");
	}

	/**
	 * 请求修改手机号码
	 */
	private void requestChangeMobile(String mobile, String verifyCode) {
		// Id 1 selects case 1 in showError and onDataResponse.
		AccountRequest request = new AccountRequest(context, 1, callback);
		try {
			request.changeMobile(userId, mobile, verifyCode,"");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void startCountdown() {
		timer = new Timer();
		TimerTask task = new TimerTask() {
			// Each countdown gets a fresh counter in its own task; the post-decrement sends the
			// current value and then lowers it.
			int countDown = 60;

			public void run() {
				Message msg = new Message();
				msg.what = countDown--;
				handler.sendMessage(msg);
			}
		};

		// The first tick comes one second after scheduling, then one every second.
		timer.schedule(task, 1000, 1000);
	}

	@Override
	protected void showError(int requestId, KeyValue error) {
		switch (requestId) {
		// A failed code request gives back the button and number field so the user can retry; no
		// countdown was started.
		case 0:
			verifyCodeButton.setEnabled(true);
			mobileEdit.setEnabled(true);
			mobileDescView.setVisibility(View.GONE);
			break;
		case 1:
			showToast(error.getValue());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDataResponse(int requestId, String data) {
		switch (requestId) {
		case 0:
			if (data.length() > 0) {
				showToast(data);
			}
			// The button stays disabled until handler receives a non-positive tick.
			verifyCodeButton.setEnabled(false);
			mobileDescView.setVisibility(View.VISIBLE);
			startCountdown();
			break;
		case 1:
			if (data.length() > 0) {
				showToast(data);
			}
			// The cached mobile is only overwritten when the changed account is the logged-in one,
			// which UserInfoActivity reads back in onResume.
			String username=(String) PreferenceUtils.getValue(this,"melnoLix_House_Client_SP","XMPP_USERNAME","");
            if(!TextUtils.isEmpty(username)){
            	if(username.equals(userId)) {
            		 PreferenceUtils.putValue(this,"melnoLix_House_Client_SP","USER_MOBILE",mobile);
            	}
            }
			closePage();
			// Stops any running countdown so no more ticks arrive after finish; timer stays null
			// if no code request succeeded here.
			if(timer != null){
			    timer.cancel();
		    }
			break;
		default:
			break;
		}
	}

	public void changeMobile(View view) {
		// mobile is the number captured by getVerifyCode, not the field's current text; it is null
		// until that method runs, which isEmpty also rejects.
		if (TextUtils.isEmpty(mobile)) {
			showToastById(R.string.input_phone_number);
		} else if (!PhoneUtils.isPhoneNumber(mobile)) {
			showToastById(R.string.phone_number_error);
		} else {
			String verifyCode = verifyCodeEdit.getText().toString();
			if (TextUtils.isEmpty(verifyCode)) {
				showToastById(R.string.input_vcode);
			} else {
				requestChangeMobile(mobile, verifyCode);
			}
		}
	}

	public void getVerifyCode(View view) {
		// Any earlier code is cleared because a new one is being requested.
		mobile = mobileEdit.getText().toString();
		verifyCodeEdit.setText("");
		if (TextUtils.isEmpty(mobile)) {
			showToastById(R.string.input_phone_number);
		} else if (!PhoneUtils.isPhoneNumber(mobile)) {
			showToastById(R.string.phone_number_error);
		} else {
			// Locking the field keeps the number fixed between requesting the code and submitting
			// it.
			mobileEdit.setEnabled(false);
			requestVerifyCode(mobile);
		}
	}

	public void closePage() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_change_mobile_activity);
		setRightIcon(0);
		setHeadTitle(getResources().getString(R.string.account_change_phone));
		mobileEdit = (EditText) findViewById(R.id.mobile_edit);
		verifyCodeEdit = (EditText) findViewById(R.id.verify_code_et);
		mobileDescView = (TextView) findViewById(R.id.change_mobile_desc_tv);
		verifyCodeButton = (Button) findViewById(R.id.get_verify_code_btn);
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
	}
}
