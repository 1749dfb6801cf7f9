/*
 * Builds warehouse API calls for location scanning, sorting and shipment handling on top of
 * TrackedWebRequest. Each public method picks one endpoint with setPath, fills the inherited
 * params map with named fields, then calls post with the json body, so every call also runs the
 * track-log check in TrackedWebRequest.post. The endpoint strings are static fields; the public
 * ones are not final, so other code can reassign them, and that changes every later request that
 * reads them. Each instance is bound to the requestCode and callback given at construction.
 */
package com.solmelor.house.request;

import android.content.Context;

import com.melnolix.android.common.net.ApiRequest.ResultListener;
import com.melnolix.android.common.util.PreferenceUtils;

/**
 * 仓库Web请求API
 */
public class HouseWebRequest extends TrackedWebRequest {
	public static String orderDetailListPath = "pages/WlLocationV2/queryOrderDetailList.56linked";
	static String shipmentByIdPath = "pages/WlShipmentV2/queryById.56linked";
	static String cancelShipmentPath = "pages/WlShipmentV2/cancelShipment.56linked";
	static String confirmShipmentPath = "pages/WlShipmentV2/confirmShipment.56linked";
	static String cancelStowagePath = "pages/WlOrderV2/cancelStowage.56linked";
	
	public static String locationUIPath = "pages/WlLocationV2/getLocationUI.56linked";
	public static String shipmentListPath = "pages/WlShipmentV2/list.56linked";
	public static String locationSeriesScanPath = "pages/WlLocationV2/locationSeriesScan.56linked";
	public static String locationScanPath = "pages/WlLocationV2/locationScan.56linked";
	/**
	 * Holds the same string as locationScanPath, so scanConfirm and scan reach one endpoint; the
	 * only field that differs between them is the "confim" parameter that scanConfirm adds.
	 */
	public static String locationScanConfirmPath = "pages/WlLocationV2/locationScan.56linked";
	public static String locationOrderSortingPath = "pages/WlLocationV2/locationOrderSorting.56linked";
	public static String locationOrderDetailSortingPath = "pages/WlLocationV2/locationOrderDetailSorting.56linked";
	public static String locationSortingFinishPath = "pages/WlLocationV2/locationSortingFinish.56linked";
	public static String locationSortingFDetailPath = "pages/WlLocationV2/locationSortingFDetail.56linked";
	public static String locationSortingUIPath = "pages/WlLocationV2/getLocationSortingUI.56linked";
	public static String locationSortingExceptionPath = "pages/WlLocationV2/getLocationSortingException.56linked";

	
	
	
	/**
	 * 
	 * @param context
	 * @param requestCode
	 * @param callback
	 */
	public HouseWebRequest(Context context, int requestCode, ResultListener callback) {
		// The base URL and the login flag come from the "melnoLix_House_Client_SP" preferences. A
		// missing URL yields "" and a missing flag yields the string "false", not a boolean.
		super(context,requestCode, callback, (String) PreferenceUtils.getValue(context,
				"melnoLix_House_Client_SP",
				"webUrl", ""),
				(String) PreferenceUtils.getValue(context,
						"melnoLix_House_Client_SP",
						"IS_LOGIN_SUCCESS", "false"));
	}
	/**
	 * locationId is sent under the key "id", as getLocationUI also does, while the sorting calls
	 * use "locationId".
	 */
	public void queryOrderDetailList(String userId, String locationId, String json) {
		setPath(orderDetailListPath);
		params.put("userId", userId);
		params.put("id", locationId);
		// Null and empty json are both sent as an empty body, so post never receives null: json =
		// null gives post(""), json = "{}" gives post("{}"). Every method below repeats this
		// choice.
		if (json != null && json.length() > 0) {
			post(json);
		} else {
			post("");
		}
		
	}
	/**
	 * The scan code goes out under "busiCode" here, not under "scanCode".
	 */
	public void sortingFinish(String userId, String locationId, String scanCode, String json) {
		setPath(locationSortingFinishPath);
		params.put("userId", userId);
		params.put("locationId", locationId);
		params.put("busiCode", scanCode);
		if (json != null && json.length() > 0) {
			post(json);
		} else {
			post("");
		}
	}
	/**
	 * Here scanCode and busiCode are separate fields, unlike sortingFinish, where the scan code
	 * itself is sent as busiCode.
	 */
	public void orderSorting(String userId, String scanCode, String locationId, String busiCode, String json) {
		setPath(locationOrderSortingPath);
		params.put("userId", userId);
		params.put("scanCode", scanCode);
		params.put("scanCode", scanCode);
		params.put("locationId", locationId);
		params.put("busiCode", busiCode);
		if (json != null && json.length() > 0) {
			post(json);
		} else {
			post("");
		}
		
	}
	
