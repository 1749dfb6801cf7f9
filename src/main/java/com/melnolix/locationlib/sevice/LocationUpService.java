/*
 * Runs a background service that, for the default type "WL_LBS" and a non-empty user id, drives
 * three repeating timers: one asks BaiduLocationManager for a fix, one sends stored DriverPosition
 * rows read through DriverPositionDao to the LBS endpoint, and one posts a heartbeat with the GPS
 * state to the web status endpoint. onStartCommand must run first, because it copies all
 * endpoints, keys and intervals from the start intent into fields that the timer tasks later read
 * on their own threads. A registered broadcast receiver starts a fourth timer that resends the
 * rows the DAO reports as over its limit, and that timer stops once a check finds no rows or no
 * reply from the host. Results reach the rest of the app only through broadcasts. The timers,
 * their tasks and the last-fix time are static, so every instance of the service shares them.
 */
package com.melnolix.locationlib.sevice;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.melnolix.net.http.HttpClient;
import com.melnolix.net.http.callback.StringCallback;
import com.melnolix.net.http.request.HttpParams;
import com.melnolix.locationlib.logic.DriverPositionDao;
import com.melnolix.locationlib.sign.RequestSigner;
import com.melnolix.locationlib.util.JsonUtil;
import com.melnolix.locationlib.gps.BaiduLocationManager;
import com.melnolix.locationlib.gps.DriverPosition;
import com.melnolix.locationlib.gps.HttpResultForWL;
import com.melnolix.locationlib.gps.HttpResultMessage;
import com.melnolix.locationlib.gps.LocationTag;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 定位上传服务：定时定位、上传定位数据、上传心跳状态，并在收到补传广播时补传定位数据。
 */
public class LocationUpService extends Service {

