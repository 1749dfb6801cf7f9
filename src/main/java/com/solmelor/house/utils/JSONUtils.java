/*
 * Turns JSON text from the server into model objects: DMessage with its DUI form fields,
 * DMessageSession with nested messages, DTask lists, and GroupViewUI menus of ViewUI entries. The
 * order parsers use strict getters (getString, getJSONArray) and pass strings through getNotBlank
 * so a literal "null" becomes empty. The session, task and view parsers use opt getters with
 * defaults and reparse nested arrays from their string form. Most errors are printed and
 * swallowed, so callers get partly filled objects, null or shortened lists rather than exceptions.
 */
package com.solmelor.house.utils;

import android.text.TextUtils;

import com.solmelor.house.model.DMessage;
import com.solmelor.house.model.DMessageSession;
import com.solmelor.house.model.DTask;
import com.solmelor.house.model.DUI;
import com.solmelor.house.model.GroupViewUI;
import com.solmelor.house.model.ViewUI;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtils {
	/**
	 * Parses one order message. The DMessage exists before parsing starts, so any failure, such as
	 * bad JSON, a missing key or a non-numeric orderId, still returns it with only the fields set
	 * before the error. Its type is always set to "0".
	 */
	public static DMessage getDMessage(String msg) {
		DMessage dm = null;
		dm = new DMessage();
		try {
			JSONObject obj = new JSONObject(msg);
			dm.setTitle(getNotBlank(obj.getString("customer")));
			dm.setMessageId(Long.parseLong(obj.getString("orderId")));
			dm.setStatus(getNotBlank(obj.getString("beOrderDetail")));
			dm.setMessage(getNotBlank(obj.getString("detail")));
			dm.setType("0");
			JSONArray uis = obj.getJSONArray("ui");
			for (int i = 0; i < uis.length(); i++) {
				JSONObject uiObj = uis.getJSONObject(i);
				String required = getNotBlank(uiObj.getString("required"));
				// "required" arrives as text. Empty, or "null" after getNotBlank, gives false;
				// otherwise Boolean.valueOf gives true only for "true", ignoring case.
				DUI mUi = new DUI(getNotBlank(uiObj.getString("type")),getNotBlank(uiObj.getString("name")), TextUtils.isEmpty(required) ? false : Boolean.valueOf(required), getNotBlank(uiObj.getString("value")));
				dm.addUI(mUi);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dm;

	}
	
	/**
	 * <p>Title: getDMessageOrderDetail</p>
	 * <p>Description: 解析OrderDetail</p>
	 * @param msg
	 * @return List<DMessage>
	 */
	public static List<DMessage> getDMessageOrderDetail(String msg) {
		List<DMessage> dms = null;
		if(null != msg){
			try {
				// Returns null for null input. The list is created before the JSON is parsed, so
				// an unparseable body or a missing "woPage" returns an empty or partial list, with
				// no log.
				dms = new ArrayList<DMessage>();
				JSONObject response = new JSONObject(msg);
				JSONArray oDtailArr = response.getJSONArray("woPage");
				DMessage dm = null;
				for (int i = 0; i < oDtailArr.length(); i++) {
					try {
						dm = new DMessage();
						JSONObject obj = oDtailArr.getJSONObject(i);
						String beArrived =  getNotBlank(obj.getString("beArrived"));
						dm.setStatus(beArrived);
						Long detailId =Long.parseLong(getNotBlank(obj.getString("orderDetailId")));
						dm.setMessageId(detailId);
						String detail = getNotBlank(obj.getString("detail"));
						dm.setMessage(detail);
						JSONArray uis = obj.getJSONArray("ui");
						for (int j = 0; j < uis.length(); j++) {
							JSONObject uiObj = uis.getJSONObject(j);
							String required = getNotBlank(uiObj.getString("required"));
							DUI mUi = new DUI(getNotBlank(uiObj.getString("type")),getNotBlank(uiObj.getString("name")), TextUtils.isEmpty(required) ? false : Boolean.valueOf(required), getNotBlank(uiObj.getString("value")));
							dm.addUI(mUi);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The add sits outside the per-entry try, so a malformed entry still adds a
					// DMessage holding whatever fields were set before the failure.
					dms.add(dm);
				}
			} catch (Exception e) {
			}
		}
		return dms;
	}

	/**
	 * 处理对话单个对话数据
	 * @param msg
	 * @return
	 */
	public static DMessageSession getDMessageSession(String msg){
		// Returns null when the text is not valid JSON or when sessionId is missing or 0, so
		// callers can treat null as "no usable session".
		DMessageSession dms = null;
		try {
			JSONObject jsonObject = new JSONObject(msg);
			dms = new DMessageSession();
			dms.setSessionId(jsonObject.optLong("sessionId", 0));
			if(0 != dms.getSessionId()){
				dms.setTitle(jsonObject.optString("title", ""));
				dms.setName(jsonObject.optString("name", ""));
				dms.setImageName(jsonObject.optString("imageName", ""));
				dms.setStatus(jsonObject.optString("status", "OPEN"));
				dms.setPushStatus(jsonObject.optString("pushStatus", "UNPUSH"));
				// A missing or zero updateTime is replaced with the current time for both the Date
				// and the timestamp string; for example, updateTime 1500 gives Date(1500) and
				// "1500".
				dms.setUpdateTime(0 != jsonObject.optLong("updateTime", 0) ? new Date(jsonObject.optLong("updateTime", 0)) : new Date());
				dms.setTimestamp(0 != jsonObject.optLong("updateTime", 0) ? String.valueOf(jsonObject.optLong("updateTime", 0)) : String.valueOf(System.currentTimeMillis()));
				dms.setContent(jsonObject.optString("content", ""));
				dms.setBeEternal(jsonObject.optBoolean("beEternal", false));
				// "messages" is read back as text and reparsed as an array. With null as the
				// fallback, an absent key skips the block and leaves the session without a
				// messages list.
				String messages = jsonObject.optString("messages", null);
				if(null != messages){
					JSONArray messagesJsonArray = new JSONArray(messages);
					List<DMessage> dmArr = new ArrayList<DMessage>();
					for (int i = 0; i < messagesJsonArray.length(); i++) {
						JSONObject dmJson = new JSONObject(messagesJsonArray.getString(i));
						// Each zero or missing time becomes the current time. The last argument
						// here is the raw createTime text.
						DMessage dm = new DMessage(dmJson.optLong("messageId", 0),
								dmJson.optString("title", ""), dmJson.optString("type", "COMMIT"), dmJson.optString("imageName", ""),
								dmJson.optString("message", ""), 0 != dmJson.optLong("validTime", 0) ? new Date(dmJson.optLong("validTime", 0)) : new Date(), 
								0 != dmJson.optLong("createTime", 0) ? new Date(dmJson.optLong("createTime", 0)) : new Date(), 0 != dmJson.optLong("finishTime", 0) ? new Date(dmJson.optLong("finishTime", 0)) : new Date(),
								dmJson.optString("status", "OPEN"), dmJson.optString("createTime", ""));
						String uis = dmJson.optString("uis", null);
						if(null != uis){
							try {
								JSONArray uisJsonArray = new JSONArray(uis);
								for (int j = 0; j < uisJsonArray.length(); j++) {
									JSONObject duiJson = new JSONObject(uisJsonArray.getString(j));
									// A bad UI entry ends parsing of the remaining UI entries for
									// this message only; the message is still added.
									dm.addUI(new DUI(duiJson.optString("type", ""), duiJson.optString("name", ""), duiJson.optBoolean("required", false), duiJson.optString("value", "")));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						dmArr.add(dm);
					}
					dms.setMessages(dmArr);
				}
			} else {
				dms = null;
			}
		} catch (Exception e) {
			dms = null;
			e.printStackTrace();
		}
		return dms;
	}
	
	/**
	 * 处理对话列表数据
	 * @param msg
	 * @return
	 */
	public static List<DMessageSession> getDMessageSessionList(String msg){
		// Returns null for null input. A JSON array is parsed element by element like
		// getDMessageSession, adding messageNum; elements whose sessionId is 0, or that throw, are
		// skipped. Text that is not an array is retried as a single session object.
		List<DMessageSession> dmArray = null;
		if(null != msg){
			try {
				dmArray = new ArrayList<DMessageSession>();
				JSONArray dmsArr = new JSONArray(msg);
				for (int i = 0; i < dmsArr.length(); i++) {
					try {
						JSONObject dmsJson = new JSONObject(dmsArr.getString(i));
						DMessageSession dms = new DMessageSession();
						dms.setSessionId(dmsJson.optLong("sessionId", 0));
						if(0 != dms.getSessionId()){
							dms.setTitle(dmsJson.optString("title", ""));
							dms.setName(dmsJson.optString("name", ""));
							dms.setImageName(dmsJson.optString("imageName", ""));
							dms.setStatus(dmsJson.optString("status", "OPEN"));
							dms.setPushStatus(dmsJson.optString("pushStatus", "UNPUSH"));
							dms.setUpdateTime(0 != dmsJson.optLong("updateTime", 0) ? new Date(dmsJson.optLong("updateTime", 0)) : new Date());
							dms.setTimestamp(0 != dmsJson.optLong("updateTime", 0) ? String.valueOf(dmsJson.optLong("updateTime", 0)) : String.valueOf(System.currentTimeMillis()));
							dms.setContent(dmsJson.optString("content", ""));
							dms.setBeEternal(dmsJson.optBoolean("beEternal", false));
							// When messageNum is absent, the literal string "messageNum" is
							// stored.
							dms.setMessageNum(dmsJson.optString("messageNum", "messageNum"));
							String messages = dmsJson.optString("messages", null);
							if(null != messages){
								JSONArray messagesJsonArray = new JSONArray(messages);
								List<DMessage> dmArr = new ArrayList<DMessage>();
								for (int j = 0; j < messagesJsonArray.length(); j++) {
									JSONObject dmJson = new JSONObject(messagesJsonArray.getString(j));
									// Unlike getDMessageSession, the last argument here is the raw
									// finishTime text.
									DMessage dm = new DMessage(dmJson.optLong("messageId", 0),
											dmJson.optString("title", ""), dmJson.optString("type", "COMMIT"), dmJson.optString("imageName", ""),
											dmJson.optString("message", ""), 0 != dmJson.optLong("validTime", 0) ? new Date(dmJson.optLong("validTime", 0)) : new Date(), 
											0 != dmJson.optLong("createTime", 0) ? new Date(dmJson.optLong("createTime", 0)) : new Date(), 0 != dmJson.optLong("finishTime", 0) ? new Date(dmJson.optLong("finishTime", 0)) : new Date(),
											dmJson.optString("status", "OPEN"), dmJson.optString("finishTime", ""));
									String uis = dmJson.optString("uis", null);
									if(null != uis){
										try {
											JSONArray uisJsonArray = new JSONArray(uis);
											for (int k = 0; k < uisJsonArray.length(); k++) {
												JSONObject duiJson = new JSONObject(uisJsonArray.getString(k));
												dm.addUI(new DUI(duiJson.optString("type", ""), duiJson.optString("name", ""), duiJson.optBoolean("required", false), duiJson.optString("value", "")));
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									dmArr.add(dm);
								}
								dms.setMessages(dmArr);
							}
							dmArray.add(dms);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e1) {
				// Fallback for a single object. Unlike the array path, it keeps a sessionId of 0,
				// sets no timestamp or messageNum, and passes the session id as the first DMessage
				// constructor argument. If this also fails, the list made before the array parse
				// is returned empty.
				try {
					JSONObject dmsJson = new JSONObject(msg);
					DMessageSession dms = new DMessageSession();
					dms.setSessionId(dmsJson.optLong("sessionId", 0));
					dms.setTitle(dmsJson.optString("title", ""));
					dms.setName(dmsJson.optString("name", ""));
					dms.setImageName(dmsJson.optString("imageName", ""));
					dms.setStatus(dmsJson.optString("status", "OPEN"));
					dms.setPushStatus(dmsJson.optString("pushStatus", "UNPUSH"));
					dms.setUpdateTime(0 != dmsJson.optLong("updateTime", 0) ? new Date(dmsJson.optLong("updateTime", 0)) : new Date());
					dms.setContent(dmsJson.optString("content", ""));
					dms.setBeEternal(dmsJson.optBoolean("beEternal", false));
					String messages = dmsJson.optString("messages", null);
					if(null != messages){
						JSONArray messagesJsonArray = new JSONArray(messages);
						List<DMessage> dmArr = new ArrayList<DMessage>();
						for (int j = 0; j < messagesJsonArray.length(); j++) {
							JSONObject dmJson = new JSONObject(messagesJsonArray.getString(j));
							DMessage dm = new DMessage(dms.getSessionId(), 
									dmJson.optLong("messageId", 0),	dmJson.optString("title", ""), dmJson.optString("type", "COMMIT"),
									dmJson.optString("imageName", ""), dmJson.optString("message", ""), 0 != dmJson.optLong("validTime", 0) ? new Date(dmJson.optLong("validTime", 0)) : new Date(), 
											0 != dmJson.optLong("createTime", 0) ? new Date(dmJson.optLong("createTime", 0)) : new Date(), 0 != dmJson.optLong("finishTime", 0) ? new Date(dmJson.optLong("finishTime", 0)) : new Date(),
											dmJson.optString("status", "OPEN"), dmJson.optString("finishTime", ""));
							String uis = dmJson.optString("uis", null);
							if(null != uis){
								try {
									JSONArray uisJsonArray = new JSONArray(uis);
									for (int k = 0; k < uisJsonArray.length(); k++) {
										JSONObject duiJson = new JSONObject(uisJsonArray.getString(k));
										dm.addUI(new DUI(duiJson.optString("type", ""), duiJson.optString("name", ""), duiJson.optBoolean("required", false), duiJson.optString("value", "")));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							dmArr.add(dm);
						}
						dms.setMessages(dmArr);
					}
					dmArray.add(dms);
				} catch (Exception e) {
					e.printStackTrace();
				}
				e1.printStackTrace();
			}
		}
		return dmArray;
	}
	
	/**
	 * Returns null for null input and an empty list when the text is not a JSON array. Elements
	 * that fail to parse are skipped, and a missing type defaults to "DELETE".
	 */
	public static List<DTask> getDTaskList(String msg){
		List<DTask> dts = null;
		if(null != msg){
			try {
				dts = new ArrayList<DTask>();
				JSONArray jsonArray = new JSONArray(msg);
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						DTask dt = new DTask();
						JSONObject dtJson = new JSONObject(jsonArray.getString(i));
						dt.setTaskId(dtJson.optLong("taskId", 0));
						dt.setSessionId(dtJson.optLong("sessionId", 0));
						dt.setMessageId(dtJson.optLong("messageId", 0));
						dt.setType(dtJson.optString("type", "DELETE"));
						dt.setWlId(dtJson.optString("wlId", ""));
						// optBoolean without a fallback yields false when the key is absent or not
						// a boolean.
						dt.setBeDeleteSession(dtJson.optBoolean("beDeleteSession"));
						dts.add(dt);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		return dts;
	}

	/**
	 * Same strict order parsing as getDMessage, but keyed on orderDetailId, and it sets no title,
	 * status or type.
	 */
	public static DMessage getExceDMessage(String msg) {
		DMessage dm = null;
		dm = new DMessage();
		try {
			JSONObject obj = new JSONObject(msg);
			dm.setMessageId(Long.parseLong(obj.getString("orderDetailId")));
			dm.setMessage(getNotBlank(obj.getString("detail")));
			JSONArray uis = obj.getJSONArray("ui");
			for (int i = 0; i < uis.length(); i++) {
				JSONObject uiObj = uis.getJSONObject(i);
				String required = getNotBlank(uiObj.getString("required"));
				DUI mUi = new DUI(getNotBlank(uiObj.getString("type")),getNotBlank(uiObj.getString("name")), TextUtils.isEmpty(required) ? false : Boolean.valueOf(required), getNotBlank(uiObj.getString("value")));
				dm.addUI(mUi);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dm;

	}
	
	/**
	 * Returns null for null input. A group without "views" gets an empty view list because the
	 * loop condition checks for null. A failure outside a view's "uis" block stops all parsing and
	 * returns the groups finished so far.
	 */
	public static List<GroupViewUI> getGroupViewUI(String msg){
		List<GroupViewUI> groipViewUIs = null;
		if(msg != null){
			try {
				groipViewUIs = new ArrayList<GroupViewUI>();
				JSONArray jsonArray = new JSONArray(msg);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject gvJson = new JSONObject(jsonArray.getString(i));
					GroupViewUI gv = new GroupViewUI();
					gv.setTitle(gvJson.optString("title", ""));
					gv.setCode(gvJson.optString("code", ""));
						
					JSONArray viewJsonArray = gvJson.optJSONArray("views");
					List<ViewUI> vuis = new ArrayList<ViewUI>();
					for (int j = 0; viewJsonArray != null && j < viewJsonArray.length(); j++) {
						JSONObject vuiJson = new JSONObject(viewJsonArray.getString(j));
						ViewUI vui = new ViewUI();
						vui.setTitle(vuiJson.optString("title", ""));
						vui.setOperationType(vuiJson.optString("operationType", ""));
						vui.setMessageType(vuiJson.optString("messageType", ""));
						vui.setImage(vuiJson.optString("image", ""));
						vui.setBgImg(vuiJson.optString("bgImage", ""));
						vui.setTips(vuiJson.optString("tips", ""));
						
						String uis = vuiJson.optString("uis", null);
						List<DUI> duis = new ArrayList<DUI>();
						if(null != uis && uis.length() > 0){
							try {
								JSONArray uisJsonArray = new JSONArray(uis);
								for (int k = 0; k < uisJsonArray.length(); k++) {
									JSONObject duiJson = new JSONObject(uisJsonArray.getString(k));
									duis.add(new DUI(duiJson.optString("type", ""), duiJson.optString("name", ""), duiJson.optBoolean("required", false), duiJson.optString("value", "")));
								}
								// setUis runs only after every UI entry has parsed. A missing or
								// empty "uis", or any parse error, leaves the view's UI list
								// untouched.
								vui.setUis(duis);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						vuis.add(vui);
					}
					gv.setViews(vuis);
					groipViewUIs.add(gv);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return groipViewUIs;
	}
	
	/**
	 * Maps null to "" and text that trims to "null" to "". Any other input comes back untrimmed;
	 * for example, " a " stays " a ", while " null " gives "".
	 */
	public static String getNotBlank(String str){
		if(null != str){
			return "null".equals(str.trim()) ? "" : str;
		}
		return "";
	}
}
