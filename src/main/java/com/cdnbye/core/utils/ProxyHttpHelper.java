/*
 * Keeps one OkHttpClient for the whole process, built once with the eagerly created INSTANCE and
 * handed out through getInstance().getOkHttpClient(), so callers share its connection pool.
 */
package com.cdnbye.core.utils;

import okhttp3.OkHttpClient;

public class ProxyHttpHelper {

    private static final ProxyHttpHelper INSTANCE = new ProxyHttpHelper();

    // Redirects are not followed here: fetchContentInfo follows and counts them itself.
    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .followRedirects(false)
            .followSslRedirects(false)
            .build();

    /**
     * Private, so INSTANCE is the only instance.
     */
    private ProxyHttpHelper() {
    }

    public static ProxyHttpHelper getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

}