    /**
     * Timers and tasks are static, so the start methods of a new instance cancel the ones an
     * earlier instance left before scheduling fresh ones; each pair is cancelled together and set
     * to null so a later cancel skips it.
     */
    private static Timer locationTimer;
    private static TimerTask locationTask;
    private static Timer uploadTimer;
    private static TimerTask uploadTask;
    private static Timer heartBeatTimer;
    private static TimerTask heartBeatTask;
    private static Timer repairTimer;
    private static TimerTask repairTask;
    /**
     * Wall-clock millis of the last fix request; 0 makes the first location tick request a fix at
     * once. Being static, it outlives a service restart in the same process, so a restart within
     * locationInterval of the last fix waits out the rest of that interval.
     */
    private static long lastLocationTime = 0;   //记录上次定位时间
    /**
     * Default intervals in milliseconds: 120000 for fixes, 60000 for uploads and 120000 for
     * heartbeats; onStartCommand replaces each with the intent's value in seconds times 1000.
     */
    private int locationInterval = 2 * 60 * 1000;
    private int uploadInterval = 1 * 60 * 1000;
    private int heartBeatInterval = 2 * 60 * 1000;
    /**
     * Copied from the start intent by onStartCommand; getStringExtra returns null for a missing
     * key, which is why the code tests these with TextUtils.isEmpty, as it treats null and empty
     * alike.
     */
    private String userId = "";
    /**
     * The Url fields are request endpoints and the Dna fields are the hosts that pingHost checks
     * before a request; an empty Url is replaced by a built-in endpoint the first time its request
     * runs and kept for later runs.
     */
    private String lbsUrl = "";
    private String lbsDna = "";
    private String webUrl = "";
    private String webDna = "";
    private String webStatusUrl = "";
    private String webStatusDna = "";
    private String appVersionName = "";
    private String lbsUploadTime = "";
    private String lbsLocationTime = "";
    private String heartBeatTime = "";
    private String lbsType = "";
    private String bizType = "";
    private String lbsOrgId = "";
    private String lbsAuthKey = "";
    //通知栏显示配置-------------------------------------
    private String mainActivityName = "";
    /**
     * Resource ids for the ongoing notification's icon, title and text; 0 for notifyBackrunKey
     * means showNotification returns without showing anything.
     */
    private int notifyIconKey = 0;
    private int notifyBackrunKey = 0;
    private int notifyTipsKey = 0;
    //WIFI锁与唤醒锁--------------------------
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    @SuppressLint("SimpleDateFormat")
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Registered on each start command; on the repair action it calls startRepairUpload, which
     * replaces any repair timer already running, so repeated broadcasts never run two repair
     * timers at once.
     */
    private final BroadcastReceiver repairReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("LocationUpService", "repairUpLocationReceiver onReceive ---->" + intent.getAction());
            if (intent.getAction().equals("com.melnolix.locationlib.sevice.REPAIR_UP_LOCATION_BROADCAST")) {
                startRepairUpload();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is returned.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The location, upload and heartbeat timers are cancelled only when lbsType is "WL_LBS", because
     * that is the only type that starts them. The repair timer, which the repair broadcast starts for
     * every type, is cancelled and the locks are released for every type.
     */
    @Override
    public void onDestroy() {
        Log.e("LocationUpService", "LocationUpService onDestroy().");
        // Tells listeners that tracking is stopping before the receiver, timers and locks are torn
        // down below.
        Intent mIntent = new Intent("com.melnolix.locationlib.sevice.LOCATION_DESTORY_BROADCAST");
        sendBroadcast(mIntent);
        Log.e("TrackLog", "Send LOCATION_DESTORY_BROADCAST");
        // Requires that onStartCommand has registered the receiver; Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        unregisterReceiver(repairReceiver);
        if (lbsType.equals("WL_LBS")) {
            if (locationTimer != null) {
                locationTimer.cancel();
                locationTimer = null;
            }
            if (locationTask != null) {
                locationTask.cancel();
                locationTask = null;
            }
            if (uploadTimer != null) {
                uploadTimer.cancel();
                uploadTimer = null;
            }
            if (uploadTask != null) {
                uploadTask.cancel();
                uploadTask = null;
            }
            if (heartBeatTimer != null) {
                heartBeatTimer.cancel();
                heartBeatTimer = null;
            }
            if (heartBeatTask != null) {
                heartBeatTask.cancel();
                heartBeatTask = null;
            }
        }
        cancelRepairTimer();
        releaseLocks();
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Intent mIntent = new Intent("com.melnolix.locationlib.sevice.LOCATION_STRAT_BROADCAST");
        sendBroadcast(mIntent);
        Log.e("TrackLog", "Send LOCATION_STRAT_BROADCAST");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Taken before anything else so the device stays awake for the rest of the start;
        // acquireLocks skips locks already held, so repeated starts hold each lock only once.
        acquireLocks();
        //WEB端提供的连接地址与服务类型---------------------------------------------------------
        mainActivityName = intent.getStringExtra("MAIN_ACTIVITY_NAME");
        notifyIconKey = intent.getIntExtra("NOTIFY_LOCATION_ICON_KEY", 0);
        notifyBackrunKey = intent.getIntExtra("NOTIFY_BACKRUN_KEY", 0);
        notifyTipsKey = intent.getIntExtra("NOTIFY_TIPS_KEY", 0);
        bizType = intent.getStringExtra("bizType");
        lbsAuthKey = intent.getStringExtra("lbs_auth_key");
        lbsOrgId = intent.getStringExtra("lbs_org_id");
        lbsUrl = intent.getStringExtra("USER_LBS_ADDRESSS_URL");
        lbsDna = intent.getStringExtra("USER_LBS_ADDRESSS_DNA");
        webUrl = intent.getStringExtra("USER_WEB_ADDRESSS_URL");
        webDna = intent.getStringExtra("USER_WEB_ADDRESSS_DNA");
        webStatusUrl = intent.getStringExtra("USER_WEB_STATUE_URL");
        webStatusDna = intent.getStringExtra("USER_WEB_STATUE_DNA");
        heartBeatTime = intent.getStringExtra("wl_heart_beat_time");
        //获取服务类型
        lbsType = intent.getStringExtra("lbsType");
        //WEB端提供的用户信息---------------------------------------------------------
        userId = intent.getStringExtra("USER_ID_KEY");
        appVersionName = intent.getStringExtra("USER_APP_VERSION_NAME");
        lbsUploadTime = intent.getStringExtra("lbs_upload_time");
        lbsLocationTime = intent.getStringExtra("lbs_loction_time");
        Log.e("LocationUpService", "LocationUpService onStartCommand.   UserId=[" + userId + "]");
        // A missing type falls back to WL_LBS, the only type for which the tracking timers are
        // started below.
        if (TextUtils.isEmpty(lbsType)) {
            lbsType = "WL_LBS";
        }
        //上传间隔------------------------------
        if (!TextUtils.isEmpty(lbsUploadTime)) {
            // Values arrive in seconds; "30" gives 30 * 1000 = 30000 ms. A value that is not a
            // whole number makes Integer.parseInt throw NumberFormatException.
            uploadInterval = Integer.parseInt(lbsUploadTime) * 1000;
        }
        //定位间隔------------------------------
        if (!TextUtils.isEmpty(lbsLocationTime)) {
            locationInterval = Integer.parseInt(lbsLocationTime) * 1000;
        }
        //心跳间隔
        if (!TextUtils.isEmpty(heartBeatTime)) {
            heartBeatInterval = Integer.parseInt(heartBeatTime) * 1000;
        }
        if (lbsType.equals("WL_LBS")) {
            // getInstance is called before the user check so that, with no user, the same instance
            // can be stopped and cleared before the service stops itself.
            BaiduLocationManager blm = BaiduLocationManager.getInstance(getApplicationContext(), userId, lbsLocationTime);
            // Without a user id nothing is tracked: location is stopped, the manager instance is
            // cleared and stopSelf is requested, yet the broadcast, receiver registration and
            // notification below still run for this start.
            if (!TextUtils.isEmpty(userId)) {
                //开始启动定位和上传任务程序
                startLocationTask();
                startUploadTask();
                startHeartBeatTask();
            } else {
                blm.stopLocation();
                blm.clearInstance();
                stopSelf();
            }
        }
        Intent mIntent = new Intent("com.melnolix.locationlib.sevice.LOCATION_LANUCH_BROADCAST");
        sendBroadcast(mIntent);
        Log.e("TrackLog", "Send LOCATION_LANUCH_BROADCAST");
        // Registered for every lbsType, so a repair upload can run even when the three tracking
        // timers were not started.
        registerRepairReceiver();
        showNotification();
        // START_REDELIVER_INTENT makes the system restart the service with this same intent after
        // it is killed, so the extras read above are available again on restart.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Nothing is shown without a user, nor without the notification resources, which
     * CoreServiceLauncher does not pass. The notification title and text come from string resource
     * ids passed in the intent, so those ids must be valid resources.
     */
    private void showNotification() {
        if (TextUtils.isEmpty(userId) || notifyBackrunKey == 0)
            return;
        Log.e("LocationUpService", "Show Notify Background()");
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The stored name is used as an Intent action, so tapping the notification opens whichever
        // activity declares an intent filter for that action.
        Intent notificationIntent = new Intent(mainActivityName);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        Notification notification = new Notification.Builder(this).setSmallIcon(notifyIconKey)
                .setTicker(getResources().getString(notifyBackrunKey)).setWhen(System.currentTimeMillis())
                .setContentTitle(getResources().getString(notifyBackrunKey))
                .setContentText(getResources().getString(notifyTipsKey)).setContentIntent(contentIntent).build();
        // FLAG_NO_CLEAR and FLAG_ONGOING_EVENT keep the notification from being dismissed while
        // tracking runs.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // startForeground gives the service foreground priority under notification id 999, and
        // notify posts the same notification under that same id.
        startForeground(999, notification);
        nm.notify(999, notification);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    //注册补传广播接口
    private void registerRepairReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.melnolix.locationlib.sevice.REPAIR_UP_LOCATION_BROADCAST");
        registerReceiver(repairReceiver, mFilter);
    }

    //ping指定主机，成功时返回true
    public static final boolean pingHost(String host) {
        try {
            // Runs the system ping with 3 packets and a 100-second deadline and judges only by the
            // exit code, where 0 means replies came back; the calling timer thread blocks until
            // ping ends.
            Process p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + host);
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(input));
            StringBuffer buffer = new StringBuffer();
            String line;
            // Reading the output to the end keeps the child process from stalling on a full output
            // pipe before waitFor returns.
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
            int status = p.waitFor();

            if (status == 0) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
        } catch (InterruptedException e) {
        }
        // An IOException from starting or reading the process, or an interrupt while waiting,
        // counts as an unreachable host.
        return false;
    }

