/*
 * Signs the user in with a login name and password, prefilling both from preferences. A successful
 * reply stores the password, company list and user profile, writes a local "LOGIN_TIME" track log,
 * then opens either the password-change page on a first login or the warehouse picker. A failed
 * login shows the server's message in a dialog while the app is in the foreground, then moves
 * focus to the first empty field. The back key asks for confirmation before closing.
 */
package com.solmelor.house.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.melnolix.android.common.component.model.KeyValue;
import com.melnolix.android.common.util.JsonUtils;
import com.melnolix.android.common.util.PreferenceUtils;
import com.solmelor.house.R;
import com.solmelor.house.applogs.AppTrackLog;
import com.solmelor.house.applogs.AppTrackLogDao;
import com.solmelor.house.model.User;
import com.solmelor.house.request.UserSecurityRequest;
import com.solmelor.house.widget.alert.AlertConfirmDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class LoginActivity extends BasicActivity {

    private EditText userEdit, passwordEdit;

    private void handleLoginResponse(String data) {

        // The trimmed name is what gets saved, matching the trimmed value that requestLogin sent;
        // the password is used untrimmed.
        String userLoginName = userEdit.getText().toString().trim();

        String password = passwordEdit.getText().toString();
        // The password is stored before the reply is parsed, so it is saved even when the map is
        // empty.
        PreferenceUtils.putValue(this, "melnoLix_House_Client_SP", "XMPP_PASSWORD", password);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Map<String, Object> map = JsonUtils.fromJson(data, Map.class);
        if (null != map && !map.isEmpty()) {
            // The reply must contain companyList, userId, name, type, mobile, address and email
            // with non-null values; a missing one throws a NullPointerException from toString that
            // is not caught here.
            PreferenceUtils.putValue(context, "melnoLix_House_Client_SP", "companyList", map.get("companyList").toString());
            User user = new User();

            user.setUserId(map.get("userId").toString());
            user.setPassword(password);
            user.setName(map.get("name").toString());
            user.setType(map.get("type").toString());
            user.setMobile(map.get("mobile").toString());
            user.setAddress(map.get("address").toString());
            user.setEmail(map.get("email").toString());
            user.setBeOnline(1);
            saveLoginInfo(userLoginName, user);
            String currUserId = user.getUserId();
            AppTrackLog appTackLog = new AppTrackLog();
            appTackLog.setType("LOGIN_TIME");
            appTackLog.setContent("");
            appTackLog.setPostionTime(sdf.format(new Date()));
            AppTrackLogDao appTrackLogDao = AppTrackLogDao.getInstance(context);
            // The log row is stored under the id of the user who just signed in.
            appTrackLogDao.insertLog(appTackLog, currUserId);
        }

        // Only an isFirstLogin value equal to the string "1" sends the user to change the
        // password, passing the current password along.
        if (null != map && "1".equals(map.get("isFirstLogin"))) {
            Intent intent = new Intent(this, ModifyPasswordActivity.class);
            intent.putExtra("beforeActivity", "beforeActivity");
            intent.putExtra("currentPassword", password);
            startActivity(intent);

        } else {

            Intent intent = new Intent(this, SwitchWarehouseActivity.class);
            startActivity(intent);
        }
    }

    private void initViews() {

        String username = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "XMPP_LOGINNAME", "");
        String password = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "XMPP_PASSWORD", "");

        userEdit = (EditText) findViewById(R.id.login_user_edit);
        passwordEdit = (EditText) findViewById(R.id.login_passwd_edit);

        if (!TextUtils.isEmpty(username)) {
            userEdit.setText(username);
        }
        if (!TextUtils.isEmpty(password)) {
            passwordEdit.setText(password);
        }

        setHeadTitle(getResources().getString(R.string.login));
        // The back icon is hidden on the login page.
        setBackIcon(0);
        setRightIcon(0);

    }

    @Override
    protected void showError(int requestCode, KeyValue error) {

        // The dialog is built only while the app is in the foreground, but focus is moved in
        // either case.
        if (isAppInForeground()) {
            final AlertConfirmDialog dialog = new AlertConfirmDialog(this);
            dialog.setTitleText(R.string.login_fail);
            dialog.setContentText(error.getValue());
            dialog.setCanceledOnTouchOutside(true);
            dialog.setConfirmText(R.string.confirm);
            dialog.setConfirmClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        focusEmptyField();
    }

    @Override
    protected void onDataResponse(int requestCode, String data) {

        handleLoginResponse(data);
    }

    protected void requestLogin(String userName, String passwd) {
        // Device description is model, SDK and release joined by commas.
        String modelBrand = (Build.MODEL) + "," + (Build.VERSION.SDK) + "," + (Build.VERSION.RELEASE);
        // Request code 0; the telephony device id is passed for two arguments, and the loading
        // text is shown while waiting.
        new UserSecurityRequest(context, 0, callback).login(userName, passwd,
                Boolean.TRUE, getVersionCode(), getVersionName(), getTelephonyDeviceId(), getTelephonyDeviceId(), modelBrand,
                getResources().getString(R.string.request_loading));
    }

    public void forgotPassword(View view) {
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }

    public void focusEmptyField() {

        String loginid = userEdit.getText().toString();
        if (loginid == null || "".equals(loginid)) {
            userEdit.requestFocus();
        } else {
            passwordEdit.requestFocus();
        }

    }

    public void login_mainlinked(View view) {

        String loginid = userEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        // The emptiness check uses the raw text, but the request sends the trimmed name, so a name
        // of only spaces passes here.
        if (null == loginid || "".equals(loginid) || null == password || "".equals(password)) {
            final AlertConfirmDialog dialog = new AlertConfirmDialog(this);
            dialog.setTitleText(R.string.login_error);
            dialog.setContentText(R.string.login_error_tips);
            dialog.setCanceledOnTouchOutside(true);
        } else {
            try {
                requestLogin(userEdit.getText().toString().trim(), passwordEdit.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_login_activity);
        initViews();
        focusEmptyField();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Any back press builds the exit confirmation; confirming finishes the login page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            final AlertConfirmDialog dialog = new AlertConfirmDialog(this);
            dialog.setTitleText(R.string.system_tips);
            dialog.setContentText(R.string.login_confirm_exit);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setConfirmText(R.string.confirm);
            dialog.setCancelText(R.string.cancel);
            dialog.setConfirmClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    LoginActivity.this.finish();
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
        return false;
    }

}
