/*
 * Base activity that keeps every live instance in a shared stack, tracks whether the whole app is
 * in the foreground, and turns raw string responses into calls to empty protected hooks.
 * Subclasses get the ResultListener in callback during onCreate. Its onResult sorts each response
 * into connection errors, relogin results, the special 111111 code, normal data, special types
 * 202/203 or errors, and calls the matching hook. Errors go to showError, which by default shows
 * the message in one reused toast. Two inner receivers map the relogin and offline broadcast
 * actions to onRelogin and onOffline.
 */
package com.melnolix.android.common.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melnolix.android.common.R;
import com.melnolix.android.common.net.ApiRequest.ResultListener;
import com.melnolix.android.common.component.model.KeyValue;
import com.melnolix.locationlib.gps.MelnolixLocationManager;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Stack;

import org.json.JSONObject;

public class AbstractActivity extends FragmentActivity {

    /**
     * application level receiver
     */
    public static String reloginAction = "com.melnolix.activity.SEND_RELOGIN_BROADCAST";
    public static String offlineAction = "com.melnolix.activity.SEND_APP_OFFLINE_BROADCAST";
    /**
     * Static and not assigned in this class; onResult sends the offline broadcast only when
     * something has set it.
     */
    public static LocalBroadcastManager localBroadcastManager;
    protected AppReLoginReceiver reloginReceiver;
    protected AppOffLineReceiver offlineReceiver;

    /**
     * 当前 Fragment activity ,使用静态变量
     */
    protected static AbstractActivity currentActivity;
    /**
     * Shared by all activities, so only the first onResume after the app went to the background
     * fires onBackToForeground. Likewise, only the onStop that sees the app leave the foreground
     * fires onEnterBackground.
     */
    private static boolean inForeground = true;
    /**
     * Holds each activity between its onCreate and its onDestroy, across all subclasses.
     */
    public static Stack<Activity> activityStack = new Stack<Activity>();

    protected Type dataType;

    protected Class dataClass;

    public ResultListener callback;

    public Context context;

    private Toast toast;
    /**
     * A response with this request code is read as a relogin result rather than as normal data.
     */
    private final int reloginRequestCode = 909;

    public void onRelogin() {

    }

    public void showToastById(int id) {
        showToast(getResources().getString(id));
    }

    /**
     * By default shows keyValue's value as a toast. Overriders get the server type in the key when
     * one was returned, or "error" after a parse failure.
     */
    protected void showError(int requestCode, KeyValue keyValue) {
        showToast(keyValue.getValue());
    }

    protected void onDataResponse(int requestCode, String data) {

    }

    /**
     * Any exception from the location manager is shown as the location_errors toast.
     */
    public void stopLocation(Context context) {
        try {
            MelnolixLocationManager.getInstance(context).stopLocation();
        } catch (Exception e) {
            this.showToastById(R.string.location_errors);
        }
    }

    /**
     * Calls clearInstance before fetching the instance again, then asks it to deliver location
     * results to handler; any failure shows the location_errors toast.
     */
    public void startLocation(Handler handler, Context context) {
        try {
            MelnolixLocationManager.getInstance(context).clearInstance();
            MelnolixLocationManager.getInstance(context).requestLocation(
                    handler);
        } catch (Exception e) {
            this.showToastById(R.string.location_errors);
        }
    }

    /**
     * Keeps one Toast per activity and replaces its text, so quick successive messages update one
     * toast instead of queueing; a null message shows nothing.
     */
    public void showToast(CharSequence message) {
        if (message != null) {
            if (toast == null) {
                toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            } else {
                toast.setText(message);
            }
            toast.show();
        }
    }

    /**
     * 应用程序离线，可能由于网络连接或服务器异常导致，该事件可做界面提示等
     */
    public void onOffline() {

    }

    protected void onLocalConnectError(int request_code) {

    }

    protected void onSpecialResponse(int request_code, String data) {

    }

