/*
 * Downloads and installs a newer APK once the server has named one. requestDownloadUrl stores the
 * version in the static latestVersion and asks the server for the file address; fileUrlListener
 * parses the reply into fileInfo and shows an optional or a forced confirmation dialog. Confirming
 * opens a horizontal progress dialog and starts a worker thread that streams the file into
 * downloadDir and reports through handler. The handler updates the bar and, when the stream ends,
 * launches the package installer. The context is static and shared by the dialogs, the installer
 * intent and the requests, so it must be set before any of them run.
 */
package com.melnolix.upgrade.update;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melnolix.upgrade.model.AppFileURL;
import com.melnolix.upgrade.model.AppVersion;
import com.melnolix.upgrade.model.HttpVerp3Result;
import com.melnolix.upgrade.request.UpgradeRequest;
import com.melnolix.upgrade.request.UpgradeVersionRequest;
import com.melnolix.upgrade.util.JsonUtils;
import com.melnolix.upgrade.util.PreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * App更新器
 */

public class AppUpgrader {

    /**
     * Set by requestDownloadUrl before the file request goes out and read by fileUrlListener to
     * pick the dialog; being static, it holds the last version requested.
     */
    public static AppVersion latestVersion; // 最新版信息

    /**
     * Name of the file written by the download thread and opened by installApk; both resolve it
     * inside downloadDir, so changing it affects both.
     */
    public static String apkFileName = "melnolixApp_1.0.0.apk";

    /**
     * Filled by fileUrlListener and read by downloadTask, so a download only has an address after
     * a successful file-address reply.
     */
    private AppFileURL fileInfo;

    /**
     * Static and shared by every use; set by the constructor and replaced by setContext.
     */
    private static Context context;
    /**
     * Folder in the root of external storage, resolved when the class loads.
     */
    private static File downloadDir = new File(Environment.getExternalStorageDirectory(), "melnolixApp");
    public static String versionName = "1.0";
    /**
     * Set whenever a dialog is shown and cleared to an empty string when the user defers the
     * optional update.
     */
    public static String pendingVersionName = ""; // 待升级版本名称

    private Thread downloadThread;
    private ProgressDialog progressDialog;
    private int progress;
    private Dialog updateDialog;
    private Dialog promptDialog;
    private boolean cancelled = false;

    private String updateMessage = "请点击下载，确认更新";
    private static AppUpgrader instance;

    private AppUpgrader(Context cont) {
        context = cont;
    }

    /**
     * Returns the single shared upgrader; the context passed here is kept only when the instance
     * is first created, so callers use setContext to replace it later.
     */
    public static AppUpgrader getInstance(Context context) {

        if (instance == null) {
            synchronized (AppUpgrader.class) {
                instance = new AppUpgrader(context);
            }
        }
        return instance;
    }

    /**
     * The no-argument Handler runs on the Looper of the thread that constructs the upgrader, so
     * messages posted by the download thread are handled there. What 1 moves the bar to progress;
     * what 2 closes any prompt and installs.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressDialog.setProgress(progress);
                    break;
                case 2:
                    if (promptDialog != null) {
                        promptDialog.dismiss();
                        promptDialog = null;
                    }
                    installApk();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Streams the file at fileInfo's address into downloadDir under apkFileName in 1 KB chunks,
     * publishing a percentage after each read.
     */
    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(fileInfo.getFileUrl());
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.connect();

                int length = con.getContentLength();
                InputStream is = con.getInputStream();

                // mkdir creates only this one folder level; its parent is the external storage
                // root.
                if (!downloadDir.exists()) {
                    downloadDir.mkdir();
                }

                File apkFile = new File(downloadDir, apkFileName);

                FileOutputStream fos = new FileOutputStream(apkFile);

                int count = 0;
                byte[] buffer = new byte[1024];

