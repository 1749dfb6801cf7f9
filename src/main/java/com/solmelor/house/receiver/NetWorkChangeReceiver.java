/*
 * Compares the stored login flag with whether a network is currently active. When not logged in
 * and a network is active, it logs a NETWORK_OPEN_TIME entry and broadcasts the relogin action.
 * When logged in and no network is active, it logs NETWORK_CLOSE_TIME and broadcasts the offline
 * action. The other two combinations do nothing.
 */
package com.solmelor.house.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melnolix.android.common.activity.AbstractActivity;
import com.melnolix.android.common.util.PreferenceUtils;
import com.solmelor.house.applogs.AppTrackLog;
import com.solmelor.house.applogs.AppTrackLogDao;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NetWorkChangeReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {

		// The flag is kept as a string; any stored value other than "false", including "true",
		// takes the logged-in branch below.
		String isLogin = (String) PreferenceUtils.getValue(context,
				"melnoLix_House_Client_SP", "IS_LOGIN_SUCCESS", "false");
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String xmppUsername = (String) PreferenceUtils.getValue(context,
				"melnoLix_House_Client_SP", "XMPP_USERNAME", "");

		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		if ("false".equals(isLogin)) {
			if (activeNetworkInfo != null) {
				AppTrackLog appLog = new AppTrackLog();
				appLog.setType("NETWORK_OPEN_TIME");
				appLog.setContent("");
				appLog.setPostionTime(format.format(new Date()));
				// Each entry is stored under the saved XMPP username, which is empty when none has
				// been saved.
				AppTrackLogDao.getInstance(context).insertLog(appLog,
						xmppUsername);
				Intent reloginIntent = new Intent(AbstractActivity.reloginAction);
				// Sends through the static localBroadcastManager on AbstractActivity, so that
				// field must be set before this receiver runs.
				AbstractActivity.localBroadcastManager.sendBroadcast(reloginIntent);
			}
		} else {
			if (activeNetworkInfo == null) {
				AppTrackLog appLog = new AppTrackLog();
				appLog.setType("NETWORK_CLOSE_TIME");
				appLog.setContent("");
				appLog.setPostionTime(format.format(new Date()));

				AppTrackLogDao.getInstance(context).insertLog(appLog,
						xmppUsername);

				// 断开就发送通知断开
				Intent offlineIntent = new Intent(AbstractActivity.offlineAction);
				AbstractActivity.localBroadcastManager.sendBroadcast(offlineIntent);
			}
		}
	}

}
