package com.cdnbye.core.utils;

import okhttp3.OkHttpClient;

public class d {

    /**
     * Built once at class load; clients made with newBuilder() share its pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    // The shared plain client; callers derive their own with newBuilder().
    public static OkHttpClient a() {
        return CLIENT;
    }

}
