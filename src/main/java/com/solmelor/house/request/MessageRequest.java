/*
 * Message calls. updateReceiveMessage marks messages as received with an empty tip. The other two
 * use the shared remote endpoint with a method name, and they post a fixed please-wait text as the
 * tip. Every value passes through JSONUtils.getNotBlank before it goes into params.
 */
package com.solmelor.house.request;

import android.content.Context;

import com.melnolix.android.common.net.ApiRequest;
import com.melnolix.android.common.util.PreferenceUtils;
import com.solmelor.house.utils.JSONUtils;

/**
 * 软件消息
 */
public class MessageRequest extends TrackedWebRequest {
	public MessageRequest(Context context, int messageId,
			ApiRequest.ResultListener resultListener) {
		super(context, messageId, resultListener, (String) PreferenceUtils.getValue(context,
				"melnoLix_House_Client_SP",  
				"webUrl", ""), (String) PreferenceUtils.getValue(
				context, "melnoLix_House_Client_SP", "IS_LOGIN_SUCCESS",
				"false"));
	} 

	/**
	 * 更新已接收消息
	 */
	public void updateReceiveMessage(String userId, String sessionId,
			String taskIds) {
		this.setPath("pages/WlMessageV2/updateReceiveMessage.56linked");
		params.put("userId", JSONUtils.getNotBlank(userId));
		// The sessionId parameter is sent under the plural key sessionIds.
		params.put("sessionIds", JSONUtils.getNotBlank(sessionId));
		params.put("taskIds", JSONUtils.getNotBlank(taskIds));
		this.post("");
	} 


	/** 通知处理状态 */
	public void finishNoticeSession(String userId, String ids) {
		this.setPath("pages/WlRemoteV2/remote.56linked");
		this.params.put("userId", JSONUtils.getNotBlank(userId));
		this.params.put("ids", JSONUtils.getNotBlank(ids));
		// The server action finishNoticeSessionByIds is chosen by the method param on the shared
		// remote endpoint.
		this.params.put("method", "finishNoticeSessionByIds");
		post("处理中，请稍后...");
	}

	/**
	 * 删除会话消息
	 */
	public void deleteSession(String userId, String ids) {
		this.setPath("pages/WlRemoteV2/remote.56linked");
		this.params.put("userId", JSONUtils.getNotBlank(userId));
		this.params.put("ids", JSONUtils.getNotBlank(ids));
		// deleteSession differs from finishNoticeSession only in this method name.
		this.params.put("method", "deleteSessionByIds");
		post("处理中，请稍后...");
	}

}
