/*
 * Shows the logged-in account's login name, name, mobile and address from the shared preference
 * store, and offers two actions. Changing the mobile opens UserChangeMobileActivity with the login
 * name as "userId". Logging out sits behind a confirmation dialog. Logout first stores a
 * LOGOUT_TIME track log, then ends locally when no login name is stored, or else sends a logout
 * request. Success and failure of that request both run onReloginSuccess and onReloginFinished.
 * onResume re-reads the mobile so a number changed on the other page shows on return.
 */
package com.solmelor.house.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnolix.android.common.component.model.KeyValue;
import com.melnolix.android.common.util.PreferenceUtils;
import com.solmelor.house.R;
import com.solmelor.house.applogs.AppTrackLog;
import com.solmelor.house.applogs.AppTrackLogDao;
import com.solmelor.house.request.UserSecurityRequest;
import com.solmelor.house.widget.alert.AlertConfirmDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserInfoActivity extends BasicActivity implements View.OnClickListener {
	private TextView nameView;
	private TextView idView;
	private TextView mobileView;
	private TextView addressView;

	/**
	 * Pattern for the logout log timestamp: date, then time on a 24-hour clock to the second.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private void initViews() {
		setBackIcon(R.mipmap.common_head_back_icon);
		setRightIcon(0);
		setHeadTitle(getResources().getString(R.string.account_title));
		nameView = (TextView) findViewById(R.id.user_name);
		idView = (TextView) findViewById(R.id.user_id);
		mobileView = (TextView) findViewById(R.id.user_mobile);
		addressView = (TextView) findViewById(R.id.user_address);
		// These two views are only wired to this activity's onClick and are not kept as fields.
		TextView changeMobileView = (TextView) findViewById(R.id.user_change_mobile);
		LinearLayout logoutLayout = (LinearLayout) findViewById(R.id.user_logout_layout);
		changeMobileView.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
	}

	private void loadUserInfo() {
		// Each key falls back to an empty string, so a missing value shows as blank text.
		String loginName = (String) PreferenceUtils.getValue(context,"melnoLix_House_Client_SP","XMPP_USERNAME","");
		String name = (String) PreferenceUtils.getValue(this,"melnoLix_House_Client_SP","USER_NAME","");
		String mobile = (String) PreferenceUtils.getValue(this,"melnoLix_House_Client_SP","USER_MOBILE","");
		String address = (String) PreferenceUtils.getValue(this,"melnoLix_House_Client_SP","USER_ADDRESS","");
		idView.setText(loginName);
		nameView.setText(name);
		mobileView.setText(mobile);
		addressView.setText(address);
	}

	private void logout() {
		String loginName = (String) PreferenceUtils.getValue(context,"melnoLix_House_Client_SP","XMPP_USERNAME","");
		AppTrackLog appLog = new AppTrackLog();
		appLog.setType("LOGOUT_TIME");
		appLog.setContent("");
		// The timestamp is taken before the logout request, so it is logged even if the request
		// fails.
		appLog.setPostionTime(dateFormat.format(new Date()));
		AppTrackLogDao.getInstance(context).insertLog(appLog, loginName);
		// An empty login name means there is no server session to end, so the same completion
		// hooks the response handlers use run directly.
		if("".equals(loginName)){
			onReloginSuccess();
			onReloginFinished();
		}else{
			requestLogout();
		}
	}

	private void requestLogout() {
		String userId = (String) PreferenceUtils.getValue(context,"melnoLix_House_Client_SP","XMPP_USERNAME","");
		// Request id 0; the localized exit string goes along as the second argument.
		new UserSecurityRequest(context, 0, callback).logout(userId,getResources().getString(R.string.account_exit_login));
	}

	@Override
	protected void showError(int requestId, KeyValue error) {
		// Failure is handled exactly like success, so the user is logged out locally either way.
		onReloginSuccess();
		onReloginFinished();
	}

	@Override
	protected void onDataResponse(int requestId, String data) {
		onReloginSuccess();
		onReloginFinished();
	}

	public void showLogoutDialog() {
		final AlertConfirmDialog dialog = new AlertConfirmDialog(this);
		dialog.setTitleText(R.string.account_dialog_tips);
		dialog.setContentText(R.string.account_dialog_content);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setConfirmText(R.string.confirm);
		dialog.setCancelText(R.string.cancel);
		// Confirming runs logout before the dialog is dismissed; tapping outside the dialog
		// dismisses it like cancel.
		dialog.setConfirmClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
				dialog.dismiss();

			}
		});
		dialog.setCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_change_mobile:
			userChangeMobile();
			break;
		case R.id.user_logout_layout:
			showLogoutDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_userinfo_acitivity);
		initViews();
		loadUserInfo();
	}

	@Override
	protected void onResume() {
		// Only the mobile is refreshed, and only while a login name is stored; the name and
		// address are loaded once, in onCreate.
		String name = (String) PreferenceUtils.getValue(context,"melnoLix_House_Client_SP","XMPP_USERNAME","");
        if(!TextUtils.isEmpty(name)) {
    		String mobile = (String) PreferenceUtils.getValue(this,"melnoLix_House_Client_SP","USER_MOBILE","");
    		mobileView.setText(mobile);
        }
		super.onResume();
	}

	public void userChangeMobile() {
		String userId =  (String) PreferenceUtils.getValue(context,"melnoLix_House_Client_SP","XMPP_USERNAME","");
		Intent intent = new Intent(UserInfoActivity.this,
				UserChangeMobileActivity.class);
		intent.putExtra("userId", userId);
		startActivity(intent);
	}

}
