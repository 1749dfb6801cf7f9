package com.melnolix.net.http.callback;

import com.melnolix.net.http.request.HttpParams;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Callbacks of one request. onBefore runs on the calling thread before the body is built, so
 * params and headers can still be added; the others run on the main thread.
 */
public abstract class StringCallback {

    public void onBefore(HttpParams params) {
    }

    /**
     * Called only for a 2xx reply, with s holding the whole body.
     */
    public abstract void onSuccess(String s, Call call, Response response);

    /** A transport failure, or a reply whose HTTP status is not 2xx (then response is set). */
    public abstract void onError(Call call, Response response, Exception e);

    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }
}
