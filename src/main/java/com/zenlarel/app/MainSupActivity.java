/*
 * Base activity that makes the window full-screen with a translucent status bar, binds the two
 * WebViews, and makes the second WebView an Alipay H5 payment handler. Page script calls aliPay,
 * which stores the callback name and loads the pay URL into mWebView2. Its URL hook extracts order
 * info, runs the payment on a worker thread and posts the result code back into mWebView. On each
 * onStart it sends an activation report with device and channel fields, and requests
 * READ_PHONE_STATE if missing. Subclasses must call initView before settingWebView2.
 */
package com.zenlarel.app;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebViewClient;
import com.zenlarel.app.utils.Appconfig;
import com.zenlarel.app.utils.LTOKNet;
import com.zenlarel.app.utils.Lake;
import com.zenlarel.app.utils.OkHttpClientManager;
import com.zenlarel.app.utils.StatusBarUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public abstract class MainSupActivity extends MainSupBridgeActivity {
    private static String TAG = MainSupActivity.class.getSimpleName();

    private static String[] PERMISSIONS_PHONE = {android.Manifest.permission.READ_PHONE_STATE};
    private static int REQUEST_PERMISSION_CODE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 16, full screen is set with title and window flags. Newer versions use the
        // system UI calls below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // On API 21 and later, this block runs as well as the one above, so the translucent flags
        // are added on top of the transparent status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        StatusBarUtil.setTranslucent(MainSupActivity.this);

    }


    /**
     * 初始化
     */
    protected void initView() {
        // Both views must exist before settingWebView2 or any subclass WebView setup touches them.
        mWebView = findViewById(R.id.webview);
        mWebView2 = findViewById(R.id.webview2);

    }

    protected void settingWebView2() {
        mWebView2.getSettings().setJavaScriptEnabled(true);//支持js
        mWebView2.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  //缓存
        mWebView2.getSettings().setBuiltInZoomControls(true); //启用内置缩放装置
        mWebView2.getSettings().setUseWideViewPort(true); //将图片调整到适合webView的大小
        mWebView2.getSettings().setDomStorageEnabled(true);// 设置可以访问的本地存储
        mWebView2.setHorizontalScrollBarEnabled(false);// 滚动条的管理
        mWebView2.setVerticalScrollBarEnabled(false);
        mWebView2.getSettings().setAppCacheEnabled(true);
        mWebView2.getSettings().setSupportZoom(false);//缩放支持，默认为true
        mWebView2.getSettings().setLoadWithOverviewMode(true);
        mWebView2.setHorizontalScrollbarOverlay(true);

        //拦截支付宝H5支付链接
        mWebView2.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webView, String url) {
                Log.e("lake", "mWebView2 url" + "\n" + url);
                // A PayTask is built for each URL; only URLs it can fetch order info from are
                // treated as payments.
                final PayTask task = new PayTask(MainSupActivity.this);

                final String orderInfo = task.fetchOrderInfoFromH5PayUrl(url);
                if (!TextUtils.isEmpty(orderInfo)) {
                    // h5Pay returns only when payment ends, so it runs on a worker thread. The
                    // WebView is touched again only through runOnUiThread.
                    Thread thread = new Thread(new Runnable() {

                        public void run() {
                            H5PayResultModel result = task.h5Pay(orderInfo, true);
                            Log.i(TAG, "返回结果：" + result.getResultCode());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Uses the name stored by the latest aliPay call; with
                                    // callback payDone the page runs payDone('<result code>').
                                    mWebView.loadUrl("javascript:" + Appconfig.FUNCTION_PAY_CALLBACK + "('" + result.getResultCode() + "')");
                                }
                            });
                        }
                    });
                    thread.start();
                } else {
                    // Non-payment URLs load in mWebView2 as usual. Returning true in every case
                    // means this hook decides every load.
                    webView.loadUrl(url);
                }
                return true;
            }
        });

    }

    @Override
    @JavascriptInterface
    public void aliPay(final String orderInfo, String callback) {
        // Stored in a shared static field, so any result delivered after a later aliPay call goes
        // to the newer name.
        Appconfig.FUNCTION_PAY_CALLBACK = callback;
        // JavaScript interface calls arrive off the UI thread, so the WebView load is posted to
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView2.loadUrl(orderInfo);
            }
        });
    }


    @SuppressWarnings("unused")
    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the report is sent each time the activity becomes visible, not
        // once per install.
        jihuoApp();
        // Requested after the first report; once granted, onRequestPermissionsResult sends the
        // report again.
        if (ActivityCompat.checkSelfPermission(this, PERMISSIONS_PHONE[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_PHONE, REQUEST_PERMISSION_CODE);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty permissions array means the request was interrupted, so there is nothing to act
        // on.
        if (permissions.length == 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Checks both array bounds in case the lengths differ; only a granted READ_PHONE_STATE
        // triggers a second report.
        for (int idx = 0; idx < permissions.length && idx < grantResults.length; idx++) {
            String p = permissions[idx];
            if (grantResults[idx] != PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            if (p.equals(android.Manifest.permission.READ_PHONE_STATE)) {
                jihuoApp();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds the query from device and install identifiers plus every field of channelJson, then
     * issues a GET. Channel fields overwrite same-named keys, including cmd. The response is only
     * logged and errors are ignored.
     */
    private void jihuoApp() {
        Map<String, String> params = new HashMap();

        params.put("cmd", "userApp");
        params.put("oaid", AiweiyouApplication.getOaid());
        params.put("imei", AiweiyouApplication.getImei());
        params.put("installId", AiweiyouApplication.getInstallID());
        params.put("subchid", AiweiyouApplication.getCpsChannel());

        if (!TextUtils.isEmpty(AiweiyouApplication.channelJson)) {
            HashMap<String, String> js = JSON.parseObject(AiweiyouApplication.channelJson, new TypeReference<HashMap<String, String>>() {
            });
            params.putAll(js);
        }
        String url = "https://stats.example/app";
        Lake.e("url:" + url);
        Lake.po(params);
        LTOKNet.get(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String data) throws ParseException {
                String url = "https://stats.example/app";
                Lake.e("url:" + "\n" + url);
                Lake.po(params);
                Lake.e("response:" + "\n" + url);

            }


        });
    }
}
