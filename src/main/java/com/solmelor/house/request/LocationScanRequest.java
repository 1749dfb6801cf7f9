/*
 * Warehouse arrival scan calls: list the location nodes, scan by detail id, and two submit
 * variants. The variants share one endpoint and field set, and the second adds shipUI and
 * locationId. Each call posts with the tip, and a null or empty tip becomes "".
 */
package com.solmelor.house.request;

import android.content.Context;

import com.melnolix.android.common.net.ApiRequest;
import com.melnolix.android.common.util.PreferenceUtils;

/**
 * 到库扫描
 */
public class LocationScanRequest extends TrackedWebRequest {
	public LocationScanRequest(Context context, int messageId,
			ApiRequest.ResultListener resultListener) {
		super(context, messageId, resultListener, (String) PreferenceUtils.getValue(context,
				"melnoLix_House_Client_SP",  
				"webUrl", ""), (String) PreferenceUtils.getValue(
				context, "melnoLix_House_Client_SP", "IS_LOGIN_SUCCESS",
				"false"));
	}

	public void getLocationNodeList(String userId, String locationId,
			String tip) {
		this.setPath("pages/WlLocationV2/getLocationNodeList.56linked");
		params.put("userId", userId);
		params.put("locationId", locationId);
		if (tip != null && tip.length() > 0) {
			post(tip);
		} else {
			post("");
		}
	}

	public void warehouseScanByDetailId(String userId, String detailId,
			String locationNodeID, String tip) {
		this.setPath("pages/WlLocationV2/warehouseScanByDetailId.56linked");
		params.put("userId", userId);
		// detailId is sent under id and locationNodeID under uimessage.
		params.put("id", detailId);
		params.put("uimessage", locationNodeID);
		if (tip != null && tip.length() > 0) {
			post(tip);
		} else {
			post("");
		}
	}

	/**
	 * 到库扫描提交
	 */
	public void scanLocation(String umessage,String userId, String operCode,
			String scanCode, String group, String operationType,
			String messageType,  String operationName, String tip) {
		this.setPath("pages/WlLocationV2/locationScan.56linked");
		params.put("userId", userId);
		params.put("operCode", operCode);
		params.put("scanCode", scanCode);
		params.put("group", group);
		params.put("operationType", operationType);
		params.put("messageType", messageType);
		// This key is umessage, not the uimessage key used by warehouseScanByDetailId.
		params.put("umessage", umessage);
		// confirm is always sent as "0" by both submit methods.
		params.put("confirm", "0");
		params.put("operationName", operationName);
		if (tip != null && tip.length() > 0) {
			post(tip);
		} else {
			post("");
		}
	}
	
	/**
	 * 到库扫描提交，附带 shipUI 和 locationId
	 */
	public void scanLocationWithShipUi(String umessage,String userId,String locationId, String operCode,
			String scanCode, String group, String operationType,
			String messageType, String shipUi, String operationName, String tip) {
		// Same endpoint and fields as scanLocation, plus shipUI and locationId at the end.
		this.setPath("pages/WlLocationV2/locationScan.56linked");
		params.put("userId", userId);
		params.put("operCode", operCode);
		params.put("scanCode", scanCode);
		params.put("group", group);
		params.put("operationType", operationType);
		params.put("messageType", messageType);
		params.put("umessage", umessage);
		params.put("confirm", "0");
		params.put("operationName", operationName);
		// shipUi is sent under the key shipUI, with different capitals.
		params.put("shipUI", shipUi);
		params.put("locationId", locationId);
		if (tip != null && tip.length() > 0) {
			post(tip);
		} else {
			post("");
		}
	}

}
