/*
 * Requests a single Baidu location fix and passes it to a caller's Handler as a JSON string.
 * requestLocation stores the handler, then starts the client or asks it for a fix.
 * HandlerLocationReceiver turns any unusable result into null and calls sendResult. sendResult
 * sends one Message and stops the client. Stopping the client clears the handler, so later
 * callbacks are ignored until requestLocation runs again.
 */
package com.melnolix.locationlib.gps;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melnolix.locationlib.util.JsonUtil;

import java.util.Date;

public class MelnolixLocationManager {
	
	/**
	 * Lazy singleton without synchronization; clearInstance stops the client and drops the
	 * reference.
	 */
	private static MelnolixLocationManager instance = null;
	private LocationClient locationClient = null;
	private HandlerLocationReceiver receiver = null;
	/**
	 * Set by each requestLocation and cleared by stopLocation; while it is null, callbacks send
	 * nothing.
	 */
	private Handler handler = null;
	
	public static MelnolixLocationManager getInstance(Context context) {
		if(instance == null) {
			instance = new MelnolixLocationManager(context);
		}
		return instance;
	}
	
	public void clearInstance(){
		Log.i("MelnolixGPSLocation","clearInstance()..........");
		stopLocation();
		instance = null;
	}
	
	private MelnolixLocationManager(Context context) {
		receiver = new HandlerLocationReceiver();
		locationClient = new LocationClient(context);
		locationClient.registerLocationListener(receiver);
		initClientOptions();
	}
	
	/**
	 * Each call replaces the stored handler, so when two requests overlap, only the later caller
	 * gets the message.
	 */
	public void requestLocation(Handler handler) {
		this.handler = handler;
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.requestLocation();
			Log.i("MelnolixGPSLocation", "BaiduGPSLocation getLocation() "+" RequestLocation.");
		} else if (locationClient != null && !locationClient.isStarted()) {
			locationClient.start();
			locationClient.requestLocation();
			Log.i("MelnolixGPSLocation", "BaiduGPSLocation getLocation() "+" Start & RequestLocation.");
		}
	}
	
	/**
	 * 接收位置监听器. <br>
	 */
	public class HandlerLocationReceiver implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				Log.i("MelnolixGPSLocation", "onReceiveLocation()  Latitude:" + location.getLatitude() + "====== Longitude:" + location.getLongitude());
			}
			if(handler != null){
				// Only these three types carry usable coordinates, as in BaiduLocationManager; a null
				// location or any other type is a failed fix and goes on as null, so sendResult sends
				// the empty text.
				int type = location == null ? -1 : location.getLocType();
				sendResult(type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
						|| type == BDLocation.TypeOffLineLocation ? location : null);
			}
		}

	}
	
	/**
	 * message.obj is always a String: JSON text for a usable fix, or the empty string otherwise.
	 * Both branches stop the client, so each request yields one message. The caller checks first
	 * that handler is not null.
	 */
	protected void sendResult(BDLocation location) {
		Message message = new Message();
		if (location != null) {
			message.obj = JsonUtil.toJson(buildPosition(location));
			handler.sendMessage(message);
			stopLocation();
		}else{
			message.obj = "";
			handler.sendMessage(message);
			stopLocation();
		}
	}

	/**
	 * The time is the device clock in epoch milliseconds, written as a decimal string, and is
	 * taken when the Position is built.
	 */
	public Position buildPosition(BDLocation location) {
		Position position = null;
		if(location == null) {
			position = null;
		} else {
			position = new Position();
			position.setLatitude(location.getLatitude());
			position.setLongitude(location.getLongitude());
			position.setPositionTime(new Date().getTime() + "");
			position.setPositionAddress(location.getAddrStr());
		}
		return position;
	}
	
	/**
	 * Uses the same settings as BaiduLocationManager, except that setLocationNotify is not called
	 * here.
	 */
	private void initClientOptions() {
		LocationClientOption clientOption = new LocationClientOption();
		// 定位方式，使用GPS进行定位
		clientOption.setOpenGps(true);
		clientOption.setProdName("56linked");
		// 设置坐标类型
		clientOption.setCoorType("bd09ll");
		clientOption.setIgnoreKillProcess(false);
		clientOption.setScanSpan(0);
		clientOption.setTimeOut(30000);
		// 不需要定位缓存信息
		clientOption.disableCache(true);
		clientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		locationClient.setLocOption(clientOption);
	}

	public void stopLocation() {
		try {
			// Cleared before stop, so callbacks are ignored even if stop throws.
			handler = null;
			locationClient.stop();
		} catch (Exception e) {
			// 忽略关闭时的异常
		}
	}
	
}
