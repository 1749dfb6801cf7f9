/*
 * Sends a POST request and hands the response text, or the literal "LocalConnectError", to a
 * ResultListener along with the caller's requestCode. The caller fills the public params, headers
 * and imageUris, sets url through setPath or setUrl, and then calls post, upload or uploadForm.
 * Each send first checks networkAvailable: "false" broadcasts the re-login action instead of
 * sending. Otherwise it may show a LoadingDialog, adds a sign param when a ticket param exists,
 * copies params and headers into the request, and for uploads compresses each image into a
 * temporary JPEG attached as image0, image1 and so on.
 */
package com.melnolix.android.common.net;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.melnolix.net.http.HttpClient;
import com.melnolix.net.http.callback.StringCallback;
import com.melnolix.net.http.request.HttpParams;
import com.melnolix.net.http.request.PostRequest;
import com.melnolix.android.common.activity.AbstractActivity;
import com.melnolix.android.common.util.BitmapLoader;
import com.melnolix.android.common.sign.SignBuilder;
import com.melnolix.android.common.widget.dialog.LoadingDialog;
import com.melnolix.upgrade.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import okhttp3.Call;
import okhttp3.Response;

/**
 * State lives in public fields shared by all three send methods and their callbacks. A
 * progressDialog or listener set by one send is therefore seen by the callbacks of any earlier
 * send still running on the same instance.
 */
public class ApiRequest {
    /**
     * Prefix used by setPath, joined by plain concatenation with no separator added. baseUrl
     * "api/" with path "user" gives "api/user", while "api" with "user" gives "apiuser".
     */
    public String baseUrl;

    /**
     * Receives every outcome through notifyResult, and when null the outcome is dropped. post's
     * dialog sets it to null on dismiss, and nothing here sets it back.
     */
    public  ResultListener listener;

    /**
     * Passed back unchanged to onResult, so one listener can tell several requests apart.
     */
    public int requestCode = 0;

    /**
     * Compared only with equals("false"), so any other text, including "False", sends normally. A
     * null value throws inside the send methods' try and ends as "LocalConnectError" with no
     * broadcast.
     */
    public String networkAvailable = "true";

    /**
     * Starts with empty params, headers and imageUris. url stays null until setPath or setUrl is
     * called, so call one of them before sending.
     */
    public ApiRequest(Context context,
                      int requestCode, ResultListener listener,String baseUrl,String networkAvailable) {
        this.requestCode = requestCode;
        this.context = context;
        this.listener = listener;
        params = new HashMap<String, String>();
        headers = new HashMap<String, String>();
        imageUris = new ArrayList<Uri>();
        this.baseUrl = baseUrl;
        this.networkAvailable = networkAvailable;
    }

    /**
     * result is the response body on success. It is the fixed text "LocalConnectError" when
     * offline, when onError fires, or when an exception occurs while building the request.
     */
    public interface ResultListener {
        public void onResult(int requestCode, String result);
    }

    /**
     * Sent as form fields by every send method. A non-empty "ticket" entry makes the send put a
     * "sign" entry into this same map before it is copied, so the map keeps that entry afterwards.
     */
    public Map<String, String> params;
    public Map<String, String> headers;
    public Context context;
    public String url;