	/**
	 * Sends the same fields as orderSorting, plus "scanMethod".
	 */
	public void orderDetailSorting(String userId, String scanCode, String locationId, String scanMethod,String busiCode, String json) {
		setPath(locationOrderDetailSortingPath);
		params.put("userId", userId);
		params.put("scanCode", scanCode);
		params.put("scanMethod", scanMethod);
		params.put("locationId", locationId);
		params.put("busiCode", busiCode);
		if (json != null && json.length() > 0) {
			post(json);
		} else {
			post("");
		}
		
	}
	
	/**
	 * Parameter names and wire keys differ: scanCode goes as "operCode", scanType as "scanCode",
	 * warehouseId as "group", exceptionMsg as "umessage", messageId as "operationType" and type as
	 * "messageType".
	 */
	public void seriesScan(String exceptionMsg, String userId, String scanCode, String scanType, String warehouseId, String messageId,String type, String oper_message_table_id, String shipUI, String locationId, String json) {
		setPath(locationSeriesScanPath);
		params.put("userId", userId);
		params.put("operCode", scanCode);
		params.put("scanCode", scanType);
		params.put("group", warehouseId);
		params.put("umessage", exceptionMsg);
		params.put("operationType", messageId);
		params.put("messageType", type);
		params.put("locationId", locationId);
		if (json != null && json.length() > 0) {
			post(json);
		} else {
			post("");
		}
	}
	
	/**
	 * Uses the same key mapping as seriesScan and adds "shipUI".
	 */
	public void scan(String exceptionMsg, String userId, String scanCode, String scanType, String warehouseId, String messageId,String type, String oper_message_table_id, String shipUI, String locationId, String json) {
		setPath(locationScanPath);
		params.put("userId", userId);
		params.put("operCode", scanCode);
		params.put("scanCode", scanType);
		params.put("group", warehouseId);
		params.put("umessage", exceptionMsg);
		params.put("operationType", messageId);
		params.put("messageType", type);
		params.put("shipUI", shipUI);
		params.put("locationId", locationId);
		if (json != null && json.length() > 0) {
			post(json);
		} else {
			post("");
		}
	}
	public void getLocationUI(String userId, String locationId, String json) {
		
		setPath(locationUIPath);
		params.put("userId", userId);
		params.put("id", locationId);
		if (json != null && json.length() > 0) {
			post(json);
		} else {
			post("");
		}
	}
	
	/**
	 * Sends busiCode unchanged under its own name, together with locationId, for the sorting
	 * detail endpoint.
	 */
	public void sortingFDetail(String userId, String locationId, String busiCode,
			String json) {
		setPath(locationSortingFDetailPath);
		params.put("userId", userId);
		params.put("locationId", locationId);
		params.put("busiCode", busiCode);
		if (json != null && json.length() > 0) {
			post(json);
		} else {
			post("");
		}
	}
	/**
	 *
	 * @param userId
	 * @param companyId
	 * @param orderId
	 * @param shipmentId
	 * @param json
	 */
	public void cancelStowage(String userId, String companyId, String orderId, String shipmentId, String json) {
		// orderId is sent as "code". "appType" is fixed to "house"
		// for the shipment and stowage calls. Any exception while filling params is swallowed, and
		// the post still goes out.
		setPath(cancelStowagePath);
		try {
			params.put("userId", userId);
			params.put("companyId", companyId);
			params.put("code", orderId);
			params.put("appType", "house");
			params.put("shipmentId", shipmentId);
		} catch(Exception e) {

		}
		if (json != null && json.length() > 0) {
			post(json);
		} else {
			post("");
		}
	}
	/**
	 * 
	 * @param exceptionMsg
	 * @param userId
	 * @param scanCode
	 * @param scanType
	 * @param warehouseId
	 * @param messageId
	 * @param type
	 * @param oper_message_table_id
	 * @param shipUI
	 * @param locationId
	 * @param json
	 */
	public void scanConfirm(String exceptionMsg, String userId, String scanCode, String scanType, String warehouseId, String messageId,String type, String oper_message_table_id, String shipUI, String locationId, String json) {
		// Same endpoint and key mapping as scan; oper_message_table_id is added under the key
		// "confim".
		setPath(locationScanConfirmPath);
		params.put("userId", userId);
		params.put("operCode", scanCode);
		params.put("scanCode", scanType);
		params.put("group", warehouseId);
		params.put("umessage", exceptionMsg);
		params.put("operationType", messageId);
		params.put("messageType", type);
		params.put("confim", oper_message_table_id);
		params.put("shipUI", shipUI);
		params.put("locationId", locationId);
		if (json != null && json.length() > 0) {
			post(json);
		} else {
			post("");
		}
	}
	
