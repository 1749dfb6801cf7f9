/*
 * Extends ApiRequest so that each post also uploads the user's pending app track logs. After the
 * normal request is sent, it reads the username from preferences and asks AppTrackLogDao for that
 * user's open logs. If any exist, it sends them with device and version details through a separate
 * AppTrackLogUploader, then passes them to markActioning.
 */
package com.solmelor.house.request;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.melnolix.android.common.net.ApiRequest;
import com.melnolix.android.common.net.ApiRequest.ResultListener;
import com.melnolix.android.common.util.JsonUtils;
import com.melnolix.android.common.util.PreferenceUtils;
import com.solmelor.house.applogs.AppTrackLog;
import com.solmelor.house.applogs.AppTrackLogDao;
import com.solmelor.house.applogs.AppTrackLogUploader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 包含app跟踪记录回传功能的Web请求API
 */
public class TrackedWebRequest extends ApiRequest {
	
	/**
	 * The context and callback are kept from construction because post needs them for the log
	 * upload.
	 */
	private Context requestContext;
	private ResultListener callback;

	public TrackedWebRequest(Context context, int requestCode,
			ResultListener callback, String url, String isUsedWeb) {
		super(context, requestCode, callback, url, isUsedWeb);
		requestContext = context; 
		this.callback = callback;
	}

	/* (non-Javadoc)
	 * @see com.melnolix.android.common.net.ApiRequest#post(java.lang.String)
	 */
	@Override
	public void post(String paramsJson) {
		// The main request is sent first, so any exception raised while gathering logs comes after
		// it has already gone out.
		super.post(paramsJson);
		String username = (String) PreferenceUtils.getValue(requestContext, "melnoLix_House_Client_SP",
				"XMPP_USERNAME", "");
		List<AppTrackLog> logs = AppTrackLogDao.getInstance(requestContext).queryOpenLogs(username);
		if (logs != null && logs.size() > 0) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String deviceid = "";
			String appVersion = "";
			// Device ID and version stay "" if a lookup throws; the device ID lookup runs first,
			// so if it fails the version also stays blank.
			try {
				TelephonyManager tm = (TelephonyManager) requestContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
				deviceid = tm.getDeviceId();
				appVersion = requestContext.getApplicationContext().getPackageManager().getPackageInfo(requestContext.getApplicationContext().getPackageName(), 0).versionName;		
			} catch(Exception e) {}
			// Comma-joined model, SDK string and release, in the form MODEL,SDK,RELEASE.
			String deviceInfo = Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE;
			String logsJson = JsonUtils.toJson(logs);
			String curTime = df.format(new Date());
			// The request's own callback is handed to the uploader.
			AppTrackLogUploader uploader = new AppTrackLogUploader(requestContext, 111111, callback);
			uploader.uploadLog(username, deviceid, appVersion, deviceInfo, logsJson, curTime);
			// Logs are marked only after uploadLog is called, using the same username that fetched
			// them.
			AppTrackLogDao.getInstance(requestContext).markActioning(logs, username);
		}
	}

}
