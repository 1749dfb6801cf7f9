/*
 * Start screen that fetches server configuration and then either logs in with saved credentials or
 * sends the user to the login screen. onCreate calls requestServerConfig; a config reply stores
 * the returned URLs in preferences, and success, error or an exception all continue to
 * checkAutoLogin. checkAutoLogin waits one second, then requests login if both a saved login name
 * and a saved password exist, and otherwise opens LoginActivity. A login reply goes through
 * handleLoginResponse and on to SwitchWarehouseActivity, while a login error records failure flags
 * and opens MainActivity.
 */
package com.solmelor.house.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.melnolix.android.common.component.model.KeyValue;
import com.melnolix.android.common.util.JsonUtils;
import com.melnolix.android.common.util.PreferenceUtils;
import com.solmelor.house.R;
import com.solmelor.house.applogs.AppTrackLog;
import com.solmelor.house.applogs.AppTrackLogDao;
import com.solmelor.house.model.User;
import com.solmelor.house.request.UserSecurityRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class AppstartActivity extends BasicActivity {

    /**
     * Request codes 0 and 1 let the shared callbacks tell a login reply from a config reply.
     */
    private static int loginRequestCode = 0;
    private static int configRequestCode = 1;

    private void requestServerConfig() {
        try {
            // Reads the config server address from the manifest meta-data "defaultwebUrl". Any
            // failure here goes on as a failed config request does, with the cached addresses.
            String defaultWebUrl = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("defaultwebUrl");
            // Device summary as "model,SDK,release", for example "X1,30,11"; requestLogin builds
            // the same string.
            String sysInfo = android.os.Build.MODEL + "," + android.os.Build.VERSION.SDK + "," + android.os.Build.VERSION.RELEASE;
            final UserSecurityRequest request = new UserSecurityRequest(context, configRequestCode, callback);
            request.checkAppVersion(defaultWebUrl, getVersionCode(), getVersionName(), getTelephonyDeviceId(), sysInfo);
        } catch (Exception e) {
            checkAutoLogin();
        }
    }

    @Override
    protected void showError(int requestCode, KeyValue returnValue) {
        // Stores "false" and the error text under the login status keys, then opens MainActivity
        // and closes this screen.
        if (requestCode == loginRequestCode) {
            PreferenceUtils.putValue(AppstartActivity.this, "melnoLix_House_Client_SP", "IS_LOGIN_SUCCESS", "false");
            PreferenceUtils.putValue(AppstartActivity.this, "melnoLix_House_Client_SP", "IS_LOGIN_TXT", returnValue.getValue());
            Intent intent = new Intent(AppstartActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else if (requestCode == configRequestCode) {
            // Nothing is written to the URL preferences on a config error, so login goes ahead
            // with whatever is already stored.
            checkAutoLogin();
            return;
        }
    }

    @Override
    protected void onDataResponse(int requestCode, String data) {
        if (requestCode == loginRequestCode) {
            String loginName = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "XMPP_LOGINNAME", "");
            String password = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "XMPP_PASSWORD", "");
            handleLoginResponse(data, loginName, password);
        } else if (requestCode == configRequestCode) {
            // An empty or unparsable reply skips the save but still continues to checkAutoLogin.
            @SuppressWarnings("rawtypes")
            Map map = JsonUtils.fromJson(data, Map.class);
            if (map != null && !map.isEmpty()) {
                String webUrl = (String) map.get("serviceURL");
                String lbsUrl = (String) map.get("lbsURL");
                String scanServiceUrl = (String) map.get("imageURL");
                String khstestUrl = (String) map.get("htmlURL");
                PreferenceUtils.putValue(context, "melnoLix_House_Client_SP", "webUrl", webUrl);
                PreferenceUtils.putValue(context, "melnoLix_House_Client_SP", "lbsUrl", lbsUrl);
                PreferenceUtils.putValue(context, "melnoLix_House_Client_SP", "scanServiceUrl", scanServiceUrl);
                PreferenceUtils.putValue(context, "melnoLix_House_Client_SP", "khstestUrl", khstestUrl);
            }
            checkAutoLogin();
        }
    }

    //请求登录
    protected void requestLogin(String userName, String passWord) {
        String sysInfo = android.os.Build.MODEL + "," + android.os.Build.VERSION.SDK + "," + android.os.Build.VERSION.RELEASE;
        final UserSecurityRequest request = new UserSecurityRequest(context, loginRequestCode, callback);
        // The value from getTelephonyDeviceId fills two of the login parameters.
        request.login(userName, passWord, true, getVersionCode(), getVersionName(), getTelephonyDeviceId(), getTelephonyDeviceId(), sysInfo, "");
    }

    //登录后续操作
    protected void handleLoginResponse(String data, String loginName, String password) {
        // Assumes the reply has all the keys read below, since each is read with toString; an
        // empty or unparsable reply skips saving and logging.
        @SuppressWarnings("rawtypes")
        Map map = JsonUtils.fromJson(data, Map.class);
        if (map != null && !map.isEmpty()) {
            String companyList = map.get("companyList").toString();
            PreferenceUtils.putValue(context, "melnoLix_House_Client_SP", "companyList", companyList);

            User loginUser = new User();
            loginUser.setUserId(map.get("userId").toString());
            // The password comes from preferences, not from the reply.
            loginUser.setPassword(password);
            loginUser.setName(map.get("name").toString());
            loginUser.setType(map.get("type").toString());
            loginUser.setMobile(map.get("mobile").toString());
            loginUser.setAddress(map.get("address").toString());
            loginUser.setEmail(map.get("email").toString());
            loginUser.setBeOnline(1);
            saveLoginInfo(loginName, loginUser);

            // A LOGIN_TIME track log records the local time in "yyyy-MM-dd HH:mm:ss" form under
            // the user's id.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            AppTrackLog appTrackLog = new AppTrackLog();
            appTrackLog.setType("LOGIN_TIME");
            appTrackLog.setContent("");
            appTrackLog.setPostionTime(formatter.format(new Date()));
            AppTrackLogDao.getInstance(context).insertLog(appTrackLog, loginUser.getUserId());
        }
        // 同步消息
        syncMessageSessions();
        Intent intent = new Intent(this, SwitchWarehouseActivity.class);
        startActivity(intent);
        finish();
    }

    //检查自动登录
    protected void checkAutoLogin() {
        // Credentials are read when the check is scheduled and captured as finals for the delayed
        // runnable.
        final String loginName = (String) PreferenceUtils.getValue(context, "melnoLix_House_Client_SP", "XMPP_LOGINNAME", "");
        final String password = (String) PreferenceUtils.getValue(context, "melnoLix_House_Client_SP", "XMPP_PASSWORD", "");
        // 自动登陆
        Handler handler = new Handler();
        // A Handler created on the calling thread runs the check 1000 ms later on that thread's
        // looper.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(password)) {
                    // 登录
                    requestLogin(loginName, password);
                } else {
                    Intent intent = new Intent(AppstartActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_appstart_activity);
        // 联网
        requestServerConfig();
    }
}
