/*
 * Connects the web page's script bridge to native login, payment, sharing and toolbar features,
 * and handles WeChat results. Page script calls the annotated methods; most of them post view
 * changes to the UI thread, or store callback names and share settings in Appconfig's static
 * fields for other code to read. WeChat requests go through the api instance registered in
 * onCreate, so every WeChat call depends on that step running first. Results delivered to onResp
 * are turned into broadcasts ("wechatlogin", "wechatshare", "wechatpay"), and the activity then
 * finishes. Each onResume re-checks the stored agreement flag and shows a non-cancelable dialog
 * until the user accepts.
 */
package com.zenlarel.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zenlarel.app.utils.Appconfig;
import com.zenlarel.app.utils.Lake;
import com.zenlarel.app.utils.SharedPreferencesUtils;
import com.zenlarel.app.widget.DownLoadPlugDialog;
import com.zenlarel.app.widget.ProgressWebView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the toolbar views and web views and implement initShare, setShareVisibility
 * and setTitleView; the YSDK and Umeng helpers come from MainSupSdkActivity.
 */
public abstract class  MainSupBridgeActivity extends MainSupSdkActivity implements IWXAPIEventHandler {
    /**
     * Agreement dialog, built once by openXieyi and shown again on later resumes instead of being
     * rebuilt.
     */
    AlertDialog ad;

    protected ImageView mRefreshImg;
    protected ImageView mBackImg;
    protected ImageView mJumpImg;
    protected ImageView mShareImg;
    /**
     * Share targets chosen by the last valid setShare call; it stays null until then.
     */
    protected SHARE_MEDIA[] displaylist;
    /**
     * Created in onCreate; isWechatInstall treats null as "not installed", but toWxLogin and wxPay
     * call it directly.
     */
    private IWXAPI api;
    protected ProgressWebView mWebView;
    /**
     * Second web view, used only by aliPay to load the payment URL.
     */
    protected WebView mWebView2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here means the api exists before any bridge call or result can use it.
        regToWx();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so the dialog keeps coming back until
        // "firstStart" is saved as accepted.
        checkXieyi();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void regToWx() {
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, Appconfig.App_ID_WECHAT, true);

