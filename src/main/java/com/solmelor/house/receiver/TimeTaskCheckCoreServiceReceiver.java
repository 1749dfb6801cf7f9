/*
 * Handles the periodic broadcast set up by CoreServiceAlarmScheduler: for that action, and only
 * when an XMPP username is saved, it passes the MelnolixCoreService class and its name to
 * SolmeLorServiceUtils.checkStartService.
 */
package com.solmelor.house.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melnolix.android.common.util.PreferenceUtils;
import com.melnolix.locationlib.sevice.MelnolixCoreService;
import com.solmelor.house.utils.SolmeLorServiceUtils;

/**
 * 定时服务检查 核心服务是否存在，不存在则启动服务
 */
public class TimeTaskCheckCoreServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Other actions are ignored; calling equals on the literal also covers a null action
        // without a separate check.
        if ("com.melnolix.solmelor.house.broadcast.TimeTaskCheckCoreServiceReceiver".equals(action)) {
            // 校验XMPP用户名,未填入则不启动服务
            String xmppUserName = (String) PreferenceUtils.getValue(context, "melnoLix_House_Client_SP", "XMPP_USERNAME", "");
            if (!TextUtils.isEmpty(xmppUserName)) {
                //校验核心服务是否存在
                SolmeLorServiceUtils.checkStartService(context, "com.melnolix.locationlib.sevice.MelnolixCoreService", MelnolixCoreService.class);
            }
        }
    }
}
