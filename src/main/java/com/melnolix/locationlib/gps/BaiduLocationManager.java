/*
 * Requests single Baidu location fixes and stores each result as an UpLoadPosition row through
 * DriverPositionDao. getInstance builds one shared manager whose LocationClient already has a
 * LocationReceiver registered and its options set. getLocation sets the static receiving flag and
 * then starts or asks the client for a fix. The receiver callback sends a broadcast for each
 * unusable result type, then saveLocation builds the record with buildPosition, inserts it and
 * clears receiving, so later callbacks are ignored until the next getLocation. clearInstance stops
 * the client and drops the shared reference.
 */
package com.melnolix.locationlib.gps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melnolix.locationlib.logic.DriverPositionDao;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p><strong>BaiduGPSLocation 作用说明</strong><br/>
 * 百度GPS获取工具类
 */
public class BaiduLocationManager {
    /**
     * Lazily created without synchronization; it stays set until clearInstance resets it to null.
     */
    private static BaiduLocationManager instance = null;

    /**
     * Defaults to 120000 ms (2 × 60 × 1000); the constructor replaces it when an interval string
     * is given.
     */
    private int intervalMillis = 2 * 60 * 1000;
    private LocationClient locationClient = null;
    private BDLocationListener locationListener = null;
    private Context appContext;
    /**
     * Static, so it is shared by every instance, including one built after clearInstance. It is
     * cleared after each save so that only one result is stored per getLocation call.
     */
    private static boolean receiving = true;
    @SuppressLint("SimpleDateFormat")
    public SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 获得系统时间.
    /**
     * Stays empty when no id is passed, and saveLocation then stores nothing.
     */
    private String deviceId = "";

    /**
     * Only the first call's context, device id and interval are used; later calls return the
     * existing instance and ignore their arguments until clearInstance has run.
     */
    public static BaiduLocationManager getInstance(Context context, String deviceId, String intervalMinutes) {
        Log.i("BaiduGPSLocation", "BaiduGPSLocation Get Instance().");
        if (instance == null) {
            instance = new BaiduLocationManager(context, deviceId, intervalMinutes);
        }
        return instance;
    }

    private BaiduLocationManager(Context context, String deviceId, String intervalMinutes) {
        Log.i("BaiduGPSLocation", "BaiduGPSLocation New Instance().");
        // Kept for the DAO lookup and for every broadcast sent by this class.
        this.appContext = context;
        locationListener = new LocationReceiver();
        locationClient = new LocationClient(context);
        // 添加位置信息接收监听器.
        locationClient.registerLocationListener(locationListener);
        // 计算采集时间.
        if (!TextUtils.isEmpty(intervalMinutes)) {
            // The string is read as whole minutes, so "5" gives 5 × 60 × 1000 = 300000 ms. A
            // non-numeric string throws NumberFormatException out of the constructor. The int
            // product overflows above 35791 minutes.
            intervalMillis = Integer.parseInt(intervalMinutes) * 60 * 1000;
        }
        if (!TextUtils.isEmpty(deviceId))
            this.deviceId = deviceId;

        // Must run after locationClient is assigned, because initClientOptions calls setLocOption
        // on it.
        initClientOptions();
    }

    /**
     * GPS is on, coordinates are bd09ll and the mode is high accuracy. The same options are
     * applied again when getLocation builds a new client.
     */
    private void initClientOptions() {
        LocationClientOption clientOption = new LocationClientOption();
        // 定位方式, 使用GPS进行定位.
        clientOption.setOpenGps(true);
        clientOption.setProdName("56linked");
        clientOption.setCoorType("bd09ll");
        clientOption.setIgnoreKillProcess(false);
        // A span of 0 asks for a single fix rather than periodic updates, so each getLocation
        // call makes its own request.
        clientOption.setScanSpan(0);
        // A request is given up after 30000 ms, that is 30 seconds.
        clientOption.setTimeOut(30000);
        // 不使用缓存的定位结果
        clientOption.disableCache(true);
        clientOption.setLocationNotify(false);
        clientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locationClient.setLocOption(clientOption);
    }