	/**
	 * 
	 * @param userId
	 * @param companyId
	 * @param json
	 */
	public void listShipments(String userId, String companyId, String json) {
		// Unlike the other try blocks, this one prints the stack trace; the post still follows
		// either way.
		setPath(shipmentListPath);
		try {
			params.put("userId", userId);
			params.put("companyId", companyId);
			params.put("appType", "house");
		} catch(Exception e) {
			e.printStackTrace();
		}
		if (json != null && json.length() > 0) {
			post(json);
		} else {
			post("");
		}
	}

	/**
	 * @param userId
	 * @param locationId
	 * @param orderId
	 * @param json
	 */
	public void getLocationSortingUI(String userId, String locationId, String orderId,String json) {
		// orderId keeps its own key "orderId" here, whereas the shipment calls send orderId as
		// "id".
		setPath(locationSortingUIPath);
		params.put("userId", userId);
		params.put("locationId", locationId);
		params.put("orderId", orderId);
		if (json != null && json.length() > 0) {
			post(json);
		} else {
			post("");
		}
	}
	/**
	 *
	 * @param userId
	 * @param companyId
	 * @param orderId
	 * @param json
	 */
	public void queryShipmentById(String userId, String companyId, String orderId, String json) {
		// queryShipmentById, cancelShipment and confirmShipment share one parameter layout:
		// companyId as "companyId" and orderId as "id".
		setPath(shipmentByIdPath);
		try {
			params.put("userId", userId);
			params.put("companyId", companyId);
			params.put("id", orderId);
			params.put("appType", "house");
		} catch(Exception e) {

		}
		if (json != null && json.length() > 0) {
			post(json);
		} else {
			post("");
		}
	}
	/**
	 *
	 * @param userId
	 * @param companyId
	 * @param orderId
	 * @param json
	 */
	public void cancelShipment(String userId, String companyId, String orderId, String json) {
		setPath(cancelShipmentPath);
		try {
			params.put("userId", userId);
			params.put("companyId", companyId);
			params.put("id", orderId);
			params.put("appType", "house");
		} catch(Exception e) {

		}
		if (json != null && json.length() > 0) {
			post(json);
		} else {
			post("");
		}
	}
	/**
	 *
	 * @param userId
	 * @param companyId
	 * @param orderId
	 * @param json
	 */
	public void confirmShipment(String userId, String companyId, String orderId, String json) {
		setPath(confirmShipmentPath);
		try {
			params.put("userId", userId);
			params.put("companyId", companyId);
			params.put("id", orderId);
			params.put("appType", "house");
		} catch(Exception e) {

		}
		if (json != null && json.length() > 0) {
			post(json);
		} else {
			post("");
		}
	}
	
	/**
	 * @param userId
	 * @param orderId
	 * @param message
	 * @param json
	 */
	public void getLocationSortingException(String userId, String orderId,String message, String json) {
		// orderId is sent as "orderDetailId" and message as "umessage", the key the scan calls use
		// for exceptionMsg.
		setPath(locationSortingExceptionPath);
		params.put("userId", userId);
		params.put("orderDetailId", orderId);
		params.put("umessage", message);
		if (json != null && json.length() > 0) {
			post(json);
		} else {
			post("");
		}
	}

}
