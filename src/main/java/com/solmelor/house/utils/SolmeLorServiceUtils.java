/*
 * Starts a service only when no running service has the given class name. The start intent carries
 * the logged-in user's id, the logout action and the app's notification resources as extras.
 */
package com.solmelor.house.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.melnolix.android.common.util.PreferenceUtils;
import com.solmelor.house.R;
import com.solmelor.house.activity.BasicActivity;

/**
 * 服务检查工具
 */
public class SolmeLorServiceUtils {

	/**
	 * 检查服务是否在运行, 未运行则为当前登录用户启动, 启动参数与MainActivity相同
	 *
	 * @param serviceName 要检查是否已运行的service类名
	 * @param serviceClass service类
	 */
	public static void checkStartService(Context context, String serviceName, Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service. A class-name match returns early, so
		// an already running service is never started twice.
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceName.equals(info.service.getClassName())) {
				return;
			}
		}
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra("lbsType", "OTHER");
		intent.putExtra("USER_ID_KEY", (String) PreferenceUtils.getValue(context, "melnoLix_House_Client_SP", "XMPP_USERNAME", ""));
		intent.putExtra("MAIN_ACTIVITY_NAME", "com.solmelor.house.activity.MainActivity");
		// The logout action lets the started core service register a receiver that stops it when
		// the user logs out.
		intent.putExtra("APP_LOGOUT_BROADCAST_KEY", BasicActivity.logoutBroadcast);
		intent.putExtra("NOTIFY_LOCATION_ICON_KEY", R.mipmap.ic_launcher);
		intent.putExtra("NOTIFY_BACKRUN_KEY", R.string.notify_name_backrun);
		intent.putExtra("NOTIFY_TIPS_KEY", R.string.notify_name_tips);
		context.startService(intent);
	}
}
