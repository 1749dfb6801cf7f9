/*
 * Base for upgrade-service calls. A subclass gathers its params and calls post, which sends them
 * through the shared HTTP client and reports back through the callback. Every outcome carries the
 * methodType given at construction, so one callback can tell several requests apart.
 */
package com.melnolix.upgrade.request;

import android.content.Context;

import com.melnolix.net.http.HttpClient;
import com.melnolix.net.http.callback.StringCallback;
import com.melnolix.net.http.request.HttpParams;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * One request to the upgrade service. The reply body, or "LocalConnectError" when the call
 * fails, reaches the callback on the main thread with the request's methodType.
 */
public class UpgradeRequest {

    public interface Callback {
        void onResult(int methodType, String response);
    }

    protected Context context;

    protected int methodType;

    protected Callback callback;

    public UpgradeRequest(Context context, int methodType, Callback callback) {
        this.context = context;
        this.methodType = methodType;
        this.callback = callback;
    }

    /** Posts params to url, signed in the apiKey header. */
    protected void post(String url, final Map<String, String> params) {
        try {
            HttpClient.post(url).tag(context).execute(new StringCallback() {
                @Override
                public void onBefore(HttpParams request) {
                    // The signature is computed in onBefore, when the request is sent, and the
                    // caller's params are copied into the request at the same point.
                    request.header("apiKey", ApiSigner.sign());
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        request.param(entry.getKey(), entry.getValue());
                    }
                }

                @Override
                public void onSuccess(String s, Call call, Response response) {
                    callback.onResult(methodType, s);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    callback.onResult(methodType, "LocalConnectError");
                }
            });
        } catch (Exception e) {
            callback.onResult(methodType, "LocalConnectError");
        }
    }
}