    //停止补传定时器
    private void cancelRepairTimer() {
        if (repairTimer != null) {
            repairTimer.cancel();
            repairTimer = null;
        }
        if (repairTask != null) {
            repairTask.cancel();
            repairTask = null;
        }
    }

    //启动补传定时器
    private void startRepairUpload() {
        // Cancelling first means each repair broadcast restarts the cycle with one timer rather
        // than adding another.
        cancelRepairTimer();
        repairTask = new TimerTask() {
            public void run() {
                Log.e("LocationUpService", "StarRepairUpLoadLocationTask().........");
                // When this ping fails, uploadRepairLocation is not called and the timer keeps
                // retrying every 5 seconds; only a run that reaches uploadRepairLocation and finds
                // no rows or no reply there cancels it.
                if (pingHost(webDna)) {
                    uploadRepairLocation(userId);
                }
            }
        };
        repairTimer = new Timer();
        int delay = 1000;

        int period = 5000;
        // First run after 1 second, then every 5 seconds; java.util.Timer runs these on one
        // background thread, so a run that waits on ping delays the next one.
        repairTimer.schedule(repairTask, delay, period);
    }

    //定位定时器
    private void startLocationTask() {
        if (locationTimer != null) {
            locationTimer.cancel();
            locationTimer = null;
        }
        if (locationTask != null) {
            locationTask.cancel();
            locationTask = null;
        }
        locationTask = new TimerTask() {
            public void run() {
                long currentTime = System.currentTimeMillis();
                // The task polls every 5 seconds but asks for a fix only once locationInterval has
                // passed; with the default 120000 ms it asks at the first tick (lastLocationTime
                // 0), then on the first tick at or after 120 s later, so spacing rounds up to the
                // 5-second poll.
                if ((currentTime - lastLocationTime) >= locationInterval) {
                    lastLocationTime = currentTime;
                    Log.e("LocationUpService", "LocationUpService Star GetLocationTask().........");
                    BaiduLocationManager blm = BaiduLocationManager.getInstance(getApplicationContext(), userId, lbsLocationTime);
                    //物流版定位
                    if (lbsType.equals("WL_LBS")) {
                        if (!TextUtils.isEmpty(userId)) {
                            Log.e("LocationUpService", "LocationUpService getLocation().");
                            blm.getLocation();
                        } else {
                            Log.e("LocationUpService", "LocationUpService closeLocation().");
                            blm.stopLocation();
                        }
                    }
                }
            }
        };
        locationTimer = new Timer();
        int delay = 1000;
        int period = 5000;
        locationTimer.schedule(locationTask, delay, period);//第二个是延迟 第三个是间隔时间
    }

