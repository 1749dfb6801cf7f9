/*
 * Session and message calls. Most go to the shared remote endpoint with a method name, and
 * pullSessionList and stowOrder use their own paths. Values go into the inherited params map
 * before post. Some methods clean strings with nullToEmpty, which maps null and the text "null" to
 * "", and others concatenate or pass values as given.
 */
package com.solmelor.house.request;

import android.content.Context;

import com.melnolix.android.common.net.ApiRequest;
import com.melnolix.android.common.util.JsonUtils;
import com.melnolix.android.common.util.PreferenceUtils;
import com.solmelor.house.model.UMessage;

import java.io.UnsupportedEncodingException;

/**
 * 会话接口
 */
 
public class SessionRequest extends TrackedWebRequest {

	public SessionRequest(Context context, int messageId,
			ApiRequest.ResultListener resultListener) { 
		super(context, messageId, resultListener, (String) PreferenceUtils.getValue(context,
				"melnoLix_House_Client_SP",  
				"webUrl", ""), (String) PreferenceUtils.getValue(
				context, "melnoLix_House_Client_SP", "IS_LOGIN_SUCCESS",
				"false"));
	}

	public void commitMessage(UMessage obj, String userId, String tip) {
		// The UMessage is serialised to JSON and sent whole as the single data field.
		String jsonData = JsonUtils.toJson(obj); 
		this.setPath("pages/WlRemoteV2/remote.56linked");
		this.params.put("method", "remoteCommit");
		this.params.put("userId", userId);
		this.params.put("data", jsonData); 
		if (tip != null && tip.length() > 0) {
			post(tip);
		} else {
			post("");
		}
	}

	public void commitMessageForUser(String userId, UMessage message) throws UnsupportedEncodingException {
		this.setPath("pages/WlRemoteV2/remote.56linked");
		this.params.put("method", "remoteCommit");
		this.params.put("userId", nullToEmpty(userId));
		// Here nullToEmpty guards both fields, and the JSON text too, unlike commitMessage.
		this.params.put("data", nullToEmpty(JsonUtils.toJson(message)));
		this.post("");
	}

	/**
	 * 获取会话列表
	 */
	public void pullSessionList(String userId, String type, String timestamp) {
		this.setPath("pages/WlMessageV2/pullSessionList.56linked");
		this.params.put("userId", nullToEmpty(userId));
		this.params.put("timestamp", nullToEmpty(timestamp));
		this.params.put("type", nullToEmpty(type));
		this.post("");
	}

	/**
	 * 会话消息分页
	 */
	public void getMessagesBySessionId(String userId, Long id, String timestamp,
			int pageNO) throws UnsupportedEncodingException {
		this.setPath("pages/WlRemoteV2/remote.56linked");
		this.params.put("method", "getMessageBySessionId");
		this.params.put("userId", nullToEmpty(userId));
		// A null id becomes the text "null" through concatenation.
		this.params.put("sessionId", "" + id);
		// timestamp is passed as given here, without nullToEmpty.
		this.params.put("timestamp", timestamp);
		// pageNO is turned to text, so page 2 is sent as "2".
		this.params.put("pageNo", "" + pageNO);
		this.post("");
	}

	public void getSessionById(String userId, Long id, String locationId,
			String tip) {
		this.setPath("pages/WlRemoteV2/remote.56linked");
		this.params.put("method", "getSessionById");
		this.params.put("userId", "" + userId);
		this.params.put("sessionId", "" + id);
		this.params.put("locationId", locationId);
		if (tip != null && tip.length() > 0) {
			post(tip);
		} else {
			post("");
		}
	}
 
	public void stowOrder(String userId, String companyId, String orderCode,
			String shipmentId, String tip) {
		this.setPath("pages/WlOrderV2/stowage.56linked");
		try {
			this.params.put("userId", userId);
			this.params.put("companyId", companyId);
			this.params.put("code", orderCode);
			this.params.put("shipmentId", shipmentId);
			this.params.put("appType", "house");
		} catch (Exception e) {
		}

		// The tip goes to post as given, with no empty-string substitution, unlike the other tip
		// methods.
		post(tip);
	}
	
	/**
	 * null, and text that is "null" after trimming (for example " null "), both become "". Any
	 * other value is returned unchanged and untrimmed.
	 */
	public String nullToEmpty(String str) {
		if (str != null) {
			if ("null".equals(str.trim())) {
				str = "";
			}
		} else {
			str = "";
		}
		return str;
	}
}