                // 读取文件并写入
                while (true) {
                    int numread = is.read(buffer);
                    count += numread;
                    // Percentage of bytes received plus one, e.g. 512 of 1024 bytes gives (0.5 *
                    // 100) + 1 = 51; it is computed before the end-of-stream check below.
                    progress = (int) (((float) count / length) * 100) + 1;
                    handler.sendEmptyMessage(1);
                    // read returns -1 at end of stream, so message 2 triggers installation and the
                    // progress dialog is closed.
                    if (numread <= 0) {
                        handler.sendEmptyMessage(2);
                        progressDialog.dismiss();
                        break;
                    }
                    fos.write(buffer, 0, numread);
                    if (cancelled) {
                        break;
                    }
                }
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            } catch (IOException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Does nothing when the file is missing, so a download that never wrote the file never opens
     * the installer.
     */
    private void installApk() {
        File apkFile = new File(downloadDir, apkFileName);
        if (!apkFile.exists()) {
            return;
        }
        // 通过Intent安装APK文件
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Required when starting an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }


    /**
     * Handles the file-address reply: the body is URL-decoded, parsed as a status envelope, and
     * its message re-serialised to JSON so it can be read as AppFileURL.
     */
    private UpgradeRequest.Callback fileUrlListener = new UpgradeRequest.Callback() {
        @Override
        public void onResult(int methodType, String response) {

            try {
                response = URLDecoder.decode(response, "UTF-8");
                HttpVerp3Result result = JsonUtils.fromJson(response, HttpVerp3Result.class);
                if ((result != null) && (HttpVerp3Result.SUCCESS.equals(result.getStatus()))) {
                    String jsonmessage = JsonUtils.toJson(result.getMessage());
                    jsonmessage = jsonmessage.trim();
                    fileInfo = JsonUtils.fromJson(jsonmessage, AppFileURL.class);
                    // An isforce value equal to the exact string false gives the dismissible
                    // dialog, any other value the forced one. Neither is shown while an update or
                    // progress dialog is already visible, so repeated replies do not stack
                    // dialogs.
                    if (latestVersion.getIsforce().equals("false")) {
                        if (!((updateDialog != null && updateDialog.isShowing()) || (progressDialog != null && progressDialog.isShowing()))) {
                            showOptionalDialog(latestVersion);
                        }
                    } else {
                        if (!((updateDialog != null && updateDialog.isShowing()) || (progressDialog != null && progressDialog.isShowing()))) {
                            showForceDialog(latestVersion);
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Offers download now or later; deferring stores the value false under the version name in the
     * melnoLix_Client_Preferences preferences.
     */
    private void showOptionalDialog(final AppVersion appVersion) {
        pendingVersionName = appVersion.getAppversionname();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (null != appVersion.getAppversionname()) {
            builder.setTitle("软件版本更新,版本号 " + appVersion.getAppversionname());
        }
        // A server remark, when present, goes on a new line after the standard prompt.
        if (TextUtils.isEmpty(appVersion.getRemark())) {
            builder.setMessage(updateMessage);
        } else {
            builder.setMessage(updateMessage + "\n" + appVersion.getRemark());
        }
        builder.setCancelable(false);
        builder.setPositiveButton("立即下载",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cleared so the busy check in fileUrlListener no longer sees this dialog.
                        updateDialog = null;
                        startUpgrade();
                    }
                });
        builder.setNegativeButton("以后再说",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != appVersion.getAppversionname()) {
                            PreferencesUtils.put(context, "melnoLix_Client_Preferences", appVersion.getAppversionname(), "false");
                        }
                        pendingVersionName = "";
                        dialog.dismiss();
                        updateDialog = null;
                    }
                });
        updateDialog = builder.create();
        updateDialog.show();
    }

    /**
     * Replaces the shared context used by all later dialogs, requests and the installer intent.
     */
    public static void setContext(Context context) {
        AppUpgrader.context = context;
    }

    /**
     * Unlike the optional dialog, offers only a download button, and being not cancelable it
     * leaves no way to decline.
     */
    private void showForceDialog(AppVersion appVersion) {
        latestVersion = appVersion;
        pendingVersionName = appVersion.getAppversionname();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("软件版本更新,版本号 " + latestVersion.getAppversionname());
        builder.setMessage(updateMessage);
        builder.setCancelable(false);
        builder.setPositiveButton("下载",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        updateDialog = null;
                        startUpgrade();
                    }
                });
        updateDialog = builder.create();
        updateDialog.show();
    }

    /**
     * The progress dialog is shown before the thread starts so the handler's first progress
     * message finds it.
     */
    private void startUpgrade() {
        showProgressDialog();
        startDownloadThread();
    }

    private void startDownloadThread() {
        downloadThread = new Thread(downloadTask);
        downloadThread.start();
    }

    private void showProgressDialog() {
        // A fresh dialog per download, with a maximum of 100 to match the percentage computed in
        // downloadTask.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("软件版本更新");
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * @param appVersion 应用最新版本信息
     */
    public void requestDownloadUrl(AppVersion appVersion, String upgradeUrl) {
        // Stored before the request because fileUrlListener reads it when the reply arrives.
        latestVersion = appVersion;

        try {
            // Request type 0, with fileUrlListener handling the reply.
            new UpgradeVersionRequest(context, 0, fileUrlListener)
                    .downloadAppVersion(appVersion.getAppversionid(), upgradeUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

}