    /**
     * Created anew for a send only when a non-empty message is given. Otherwise it keeps whatever
     * an earlier send left, which the callbacks check with isShowing before dismissing.
     */
    public LoadingDialog progressDialog;
    /**
     * loadProperties returns a new Properties object even when loading fails, so the null check
     * always passes and a missing key or resource yields defaultValue. Each call reads the
     * resource again.
     */
    public String getProperty(String key, String defaultValue) {
        if (loadProperties() != null) {
            return loadProperties().getProperty(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Looks up a raw resource named androidpn by name at run time. When it is absent,
     * getIdentifier returns 0, openRawResource then throws, and the empty catch leaves props
     * empty.
     */
    protected Properties loadProperties() {
        Properties props = new Properties();
        try {// raw下放资源文件名为androidpn.properties，后缀必须是properties
            int id = context.getResources().getIdentifier("androidpn", "raw",
                    context.getPackageName());
            props.load(context.getResources().openRawResource(id));
        } catch (Exception e) {
        }
        return props;
    }
    public void setPath(String path) {
        this.url = baseUrl + path;
    }
    /**
     * Uses the given address as is, ignoring baseUrl.
     */
    public void setUrl(String url) {
        this.url = url;
    }
    /**
     * Delegates to postWithProgress. Passing null or an empty message sends without a dialog.
     */
    public void post(String message) {
        postWithProgress(message);
    }

    public void postWithProgress(String message) {
        try {

            // Offline path: the re-login broadcast goes through AbstractActivity's shared
            // LocalBroadcastManager. The listener is then told "LocalConnectError" at once, before
            // this method returns, and no request is made.
            if(networkAvailable.equals("false")){
                Intent reLoginBroadcast = new Intent(
                        AbstractActivity.reloginAction);
                AbstractActivity.localBroadcastManager
                        .sendBroadcast(reLoginBroadcast);
                notifyResult("LocalConnectError");
            }else {
                if (message != null && !"".equals(message)) {
                    progressDialog = new LoadingDialog(context);
                    progressDialog.setMessage(message);
                    progressDialog.show();
                    // Dismissing the dialog nulls the listener, so notifyResult drops any later
                    // result. The listener also stays null for every later send on this instance.
                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // 对话框关闭后不再回调请求结果
                            listener = null;
                        }
                    });
                }
                // Tagged with the context here, whereas the upload methods tag the request with
                // this ApiRequest.
                PostRequest httpPost = HttpClient.post(url)
                        .tag(context);
                httpPost.execute(new StringCallback() {

                    // Params and headers are read here, not when postWithProgress is called. The
                    // sign is put into params first, so the copy loop below sends it with the
                    // rest.
                    @Override
                    public void onBefore(HttpParams request) {
                        super.onBefore(request);
                        String userId = params.get("userId");// rootKey就是约定的公钥
                        String rootKey = getProperty("apiPubKey","");
                        String ticket = params.get("ticket");
                        if(!TextUtils.isEmpty(ticket)) {
                            params.put("sign", SignBuilder.buildSign("ticket", ticket, params));
                        }

                        for (String key : headers.keySet()) {
                            request.header(key, headers.get(key));
                        }
                        for (String key : params.keySet()) {
                            request.param(key, params.get(key));
                        }
                    }

                    @Override
                    public void onSuccess(String result, Call call, Response response) {
                        // Dismisses before notifying, guarded by isShowing so a dialog that is
                        // already closed is left alone.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        notifyResult(result);
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Any failure reported by the client collapses into the same
                        // "LocalConnectError" text as the offline case. The exception and response
                        // are not passed on.
                        notifyResult("LocalConnectError");
                    }
                });
            }
        } catch (Exception e) {
            // Catches exceptions thrown while setting up the request, such as a null
            // networkAvailable, and reports them like a network error.
            if (progressDialog!=null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            notifyResult("LocalConnectError");
        }
    }

    // 图片上传
    public ArrayList<Uri> imageUris;

    public void upload(String message) {
        uploadImages(message);
    }

    /**
     * Differs from postWithProgress in three ways: the dialog gets no dismiss listener, the sign
     * is computed and params copied immediately rather than in onBefore, and the files from
     * imageUris are attached.
     */
    public void uploadImages(String message) {
        try {


            if(networkAvailable.equals("false")){
                Intent reLoginBroadcast = new Intent(
                        AbstractActivity.reloginAction);
                AbstractActivity.localBroadcastManager
                        .sendBroadcast(reLoginBroadcast);
                notifyResult("LocalConnectError");
            }else {
                if (message != null && !"".equals(message)) {
                    progressDialog = new LoadingDialog(context);
                    progressDialog.setMessage(message);
                    progressDialog.show();
                }
                PostRequest httpPost = HttpClient.post(url)
                        .tag(this);
                String ticket = params.get("ticket");
                if(!TextUtils.isEmpty(ticket)) {
                    params.put("sign", SignBuilder.buildSign("ticket", ticket, params));
                }
                try {

                    for (String key : params.keySet()) {
                        httpPost.param(key, params.get(key));
                    }
                    for (String key : headers.keySet()) {
                        httpPost.header(key, headers.get(key));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (imageUris != null && imageUris.size() > 0) {
                        List<String> paths = new ArrayList<String>();
                        int index = 0;
                        for (Uri uri : imageUris) {
                            FileOutputStream fos = null;
                            String imagePath = "";
                            // Each image is decoded through BitmapLoader.loadScaled with 1080 and
                            // 1920 as the target size, then written as a JPEG at quality 45 to a
                            // new file.
                            Bitmap bitmap = BitmapLoader.loadScaled(context.getApplicationContext(), uri, 1080, 1920);
                            try {

                                // currentTimeMillis() + index is a numeric addition done before
                                // the string join. A time of 5000 with index 2 gives "5002.jpg",
                                // not "50002.jpg".
                                String name = System.currentTimeMillis() + index + ".jpg";
                                String cacheDir = context.getApplicationContext().getCacheDir().getPath() + File.separator + name;
                                File image = new File(cacheDir);
                                if (!new File(context.getApplicationContext().getCacheDir().getPath()).exists()) {
                                    new File(context.getApplicationContext().getCacheDir().getPath()).mkdirs();
                                }
                                // Falls back to a DCIM folder under StorageUtils.getStoragePath
                                // only when createNewFile throws. If the file already exists, the
                                // cache path is kept.
                                try {
                                    if (!image.exists()) {
                                        image.createNewFile();
                                    }
                                    imagePath = cacheDir;
                                } catch (Exception e) {
                                    String path = StorageUtils.getStoragePath(context.getApplicationContext()) + File.separator + "DCIM";
                                    if (!new File(path).exists()) {
                                        new File(path).mkdirs();
                                    }
                                    imagePath = new File(path).getPath() + File.separator + name;
                                    image = new File(imagePath);
                                    if (!image.exists()) {
                                        image.createNewFile();
                                    }
                                }
                                // A null bitmap makes compress throw, and the catch below skips
                                // that image. So paths holds only images that were written, and
                                // index advances only for them.
                                fos = new FileOutputStream(image);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 45, fos);
                                paths.add(imagePath);
                                index++;
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Recycles the decoded bitmap whether or not writing succeeded.
                                // The JPEG file on disk keeps the image data.
                                if (bitmap != null && (!bitmap.isRecycled())) {
                                    bitmap.recycle();
                                }
                                if (fos != null) fos.close();
                            }
                        }
                        // Files become image0, image1 and so on, in the order written. Because
                        // failed images never reach paths, three URIs with the second one failing
                        // give image0 and image1.
                        int imagesIndex = 0;
                        for (String path : paths) {
                            httpPost.param("image" + imagesIndex, new File(path));
                            imagesIndex++;
                        }

                        // Params and headers are passed a second time, after the images, but only
                        // when there is at least one image. Params stay form fields, as in
                        // uploadFormImages.
                        for (String key : params.keySet()) {
                            httpPost.param(key, params.get(key));
                        }
                        for (String key : headers.keySet()) {
                            httpPost.header(key, headers.get(key));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // upProgress is overridden with an empty body, so upload progress is not shown.
                // The dialog closes only in onSuccess, onError or the outer catch.
                httpPost.execute(new StringCallback() {
                    @Override
                    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {

                    }

                    @Override
                    public void onSuccess(String result, Call call, Response response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        notifyResult(result);
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        notifyResult("LocalConnectError");
                    }
                });
            }
        } catch (Exception e) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            notifyResult("LocalConnectError");
        }
    }




    /**
     * Delegates to uploadFormImages, the multipart variant.
     */
    public void uploadForm(String message) {
        uploadFormImages(message);
    }

    /**
     * 图片的表单请求
     */
    public void uploadFormImages(String message) {
        try {


            if(networkAvailable.equals("false")){
                Intent reLoginBroadcast = new Intent(
                        AbstractActivity.reloginAction);
                AbstractActivity.localBroadcastManager
                        .sendBroadcast(reLoginBroadcast);
                notifyResult("LocalConnectError");
            }else {
                if (message != null && !"".equals(message)) {
                    progressDialog = new LoadingDialog(context);
                    progressDialog.setMessage(message);
                    progressDialog.show();
                }
                // isMultipart(true) marks the request as multipart. The remaining steps match
                // uploadImages, including the temporary JPEG files and the image0, image1 field
                // names.
                PostRequest httpPost = HttpClient.post(url)
                        .tag(this).isMultipart(true);
                String ticket = params.get("ticket");
                if(!TextUtils.isEmpty(ticket)) {
                    params.put("sign", SignBuilder.buildSign("ticket", ticket, params));
                }
                try {

                    for (String key : params.keySet()) {
                        httpPost.param(key, params.get(key));
                    }
                    for (String key : headers.keySet()) {
                        httpPost.header(key, headers.get(key));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (imageUris != null && imageUris.size() > 0) {
                        List<String> paths = new ArrayList<String>();
                        int index = 0;
                        for (Uri uri : imageUris) {
                            FileOutputStream fos = null;
                            String imagePath = "";
                            Bitmap bitmap = BitmapLoader.loadScaled(context.getApplicationContext(), uri, 1080, 1920);
                            try {

                                String name = System.currentTimeMillis() + index + ".jpg";
                                String cacheDir = context.getApplicationContext().getCacheDir().getPath() + File.separator + name;
                                File image = new File(cacheDir);
                                if (!new File(context.getApplicationContext().getCacheDir().getPath()).exists()) {
                                    new File(context.getApplicationContext().getCacheDir().getPath()).mkdirs();
                                }
                                try {
                                    if (!image.exists()) {
                                        image.createNewFile();
                                    }
                                    imagePath = cacheDir;
                                } catch (Exception e) {
                                    String path = StorageUtils.getStoragePath(context.getApplicationContext()) + File.separator + "DCIM";
                                    if (!new File(path).exists()) {
                                        new File(path).mkdirs();
                                    }
                                    imagePath = new File(path).getPath() + File.separator + name;
                                    image = new File(imagePath);
                                    if (!image.exists()) {
                                        image.createNewFile();
                                    }
                                }
                                fos = new FileOutputStream(image);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 45, fos);
                                paths.add(imagePath);
                                index++;
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (bitmap != null && (!bitmap.isRecycled())) {
                                    bitmap.recycle();
                                }
                                if (fos != null) fos.close();
                            }
                        }
                        int imagesIndex = 0;
                        for (String path : paths) {
                            httpPost.param("image" + imagesIndex, new File(path));
                            imagesIndex++;
                        }

                        for (String key : params.keySet()) {
                            httpPost.param(key, params.get(key));
                        }
                        for (String key : headers.keySet()) {
                            httpPost.header(key, headers.get(key));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                httpPost.execute(new StringCallback() {
                    @Override
                    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                    }
                    @Override
                    public void onSuccess(String result, Call call, Response response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        notifyResult(result);
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        notifyResult("LocalConnectError");
                    }
                });
            }
        } catch (Exception e) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            notifyResult("LocalConnectError");
        }

    }



    /**
     * Every outcome of every send ends here. With no listener, for instance after post's dialog
     * was dismissed, the result is silently dropped.
     */
    public void notifyResult(String result) {
        if (listener != null) {
            listener.onResult(requestCode, result);
        }
    }
}