    /**
     * Scans the running processes for one named like this package that has foreground importance;
     * a null process list counts as background.
     */
    public boolean isAppInForeground() {
        ActivityManager manager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> proceses = manager.getRunningAppProcesses();
        if (proceses != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : proceses) {
                if (processInfo.processName.equals(packageName)
                        && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // app进程存在且在活动状态
                    return true;
                }
            }
        }
        return false;
    }

    protected void onReloginSuccess() {

    }

    protected void onReloginFinished() {

    }

    protected void onForceLogout() {

    }

    protected void onLoginRequired() {

    }

    protected void onBackToForeground() {

    }

    protected void onEnterBackground() {

    }

    /**
     * responseListener is a field initializer, so it is already built when onCreate copies it into
     * callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        activityStack.add(this);
        callback = responseListener;
    }

    /**
     * Clears currentActivity only if it still points here, so a newer resumed activity stays
     * recorded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityStack.remove(this);
        if (currentActivity == this) {
            currentActivity = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
        if (!inForeground) {
            inForeground = true;
            onBackToForeground();
        }
    }

    /**
     * Checked in onStop because moving between two of the app's own activities keeps the process
     * in the foreground and must not fire onEnterBackground.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isAppInForeground()) {
            inForeground = false;
            onEnterBackground();
        }
    }

    private ResultListener responseListener = new ResultListener() {

        @Override
        public void onResult(int requestCode, String data) {

            if (dataClass != null) {
            }
            if (dataType != null) {
                new Gson().fromJson(data, dataType);
            }

            // Null or empty data is treated like a connection failure and shows the generic
            // network-or-server error text.
            if (data != null && !data.equals("")) {

                // The sentinel string "LocalConnectError" broadcasts the offline action, calls
                // onLocalConnectError, then shows the generic error text.
                if (data.equals("LocalConnectError")) {
                    if (localBroadcastManager != null) {
                        Intent intent = new Intent(offlineAction);
                        localBroadcastManager.sendBroadcast(intent);
                    }

                    onLocalConnectError(requestCode);
                    KeyValue keyValue = new KeyValue();
                    keyValue.setValue("网络或服务器异常！");
                    showError(requestCode, keyValue);
                } else {
                    try {
                        JSONObject jsObj = new JSONObject(data);

                        // Only "message" is read here; a body that has "type" but no "message"
                        // makes getString throw and ends in the catch below.
                        if (jsObj.has("type") || jsObj.has("message")) {
                            String message = jsObj.getString("message");

                            if (requestCode == reloginRequestCode) {
                                // For a relogin, message holds a nested JSON string whose "status"
                                // is read. Only "0" (compared ignoring case) calls
                                // onReloginSuccess and then onReloginFinished; any other status
                                // calls nothing.
                                JSONObject relogin = new JSONObject(message);

                                String status = relogin.getString("status");

                                if (status.equalsIgnoreCase("0")) {
                                    onReloginSuccess();
                                    onReloginFinished();
                                }
                            } else {

                                // Request code 111111 skips the data path: type "1" calls
                                // onForceLogout, and any other type calls onLoginRequired.
                                if (requestCode == 111111) {

                                    String type = jsObj.getString("type");
                                    if (type.equals("1")) {
                                        onForceLogout();
                                    } else {
                                        onLoginRequired();
                                    }

                                } else {

                                    String type = jsObj.getString("type");

                                    // Example: {"type":"1","message":"x"} reaches onDataResponse
                                    // with "x". Type "202" or "203" goes to onSpecialResponse. Any
                                    // other type becomes a KeyValue of type and message for
                                    // showError.
                                    if (type.equals("1")) {
                                        onDataResponse(requestCode, message);
                                    } else if (type.equals("202")
                                            || type.equals("203")) {
                                        onSpecialResponse(requestCode, message);
                                    } else {
                                        KeyValue keyValue = new KeyValue();
                                        keyValue.setKey(type);
                                        keyValue.setValue(message);
                                        showError(requestCode, keyValue);
                                    }
                                }
                            }

                        } else {

                            showError(requestCode, null);

                        }

                    } catch (Exception e) {
                        // Any JSON error, or any exception thrown by one of the hooks above, ends
                        // here and is shown as a server error with the key "error".
                        e.printStackTrace();
                        KeyValue keyValue = new KeyValue();
                        keyValue.setKey("error");
                        keyValue.setValue("服务器异常");
                        showError(requestCode, keyValue);
                    }
                }

            } else {
                KeyValue keyValue = new KeyValue();
                keyValue.setValue("网络或服务器异常！");
                showError(requestCode, keyValue);
            }
        }
    };

    public final class AppReLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with any other action are ignored.
            if (reloginAction.equals(intent.getAction())) {
                onRelogin();
            }
        }
    }

    public final class AppOffLineReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with any other action are ignored.
            if (offlineAction.equals(intent.getAction())) {
                onOffline();
            }
        }
    }

}
