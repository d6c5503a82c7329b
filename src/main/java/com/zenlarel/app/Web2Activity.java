/*
 * Shows one page in a full-screen X5 WebView: startSelf puts the address in the url extra, and
 * onCreate reads that same extra and loads it.
 */
package com.zenlarel.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 显示协议等网页
 */
public class Web2Activity extends Activity {
    private static final String EXTRA_URL = "url";

    public static void startSelf(Context context, String url) {
        context.startActivity(new Intent(context, Web2Activity.class).putExtra(EXTRA_URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // Setting a plain client keeps followed links inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