    //上传定时器
    private void startUploadTask() {
        if (uploadTimer != null) {
            uploadTimer.cancel();
            uploadTimer = null;
        }
        if (uploadTask != null) {
            uploadTask.cancel();
            uploadTask = null;
        }
        uploadTask = new TimerTask() {
            public void run() {
                Log.e("LocationUpService", "LocationUpService Star UpLoadLocationTask().");
                // Uploads only when the LBS host answers the ping; otherwise the rows stay stored
                // for the next run and listeners get a network-error broadcast.
                if (pingHost(lbsDna)) {
                    Log.e("LocationUpService", "LocationUpService UpLoadLocationTask PING is ok.");
                    try {
                        if (lbsType.equals("WL_LBS")) {
                            // Rows are queried fresh on each run, so rows a failed upload left in
                            // place are offered again on a later period if the DAO returns them.
                            List<DriverPosition> positions = DriverPositionDao.getInstance(getApplicationContext()).queryPositionsToUpload(userId);
                            Log.i("LocationUpService", "LocationUpService UpLoadLocation Query DriverPositionList Count:[" + positions.size() + "].");
                            if (positions != null && positions.size() > 0 && !TextUtils.isEmpty(userId))
                                uploadPositions(positions, userId);
                        }
                    } catch (Exception e) {
                        // Any exception from the query or the upload call is printed and the next
                        // period runs as usual.
                        e.printStackTrace();
                    }
                } else {
                    Log.i("LocationUpService", "LocationUpService UpLoadLocationTask() Not NetWork.");
                    Intent mIntent = new Intent("com.melnolix.locationlib.sevice.LOCATION_NETWORK_ERROR_BROADCAST");
                    sendBroadcast(mIntent);
                    Log.e("TrackLog", "Send LOCATION_NETWORK_ERROR_BROADCAST");
                }
            }
        };
        uploadTimer = new Timer();
        int delay = 1000;
        // Reads uploadInterval when scheduling, so a new value takes effect only when a start
        // command calls this method again.
        int period = uploadInterval;
        uploadTimer.schedule(uploadTask, delay, period);//第二个是延迟 第三个是间隔时间
    }