        //将应用的appId注册到微信
        api.registerApp(Appconfig.App_ID_WECHAT);
    }

    private void toWxLogin() {
        // Asks WeChat for an auth code with user-info scope; the code comes back through onResp as
        // a COMMAND_SENDAUTH response.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }


    /**
     * 用户数据格式
     */
    private String userData;

    /**
     * 获取用户的账号信息
     */
    @JavascriptInterface
    public String getUserAccount() {
        // Missing preferences default to "", so a logged-out user gets {"uid":"","token":""}
        // rather than an empty string.
        String uid = (String) SharedPreferencesUtils.getParam(this, "uid", "");
        String token = (String) SharedPreferencesUtils.getParam(this, "token", "");
        JSONObject userJson = new JSONObject();
        try {
            userJson.put("uid", uid);
            userJson.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
            // On failure both the cached userData and the return value become "", which tells page
            // script nothing was built.
            userData = "";
            return "";
        }
        // The JSON text is also cached in userData; no other method in this class reads it.
        userData = userJson.toString();
        return userData;
    }

    /**
     * 设置用户的账号信息
     */
    @JavascriptInterface
    public void setUserAccount(String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both keys are read before anything is written, so if either "uid" or "token"
                    // is missing the exception skips both writes and the stored account stays
                    // unchanged.
                    JSONObject jsonObject = new JSONObject(data);
                    String uid = jsonObject.getString("uid");
                    String token = jsonObject.getString("token");
                    SharedPreferencesUtils.setParam(MainSupBridgeActivity.this, "uid", uid);
                    SharedPreferencesUtils.setParam(MainSupBridgeActivity.this, "token", token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 设置标题
     */
    @JavascriptInterface
    public void setTitle(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTitleView(title);
            }
        });
    }

    /**
     * 设置分享
     */
    @JavascriptInterface
    public void setShare(final String jsonString) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // All four boolean keys are required; if one is missing the JSONException
                    // leaves the previous displaylist and icon state as they were.
                    JSONObject jsonObject = new JSONObject(jsonString);
                    boolean wxsession = jsonObject.getBoolean("wxsession");
                    boolean wxtimeline = jsonObject.getBoolean("wxtimeline");
                    boolean qq = jsonObject.getBoolean("qq");
                    boolean qzone = jsonObject.getBoolean("qzone");
                    List<SHARE_MEDIA> displayList = new ArrayList<>();
                    // Order is fixed as WeChat, Moments, QQ, QZone; e.g.
                    // {"wxsession":true,"wxtimeline":false,"qq":true,"qzone":false} gives [WEIXIN,
                    // QQ] and shows the share icon.
                    if (wxsession) displayList.add(SHARE_MEDIA.WEIXIN);
                    if (wxtimeline) displayList.add(SHARE_MEDIA.WEIXIN_CIRCLE);
                    if (qq) displayList.add(SHARE_MEDIA.QQ);
                    if (qzone) displayList.add(SHARE_MEDIA.QZONE);
                    // A new array is built each time, so a call with all four false gives a
                    // zero-length array and hides the icon.
                    MainSupBridgeActivity.this.displaylist = new SHARE_MEDIA[displayList.size()];
                    for (int i = 0; i < displayList.size(); i++) {
                        MainSupBridgeActivity.this.displaylist[i] = displayList.get(i);
                    }

                    if (MainSupBridgeActivity.this.displaylist.length > 0) {
                        mShareImg.setVisibility(View.VISIBLE);
                    } else {
                        mShareImg.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置分享内容
     */
    @JavascriptInterface
    public void setShareContent(String shareJson) {
        // Unlike the other setters this runs on the calling thread and writes the static share
        // fields directly before calling initShare.
        try {
            JSONObject jsonObject = new JSONObject(shareJson);
            // Fields are assigned one by one, so if a later key is missing the earlier fields are
            // already overwritten, later ones keep old values, and initShare is not called.
            Appconfig.SHARE_TITLE = jsonObject.getString("title");
            Appconfig.SHARE_TEXT = jsonObject.getString("text");
            Appconfig.SHARE_IMAGE = jsonObject.getString("image");
            Appconfig.SHARE_URL = jsonObject.getString("url");
            Appconfig.SHARE_WXSESSION = jsonObject.getString("wxsession");
            Appconfig.SHARE_WXTIMELINE = jsonObject.getString("wxtimeline");
            Appconfig.SHARE_QQ = jsonObject.getString("qq");
            Appconfig.SHARE_QZONE = jsonObject.getString("qzone");
            initShare();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    protected abstract void initShare();

    protected abstract void setShareVisibility(int visibility);

    abstract void setTitleView(String title);

    /**
     * 设置刷新
     */
    @JavascriptInterface
    public void setRefresh(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Visibility changes are posted to the UI thread because the views must only be
                // touched there; the same pattern is used for the back and jump icons.
                if (show) {
                    mRefreshImg.setVisibility(View.VISIBLE);
                } else {
                    mRefreshImg.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * 后退
     */
    @JavascriptInterface
    public void setBack(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    mBackImg.setVisibility(View.VISIBLE);
                } else {
                    mBackImg.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 跳转
     */
    @JavascriptInterface
    public void setGoTo(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    mJumpImg.setVisibility(View.VISIBLE);
                } else {
                    mJumpImg.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 清除缓存
     */
    @JavascriptInterface
    public void clearCache() {
        // Passing the current time as the cutoff means every file last modified before this moment
        // is a candidate for deletion.
        clearCacheFolder(this.getCacheDir(), System.currentTimeMillis());
    }

    /**
     * Recursively deletes entries under dir whose last-modified time is below the numDays cutoff
     * (milliseconds since epoch) and returns how many deletions succeeded, summed across
     * subfolders.
     */
    private int clearCacheFolder(File dir, long numDays) {

        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                // If listFiles returns null the resulting exception is caught below and the count
                // gathered so far is returned.
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        // Children are emptied first so the folder's own delete can succeed
                        // afterwards; deleting a non-empty folder fails and is simply not counted.
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    // Example: cutoff 1000, a file modified at 900 is deleted and counted, one
                    // modified at 1000 is kept.
                    if (child.lastModified() < numDays) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return deletedFiles;
    }

    /**
     * 跳转链接
     */
    @JavascriptInterface
    public void setGoToURL(String url) {
        // Only stores the URL; whatever handles the jump icon reads Appconfig.JUMP_URL later.
        Appconfig.JUMP_URL = url;
    }

    private boolean isWechatInstall() {
        if (null == api) {
            return false;
        }
        return api.isWXAppInstalled();
    }

    /**
     * 微信登录
     */
    @JavascriptInterface
    public void wxAuth(final String callBack) {

        Lake.e("wxAuth 开始微信 登入");
        // The callback name is stored before the install check, so it is replaced even when no
        // login starts.
        Appconfig.FUNCTION_WECHAT_CALLBACK = callBack;

        Lake.e("wxAuth 开始微信 登入 :" + Appconfig.FUNCTION_WECHAT_CALLBACK);
        if (isWechatInstall()) {
            Toast.makeText(MainSupBridgeActivity.this, "正在授权登录，请稍后", Toast.LENGTH_SHORT).show();
            toWxLogin();
        } else {
            Toast.makeText(MainSupBridgeActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * qq登录
     */
    @JavascriptInterface
    public void qqAuth(final String callBack) {
        Lake.e("qqAuth 开始QQ 登入");

        // QQ login reuses the WeChat callback field, so a later wxAuth or qqAuth call overwrites
        // the name set by the other.
        Appconfig.FUNCTION_WECHAT_CALLBACK = callBack;
        toQQLogin();
    }

    @JavascriptInterface
    public void wxPay(String payInfo, String callBack) {
        Lake.e("wxPay wxPay wxPay");
        Lake.e(callBack);
        Lake.e(payInfo);

        // The callback is stored before parsing, so it is replaced even if the payload is invalid
        // and no payment is sent.
        Appconfig.FUNCTION_PAY_CALLBACK = callBack;
        //封装json解析
        try {
            // The payload must contain partnerId, prepayId, package, nonceStr, timeStamp and sign;
            // appId always comes from Appconfig, not from the page.
            JSONObject request = new JSONObject(payInfo);
            PayReq req = new PayReq();
            req.appId = Appconfig.App_ID_WECHAT;
            req.partnerId = request.getString("partnerId");
            req.prepayId = request.getString("prepayId");
            req.packageValue = request.getString("package");
            req.nonceStr = request.getString("nonceStr");
            req.timeStamp = request.getString("timeStamp");
            req.sign = request.getString("sign");

            //调用微信支付
            Lake.e("  PayReq request ");
            Lake.e("Appconfig.App_ID_WECHAT=\n" + Appconfig.App_ID_WECHAT);
            Lake.po(req);
            // The payment result comes back through onResp as COMMAND_PAY_BY_WX and is rebroadcast
            // as "wechatpay".
            api.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 购买
     */
    @JavascriptInterface
    public void buyURL(String url) {
        Lake.e(url);
    }

    /**
     * 应用宝支付
     */
    @JavascriptInterface
    public void yybPay(String data, String callBack) {
        Lake.e("yybPay");
        try {
            // The JSON must carry zoneId and saveValue for ysdkPay; parse errors and missing keys
            // are only printed.
            JSONObject request = new JSONObject(data);
            ysdkPay(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付宝支付
     */
    @JavascriptInterface
    public void aliPay(String url, String callBack) {
        Appconfig.FUNCTION_PAY_CALLBACK = callBack;
        // Loads the payment URL in the second web view; the stored pay callback name is left for
        // other code to use.
        mWebView2.loadUrl(url);
    }

    /**
     * 更新
     */
    @JavascriptInterface
    public void update(final String updateUrl) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                /**
                 * 非空判断
                 */
                if (!TextUtils.isEmpty(updateUrl)) {
                    new DownLoadPlugDialog(MainSupBridgeActivity.this, updateUrl, false).show();
                }
            }
        });

    }

    /**
     * 分享成功回调
     */

    @JavascriptInterface
    public void shareComplete(String callBack) {
        // Only records the function name; nothing in this class calls it.
        Appconfig.FUNCTION_SHARE_COMPLETE_CALLBACK = callBack;
    }

    /**
     * 微信回调处理
     */

    @Override
    public void onReq(BaseReq baseReq) {
        Lake.e("微信登录 微信登录 微信登录 onReq");
        Lake.po(baseReq);
    }

    /**
     * Handles WeChat results: any non-OK code finishes the activity, broadcasting first only for
     * payments; OK results are dispatched by type to login, share or pay handling.
     */
    @Override
    public void onResp(BaseResp resp) {
        Lake.e("微信登录 微信登录 微信登录 resp");
        Lake.po(resp);

        Log.i("Lake", resp.getType() + "   hhhhhhhhhBBBhhhhhhhhhhhhhhh");
        Log.i("Lake", resp.errStr + "   errStr");
        Log.i("Lake", resp.transaction + "   transaction");
        Log.i("Lake", resp.openId + "   openId");
        Log.i("Lake", resp.errCode + "   1111231412324123");
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                //微信支付的回调
                String type = resp.errCode + "";
                Intent intent = new Intent();
                intent.setAction("wechatpay");
                intent.putExtra("err", type);
                sendBroadcast(intent);
            }
            finish();
        } else {
            //正确返回
            Log.i("ssd", resp.getType() + "   hhhhhhhAAAhhhhhhhhhhhhhhhhh");
            if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp sendResp = (SendAuth.Resp) resp;
                String code = sendResp.code;
                // The one-time auth code is exchanged at the login server for the app's own uid
                // and token.
                String url = "https://login.app.example/account/api.php?c=login&d=wx_app_login&appid="
                        + Appconfig.App_ID_WECHAT + "&code=" + code;
                Log.i("ssd", code + "   code");
                Log.i("ssd", url + "   url");
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .get()
                        .url(url)
                        .build();
                Call call = client.newCall(request);
                // The request runs asynchronously; OkHttp delivers onFailure and onResponse on a
                // background thread, so loginFailed and the parsing below are posted to the UI
                // thread.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        loginFailed();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the callback thread before switching threads; only
                        // the parsing and saving run on the UI thread.
                        final String res = response.body().string();
                        MainSupBridgeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The reply must contain "uid" and "token"; otherwise the
                                    // failure toast shows and the activity stays open.
                                    JSONObject jsonObject = new JSONObject(res);
                                    String uid = jsonObject.getString("uid");
                                    String token = jsonObject.getString("token");
                                    // Saved under the same keys getUserAccount reads, so page
                                    // script sees the new login afterwards.
                                    SharedPreferencesUtils.setParam(MainSupBridgeActivity.this, "uid", uid);
                                    SharedPreferencesUtils.setParam(MainSupBridgeActivity.this, "token", token);
                                    //微信登录的回调
                                    Intent intent = new Intent();
                                    intent.setAction("wechatlogin");
                                    sendBroadcast(intent);
                                    Log.i("ssd", "1111111222222222333339999as  " + uid);
                                    MainSupBridgeActivity.this.finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    loginFailed();
                                }

                            }
                        });

                    }
                });

            } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                Log.i("ssd", resp.getType() + "   aaaaaaaaaaaaaaz");
                //微信分享的回调
                Intent intent = new Intent();
                intent.setAction("wechatshare");
                sendBroadcast(intent);
                MainSupBridgeActivity.this.finish();
            } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                Log.i("ssd", resp.getType() + "  bbbbbbbzzz");
                //微信支付的回调
                Intent intent = new Intent();
                intent.setAction("wechatpay");
                // Success is reported as "0" under the same "err" extra used by the error path, so
                // receivers compare one value.
                intent.putExtra("err", "0");
                sendBroadcast(intent);
                MainSupBridgeActivity.this.finish();
            }
        }
    }

    /**
     * Shows the retry toast on the UI thread, since it is called from network callback threads as
     * well as from the UI thread.
     */
    private void loginFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainSupBridgeActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取用户信息
     */

    @JavascriptInterface
    public void getUserinfoYYB(final String functionName) {
        // The YSDK login record is handed to jsWork, which calls the named page function with it
        // as a string.
        ysdkUserinfo(new JsonBack() {
            @Override
            public void back(JSONObject data) {
                Lake.e("getUserinfoYYBgetUserinfoYYBgetUserinfoYYBgetUserinfoYYB getUserinfoYYBgetUserinfoYYB");
                jsWork(functionName, data.toString());
            }
        });
    }

    /**
     * Calls the page function fun with data as its only argument. JSONObject.quote turns data into
     * an escaped string literal, e.g. fun "cb" and data {"a":1} give javascript:cb("{\"a\":1}").
     * Nothing happens if mWebView is not set.
     */
    public void jsWork(String fun, String data) {
        Lake.e("jsWork jsWork jsWork getUserinfoYYBgetUserinfoYYB");
        // 参数以转义后的字符串字面量传入
        String sb = "javascript:" +
                fun
                + "(" +
                JSONObject.quote(data)
                + ")";
        Lake.e(sb);
        if(mWebView!=null){
            MainSupBridgeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(sb);
                }
            });
        }

    }
    private   void checkXieyi(){
        String firstStart = (String) SharedPreferencesUtils.getParam(this, "firstStart", "none");
        // The default "none" means the key was never written; only the dialog's OK button writes a
        // different value.
        if("none".equals(firstStart)||TextUtils.isEmpty(firstStart)){
            openXieyi();
        }
    }
    private void openXieyi() {
        // A dialog already on screen is left alone, so repeated resumes don't stack copies.
        if(ad!=null&&ad.isShowing()){
            return;
        }
        if(ad!=null){
            ad.show();
            return;
        }
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_xieyi,null);
        inflate.findViewById(R.id.btn_xiyi1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Web2Activity.startSelf(v.getContext(),"https://game.example/agreement/" );
            }
        });
        inflate.findViewById(R.id.btn_xiyi2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Web2Activity.startSelf(v.getContext(),"https://game.example/privacy/" );
            }
        });
        // Decline only shows a toast; the dialog stays open because it is non-cancelable and this
        // button doesn't dismiss it.
        inflate.findViewById(R.id.btn_checkCenl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(v.getContext(),"请您自行关闭APP，无法为您服务",Toast.LENGTH_LONG).show();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(inflate);
        builder.setCancelable(false);
        ad = builder.create();
        ad.show();
        // The OK listener can be attached after show because it sits on the inflated view, which
        // the dialog already displays.
        inflate.findViewById(R.id.btn_checkOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving "checkOk" makes checkXieyi skip the dialog on later resumes.
                SharedPreferencesUtils.setParam(v.getContext(),"firstStart","checkOk");
                ad.dismiss();
            }
        });
    }
}
