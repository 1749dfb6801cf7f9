/*
 * Base for fragments that receive server replies: serverCallback turns each raw result string into
 * one of three hooks, a success message, an error carrying a KeyValue, or a connection failure.
 * Subclasses override these hooks, which are empty by default. onCreate publishes the parser
 * through the public callback field and keeps the instance across configuration changes. An inner
 * receiver turns the message-refresh broadcast into onCenterRefresh.
 */
package com.solmelor.house.activity.fragment;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.melnolix.android.common.net.ApiRequest;
import com.melnolix.android.common.component.model.KeyValue;
import com.solmelor.house.activity.BasicActivity;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class  BaseFragment extends Fragment {

	
	
	protected String fragmentName;
	public ApiRequest.ResultListener callback;
	protected MessageCenterRefreshReceiver refreshReceiver;
	
	
	
	protected void onMessageResponse(int reqCode, String message) {}
	
	protected void onErrorResponse(int reqCode, KeyValue error) {}
	
	protected void onConnectError(int reqCode) {}
	
	public void refreshBadge() {}
	
	public void onCenterRefresh() {}
	
	public String getFragmentName() {
		return fragmentName;
	}
	
	public void actionRightLabel(int pagerState) {}
	public void actionBack(int pagerState) {}
	public void actionRightTxt(int pagerState) {}
	
	private ApiRequest.ResultListener serverCallback = new ApiRequest.ResultListener() {

		@Override
		public void onResult(int reqCode, String result) {
			// A null or empty result is reported as an error that has a value but no key.
			if (result == null || result.equals("")) {
				KeyValue error = new KeyValue();
				error.setValue("网络或服务器异常！");
				onErrorResponse(reqCode, error);
				return;
			} else if(result.equals("LocalConnectError")) {
				onConnectError(reqCode);
				KeyValue error = new KeyValue();
				error.setValue("网络或服务器异常！");
				onErrorResponse(reqCode, error);
			} else {
				try {
					JSONObject resultObj = new JSONObject(result);
					// Type "1" means success; any other type becomes an error keyed by that type.
					// If only one of the two keys exists, getString throws and the catch reports
					// the generic server error with key "error".
					if (resultObj.has("type") || resultObj.has("message")) {
						String message = resultObj.getString("message");
						String type = resultObj.getString("type");
						if (type.equals("1")) {
							onMessageResponse(reqCode, message);
						} else {
							KeyValue error = new KeyValue();
							error.setKey(type);
							error.setValue(message);
							onErrorResponse(reqCode, error);
						}
					} else {
						// A JSON object with neither key reaches onErrorResponse with a null
						// error, so overrides must accept null.
						onErrorResponse(reqCode, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					KeyValue error = new KeyValue();
					error.setKey("error");
					error.setValue("服务器异常");
					onErrorResponse(reqCode, error);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		// callback stays null until onCreate has run.
		callback = serverCallback;
	}
	
	protected final class MessageCenterRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (BasicActivity.sendMessageRefreshBroadcast.equals(intent.getAction())) {
				onCenterRefresh();
			}
		}
		
	}

}
