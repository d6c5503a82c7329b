/*
 * Hosts the game page in a WebView and relays native results back into it as javascript: calls.
 * onCreate registers three permission-guarded receivers for WeChat login, pay and share results.
 * It then builds the view, which configures both WebViews and loads the game URL built from the
 * channel JSON, and wires the one-key phone login delegate. Navigation to havu: URLs goes to
 * workSelf, http(s) stays in the WebView, and any other scheme is handed to the OS. Share results
 * arrive through both the share SDK listener and the WeChat share broadcast; the broadcast path
 * relies on the type field set when the share starts.
 */
package com.zenlarel.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.zenlarel.app.utils.Appconfig;
import com.zenlarel.app.utils.Lake;
import com.zenlarel.app.utils.PhoneLoginExt;
import com.zenlarel.app.utils.SharedPreferencesUtils;
import com.zenlarel.app.yyb.YYBYsdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends MainSupActivity {
    private static String TAG = MainActivity.class.getSimpleName();
    // only this app holds it (signature level), so other apps can't send these results
    private static final String RESULT_PERMISSION = "com.zenlarel.app.permission.RESULT";

    private TextView mTitle;
    private boolean hasShare;
    // 0: wechat session share, 1: wechat timeline share
    private int type;

    private WechatAuthReceiver wechatAuthReceiver; //wechat login
    private WechatPayReceiver wechatPayReceiver; //wechat pay
    private WechatShareReceiver wechatShareReceiver; //wechat share sns


    private View frame_top_bar;
    /**
     * Created in onCreate after initView; its delegate pushes the outcome into mWebView as an
     * oneKeyLogin or oneKeyLoginErr call, and workSelf starts it.
     */
    private PhoneLoginExt phoneLoginExt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // regist broadcast wechat login wechat pay
        //wechat login
        IntentFilter intentFilter_wechat_login = new IntentFilter();
        intentFilter_wechat_login.addAction("wechatlogin");
        wechatAuthReceiver = new WechatAuthReceiver();
        // The action strings here must match the ones the senders broadcast, and the permission
        // argument limits delivery to senders holding RESULT_PERMISSION.
        registerReceiver(wechatAuthReceiver, intentFilter_wechat_login, RESULT_PERMISSION, null);
        //wechat pay
        IntentFilter intentFilter_wechat_pay = new IntentFilter();
        intentFilter_wechat_pay.addAction("wechatpay");
        wechatPayReceiver = new WechatPayReceiver();
        registerReceiver(wechatPayReceiver, intentFilter_wechat_pay, RESULT_PERMISSION, null);
        //wechat share
        IntentFilter intentFilter_wechat_share = new IntentFilter();
        intentFilter_wechat_share.addAction("wechatshare");
        wechatShareReceiver = new WechatShareReceiver();
        registerReceiver(wechatShareReceiver, intentFilter_wechat_share, RESULT_PERMISSION, null);

        //初始化View
        initView();

        // Built after initView because the delegate below writes to mWebView, which initView
        // assigns.
        phoneLoginExt = new PhoneLoginExt(this);
        phoneLoginExt.setDelegate(new PhoneLoginExt.PhoneLoginExtDelegate() {
            @Override
            public void onPhoneLoginExtSuccess(String token) {
                Log.e("lake", "onPhoneLoginExtSuccess");
                mWebView.loadUrl("javascript:oneKeyLogin('" + token + "')");
            }

            @Override
            public void onPhoneLoginExtFail(String msg) {
                Log.e("lake", "onPhoneLoginExtFail" + msg);
                // jsString turns the message into one quoted JS string argument; a null msg
                // arrives as the text "null".
                mWebView.loadUrl("javascript:oneKeyLoginErr(" + jsString(msg) + ")");

            }
        });
        // The environment check is only logged here; startLogin is still called from workSelf
        // whatever it returned.
        Log.e("lake", "canQuickLogin:" + phoneLoginExt.checkEnvAvailable());

        YYBYsdkUtils.init();
    }

    @Override
    protected void initShare() {
        // One image is built per initShare call and reused by every platform branch.
        final UMImage image = new UMImage(this, Appconfig.SHARE_IMAGE);
        mShareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareAction(MainActivity.this).setDisplayList(displaylist)
                        .setListenerList(new UmengSnsPostListener()).setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        if (share_media == SHARE_MEDIA.WEIXIN) {
                            // Set before share() because the WeChat share broadcast carries no
                            // platform; WechatShareReceiver maps 0 back to onMenuShareAppMessage.
                            type = 0;
                            new ShareAction(MainActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                                    .setCallback(new UmengSnsPostListener())
                                    .withTitle(Appconfig.SHARE_TITLE)
                                    .withText(Appconfig.SHARE_TEXT)
                                    .withTargetUrl(Appconfig.SHARE_WXSESSION)
                                    .withMedia(image)
                                    .share();

                        } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                            // 1 makes WechatShareReceiver report onMenuShareTimeline.
                            type = 1;
                            new ShareAction(MainActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                    .setCallback(new UmengSnsPostListener())
                                    .withTitle(Appconfig.SHARE_TITLE)
                                    .withText(Appconfig.SHARE_TEXT)
                                    .withTargetUrl(Appconfig.SHARE_WXTIMELINE)
                                    .withMedia(image)
                                    .share();
                        } else if (share_media == SHARE_MEDIA.QQ) {
                            new ShareAction(MainActivity.this).setPlatform(SHARE_MEDIA.QQ)
                                    .setCallback(new UmengSnsPostListener())
                                    .withTitle(Appconfig.SHARE_TITLE)
                                    .withText(Appconfig.SHARE_TEXT)
                                    .withTargetUrl(Appconfig.SHARE_QQ)
                                    .withMedia(image)
                                    .share();
                        } else if (share_media == SHARE_MEDIA.QZONE) {
                            new ShareAction(MainActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                                    .setCallback(new UmengSnsPostListener())
                                    .withTitle(Appconfig.SHARE_TITLE)
                                    .withText(Appconfig.SHARE_TEXT)
                                    .withTargetUrl(Appconfig.SHARE_QZONE)
                                    .withMedia(image)
                                    .share();
                        }

                    }
                })
                        .open();
            }
        });

    }


    @Override
    protected void initView() {
        super.initView();
        mTitle = findViewById(R.id.base_topbar_center_text);
        mShareImg = findViewById(R.id.base_topbar_right_img);
        mRefreshImg = findViewById(R.id.base_topbar_right_img2);
        mBackImg = findViewById(R.id.base_topbar_left_img);
        mJumpImg = findViewById(R.id.base_topbar_left_img2);
        frame_top_bar = findViewById(R.id.frame_top_bar);
        // GONE rather than INVISIBLE, so a hidden bar takes no layout space.
        if (Appconfig.isShowTopBar) {
            frame_top_bar.setVisibility(View.VISIBLE);
        } else {
            frame_top_bar.setVisibility(View.GONE);
        }
        settingWebView();
        settingWebView2();


        // Clicking btnPayTester asks ysdkUserinfo for user data and forwards its JSON text to the
        // page through jsWork.
        findViewById(R.id.btnPayTester).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Lake.e("lkhwlkjoiushilhoijoihishposjpojpiojopsjo;j");
                ysdkUserinfo(new MainSupSdkActivity.JsonBack() {
                    @Override
                    public void back(JSONObject data) {
                        Lake.e("lkhwlkjoiushilhoijoihishposjpojpiojopsjo;j" + "\n" + data.toString());
                        jsWork("sdkajsldkjaskdjasd", data.toString());
                    }
                });
            }
        });


    }

    /**
     * Configures the main WebView, installs the URL router, loads the game URL and exposes this
     * activity to page scripts. It also wires the refresh, jump and back buttons.
     */
    private void settingWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);//支持js
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  //缓存
        mWebView.getSettings().setBuiltInZoomControls(true); //启用内置缩放装置
        mWebView.getSettings().setUseWideViewPort(true); //将图片调整到适合webView的大小
        mWebView.getSettings().setDomStorageEnabled(true);// 设置可以访问的本地存储
        mWebView.setHorizontalScrollBarEnabled(false);// 滚动条的管理
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.getSettings().setAppCacheEnabled(true);
        String UserAgentString = mWebView.getSettings().getUserAgentString();
        // Appends fixed tokens and the app's version name to the default user agent; for version
        // 2.3 the tail reads " Chid/0 Gameid/856 Avu/2.3 YYB/1.7.6".
        UserAgentString = UserAgentString + " Chid/0 Gameid/856 Avu/" + getAppVersionName() + " YYB/1.7.6";
        mWebView.getSettings().setUserAgentString(UserAgentString);
        mWebView.getSettings().setSupportZoom(false);//缩放支持，默认为true
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setHorizontalScrollbarOverlay(true);

        //拦截自定义协议及非http链接
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webView, String url) {
                Log.e("lake", "mWebView url" + "\n" + url);
                // havu: links are app commands, not pages; returning true keeps the WebView from
                // navigating to them.
                if (url.startsWith("havu:")) {
                    workSelf(url);
                    return true;
                }
                // Returning false lets the WebView load http and https itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                // Any other scheme, such as tel:, goes to whichever app handles ACTION_VIEW. If
                // none does, the exception is logged and navigation is still cancelled.
                try {
                    // Otherwise allow the OS to handle it
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("lake", e.getMessage());
                }

                return true;
            }
        });
        // Starts as an empty object, so makeGameUrl still gets one when channelJson is empty or
        // fails to parse.
        JSONObject js = new JSONObject();
        Log.e("lake", "AiweiyouApplication.channelJson \n" + AiweiyouApplication.channelJson);
        if (!TextUtils.isEmpty(AiweiyouApplication.channelJson)) {
            try {
                js = new JSONObject(AiweiyouApplication.channelJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String url = Appconfig.makeGameUrl(js);
        Log.e("lake", "url\n" + url);
        mWebView.loadUrl(url);

        // Exposes this activity's @JavascriptInterface methods, such as aliPay in MainSupActivity,
        // to page scripts under the name android.
        mWebView.addJavascriptInterface(this, "android");

        mRefreshImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });
        mJumpImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.loadUrl(Appconfig.JUMP_URL);
            }
        });
        // Steps back through page history first and closes the activity only when no history is
        // left, the same rule onKeyDown applies to the hardware key.
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    private void workSelf(String url) {
        Log.e("avu url", "url" + "\n" + url);
        if ("havu://loginOnekey".equals(url)) {
            phoneLoginExt.startLogin();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the share SDK so it can finish share flows that
        // returned through another activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps a successful share to the page's share-complete callback with a platform-specific name.
     * Errors and cancellations are not reported to the page.
     */
    private class UmengSnsPostListener implements UMShareListener {

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (share_media == SHARE_MEDIA.QQ) {
                mWebView.loadUrl("javascript:" + Appconfig.FUNCTION_SHARE_COMPLETE_CALLBACK + "('onMenuShareQQ')");
            } else if (share_media == SHARE_MEDIA.QZONE) {
                mWebView.loadUrl("javascript:" + Appconfig.FUNCTION_SHARE_COMPLETE_CALLBACK + "('onMenuShareQzone')");
            } else if (share_media == SHARE_MEDIA.WEIXIN) {
                mWebView.loadUrl("javascript:" + Appconfig.FUNCTION_SHARE_COMPLETE_CALLBACK + "('onMenuShareAppMessage')");
            } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                mWebView.loadUrl("javascript:" + Appconfig.FUNCTION_SHARE_COMPLETE_CALLBACK + "('onMenuShareTimeline')");
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    }

    //wechat share callback
    class WechatShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast has no platform, so type decides which name the page receives. type is
            // set by the last WeChat share started in initShare and is 0 before any share.
            if (type == 0) {
                mWebView.loadUrl("javascript:" + Appconfig.FUNCTION_SHARE_COMPLETE_CALLBACK + "('onMenuShareAppMessage')");
            } else if (type == 1) {
                mWebView.loadUrl("javascript:" + Appconfig.FUNCTION_SHARE_COMPLETE_CALLBACK + "('onMenuShareTimeline')");
            }
        }
    }

    // wechat auth callback
    class WechatAuthReceiver extends BroadcastReceiver {
        /**
         * Reads uid and token from shared preferences, using an empty string when absent, and
         * passes them as one JSON string. Nothing is sent when FUNCTION_WECHAT_CALLBACK is empty.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String uid = (String) SharedPreferencesUtils.getParam(MainActivity.this, "uid", "");
            String token = (String) SharedPreferencesUtils.getParam(MainActivity.this, "token", "");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uid", uid);
                jsonObject.put("token", token);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String jsonStr = jsonObject.toString();
            Lake.e("WechatAuthReceiver WechatAuthReceiver onReceive");
            Lake.e("WechatAuthReceiver WechatAuthReceiver onReceive");
            if (!TextUtils.isEmpty(Appconfig.FUNCTION_WECHAT_CALLBACK)) {
                // For callback cb, uid 42 and token ab, this builds
                // javascript:cb('{"uid":"42","token":"ab"}').
                String f = "javascript:" + Appconfig.FUNCTION_WECHAT_CALLBACK + "('" + jsonStr + "')";
                Lake.e(Appconfig.FUNCTION_WECHAT_CALLBACK);
                mWebView.loadUrl(f);

            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Empty; WeChat results reach the page through the receivers registered in onCreate.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

    }

    @Override
    void setTitleView(String title) {
        mTitle.setText(title);
    }


    //wechat pay callback
    class WechatPayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // err may be absent, in which case the page receives the string "null". The function
            // called is whatever name FUNCTION_PAY_CALLBACK holds at this moment.
            String msg = intent.getStringExtra("err");
            mWebView.loadUrl("javascript:" + Appconfig.FUNCTION_PAY_CALLBACK + "(" + jsString(msg) + ")");
        }
    }

    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back only while the page has history; otherwise default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * 获取App版本信息
     */
    private String getAppVersionName() {
        // Returned when the package lookup throws; if the manifest sets no versionName, null is
        // returned instead.
        String versionName = "1.0";
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    @Override
    protected void onDestroy() {
        // Releases each receiver registered in onCreate so the system no longer holds this
        // activity after destruction.
        super.onDestroy();
        if (wechatAuthReceiver != null) {
            unregisterReceiver(wechatAuthReceiver);
        }
        if (wechatPayReceiver != null) {
            unregisterReceiver(wechatPayReceiver);
        }
        if (wechatShareReceiver != null) {
            unregisterReceiver(wechatShareReceiver);
        }
    }

    @Override
    protected void setShareVisibility(int visibility) {
        mShareImg.setVisibility(visibility);
    }
}
