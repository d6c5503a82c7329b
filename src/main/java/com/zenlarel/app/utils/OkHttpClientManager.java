/*
 * Holds one package-visible OkHttpClient shared by all requests, and the two-method callback type
 * that LTOKNet answers through.
 */
package com.zenlarel.app.utils;

import java.text.ParseException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpClientManager {
    static final OkHttpClient CLIENT = new OkHttpClient();

    public static abstract class ResultCallback<T> {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response) throws ParseException;
    }
}
