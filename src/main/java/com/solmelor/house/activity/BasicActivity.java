/*
 * Shared base activity for the app's screens: it keeps the signed-in user's fields in the
 * "melnoLix_House_Client_SP" preferences and reads XMPP_USERNAME back both as the logged-in flag
 * and as the employee code that keys every AppTrackLogDao call. saveLoginInfo writes those keys.
 * onReloginSuccess removes most of them, broadcasts logoutBroadcast and cancels the alarm
 * scheduler, and onReloginFinished finishes the stacked activities and opens LoginActivity.
 * Foreground and background callbacks add time-stamped AppTrackLog rows, and going to the
 * background also uploads open logs and marks them. parseHtmlLinks and bindUrlSpan turn HTML links
 * into in-app dial or web view actions.
 */
package com.solmelor.house.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.melnolix.android.common.activity.AbstractActivity;
import com.melnolix.android.common.util.JsonUtils;
import com.melnolix.android.common.util.PreferenceUtils;
import com.solmelor.house.R;
import com.solmelor.house.applogs.AppTrackLog;
import com.solmelor.house.applogs.AppTrackLogDao;
import com.solmelor.house.applogs.AppTrackLogUploader;
import com.solmelor.house.message.MessageSessionCache;
import com.solmelor.house.store.SessionStore;
import com.solmelor.house.model.DMessageSession;
import com.solmelor.house.model.User;
import com.solmelor.house.receiver.CoreServiceAlarmScheduler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for the app's screens: stores login fields in the "melnoLix_House_Client_SP" preferences,
 * fills the shared header views, and reacts to relogin, logout and foreground or background
 * changes.
 */
public class BasicActivity extends AbstractActivity {


	/**
	 * Action string of the broadcast sent from onReloginSuccess once the login keys have been
	 * removed.
	 */
	public static String logoutBroadcast = "com.melnolix.solmelor.activity.APP_LOGOUT_BROADCAST";

	public static String sendMessageRefreshBroadcast = "com.melnolix.solmelor.activity.SEND_MESSAGE_CENTER_REFRESH_BROADCAST";

	/**
	 * Writes all fields in one putAll under fixed keys that the rest of this class reads back.
	 * XMPP_USERNAME gets the user id, not userName, which goes to XMPP_LOGINNAME. An empty
	 * location is stored as "" and the other fields go in as returned. Both isLogin and
	 * IS_LOGIN_SUCCESS become "true", but onReloginSuccess removes only isLogin.
	 */
	public void saveLoginInfo(String userName, User user) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("XMPP_LOGINNAME", userName);
		params.put("XMPP_USERNAME", user.getUserId());
		params.put("XMPP_PASSWORD", user.getPassword());
		params.put("USER_NAME", user.getName());
		params.put("USER_MOBILE", user.getMobile());
		params.put("USER_EMAIL", user.getEmail());
		params.put("USER_ADDRESS", user.getAddress());
		params.put("USER_TYPE", user.getType());
		params.put("USER_LOCATION_DATA", TextUtils.isEmpty(user.getLocation()) ? "" : user.getLocation());
        params.put("isLogin","true");
		params.put("IS_LOGIN_SUCCESS", "true");