    //心跳定时器
    private void startHeartBeatTask() {
        if (heartBeatTimer != null) {
            heartBeatTimer.cancel();
            heartBeatTimer = null;
        }
        if (heartBeatTask != null) {
            heartBeatTask.cancel();
            heartBeatTask = null;
        }
        heartBeatTask = new TimerTask() {
            public void run() {
                Log.e("LocationUpService", "LocationUpService Star starUpHeartBeatTask().");
                // The heartbeat checks the host in webDna, not webStatusDna, before posting to
                // webStatusUrl.
                if (pingHost(webDna)) {
                    Log.e("LocationUpService", "LocationUpService Star starUpHeartBeatTask PING is ok.");
                    try {
                        if (!TextUtils.isEmpty(userId))
                            sendHeartBeat(userId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent mIntent = new Intent("com.melnolix.locationlib.sevice.LOCATION_NETWORK_ERROR_BROADCAST");
                    sendBroadcast(mIntent);
                }
            }
        };
        heartBeatTimer = new Timer();
        int delay = 1000;
        int period = heartBeatInterval;
        heartBeatTimer.schedule(heartBeatTask, delay, period);
    }

    //获取WIFI锁和唤醒锁
    private void acquireLocks() {
        // Each lock is created and acquired only when none is held, so releaseLocks in onDestroy
        // has exactly one acquisition of each to release.
        if (wifiLock == null) {
            WifiManager mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            wifiLock = mWifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
            if (wifiLock != null)
                wifiLock.acquire();
        }
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // PARTIAL_WAKE_LOCK keeps the CPU running with the screen off, which the timer threads
            // need to keep firing.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "WakeLock");
            if (wakeLock != null)
                wakeLock.acquire();
        }
    }

    //释放WIFI锁和唤醒锁
    private void releaseLocks() {
        if (wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    //上传心跳状态
    public void sendHeartBeat(final String userId) {
        // A missing status URL falls back to a built-in endpoint and is stored, so later
        // heartbeats reuse it.
        if (TextUtils.isEmpty(webStatusUrl)) {
            webStatusUrl = "https://lbs.logistics.example/pages/WlRemote/remote.action";
        }
        try {
            // The callback fills the request in onBefore and reports the outcome in onSuccess or
            // onError; an exception while building or sending the call is dropped by the outer
            // catch.
            HttpClient.post(webStatusUrl).tag(this).execute(new StringCallback() {
                @Override
                public void onBefore(HttpParams params) {
                    final int isGPS;
                    super.onBefore(params);
                    LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
                    // isGPS is 1 when the GPS provider is enabled and 0 otherwise, telling the
                    // server whether GPS is on for this device.
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        isGPS = 1;
                    } else {
                        isGPS = 0;
                    }
                    String deviceId = ((TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    // If any encoding throws, the exception is printed, the remaining headers are
                    // skipped and the request keeps only the headers set so far.
                    try {
                        params.header("method", "upGpsLocation");
                        // Header values are URL-encoded as UTF-8, so a user id with spaces or
                        // non-ASCII characters travels as percent escapes.
                        params.header("userId", URLEncoder.encode(userId, "UTF-8"));
                        params.header("isGPS", URLEncoder.encode(String.valueOf(isGPS), "UTF-8"));
                        params.header("platform", URLEncoder.encode("android", "UTF-8"));
                        params.header("deviceId", URLEncoder.encode(deviceId, "UTF-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    String content = "";
                    try {
                        // The body is URL-decoded before JSON parsing; if decoding throws, content
                        // stays empty.
                        content = URLDecoder.decode(s, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    HttpResultForWL httpResult = JsonUtil.fromJson(content, HttpResultForWL.class);
                    // Type "1" means the server handled the heartbeat; the nested message is then
                    // parsed, and any status other than 1 sends the invalid broadcast. A null
                    // result, empty type or other number sends the request-fail broadcast, and a
                    // non-numeric type makes parseInt throw.
                    if (httpResult != null && !TextUtils.isEmpty(httpResult.getType())
                            && Integer.parseInt(httpResult.getType()) == 1) {
                        HttpResultMessage message = JsonUtil.fromJson(httpResult.getMessage(), HttpResultMessage.class);
                        if (message != null && message.getStatus() != 1) {
                            Intent mIntent = new Intent("com.melnolix.locationlib.sevice.LOCATION_INVAILD_BROADCAST");
                            sendBroadcast(mIntent);
                            Log.e("TrackLog", "Send LOCATION_INVAILD_BROADCAST");
                        }
                    } else {
                        Intent mIntent = new Intent("com.melnolix.locationlib.sevice.LOCATION_REQUEST_FAIL_BROADCAST");
                        sendBroadcast(mIntent);
                        Log.e("TrackLog", "Send LOCATION_REQUEST_FAIL_BROADCAST");
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // Transport errors send a different broadcast from server-side rejections, so
                    // listeners can tell "no reply" from "rejected".
                    Intent mIntent = new Intent("com.melnolix.locationlib.sevice.LOCATION_REQUEST_ERROR_BROADCAST");
                    sendBroadcast(mIntent);
                    Log.e("TrackLog", "Send LOCATION_REQUEST_ERROR_BROADCAST");
                }
            });
        } catch (Exception e) {
        }
    }

    //上传定位数据
    public void uploadPositions(final List<DriverPosition> positions, final String userId) {
        //--------检查GPS可用Broadcast--------
        Intent mIntent = new Intent("com.melnolix.locationlib.sevice.LOCATION_CHECK_GPS_BROADCAST");
        // Sent on every upload attempt, before the request, so listeners can check whether GPS is
        // enabled.
        sendBroadcast(mIntent);
        Log.e("TrackLog", "Send LOCATION_CHECK_GPS_BROADCAST");
        if (TextUtils.isEmpty(lbsUrl)) {
            // A missing LBS URL falls back to a built-in endpoint and is stored for later uploads.
            lbsUrl = "http://ehub.logistics.example/ss/server";
        }
        try {
            HttpClient.post(lbsUrl).tag(this).execute(new StringCallback() {
                @Override
                public void onBefore(HttpParams params) {
                    super.onBefore(params);
                    // The whole batch is sent as one JSON array in the content form field.
                    String tmpResult = JsonUtil.toJson(positions);
                    Log.e("LocationUpService", "UpLoad LocationForSolmeLor:" + tmpResult);
                    try {
                        // apiKey is computed from the organisation id and auth key by
                        // RequestSigner on each request; if signing throws, neither header is set,
                        // but content is still added below.
                        String signed = RequestSigner.sign(lbsOrgId, lbsAuthKey);
                        params.header("bizType", bizType);
                        params.header("apiKey", signed);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    params.param("content", tmpResult, new boolean[0]);
                }

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    // Success is read from the response headers, not the body. Only Status "1"
                    // together with content "success" deletes the sent rows. A missing header
                    // counts as a rejection.
                    String status = response.headers().get("Status");
                    String content = response.headers().get("content");
                    Log.e("LocationUpService", "LocationUpService UpGPSLocationForSolmeLor onSuccess.");
                    if ("1".equals(status) && "success".equals(content)) { //SUCCESSFUL
                        Log.e("LocationUpService", "LocationUpService UpGPSLocationForSolmeLor onSuccess. And Delete DriverPosition Count:["
                                + DriverPositionDao.getInstance(getApplicationContext()).deleteLocationInfos(positions) + "] .");
                    } else { //WEB返回请求成功但未正确处理数据
                        // Rows the server did not accept are kept, not deleted, and passed to
                        // updateLocationInfos, leaving them for a later run.
                        Intent mIntent = new Intent("com.melnolix.locationlib.sevice.LOCATION_REQUEST_FAIL_BROADCAST");
                        sendBroadcast(mIntent);
                        Log.e("TrackLog", "Send LOCATION_REQUEST_FAIL_BROADCAST");
                        DriverPositionDao.getInstance(getApplicationContext()).updateLocationInfos(positions);
                        Log.e("LocationUpService", "LocationUpService UpGPSLocationForSolmeLor onSuccess. But Response Location Fail");
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    Log.e("LocationUpService", "LocationUpService UpGPSLocationForSolmeLor onError.");
                    Intent mIntent = new Intent("com.melnolix.locationlib.sevice.LOCATION_REQUEST_ERROR_BROADCAST");
                    sendBroadcast(mIntent);
                    Log.e("TrackLog", "Send LOCATION_REQUEST_ERROR_BROADCAST");
                    try {
                        // Only a SocketTimeoutException with an empty message deletes the batch; a
                        // timeout with a message, or any other error, leaves the rows stored.
                        if (e instanceof SocketTimeoutException && TextUtils.isEmpty(e.getMessage())) {
                            //删除数据
                            DriverPositionDao.getInstance(getApplicationContext()).deleteLocationInfos(positions);
                            Log.i("LocationUpService", "LocationUpService UpGPSLocationForSolmeLor onError. SocketTimeoutException");
                        }
                    } catch (Exception ee) {

                    }
                }
            });
        } catch (Exception e) {
        }
    }

    //补传定位数据
    public void uploadRepairLocation(final String userId) {
        // Rows come from queryPositionsOverLimit, a different query from the regular upload; the
        // web host is pinged again here, so a run from the repair timer pings twice.
        final List<DriverPosition> driverPosition = DriverPositionDao.getInstance(getApplicationContext()).queryPositionsOverLimit(userId);
        // An empty list or a failed ping ends the repair cycle: the else branch cancels the repair
        // timer, so only a new repair broadcast starts it again.
        if (pingHost(webDna) && driverPosition.size() > 0) {
            if (TextUtils.isEmpty(webUrl)) {
                webUrl = "https://service.logistics.example/pages/WlRemoteV2/remote.action";
            }
            try {
                HttpClient.post(webUrl).tag(this).execute(new StringCallback() {
                    @Override
                    public void onBefore(HttpParams params) {
                        super.onBefore(params);
                        String deviceId = ((TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                        // Device model, SDK string and release are joined with commas into one
                        // field for the server.
                        String buildInfo = Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE;

                        String tmpResult = JsonUtil.toJson(driverPosition);
                        Log.e("LocationUpService", "UpLoadRepairLocationForSolmeLor tmpResult:" + tmpResult);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        // The rows travel wrapped: their JSON array becomes the note of one
                        // REPAIR_LOCATION tag whose value is the send time, and the one-tag list
                        // is serialized again, so content holds a JSON array inside a JSON string.
                        LocationTag locationTag = new LocationTag();
                        locationTag.setTagName("REPAIR_LOCATION");
                        locationTag.setTagNote(tmpResult);
                        locationTag.setTagValue(dateFormat.format(new Date()));
                        List<LocationTag> locationTags = new ArrayList<LocationTag>();
                        locationTags.add(locationTag);

                        String content = JsonUtil.toJson(locationTags);
                        params.param("userId", userId, new boolean[0]);
                        params.param("appType", "DRIVER", new boolean[0]);
                        params.param("appVersion", appVersionName, new boolean[0]);
                        params.param("serialNo", deviceId, new boolean[0]);
                        params.param("platformType", "ANDROID", new boolean[0]);
                        params.param("deviceOSVer", buildInfo, new boolean[0]);
                        params.param("method", "upAppTracklog", new boolean[0]);
                        params.param("createTime", "", new boolean[0]);
                        params.param("content", content, new boolean[0]);
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Unlike the heartbeat reply, this body is parsed without URL-decoding.
                        // Type 1 deletes the sent rows; any other result keeps them and calls
                        // updateLocationInfos, and a non-numeric type makes parseInt throw.
                        HttpResultForWL httpResult = JsonUtil.fromJson(s, HttpResultForWL.class);
                        if (httpResult != null && !TextUtils.isEmpty(httpResult.getType())
                                && Integer.parseInt(httpResult.getType()) == 1) {
                            Log.e("LocationUpService", "UpLoadRepairLocationForSolmeLor onSuccess ........." + s);
                            //删除指定数据-------------------------------
                            Log.e("LocationUpService", "UpLoadRepairLocationForSolmeLor Delete driverPosition count:[" + DriverPositionDao.getInstance(getApplicationContext())
                                    .deleteLocationInfos(driverPosition) + "]");
                        } else {
                            //更改次数，不删除------------------------------
                            Log.i("LocationUpService", "LocationUpService Update DriverPositionList Count:[" + DriverPositionDao.getInstance(getApplicationContext()).updateLocationInfos(driverPosition) + "].");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Log.e("LocationUpService", "UpLoadRepairLocationForSolmeLor onError .........");
                        try {
                            // Same rule as the regular upload: only a timeout with an empty
                            // message deletes the rows, and every other error keeps them for the
                            // next repair run.
                            if (e instanceof SocketTimeoutException && TextUtils.isEmpty(e.getMessage())) {
                                //删除指定数据---------------------------
                                Log.e("LocationUpService", "UpLoadRepairLocationForSolmeLor Delete driverPosition count:[" + DriverPositionDao.getInstance(getApplicationContext())
                                        .deleteLocationInfos(driverPosition) + "]");
                            }
                        } catch (Exception e2) {

                        }
                    }
                });
            } catch (Exception e) {
            }
        } else {
            Log.e("LocationUpService", "UpLoadRepairLocationForSolmeLor Finsh.....");
            // Cancelling from inside the timer's own task is allowed: the current run finishes and
            // no further runs follow.
            if (repairTimer != null) {
                repairTimer.cancel();
                repairTimer = null;
            }
            if (repairTask != null) {
                repairTask.cancel();
                repairTask = null;
            }
        }
    }
}
