/*
 * Warehouse arrival scanning in two steps: first check that an order exists, then bind a box
 * number to it. Both steps send the scanned number as scanCode and the business id as locationId.
 */
package com.solmelor.house.request;

import android.content.Context;

import com.melnolix.android.common.net.ApiRequest;
import com.melnolix.android.common.util.PreferenceUtils;

/**
 * 到库订单扫描
 */
public class LocationOrderRequest extends TrackedWebRequest {
	public LocationOrderRequest(Context context, int messageId,
			ApiRequest.ResultListener resultListener) {
		super(context, messageId, resultListener, (String) PreferenceUtils.getValue(context,
				"melnoLix_House_Client_SP",  
				"webUrl", ""), (String) PreferenceUtils.getValue(
				context, "melnoLix_House_Client_SP", "IS_LOGIN_SUCCESS",
				"false"));
	} 
	// 1、到库扫描 验证订单是否存在
	public void checkExistsOrder(String userId, String shipmentNo, String busiId, String tip) {
		setPath("pages/WlLocationV2/checkExistsOrder.56linked");
		params.put("userId", userId);
		// shipmentNo goes under scanCode and busiId under locationId, the same keys the bind step
		// uses.
		params.put("scanCode", shipmentNo);
		params.put("locationId", busiId);
		if (tip != null && tip.length() > 0) {
			post(tip);
		} else {
			post("");
		}
	}
	// 2、到库扫描 绑定箱号
	public void bindOrderBoxNo(String userId, String shipmentNo, String labelNo,String busiId, String tip) {
		setPath("pages/WlLocationV2/bindOrderBoxNo.56linked");
		params.put("userId", userId);
		params.put("scanCode", shipmentNo);
		// labelNo is sent under the key boxNo.
		params.put("boxNo", labelNo);
		params.put("locationId", busiId);
		// A null or empty tip becomes the empty string before post.
		if (tip != null && tip.length() > 0) {
			post(tip);
		} else {
			post("");
		}
	}
}
