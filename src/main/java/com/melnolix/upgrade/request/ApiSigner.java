package com.melnolix.upgrade.request;

import com.melnolix.locationlib.sign.RequestSigner;

/**
 * Signs the upgrade requests with the keys the application sets at start, the same way the
 * location library signs its uploads.
 */
public class ApiSigner {

    private static String appKey;

    private static String secretKey;

    public static void setAppKey(String appKey) {
        ApiSigner.appKey = appKey;
    }

    public static void setSecretKey(String secretKey) {
        ApiSigner.secretKey = secretKey;
    }

    /**
     * The keys must be set before the first request; a null key is signed as the text "null".
     */
    public static String sign() {
        return RequestSigner.sign(appKey, secretKey);
    }
}