    public void clearInstance() {
        Log.i("BaiduGPSLocation", "BaiduGPSLocation ClearInstance().");
        // Stops the client, so it sends no more fixes, and drops the static reference.
        stopLocation();
        instance = null;
    }

    /**
     * With an empty or null deviceId it returns before clearing receiving, so the next callback
     * tries to save again.
     */
    public void saveLocation(BDLocation location) {
        if (deviceId == null || deviceId.equals("")) {
            Log.e("BaiduGPSLocation", "BaiduGPSLocation Not SaveLocationData().");
            return;
        }
        Log.i("BaiduGPSLocation", "BaiduGPSLocation SaveLocationData().");
        UpLoadPosition position = buildPosition(location);
        DriverPositionDao dao = DriverPositionDao.getInstance(appContext);
        long flag = dao.insertLocationInfo(position);
        Log.i("BaiduGPSLocation", "BaiduGPSLocation LocationData Latitude :" + position.getLatitude() + ";Longitude:" + position.getLongitude());
        Log.i("BaiduGPSLocation", "BaiduGPSLocation Insert LocationData to DB.");
        // A result of -1 is treated as a failed insert and is reported by broadcast only; the
        // record is not retried.
        if (flag == -1) {
            Intent intent = new Intent("com.melnolix.locationlib.sevice.GPS_LOC_DIAGNOSTIC_TYPE_FAIL_UNKNOWN_BROADCAST");
            appContext.sendBroadcast(intent);
            Log.e("TrackLog", "Send GPS_LOC_DIAGNOSTIC_TYPE_FAIL_UNKNOWN_BROADCAST");
        }
        // Cleared whether or not the insert worked, so one stored attempt ends the request.
        receiving = false;
    }

    /**
     * 接收位置监听器.<br>
     */
    public class LocationReceiver implements BDLocationListener {

