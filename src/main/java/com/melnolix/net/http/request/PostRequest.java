/*
 * Builds and sends one POST with OkHttp from the headers, params and files gathered in its
 * HttpParams base. execute first lets the callback add to them. It then chooses a multipart body
 * when one is requested or any file is present, and a url-encoded form otherwise. Finally it
 * enqueues the call on the shared client. Replies are read on OkHttp's thread, and the callback is
 * posted to the main looper. Status 2xx gives onSuccess; transport failures, body read errors and
 * other statuses give onError.
 */
package com.melnolix.net.http.request;

import android.os.Handler;
import android.os.Looper;

import com.melnolix.net.http.HttpClient;
import com.melnolix.net.http.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A POST: a url-encoded form, or multipart when asked for or when it carries a file.
 */
public class PostRequest extends HttpParams {

    private String url;

    private Object tag;

    private boolean isMultipart;

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostRequest isMultipart(boolean isMultipart) {
        this.isMultipart = isMultipart;
        return this;
    }

    /** Sends the request; the outcome reaches the callback on the main thread. */
    public void execute(final StringCallback callback) {
        // onBefore runs first, so any params and headers it adds are included in the body and
        // headers built below.
        callback.onBefore(this);
        RequestBody body;
        if (isMultipart || !files.isEmpty()) {
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.addFormDataPart(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                // The part's media type is guessed from the file name; a name with no known type
                // falls back to application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                form.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file));
            }
            body = form.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            body = form.build();
        }
        // The tag goes on the OkHttp request unchanged, so calls can later be found by it.
        Request request = new Request.Builder().url(url).tag(tag).headers(headers.build()).post(body).build();
        final Handler handler = new Handler(Looper.getMainLooper());
        HttpClient.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, null, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                final String s;
                try {
                    // The body is read here on OkHttp's thread, because reading can block the main
                    // thread. A read failure is routed to onFailure and treated like a transport
                    // failure.
                    s = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // isSuccessful covers statuses 200 to 299. For any other status, onError
                        // receives the response, and the body text already read is not passed on.
                        if (response.isSuccessful()) {
                            callback.onSuccess(s, call, response);
                        } else {
                            callback.onError(call, response, new IOException("HTTP " + response.code()));
                        }
                    }
                });
            }
        });
    }
}
