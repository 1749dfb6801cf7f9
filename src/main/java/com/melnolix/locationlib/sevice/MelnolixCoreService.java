/*
 * Runs the location upload service and also stops it when the app's logout broadcast arrives. The
 * broadcast action comes from the start intent's APP_LOGOUT_BROADCAST_KEY extra. The receiver is
 * registered on the first start command that carries a non-empty action, and it is unregistered in
 * onDestroy.
 */
package com.melnolix.locationlib.sevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

/**
 * 核心服务: 与LocationUpService为同一服务, 读取相同的启动参数; 收到退出登录广播(APP_LOGOUT_BROADCAST_KEY)时停止自身
 */
public class MelnolixCoreService extends LocationUpService {

    private BroadcastReceiver logoutReceiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String logoutAction = intent.getStringExtra("APP_LOGOUT_BROADCAST_KEY");
        // The null check stops repeated start commands from registering a second receiver for the
        // same action.
        if (logoutReceiver == null && !TextUtils.isEmpty(logoutAction)) {
            logoutReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    stopSelf();
                }
            };
            registerReceiver(logoutReceiver, new IntentFilter(logoutAction));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (logoutReceiver != null) {
            unregisterReceiver(logoutReceiver);
        }
        super.onDestroy();
    }
}