		PreferenceUtils.putAll(this, "melnoLix_House_Client_SP", params);

	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String loginName = (String) PreferenceUtils.getValue(this,
				"melnoLix_House_Client_SP", "XMPP_USERNAME", "");
		// A non-empty XMPP_USERNAME counts as logged in. Every resumed screen then calls
		// refreshMainPage, which reaches MainActivity.checkLoginStatus.
		if (loginName.length() > 0) {
			refreshMainPage();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * 设置标题
	 * @param content
	 */
	public void setHeadTitle(String content) {
		((TextView) findViewById(R.id.common_head_title_txt)).setText(content);
	}
	
	/**
	 * 设置左侧返回按钮
	 * @param resId
	 */
	public void setBackIcon(int resId){
		// Zero hides the icon but keeps its space; the next line then sets background resource 0,
		// which clears the drawable.
		if(resId == 0){
			findViewById(R.id.common_head_back_img).setVisibility(View.INVISIBLE);
		}
		findViewById(R.id.common_head_back_img).setBackgroundResource(resId);
	}

	/**
	 * Compares the String.valueOf text, ignoring case. A null reference, the string "null" and an
	 * empty list (printed as "[]") all count as empty, while "" and an empty map ("{}") do not.
	 */
	public boolean isNullOrEmptyValue(Object obj){
		String ss = String.valueOf(obj);
		if(ss.equalsIgnoreCase("null")||ss.equalsIgnoreCase("[]")){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 设置左侧返回按钮事件
	 * @param view
	 */
	public void actionBack(View view) {
		finish();
	}
	
	/**
	 * 设置右侧图标按钮
	 * @param resId
	 */
	public void setRightIcon(int resId) {
		if(resId == 0){
			findViewById(R.id.common_head_right_img).setVisibility(View.INVISIBLE);
		}
		// Resetting to 0 before applying resId drops the previous drawable first.
		findViewById(R.id.common_head_right_img).setBackgroundResource(0);
		findViewById(R.id.common_head_right_img).setBackgroundResource(resId);
		findViewById(R.id.common_head_right_img).setVisibility(View.VISIBLE);
	}

	/**
	 * @Description:设置右侧文字
	 * @param string
	 * @return void
	 */
	public void setRightText(String string) {
		((TextView) findViewById(R.id.common_head_right_txt)).setText(string);
	}

	/**
	 * @Description:设置右侧文字是否显示
	 * @param isVisible
	 * @return void
	 */
	public void setRightTxtVisible(boolean isVisible) {
		if (isVisible) {
			findViewById(R.id.common_head_right_txt).setVisibility(View.VISIBLE);
		} else {
			// GONE, unlike the INVISIBLE used for the icons, also frees the text's space in the
			// header.
			findViewById(R.id.common_head_right_txt).setVisibility(View.GONE);
		}
	}

	/**
	 * @Description:设置右侧文字超链接事件
	 * @param view
	 * @return void
	 */
	public void actionRightTxt(View view) {
	}
	
	/**
	 * @Description:设置右侧文字超链接事件
	 * @param view
	 * @return void
	 */
	public void actionRightLabel(View view){
	}

	/**
	 * Reads this app's own PackageInfo; a NameNotFoundException gives 0 here and "" in
	 * getVersionName.
	 */
	public int getVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Unlike the device id lookup in onEnterBackground, nothing here catches an exception thrown
	 * by getDeviceId.
	 */
	public String getTelephonyDeviceId(){
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();		
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so the query runs on a later pass of
	 * that message loop rather than inside the caller. The cache then holds whatever
	 * querySessions(30) returns.
	 */
	protected void syncMessageSessions() {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				// cache session into memory
				List<DMessageSession> sessions = SessionStore.getInstance(BasicActivity.this).querySessions(30);
				MessageSessionCache.getInstance().cacheNoticeSessions(sessions);
			}
		});
	}

	@Override
	protected void onReloginSuccess() {
		// Removing XMPP_USERNAME makes onResume and the log callbacks see no user. XMPP_LOGINNAME
		// and IS_LOGIN_SUCCESS are not in this list and stay stored. The selected house id and
		// name are cleared with the user fields.
		PreferenceUtils.removeKeys(this, "melnoLix_House_Client_SP", new String[]{"XMPP_PASSWORD", "XMPP_USERNAME", "USER_NAME", "USER_MOBILE", "USER_EMAIL",
				"USER_ADDRESS", "USER_TYPE", "USER_LOCATION_DATA", "isLogin", "SWITCH_HOUSE_ID", "SWITCH_HOUSE_NAME"}
				);

		Intent firstIntent=new Intent(logoutBroadcast);
		sendBroadcast(firstIntent);
		// 取消服务的运行状态,取消警报管理器
		CoreServiceAlarmScheduler.getInstance(this).cancel();
		// 销毁通知栏显示消息
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes the notification posted under id 999 if it is still showing.
		nm.cancel(999);

	}

	@Override
	protected void onReloginFinished() {
		// close all activities
		for (int i = 0; i < activityStack.size(); i++) {
			// startActivity runs after this loop, so the new LoginActivity is not among the
			// finished ones.
			activityStack.get(i).finish();
		}

		// clear message sessions
		MessageSessionCache.clearInstance();

		// redirect to login acitivity
		startActivity(new Intent(BasicActivity.this, LoginActivity.class));

	}

	@Override
	protected void onForceLogout() {
		// Uses the same XMPP_USERNAME key that onEnterBackground passes to markActioning. If no
		// user is stored, the key is "".
		String employeeCode = (String) PreferenceUtils.getValue(BasicActivity.this, "melnoLix_House_Client_SP", "XMPP_USERNAME", "");

		AppTrackLogDao.getInstance(BasicActivity.this).deleteActioning(employeeCode);
	}

	@Override
	protected void onLoginRequired() {
		String employeeCode = (String) PreferenceUtils.getValue(BasicActivity.this, "melnoLix_House_Client_SP", "XMPP_USERNAME", "");

		AppTrackLogDao.getInstance(BasicActivity.this).resetOpenStatus(employeeCode);
	}

	@Override
	protected void onBackToForeground() {
        // Screens shown before login are skipped, so no activate or sleep row is written while
        // they are on top.
        if (currentActivity instanceof LoginActivity || currentActivity instanceof AppstartActivity) {
            return;
        }
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String employeeCode = (String) PreferenceUtils.getValue(BasicActivity.this, "melnoLix_House_Client_SP", "XMPP_USERNAME", "");

		AppTrackLog log = new AppTrackLog();
		log.setType("APP_ACTIVATE_TIME");
		log.setContent("");
		log.setPostionTime(formatter.format(new Date()));

		AppTrackLogDao.getInstance(context).insertLog(log, employeeCode);
	}

	@Override
	protected void onEnterBackground() {
        if (currentActivity instanceof LoginActivity || currentActivity instanceof AppstartActivity) {
            return;
        }
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String employeeCode = (String) PreferenceUtils.getValue(BasicActivity.this, "melnoLix_House_Client_SP", "XMPP_USERNAME", "");

		AppTrackLog log = new AppTrackLog();
		log.setType("APP_SLEEP_TIME");
		log.setContent("");
		log.setPostionTime(formatter.format(new Date()));

		AppTrackLogDao.getInstance(context).insertLog(log, employeeCode);

		// upload open status log if any
		List<AppTrackLog> openLogs = AppTrackLogDao.getInstance(context).queryOpenLogs(employeeCode);

		// Nothing is uploaded or marked when the query returns null or an empty list.
		if (openLogs != null && openLogs.size() > 0) {
			// get imei
			String imei = "";
			String version = "";
			// Both lookups share one try, so a failure in either one, for example a
			// SecurityException from getDeviceId, leaves the values not yet read as "". The upload
			// still goes ahead.
			try {
				TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
				imei = tm.getDeviceId();

				version = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionName;
			} catch (Exception e) {

			}

			String model = android.os.Build.MODEL;
			// Gives "MODEL,SDK,RELEASE"; for example, model "M1" on SDK "30", release "11" gives
			// device "M1,30,11".
			String os = Build.VERSION.SDK + "," + android.os.Build.VERSION.RELEASE;
			String device = model + "," + os;

			// All open rows go in one JSON payload, sent with the employee code and the current
			// timestamp.
			String content = JsonUtils.toJson(openLogs);

			// send log
			AppTrackLogUploader appTrackLogUploader = new AppTrackLogUploader(context, 111111, callback);
			appTrackLogUploader.uploadLog(employeeCode, imei, version, device, content, formatter.format(new Date()));

			// mark verify in process
			AppTrackLogDao.getInstance(context).markActioning(openLogs, employeeCode);
		}
	}
	
	/**
	 * Walks activityStack from index 0 and calls checkLoginStatus on the first MainActivity only;
	 * nothing happens if none is stacked.
	 */
	protected void refreshMainPage() {
		for (int i = 0, length = activityStack.size(); i < length; i++) {
			if (activityStack.get(i) instanceof MainActivity) {
				((MainActivity) activityStack.get(i)).checkLoginStatus();

				break;
			}
		}
	}

	/**
	 * Returns null if parsing fails. Each URLSpan is replaced by a ClickableSpan over the same range.
	 */
	public CharSequence parseHtmlLinks(String html) {
		// returnSequence is set before the span loop, so a failure while rebinding still returns
		// the builder with the spans converted so far; only a failure in fromHtml or the builder
		// copy returns null.
		CharSequence returnSequence = null;
		try {
			Spanned spanned = Html.fromHtml(html);

			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
			returnSequence = spannableStringBuilder;
			// The spans are collected before any are replaced, so the ClickableSpans added in the
			// loop are not visited again.
			URLSpan[] urlSpans = spannableStringBuilder.getSpans(0, spanned.length(), URLSpan.class);

			for (URLSpan urlSpan : urlSpans) {
				bindUrlSpan(spannableStringBuilder, urlSpan);
			}
		} catch (Exception e) {
		}

		return returnSequence;
	}

	private void bindUrlSpan(SpannableStringBuilder spannableStringBuilder,
			final URLSpan urlSpan) {
		// The start, end and flags are copied so the new span covers the same text with the same
		// edge behaviour. Removing the URLSpan afterwards leaves only the new click handler.
		int start = spannableStringBuilder.getSpanStart(urlSpan);
		int end = spannableStringBuilder.getSpanEnd(urlSpan);
		int linkFlags = spannableStringBuilder.getSpanFlags(urlSpan);

		ClickableSpan clickableSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				if (!TextUtils.isEmpty(urlSpan.getURL())) {

					// A "tel:" URL dials; other URLs containing "http" open in WebViewActivity.
					// Other URLs do nothing.
					int isCallId = urlSpan.getURL().indexOf("tel:");// 是否拨打电话
					int isWebUrlId = urlSpan.getURL().indexOf("http");
					if (isCallId == 0) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse(urlSpan.getURL()));
						context.startActivity(intent);
					} else if (isWebUrlId >= 0) {// WEB

						Intent intent = new Intent(context,
								WebViewActivity.class);
						// Every web link gets this same fixed title extra, whatever its target.
						intent.putExtra("title", "订单详情");
						intent.putExtra("url", urlSpan.getURL());
						context.startActivity(intent);
					}

				}
			}
		};

		spannableStringBuilder.setSpan(clickableSpan, start, end, linkFlags);
		spannableStringBuilder.removeSpan(urlSpan);
	}

	/**
	 * Joins the stored webUrl, "drawable/", the name and ".png" with no separator added. For
	 * example, webUrl "h/" and name "icon" give "h/drawable/icon.png"; with no webUrl stored the
	 * result is "drawable/icon.png".
	 */
	public String getDrawableUrl(String ss){
		String weburl = (String) PreferenceUtils.getValue(context, "melnoLix_House_Client_SP", "webUrl", "");
		return weburl + "drawable/" + ss + ".png";
	}
}
