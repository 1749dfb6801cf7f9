/*
 * Hosts the app's main screen. onCreate sets up the title bar, registers broadcast receivers,
 * starts the background location service and a check alarm, records a launch log entry, then
 * attaches the fragment that owns the tabs. onResume checks the stored login flags and either
 * returns the user to the start screen or shows or hides a tips banner. Relogin and logout-status
 * requests share one callback, and onDataResponse and showError branch on the request code each
 * request was built with. The tab index from onIndexSelected picks the title bar layout and is
 * passed to the fragment on toolbar clicks and back presses.
 */
package com.solmelor.house.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnolix.android.common.component.model.KeyValue;
import com.melnolix.android.common.util.JsonUtils;
import com.melnolix.android.common.util.PreferenceUtils;
import com.melnolix.locationlib.sevice.MelnolixCoreService;
import com.solmelor.house.R;
import com.solmelor.house.activity.adapter.IndexListener;
import com.solmelor.house.activity.fragment.BaseFragment;
import com.solmelor.house.activity.fragment.MainFragment;
import com.solmelor.house.applogs.AppTrackLog;
import com.solmelor.house.applogs.AppTrackLogDao;
import com.solmelor.house.model.User;
import com.solmelor.house.receiver.CoreServiceAlarmScheduler;
import com.solmelor.house.receiver.NetWorkChangeReceiver;
import com.solmelor.house.receiver.SystemCheckCoreServiceReceiver;
import com.solmelor.house.request.AccountRequest;
import com.solmelor.house.request.UserSecurityRequest;
import com.solmelor.house.widget.alert.AlertConfirmDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端主界面.
 *
 */
public class MainActivity extends BasicActivity implements IndexListener {

    /**
     * Assigned in onCreate so other code can reach the running screen statically; nothing in this
     * class resets it.
     */
    public static MainActivity instance = null;
    /**
     * Set by showMainFragment; the toolbar actions and back handling forward to it, so they rely
     * on onCreate having run first.
     */
    public BaseFragment fragment;
    /**
     * Milliseconds of the last back press that showed the exit hint; starting at 0 means the first
     * press always shows the hint.
     */
    private long lastBackPressTime = 0L;
    /**
     * Tab index reported through onIndexSelected: 0 home, 1 messages, 2 settings, judging by the
     * title each case sets.
     */
    private int currentTab = 0;
    /**
     * Banner shown while the login state is not successful, hidden after a relogin answer arrives.
     */
    private RelativeLayout titleTipsLayout;// 提示
    private TextView titleTipsText;

    /** 网络广播监听 */
    protected NetWorkChangeReceiver networkReceiver;

    /**
     * Created in registerReceivers and unregistered in onDestroy.
     */
    protected SystemCheckCoreServiceReceiver systemCheckReceiver =null;


    /**
     * Request codes passed with the shared callback so onDataResponse and showError can tell a
     * relogin answer from a logout status answer.
     */
    private static int loginRequestCode = 914;
    private static int logoutRequestCode = 24;
    /**
     * On the message tab, true shows the right text label instead of the edit icon, and makes back
     * close edit mode through the fragment instead of leaving.
     */
    public boolean editMode = false;

    /**
     * Called from onCreate; the four receivers registered here are the ones onDestroy unregisters.
     */
    private void registerReceivers() {
        //注册网络监听广播
        if(networkReceiver == null) {
            networkReceiver = new NetWorkChangeReceiver();
        }
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, mFilter);

        // These two go through the in-process LocalBroadcastManager, so only broadcasts sent
        // inside this app reach them.
        reloginReceiver = new AppReLoginReceiver();
        IntentFilter reloginFilter = new IntentFilter(reloginAction);

        offlineReceiver = new  AppOffLineReceiver();
        IntentFilter offlineFilter = new IntentFilter(offlineAction);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(reloginReceiver, reloginFilter);
        localBroadcastManager.registerReceiver(offlineReceiver, offlineFilter);