        /**
         * Called by the client for each fix. Results that arrive while receiving is false are
         * dropped without a broadcast.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 判断位置信息的提供者类型，分别处理.
            if (receiving) {
                // Only these three types carry usable coordinates, and buildPosition uses the same
                // test. All other types, and a null location, still reach saveLocation below, so
                // they are stored with 0.0 coordinates.
                int type = location == null ? -1 : location.getLocType();
                if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
                        || type == BDLocation.TypeOffLineLocation) {
                    Log.i("BaiduGPSLocation", "onReceiveLocation()  Latitude :" + location.getLatitude() + ";Longitude:" + location.getLongitude());
                } else if (type == BDLocation.TypeServerError) {
                    Intent intent = new Intent("com.melnolix.locationlib.sevice.GPS_SERVICE_ERROR_BROADCAST");
                    appContext.sendBroadcast(intent);
                    Log.i("BaiduGPSLocation", "onReceiveLocation() error, LocType :" + BDLocation.TypeServerError);
                    Log.e("TrackLog", "Send GPS_SERVICE_ERROR_BROADCAST");
                } else if (type == BDLocation.TypeNetWorkException) {
                    Intent intent = new Intent("com.melnolix.locationlib.sevice.GPS_NETWORK_ERROR_BROADCAST");
                    appContext.sendBroadcast(intent);
                    Log.i("BaiduGPSLocation", "onReceiveLocation() error, LocType :" + BDLocation.TypeServerError);
                    Log.e("TrackLog", "Send GPS_NETWORK_ERROR_BROADCAST");
                } else if (type == BDLocation.TypeCriteriaException) {
                    Intent intent = new Intent("com.melnolix.locationlib.sevice.GPS_CRITERIA_EXCEPTION_BROADCAST");
                    appContext.sendBroadcast(intent);
                    Log.i("BaiduGPSLocation", "onReceiveLocation() error, LocType :" + BDLocation.TypeServerError);
                    Log.e("TrackLog", "Send GPS_CRITERIA_EXCEPTION_BROADCAST");
                } else if (type == 505) {// 505
                    Intent intent = new Intent("com.melnolix.locationlib.sevice.GPS_SERVICE_CHECK_KEY_ERROR_BROADCAST");
                    appContext.sendBroadcast(intent);
                    Log.i("BaiduGPSLocation", "onReceiveLocation() error, LocType :" + BDLocation.TypeServerError);
                    Log.e("TrackLog", "Send GPS_SERVICE_CHECK_KEY_ERROR_BROADCAST");
                } else {
                    Intent intent = new Intent("com.melnolix.locationlib.sevice.GPS_UNKNOW_ERROR_BROADCAST");
                    appContext.sendBroadcast(intent);
                    Log.i("BaiduGPSLocation", "onReceiveLocation() error, LocType :" + BDLocation.TypeServerError);
                    Log.e("TrackLog", "Send GPS_UNKNOW_ERROR_BROADCAST");
                }
                // Runs after any broadcast, for every type, so an error result is still stored as
                // a row with its type name.
                saveLocation(location);
            }
        }
    }

    /**
     * The time is the device clock when the record is built, not the time of the fix. upCount,
     * deviceType and orgKey are fixed values. A null location gets the type name from
     * getTypeName(-1), which is "NoPosition".
     */
    public UpLoadPosition buildPosition(BDLocation location) {
        String updateTime = timeFormat.format(new Date());
        UpLoadPosition position = new UpLoadPosition();
        position.setUpCount("1");
        position.setLocationTime(updateTime);
        position.setDeviceType("1");
        position.setDeviceId(deviceId);
        position.setOrgKey("WL_LBS");

        if (location == null) {
            position.setType(LocationTypeNames.getTypeName(-1));
            position.setLatitude(0.0);
            position.setLongitude(0.0);
            position.setLocationTime(updateTime);
        } else {
            position.setType(LocationTypeNames.getTypeName(location.getLocType()));
            if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation) {
                position.setLatitude(location.getLatitude());
                position.setLongitude(location.getLongitude());
            } else {
                position.setLatitude(0.0);
                position.setLongitude(0.0);
            }

            // 以科学计数法表示的坐标视为无效，全部改为0.0
            if (String.valueOf(location.getLatitude()).contains("E") || String.valueOf(location.getLongitude()).contains("E")) {
                position.setLatitude(0.0);
                position.setLongitude(0.0);
            }
        }
        return position;
    }

    /**
     * 请求一次定位, 结果由LocationReceiver保存.
     */
    public void getLocation() {
        // Set before the request so that the callback the request produces is saved.
        receiving = true;
        // 已启动则直接请求定位, 否则先启动或新建定位客户端.
        if (locationClient != null && locationClient.isStarted()) {
            Log.i("BaiduGPSLocation", "BaiduGPSLocation getLocation(),  RequestLocation.");
            // The client is already running, so only a new fix is asked for.
            locationClient.requestLocation();
        } else if (locationClient != null && !locationClient.isStarted()) {
            Log.i("BaiduGPSLocation", "BaiduGPSLocation getLocation(),  Start & RequestLocation.");
            // The client must be started before requestLocation.
            locationClient.start();
            locationClient.requestLocation();
        } else if (locationClient == null) {
            Log.i("BaiduGPSLocation", "BaiduGPSLocation getLocation(),  New & Start & RequestLocation.");
            // Builds a client the same way the constructor does, listener first and then options.
            locationListener = new LocationReceiver();
            locationClient = new LocationClient(appContext);
            locationClient.registerLocationListener(locationListener);

            initClientOptions();

            locationClient.start();
            locationClient.requestLocation();
        }
    }

    /**
     * 关闭定位.
     */
    public void stopLocation() {
        // Any failure from stop is swallowed, so clearInstance still goes on to reset the
        // instance.
        try {
            locationClient.stop();
        } catch (Exception e) {
            // 忽略关闭时的异常
        }
    }
}
