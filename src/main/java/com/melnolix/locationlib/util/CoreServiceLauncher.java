/*
 * Starts the given service with a set of string configuration extras, unless ActivityManager
 * already lists a running service whose class name equals serviceName. A service that is already
 * running receives nothing, so new values passed here do not reach it until it has stopped and
 * this is called again.
 */
package com.melnolix.locationlib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Iterator;

/**
 * 核心Service启动器
 */
public class CoreServiceLauncher {
    
    /**
     * 启动核心Service
     *
     * @param ctx 上下文
     * @param serviceName 要检查是否已运行的service类名
     * @param serviceClass service类
     */
    public static void startCoreService(Context ctx, String serviceName, Class<?> serviceClass,
                                          String lbsType, String userId, String lbsAddressUrl, String lbsAddressDna,
                                          String webAddressUrl, String webAddressDna, String versionCode, String lbs_loction_time, String lbs_upload_time,
                                          String bizType, String org, String lbs_auth_key, String status_url, String status_dna, String HEART_BEAT_TIME) {
        
        // Asks for as many running services as the system will report. The loop stops at the first
        // class-name match.
        ActivityManager myManager = (ActivityManager) ctx
            .getSystemService(Context.ACTIVITY_SERVICE);
        Iterator<ActivityManager.RunningServiceInfo> runningService = myManager
            .getRunningServices(Integer.MAX_VALUE).iterator();
        boolean isServiceRunning = false;
        while (runningService.hasNext()) {
            // serviceName must be the fully qualified class name, because it is compared with
            // ComponentName.getClassName.
            if (serviceName.equals(runningService.next().service.getClassName())) {
                isServiceRunning = true;
                break;
            }
        }

        if (!isServiceRunning) {
            Log.e("MelnolixCoreService", "CoreService Start LocationUpService.");
            Intent startIntent = new Intent(ctx, serviceClass);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The service must read these exact keys, and several differ from the parameter names.
            // versionCode goes under USER_APP_VERSION_NAME, org under lbs_org_id, status_url and
            // status_dna under USER_WEB_STATUE_URL and USER_WEB_STATUE_DNA, and HEART_BEAT_TIME
            // under wl_heart_beat_time.
            startIntent.putExtra("lbsType", lbsType);
            startIntent.putExtra("USER_ID_KEY", userId);
            startIntent.putExtra("USER_LBS_ADDRESSS_URL", lbsAddressUrl);
            startIntent.putExtra("USER_LBS_ADDRESSS_DNA", lbsAddressDna);
            startIntent.putExtra("USER_WEB_ADDRESSS_URL", webAddressUrl);
            startIntent.putExtra("USER_WEB_ADDRESSS_DNA", webAddressDna);
            startIntent.putExtra("USER_APP_VERSION_NAME", versionCode);
            startIntent.putExtra("lbs_loction_time", lbs_loction_time);
            startIntent.putExtra("lbs_upload_time", lbs_upload_time);
            startIntent.putExtra("bizType", bizType);
            startIntent.putExtra("lbs_org_id", org);
            startIntent.putExtra("lbs_auth_key", lbs_auth_key);
            startIntent.putExtra("USER_WEB_STATUE_URL", status_url);
            startIntent.putExtra("USER_WEB_STATUE_DNA", status_dna);
            startIntent.putExtra("wl_heart_beat_time", HEART_BEAT_TIME);
            ctx.startService(startIntent);
        }
    }
}