        // 启动轨迹服务
        String userID = (String) PreferenceUtils.getValue(MainActivity.this, "melnoLix_House_Client_SP", "XMPP_USERNAME", "");
        // The service gets the stored user id ("" if none), this activity's class name, the logout
        // broadcast action and resource ids for its notification icon and texts; the ids are
        // passed as ints, not resolved strings.
        Intent locationServiceIntent = new Intent(MainActivity.this,MelnolixCoreService.class);
        locationServiceIntent.putExtra("lbsType", "OTHER");
        locationServiceIntent.putExtra("USER_ID_KEY", userID);
        locationServiceIntent.putExtra("MAIN_ACTIVITY_NAME", "com.solmelor.house.activity.MainActivity");
        locationServiceIntent.putExtra("APP_LOGOUT_BROADCAST_KEY", logoutBroadcast);
        locationServiceIntent.putExtra("NOTIFY_LOCATION_ICON_KEY", R.mipmap.ic_launcher);
        locationServiceIntent.putExtra("NOTIFY_BACKRUN_KEY", R.string.notify_name_backrun);
        locationServiceIntent.putExtra("NOTIFY_TIPS_KEY", R.string.notify_name_tips);
        startService(locationServiceIntent);

        //开启后台监听服务检测
        CoreServiceAlarmScheduler.getInstance(MainActivity.this).start();
        systemCheckReceiver =new SystemCheckCoreServiceReceiver();
        IntentFilter systemCheckFilter=new IntentFilter();
        systemCheckFilter.addAction(Intent.ACTION_SCREEN_OFF);
        systemCheckFilter.addAction(Intent.ACTION_SCREEN_ON);
        systemCheckFilter.addAction(Intent.ACTION_USER_PRESENT);
        // ACTION_TIME_TICK is delivered once a minute, and only to receivers registered at runtime
        // like this one.
        systemCheckFilter.addAction(Intent.ACTION_TIME_TICK);
        systemCheckFilter.addAction(Intent.ACTION_BOOT_COMPLETED);

        registerReceiver(systemCheckReceiver, systemCheckFilter);


