package com.melnolix.upgrade.request;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * The version check and the download address of a version. upgradeUrl is the upgrade service's
 * address (the application's appUpgradeUrl, handed to UpgradeChecker); clientId is the app type.
 */
public class UpgradeVersionRequest extends UpgradeRequest {

    public UpgradeVersionRequest(Context context, int methodType, Callback callback) {
        super(context, methodType, callback);
    }

    /**
     * versionCode is sent as decimal text, and HashMap leaves the order of the form parameters
     * unspecified.
     */
    public void checkAppVersion(int versionCode, String clientId, String upgradeUrl) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appType", clientId);
        params.put("versionCode", String.valueOf(versionCode));
        // upgradeUrl is joined directly to the method name, so it must already end with a slash.
        post(upgradeUrl + "checkAppVersion", params);
    }

    public void downloadAppVersion(int appVersionId, String upgradeUrl) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appVersionId", String.valueOf(appVersionId));
        post(upgradeUrl + "downloadAppVersion", params);
    }
}
