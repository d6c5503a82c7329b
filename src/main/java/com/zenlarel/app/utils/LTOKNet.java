/*
 * Sends an asynchronous GET through the shared OkHttp client, adding each map entry as an encoded
 * query parameter. A 2xx answer hands the body text to callback.onResponse. A network failure, a
 * non-2xx status or an exception while reading goes to onError together with the request.
 */
package com.zenlarel.app.utils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET 请求，参数拼在地址后面
 */
public class LTOKNet {

    public static void get(String url, Map<String, String> params, final OkHttpClientManager.ResultCallback<String> callback) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        final Request request = new Request.Builder().get().url(builder.build()).build();
        // enqueue runs the call on OkHttp dispatcher threads, so both callback methods run off the
        // main thread.
        OkHttpClientManager.CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(request, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status is turned into an IOException so it reaches onError like a
                    // network failure; the finally block closes the response on every path.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    callback.onResponse(response.body().string());
                } catch (Exception e) {
                    callback.onError(request, e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
