package com.melnolix.net.http;

import android.app.Application;

import com.melnolix.net.http.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

/**
 * The app's HTTP helper over OkHttp: one shared client whose settings are made once at start
 * (MelnoLixAndroidApplication.initHttpClient), and the POST requests built on it.
 */
public class HttpClient {

    private static HttpClient instance = new HttpClient();

    private OkHttpClient.Builder builder = new OkHttpClient.Builder();

    private OkHttpClient client;

    /** Starts the helper for the application with default settings. */
    public static void init(Application application) {
        // Replaces the instance, so settings must be made after init, through getInstance().
        instance = new HttpClient();
    }

    public static HttpClient getInstance() {
        return instance;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            // Built only once, so setters called after the first request no longer change the
            // client.
            client = builder.build();
        }
        return client;
    }

    public HttpClient setConnectTimeout(long connectTimeout) {
        builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        return this;
    }

    public HttpClient setReadTimeOut(long readTimeOut) {
        builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
        return this;
    }

    public HttpClient setWriteTimeOut(long writeTimeOut) {
        builder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
        return this;
    }

    /** 0 means a failed call is not tried again. */
    public HttpClient setRetryCount(int retryCount) {
        // Any count above 0 only turns on OkHttp's retry on connection failure; the number itself
        // is not used.
        builder.retryOnConnectionFailure(retryCount > 0);
        return this;
    }

    public HttpClient setCookieStore(CookieJar cookieStore) {
        builder.cookieJar(cookieStore);
        return this;
    }
}
