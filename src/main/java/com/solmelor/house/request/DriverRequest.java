/*
 * Driver calls. queryDriver posts search fields. uploadAttachment adds one image to the inherited
 * imageUris list and calls upload. storeDriver adds all given images and sends the driver fields
 * through uploadForm to a path chosen by the caller, such as driverStorePath or shipmentStorePath.
 */
package com.solmelor.house.request;

import android.content.Context;
import android.net.Uri;

import com.melnolix.android.common.net.ApiRequest;
import com.melnolix.android.common.util.PreferenceUtils;

import java.util.List;

/**
 * 司机接口类
 */
public class DriverRequest extends TrackedWebRequest {
	public static String businessCardPath = "pages/WlUserSecurity/getBusinessCard.56linked";
	public static String driverStorePath = "/pages/WlDriverV2/store.56linked";
	public static String shipmentStorePath = "/pages/WlShipmentV2/store.56linked";
	public static String driverQueryPath="pages/WlDriverV2/query.56linked";
	public static String attachmentUpdatePath ="pages/WlCommonV2/updateAttachment.56linked";
	public DriverRequest(Context context, int messageId,
			ApiRequest.ResultListener resultListener) {
		super(context, messageId, resultListener, (String) PreferenceUtils.getValue(context,
				"melnoLix_House_Client_SP",  
				"webUrl", ""), (String) PreferenceUtils.getValue(
				context, "melnoLix_House_Client_SP", "IS_LOGIN_SUCCESS",
				"false"));
	}
	
	public void uploadAttachment(String userId, Uri uri, String tip) {
		// The image is queued in the inherited imageUris list before upload is called.
		imageUris.add(uri);
		this.setPath(attachmentUpdatePath); 
		this.params.put("userId", userId);
		if (tip != null && tip.length() > 0) {
			upload(tip);
		} else {
			upload("");
		}
	}
	
	public void queryDriver(String userId, String companyId, String driverName,
			String tip) {
		this.setPath(driverQueryPath);
		// Concatenation turns a null userId into the text "null", not a null value.
		this.params.put("userId", "" + userId);
		this.params.put("companyId", companyId); 
		// The driver name is sent under the key query.
		this.params.put("query", driverName);  
		// appType is fixed to house, the same as in storeDriver.
		this.params.put("appType", "house");
		if (tip != null && tip.length() > 0) {
			post(tip);
		} else {
			post("");
		}
	}

	/** 提交司机 */
	public void storeDriver(String userId, String companyId, String name,
			String idCard, String vehicleNo, String vehicleType,
			String cellPhone, List<Uri> uris, String path,
			String tip) {
		imageUris.addAll(uris);
		// Unlike the other calls, the path comes from the caller.
		this.setPath(path); 
		this.params.put("userId", userId);
		this.params.put("companyId", companyId);
		this.params.put("name", name);
		this.params.put("idCard", idCard);
		this.params.put("vehicleNo", vehicleNo);
		this.params.put("vehicleType", vehicleType);
		// cellPhone is sent under the key mobile.
		this.params.put("mobile", cellPhone);
		this.params.put("appType", "house");
		// A null or empty tip becomes "" before uploadForm is called.
		if (tip != null && tip.length() > 0) {
			this.uploadForm(tip);
		} else {
			this.uploadForm("");
		}
	}
}
