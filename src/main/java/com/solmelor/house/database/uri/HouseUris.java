/*
 * Builds one content URI per house table from AndroidUris.AUTHORITY, with paths matching the
 * provider's registered paths. The values are fixed when this class first loads. It must therefore
 * first be touched after the provider has set the authority from meta-data, or the URIs keep the
 * earlier authority.
 */
package com.solmelor.house.database.uri;

import android.net.Uri;

import com.melnolix.android.common.component.database.uri.AndroidUris;

public class HouseUris{
	/**
	 * 消息交互数据
	 */
	public static final Uri MESSAGE_SESSION_URI = Uri.parse("content://"
			+ AndroidUris.AUTHORITY + "/message_session");
	/**
	 * 消息交互数据
	 */
	public static final Uri MESSAGE_URI = Uri.parse("content://"
			+ AndroidUris.AUTHORITY + "/message");
	/**
	 * 交互数据
	 */
	public static final Uri UI_URI = Uri.parse("content://"
			+ AndroidUris.AUTHORITY + "/ui");
	/**
	 * 用户信息
	 */
	public static final Uri USER_URI = Uri.parse("content://"
			+ AndroidUris.AUTHORITY + "/user");
	/**
	 * 消息提醒
	 */
	public static final Uri MESSAGE_REMIND_URI = Uri.parse("content://"
			+ AndroidUris.AUTHORITY + "/message_remind");

	/**
	 * 签收/发运操作表
	 */
	public static final Uri RECEIPT_DELIVERY_URI = Uri.parse("content://"
			+ AndroidUris.AUTHORITY + "/receipt_delivery");

	/**
	 * 追踪日志表
	 */
	public static final Uri APP_TRACK_LOG_URI = Uri.parse("content://"
			+ AndroidUris.AUTHORITY + "/app_track_log");
}