        //用户启动时间
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The launch entry is stored under the same user id handed to the service, as
        // year-month-day hour:minute:second in the default time zone.
        AppTrackLog trackLog = new AppTrackLog();
        trackLog.setType("LAUNCH_TIME");
        trackLog.setContent("");
        trackLog.setPostionTime(sDateFormat.format(new Date()));
        AppTrackLogDao.getInstance(context).insertLog(trackLog,userID);
    }

    private void showMainFragment() {
        // Looks the fragment up by tag first so that, after the activity is recreated and the
        // framework restores its fragments, the existing one is reused instead of a second being
        // added to main_container.
        FragmentManager fm = getFragmentManager();
        fragment=(BaseFragment)fm.findFragmentByTag("MainActivity");
        if (fragment == null) {
            fragment = new MainFragment();
            fm.beginTransaction().add(R.id.main_container, fragment, "MainActivity").commit();
        }
    }

    @Override
    public void onRelogin() {
        // Does nothing when either stored credential is empty. Otherwise logs in again with the
        // stored name and password; the answer arrives in onDataResponse or showError under
        // loginRequestCode.
        String username = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP","XMPP_LOGINNAME", "");
        String password = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP","XMPP_PASSWORD", "");
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			// Model, SDK and release joined by commas, e.g. model X on SDK 19 running 4.4 gives
			// "X,19,4.4".
			String buildVersion = Build.MODEL + "," + Build.VERSION.SDK + ","
					+ Build.VERSION.RELEASE;
			UserSecurityRequest securityRequest = new UserSecurityRequest(
					context, loginRequestCode, callback);
			securityRequest.login(username, password, Boolean.TRUE,
					getVersionCode(), getVersionName(), getTelephonyDeviceId(),
					getTelephonyDeviceId(), buildVersion, "");
		}
    }

    @Override
    protected void showError(int requestCode, KeyValue keyValue) {
        // Only a relogin answer whose key is "-1" is handled; it ends the relogin flow with the
        // same two calls as the logout dialog's confirm button. Other codes and keys are ignored.
        if ((requestCode == loginRequestCode) && ("-1".equals(keyValue.getKey()))) {
            onReloginSuccess();
            onReloginFinished();
        }
    }

    @Override
    protected void onDataResponse(int requestCode, String json) {
        // A relogin answer refreshes the stored user and hides the banner; a logout status answer
        // with status "0" logs the time and builds a confirm dialog.
        if (requestCode == loginRequestCode) {

            String loginName = (String) PreferenceUtils
                    .getValue(this, "melnoLix_House_Client_SP", "XMPP_LOGINNAME","");
            String password = (String) PreferenceUtils
                    .getValue(this, "melnoLix_House_Client_SP", "XMPP_PASSWORD","");
            // The user is saved only when the parsed map is non-null and non-empty; session sync
            // and hiding the banner happen either way.
            Map userMap = JsonUtils.fromJson(json,Map.class);
            if(userMap!=null&&!userMap.isEmpty()){
                User user=new User();
                user.setUserId((String) userMap.get("userId"));
                // The password comes from the stored login credentials, not from the response.
                user.setPassword(password);
                user.setName((String) userMap.get("name"));
                user.setType((String) userMap.get("type"));
                user.setMobile((String) userMap.get("mobile"));
                user.setAddress((String) userMap.get("address"));
                user.setEmail((String) userMap.get("email"));
                user.setBeOnline(1);
                saveLoginInfo(loginName, user);
            }
            syncMessageSessions();
            titleTipsLayout.setVisibility(View.GONE);
        }else if(requestCode==logoutRequestCode){
            try {
                JSONObject rowData = new JSONObject(json);
                // Any status other than "0" (compared ignoring case) is ignored; a missing status
                // key throws JSONException, which is caught below.
                if(rowData!=null&&rowData.getString("status").equalsIgnoreCase("0")){
                    String userId = (String) PreferenceUtils.getValue(context, "melnoLix_House_Client_SP","XMPP_USERNAME", "");
                    //用户登出时间
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    AppTrackLog trackLog = new AppTrackLog();
                    trackLog.setType("LOGOUT_TIME");
                    trackLog.setContent("");
                    trackLog.setPostionTime(sDateFormat.format(new Date()));
                    AppTrackLogDao.getInstance(context).insertLog(trackLog, userId);

                    // The dialog cannot be dismissed by touching outside or by back, so its
                    // confirm button is the only way to close it.
                    final AlertConfirmDialog dialog = new AlertConfirmDialog(currentActivity);
                    dialog.setTitleText(R.string.system_tips);
                    dialog.setContentText(R.string.app_offline_tips);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.setConfirmText(R.string.confirm);
                    //提交
                    dialog.setConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            onReloginSuccess();
                            onReloginFinished();
                            dialog.dismiss();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void actionBack(View view) {
        // Each toolbar action is forwarded with the current tab so the fragment decides what it
        // means for that tab.
        fragment.actionBack(currentTab);
    }

    @Override
    public void actionRightLabel(View view) {
        fragment.actionRightLabel(currentTab);
    }

    @Override
    public void actionRightTxt(View view) {
        fragment.actionRightTxt(currentTab);
    }

    @Override
    public void onOffline() {
        // Clears the success flag so a later onResume keeps showing the banner, then shows it now
        // with a fixed network error text.
        PreferenceUtils.putValue(this, "melnoLix_House_Client_SP", "IS_LOGIN_SUCCESS", "false");
        titleTipsLayout.setVisibility(View.VISIBLE);
        titleTipsText.setText(context.getString(R.string.mainlinked_title_tips, "服务器或网络异常！"));
    }

    @Override
    public void onIndexSelected(int index) {
        // Indexes outside 0 to 2 only update currentTab and leave the title bar as it is.
        currentTab = index;
        //更换标题
        switch (currentTab) {
            case 0:
                setHeadTitle(getResources().getString(R.string.maintabbar_home_title_titps));
                setBackIcon(0);
                setRightIcon(0);
                setRightTxtVisible(false);
                break;
            case 1:
                setHeadTitle(getResources().getString(R.string.maintabbar_message_title_titps));
                setBackIcon(0);
                // The edit icon shows when not editing; while editing, the right text label is
                // shown instead.
                if (editMode == false) {
                    setRightIcon(R.mipmap.msg_edit_icon);
                } else {
                    setRightTxtVisible(true);
                }
                break;
            case 2:
                setHeadTitle(getResources().getString(R.string.maintabbar_setting_titps));
                setBackIcon(0);
                setRightIcon(0);
                setRightTxtVisible(false);
                break;
            default:
                break;
        }
    }

    /**
     * 登出
     */
    public void checkLoginStatus() {
        // Sends the stored user id and device id; the reply is handled in onDataResponse under
        // logoutRequestCode, where status "0" records a logout time.
        String userId = (String) PreferenceUtils.getValue(context, "melnoLix_House_Client_SP","XMPP_USERNAME", "");
        new AccountRequest(context, logoutRequestCode,callback).checkLoginStatus(userId, getTelephonyDeviceId());
    }
    @Override
    public void onBackPressed() {
        // While editing messages, back only ends edit mode through the fragment's right-text
        // action.
        if (editMode && currentTab == 1) {
            fragment.actionRightTxt(currentTab);
            return;
        }

        long time = System.currentTimeMillis();
        // A second press within 2000 ms goes home: presses at 10000 and 11500 ms go home, while at
        // 10000 and 12500 ms the second press only shows the hint again and restarts the window.
        if (time - lastBackPressTime > 2000) {
            showToastById(R.string.dialog_again_hide);
            lastBackPressTime = time;
            return;
        } else {
            // Launches the home screen instead of finishing, so this activity stays alive in the
            // background.
            Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
            mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mHomeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(mHomeIntent);
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        // The layout must be set before the banner views are looked up and before showMainFragment
        // adds to main_container.
        super.onCreate(icicle);
        instance = this;
        setContentView(R.layout.layout_main_activity);
        titleTipsLayout = (RelativeLayout) findViewById(R.id.title_tips_layout);
        titleTipsText = (TextView) findViewById(R.id.mainlinked_title_tips_txt);
        //设置标题
        setHeadTitle(getResources().getString(R.string.maintabbar_home_title_titps));
        setBackIcon(0);
        setRightIcon(0);

        registerReceivers();

        /** 显示主界面 */
        showMainFragment();
    }

    @Override
    public void onDestroy() {
        // The location service and alarm started in registerReceivers are not stopped here.
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(reloginReceiver);
        localBroadcastManager.unregisterReceiver(offlineReceiver);
        unregisterReceiver(networkReceiver);
        unregisterReceiver(systemCheckReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing isLogin flag counts as "false" and sends the user to the start screen,
        // finishing this one; otherwise a success flag of "false" shows the banner with the stored
        // IS_LOGIN_TXT text.
        String isLogin = (String) PreferenceUtils.getValue(context, "melnoLix_House_Client_SP","isLogin", "false");
        if ("false".equals(isLogin)) {
            startActivity(new Intent(this, AppstartActivity.class));
            finish();
            return;
        } else {
            String isSuccess = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "IS_LOGIN_SUCCESS", "false");
            String isTxt = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "IS_LOGIN_TXT", "");
            if ("false".equals(isSuccess)) {
                titleTipsLayout.setVisibility(View.VISIBLE);
                titleTipsText.setText(context.getString(R.string.mainlinked_title_tips, isTxt));
            } else {
                titleTipsLayout.setVisibility(View.GONE);
            }
        }


    }

}
