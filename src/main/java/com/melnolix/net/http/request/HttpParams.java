package com.melnolix.net.http.request;

import java.io.File;
import java.util.LinkedHashMap;

import okhttp3.Headers;

/**
 * Headers, form params and file parts of one request. A key given again replaces its value.
 */
public class HttpParams {

    protected Headers.Builder headers = new Headers.Builder();

    protected LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    protected LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();

    /** Throws IllegalArgumentException for a name or value that is not plain ASCII text. */
    public void header(String key, String value) {
        // Headers.set drops any earlier values for the name.
        headers.set(key, value);
    }

    public void param(String key, String value, boolean... isReplace) {
        // A null value is skipped, which keeps any earlier value for the key.
        if (value != null) {
            params.put(key, value);
        }
    }

    public void param(String key, File file) {
        files.put(key, file);
    }
}
