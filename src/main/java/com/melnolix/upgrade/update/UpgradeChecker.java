/*
 * Asks the server whether a newer app version exists, using the installed version code, and routes
 * the answer. Both public entry points store the context statically and send a check through one
 * shared listener. The request type decides whether a new version goes to the caller's
 * UpgradeCallback or to AppUpgrader to fetch the file address. Failures, server errors and the
 * no-update case are reported with toasts. All state is static, so the listener uses the last
 * context, callback and message set by either entry point.
 */
package com.melnolix.upgrade.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.melnolix.upgrade.model.AppVersion;
import com.melnolix.upgrade.model.HttpAppUpgradeErrorResult;
import com.melnolix.upgrade.model.HttpVerp3Result;
import com.melnolix.upgrade.request.UpgradeRequest;
import com.melnolix.upgrade.request.UpgradeVersionRequest;
import com.melnolix.upgrade.util.JsonUtils;
import com.melnolix.upgrade.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UpgradeChecker {
    private static String noUpdateMessage;
    private static UpgradeChecker instance;
    private static Context context;
    private static String clientId;
    private static String upgradeUrl;
    private static UpgradeCallback callback;

    private UpgradeChecker(String clientId, String upgradeUrl) {
        UpgradeChecker.clientId = clientId;
        UpgradeChecker.upgradeUrl = upgradeUrl;
    }

    /**
     * Arguments are used only on first creation; later calls return the same instance with the
     * original client id and URL.
     */
    public static UpgradeChecker getInstance(String clientId, String upgradeUrl) {

        if (instance == null) {
            synchronized (UpgradeChecker.class) {
                instance = new UpgradeChecker(clientId, upgradeUrl);
            }
        }
        return instance;
    }

    /**
     * Reads versionCode of the installed package and returns 0 if the package lookup fails; it
     * needs context, so callers set that first.
     */
    protected int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public void checkUpgrade(Context con, UpgradeCallback call) {
        // Set before the request because getVersionCode and the reply listener both read the
        // static context and callback.
        UpgradeChecker.context = con;
        UpgradeChecker.callback = call;
        try {
            // request type 1: a new version is reported to the callback
            new UpgradeVersionRequest(context, 1, responseListener)
                    .checkAppVersion(getVersionCode(), clientId, upgradeUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void checkUpgradeWithMessage(Context ctx, String message) {
        context = ctx;
        // Kept in a static field, so it also applies to later checks started by checkUpgrade,
        // which never resets it.
        noUpdateMessage = message;
        try {
            // request type 0: a new version starts the upgrade dialogs
            new UpgradeVersionRequest(context, 0, responseListener)
                    .checkAppVersion(getVersionCode(), clientId, upgradeUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * A null or empty reply means no response, the sentinel LocalConnectError means a connection
     * timeout, and anything else is URL-decoded and parsed as a status envelope.
     */
    private static UpgradeRequest.Callback responseListener = new UpgradeRequest.Callback() {
        @Override
        public void onResult(int methodType, String response) {
            if ((response != null) && (!response.equals(""))) {
                if (response.equals("LocalConnectError")) {
                    Toast.makeText(context, "检测升级失败，连接服务超时！", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    try {
                        response = URLDecoder.decode(response, "UTF-8");
                        HttpVerp3Result result = JsonUtils.fromJson(response, HttpVerp3Result.class);
                        if ((result != null) && (HttpVerp3Result.SUCCESS.equals(result.getStatus()))) {
                            String jsonmessage = JsonUtils.toJson(result.getMessage());
                            jsonmessage = jsonmessage.trim();
                            AppVersion appVersion = JsonUtils.fromJson(jsonmessage, AppVersion.class);
                            // Only the exact uppercase TRUE counts as a new version.
                            if (appVersion.getIsupdate().equals("TRUE")) {
                                if (methodType == 0) {
                                    AppUpgrader appUpgrader = AppUpgrader.getInstance(context);
                                    // Rebinds the upgrader's context, since getInstance keeps only
                                    // the one from first creation.
                                    AppUpgrader.setContext(context);
                                    // 升级处理
                                    appUpgrader.requestDownloadUrl(appVersion, upgradeUrl);
                                } else {
                                    callback.onNewVersion(appVersion.getAppversionname());
                                }
                            } else if ((noUpdateMessage != null) && (!noUpdateMessage.equals(""))) {
                                Toast.makeText(context, noUpdateMessage,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A non-success envelope's message is read as an error object; its
                            // text is shown when not blank, otherwise a generic failure toast
                            // appears.
                            HttpAppUpgradeErrorResult errorResult = JsonUtils.fromJson(JsonUtils.toJson(result.getMessage()), HttpAppUpgradeErrorResult.class);
                            if (errorResult != null && !StringUtils.isBlank(errorResult.getMsg())) {
                                Toast.makeText(context, errorResult.getMsg(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "检查更新失败，请稍后再试！",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        // Any parsing error is only logged, so the user sees no toast.
                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(context, "检测升级失败，服务器无响应！", Toast.LENGTH_SHORT).show();
            }
        }

        ;
    };
}
