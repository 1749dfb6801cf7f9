/*
 * Runs the core-service check on each system broadcast it receives, but only while a user counts
 * as logged in. A user counts as logged in when a non-empty XMPP user name is stored in the app's
 * preferences.
 */
package com.solmelor.house.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melnolix.android.common.util.PreferenceUtils;
import com.melnolix.locationlib.sevice.MelnolixCoreService;
import com.solmelor.house.constant.MelnolixHouseConstant;
import com.solmelor.house.utils.SolmeLorServiceUtils;

/**
 * 亮屏、解锁、时间变化时检查核心服务是否存在，不存在则启动服务
 */
public class SystemCheckCoreServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 未登录则不启动服务
        String xmppUserName = (String) PreferenceUtils.getValue(context, "melnoLix_House_Client_SP", "XMPP_USERNAME", "");
        // A missing name reads as the empty default, so both a missing name and an empty one skip
        // the check.
        if (!TextUtils.isEmpty(xmppUserName)) {
            SolmeLorServiceUtils.checkStartService(context, MelnolixHouseConstant.CORE_SERVICE_NAME, MelnolixCoreService.class);
        }
    }
}
