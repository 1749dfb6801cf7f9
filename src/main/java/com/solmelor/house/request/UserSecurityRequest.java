/*
 * User login and account calls. The constructor passes the literal "true" in the place where the
 * sibling requests read IS_LOGIN_SUCCESS. checkAppVersion sets a full URL from a base given by the
 * caller, while the other calls set a relative path. Password reset and forgot-password use the
 * shared remote endpoint with a method name.
 */
package com.solmelor.house.request;

import android.content.Context;

import com.melnolix.android.common.net.ApiRequest;
import com.melnolix.android.common.util.PreferenceUtils;

/**
 * 用户接口类
 */
public class UserSecurityRequest extends TrackedWebRequest {
	static String urlPath = "pages/WlUserSecurityV2/getURL.56linked";
	public static String loginPath = "pages/WlUserSecurityV2/login.56linked";
	public static String logoutPath = "pages/WlUserSecurityV2/loginOut.56linked";
	public static String warehouseListPath =
			"pages/WlWarehouse/getWarehouseList.56linked";
	public static String authUserPath = "pages/WlUserSecurityV2/getAuthUser.56linked";
	
	private String remotePath = "pages/WlRemoteV2/remote.56linked";
	public UserSecurityRequest(Context context, int messageId,
			ApiRequest.ResultListener resultListener) {
		super(context, messageId, resultListener, (String) PreferenceUtils.getValue(context,
				"melnoLix_House_Client_SP",  
				"webUrl", ""), "true");
		
	}
	/**
	 * 获取系统信息
	 */
	public void checkAppVersion(String sesUrl,int versionCode,String versionName,String deviceId,String ua){
		// sesUrl and urlPath are joined with no separator added, so sesUrl needs its own trailing
		// slash.
		setUrl(sesUrl+urlPath);
		params.put("versionCode", "" + versionCode);
		params.put("versionName", versionName);
		params.put("ua", ua);
		// appType is HOUSE in upper case here and in login, where other requests send house.
		params.put("appType", "HOUSE");
		params.put("deviceId", deviceId);
		post("");
	}
	/**
	 * 用户登录
	 */
	public void login(String code, String password, Boolean autoSign,
			int versionCode, String versionName, String serialNo,
			String deviceId, String ua, String tip) {
		this.setPath(loginPath);
		// The login code is sent under the key userId.
		this.params.put("userId", code);
		this.params.put("password", password);
		this.params.put("versionCode", "" + versionCode);
		this.params.put("versionName", versionName);
		this.params.put("serialNo", serialNo);
		// autoSign.toString gives "true" or "false", and a null autoSign throws
		// NullPointerException.
		this.params.put("auto", autoSign.toString());
		this.params.put("ua", ua);
		this.params.put("appType", "HOUSE");
		this.params.put("deviceId", deviceId);
		if (tip != null && tip.length() > 0) {
			post(tip);
		} else {
			post("");
		}
	}
	public void getAuthUser(String userId, String locationId, String tip){
		this.setPath(authUserPath);
		this.params.put("userId", userId);
		this.params.put("locationId", locationId);
		// A null or empty tip becomes "" before post, as in every method of this class except
		// checkAppVersion.
		if (tip != null && tip.length() > 0) {
			post(tip);
		} else {
			post("");
		}
	}
	/**
	 * 忘记密码：重置
	 */
	public void resetPassword(String newPassword, String mobile,
			String verifyCode, String tip) {
		this.setPath(remotePath);
		this.params.put("mobile", mobile);
		// newPassword is sent under the key password.
		this.params.put("password", newPassword);
		this.params.put("verifyCode", verifyCode);
		this.params.put("method", "resetPassword");
		if (tip != null && tip.length() > 0) {
			post(tip);
		} else {
			post("");
		}
	}

	/**
	 * 用户退出
	 */
	public void logout(String userId, String tip) {
		this.setPath(logoutPath);
		params.put("userId", userId);
		if (tip != null && tip.length() > 0) {
			post(tip);
		} else {
			post("");
		}
	}

	/**
	 * 获取仓库列表
	 */

	public void getWarehouseList(String userId, String tip) {
		this.setPath(warehouseListPath);
		this.params.put("userId", userId);
		if (tip != null && tip.length() > 0) {
			post(tip);
		} else {
			post("");
		}
	}
	
	/**
	 * 忘记密码
	 */

	public void forgotPassword(String userId, String mobile, String type,
			String tip) {
		this.setPath(remotePath);
		this.params.put("userId", userId);
		this.params.put("mobile", mobile);
		this.params.put("type", type);
		// Reuses the getVerifyCode method name on the remote endpoint, the same one
		// AccountRequest.getVerifyCode uses.
		this.params.put("method", "getVerifyCode");
		if (tip != null && tip.length() > 0) {
			post(tip);
		} else {
			post("");
		}
	}

}
