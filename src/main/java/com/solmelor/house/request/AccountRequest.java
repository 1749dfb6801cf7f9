/*
 * Builds account calls. Each method sets the path, puts a method name and its fields into the
 * inherited params map, then posts. The constructor passes the base URL and login flag read from
 * the shared preference store, with defaults of "" and "false".
 */
package com.solmelor.house.request;

import android.content.Context;

import com.melnolix.android.common.net.ApiRequest;
import com.melnolix.android.common.util.PreferenceUtils;

import java.io.UnsupportedEncodingException;

/**
 * 系统帐号管理
 */
public class AccountRequest extends TrackedWebRequest {
	/**
	 * One endpoint serves all four calls; the method param tells them apart.
	 */
	private String REMOTE_PATH = "pages/WlRemoteV2/remote.56linked";

	public AccountRequest(Context context, int messageId,
			ApiRequest.ResultListener resultListener) {
		super(context, messageId, resultListener, (String) PreferenceUtils.getValue(context,
				"melnoLix_House_Client_SP",  "webUrl", ""), (String) PreferenceUtils.getValue(
				context, "melnoLix_House_Client_SP", "IS_LOGIN_SUCCESS",
				"false"));
	}

	public void checkLoginStatus(String userId, String deviceId) {
		setPath(REMOTE_PATH);
		params.put("method", "checkLoginStatus");
		params.put("userId", userId);
		// The platform value is fixed to android; this call always posts with an empty tip.
		params.put("platform", "android");
		params.put("deviceId", deviceId);
		post("");
	} 

	public void changeMobile(String userId, String mobile, String verifyCode,
			String tip) throws UnsupportedEncodingException {
		setPath(REMOTE_PATH);
		params.put("userId", userId);
		params.put("mobile", mobile);
		params.put("verifyCode", verifyCode);
		params.put("method", "changeMobile");
		// A null tip and an empty tip both reach post as the empty string; the same rule holds in
		// the methods below.
		if (tip != null && tip.length() > 0) {
			post(tip);
		} else {
			post("");
		}
	}

	public void getVerifyCode(String userId, String mobile, String type,
			String tip) {
		setPath(REMOTE_PATH);
		params.put("userId", userId);
		params.put("mobile", mobile);
		params.put("type", type);
		// The type value is sent as given, next to the getVerifyCode method name.
		params.put("method", "getVerifyCode");
		if (tip != null && tip.length() > 0) {
			post(tip);
		} else {
			post("");
		}
	}

	public void modifyPassword(String userId, String password,
			String newPassword, String newRepeatPassword, String tip) {
		setPath(REMOTE_PATH);
		params.put("userId", userId);
		params.put("password", password);
		params.put("newPassword", newPassword);
		params.put("newRepeatPassword", newRepeatPassword);
		// The server method name here is updatePassword, not modifyPassword. Both new-password
		// fields are sent as given, with no comparison on the client.
		params.put("method", "updatePassword");
		if (tip != null && tip.length() > 0) {
			post(tip);
		} else {
			post("");
		}
	}
}
