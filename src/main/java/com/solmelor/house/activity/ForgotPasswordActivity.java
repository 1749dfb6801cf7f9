/*
 * Resets a forgotten password in two requests: first ask the server to send a verification code to
 * the phone (code 0), then submit the new password with that code (code 1). A successful send
 * disables the button and starts a timer whose ticks reach the main thread through the handler, so
 * the button counts down and is re-enabled at zero. A successful reset closes the page and stops
 * the timer. If the caller passes a number under EXTRA_MOBILE, it is filled in and locked.
 */
package com.solmelor.house.activity;

import android.annotation.SuppressLint;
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
import com.solmelor.house.request.UserSecurityRequest;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class ForgotPasswordActivity extends BasicActivity {

    /**
     * Intent extra key read in onCreate to prefill and lock the phone field.
     */
    public static String EXTRA_MOBILE = "mobile";

    private EditText mobileEdit, verifyCodeEdit, passwordEdit;
    private TextView descText;
    private Button verifyButton;

    /**
     * Created anew on each successful code request; cancelled when the countdown reaches zero or
     * the reset succeeds.
     */
    private Timer timer;

    /**
     * The TimerTask runs on a background thread, and this handler moves each tick to the main
     * thread so the button can be changed safely.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // what carries the seconds left: the first tick, one second after sending, shows 60,
            // then 59 and so on; the 61st tick carries 0 and restores the button.
            if (msg.what > 0) {
                verifyButton.setText(msg.what + "");
            } else {

                verifyButton.setText(getResources().getString(R.string.get_verify_code));
                verifyButton.setEnabled(true);
                descText.setVisibility(View.GONE);
                timer.cancel();
            }
        }
    };

    private void sendVerifyCode(String mobile) {

        String username = (String) PreferenceUtils.getValue(context, "melnoLix_House_Client_SP", "XMPP_USERNAME", "");
        // The stored username is sent with the number; "FORAGE_PASSWORD" is passed unchanged as
        // the code's purpose.
        new UserSecurityRequest(context, 0, callback).forgotPassword(username, mobile,
                "FORAGE_PASSWORD", "");
    }

    private void resetPassword(String password, String mobile, String verifyCode) {

        new UserSecurityRequest(context, 1, callback).resetPassword(password, mobile, verifyCode,
                "");
    }

    private void initViews() {

        mobileEdit = (EditText) findViewById(R.id.mobile_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        verifyCodeEdit = (EditText) findViewById(R.id.verify_code_et);
        descText = (TextView) findViewById(R.id.forgot_password_desc_tv);
        verifyButton = (Button) findViewById(R.id.get_verify_code_btn);

        setHeadTitle(getResources().getString(R.string.forgot_password));
        setRightIcon(0);
    }

    private void startCountdown() {

        timer = new Timer();
        TimerTask timerTask = new TimerTask() {

            int secondsLeft = 60;

            @Override
            public void run() {
                Message message = new Message();
                // Post-decrement: the message gets the current value, then the field drops by one
                // for the next run.
                message.what = secondsLeft--;
                handler.sendMessage(message);
            }
        };
        // First run after 1000 ms, then every 1000 ms until the timer is cancelled.
        timer.schedule(timerTask, 1000, 1000);
    }

    @Override
    protected void showError(int requestCode, KeyValue error) {
        // A failed code request re-enables the button and hides the hint; a failed reset only
        // shows the server's message.
        if (requestCode == 0) {
            verifyButton.setEnabled(true);
            descText.setVisibility(View.GONE);
        } else if (requestCode == 1) {
            showToast(error.getValue());
        }
    }

    @Override
    protected void onDataResponse(int requestCode, String data) {

        if (requestCode == 0) {
            verifyButton.setEnabled(false);
            // The server's reply text is shown only when it is not empty.
            if (data.length() > 0)
                showToast(data);
            descText.setVisibility(View.VISIBLE);
            startCountdown();
        } else if (requestCode == 1) {
            finish();
            showToastById(R.string.modify_pwd_reset_success);
            // timer is null if no code was requested in this session, so it is checked before
            // cancelling.
            if (timer != null) {
                timer.cancel();
            }
        }

    }

    public void getVerifyCode(View view) {

        String mobile = mobileEdit.getText().toString();
        // The code and password fields are cleared before validation, so they empty even when the
        // phone number is rejected.
        verifyCodeEdit.setText("");
        passwordEdit.setText("");
        if (TextUtils.isEmpty(mobile)) {
            showToastById(R.string.input_phone_number);
        } else if (!PhoneUtils.isPhoneNumber(mobile)) {
            showToastById(R.string.phone_number_error);
        } else {
            sendVerifyCode(mobile);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_forgot_password_activity);
        initViews();
        String mobile = getIntent().getStringExtra(EXTRA_MOBILE);
        if (!TextUtils.isEmpty(mobile)) {
            mobileEdit.setText(mobile);
            mobileEdit.setEnabled(false);
        }
    }

    /**
     * Checks run in order (phone empty, phone format, password, code), and the first failure shows
     * its message and stops.
     */
    public void restPassword(View view) {
        String mobile = mobileEdit.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToastById(R.string.input_phone_number);
            return;
        } else if (!PhoneUtils.isPhoneNumber(mobile)) {
            showToastById(R.string.phone_number_error);
            return;
        }
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            showToastById(R.string.input_new_password);
            return;
        }
        String verifyCode = verifyCodeEdit.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            showToastById(R.string.input_vcode);
            return;
        } else {
            resetPassword(password, mobile, verifyCode);
        }
    }
}
