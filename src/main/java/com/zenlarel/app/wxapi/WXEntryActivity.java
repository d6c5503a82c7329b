/*
 * Receives WeChat SDK callbacks and passes their results to the rest of the app as broadcasts.
 * onCreate and onNewIntent hand the launching intent to the SDK, which calls back onReq or onResp.
 * A failed payment broadcasts "wechatpay" with its error code, while a successful share or payment
 * broadcasts "wechatshare" or "wechatpay" with "0". A successful auth sends the returned code to a
 * login server, stores the uid and token in shared preferences, and broadcasts "wechatlogin". The
 * activity calls finish after every response, so the login request completes in a background
 * callback.
 */
package com.zenlarel.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenlarel.app.utils.Lake;
import com.zenlarel.app.utils.SharedPreferencesUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The third argument asks the SDK to check the WeChat app's signature before trusting
        // intents.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // handleIntent reads the extras WeChat placed on the intent and dispatches to onReq or
        // onResp on this object.
        api.handleIntent(getIntent(), this);
        Log.i("Lake" , " hhhhhhhhhonCreate o WXEntryActivity WXEntryActivitynCreatehhhhhhhhhhhhhhh");
    }


    @Override
    public void onReq(BaseReq req) {
        Log.i("Lake" , req.getType() + "   WXEntryActivity  WXEntryActivity onReq");
        Lake.po(req);

    }
    @Override
    public void onResp(BaseResp resp) {
        Log.i("Lake" , resp.getType() + "   hhhhhhASDAhhhhhhhhhhhhhhhhhh");
        Log.i("Lake" , resp.errStr + "   errStr");
        Log.i("Lake" , resp.transaction + "   transaction");
        Log.i("Lake" , resp.openId + "   openId");
        Log.i("Lake" , resp.errCode + "   resp.errCode");

        // A failed response gets a broadcast only for payment, which carries the code as a string;
        // e.g. a user cancel arrives as "-2".
        if(resp.errCode != BaseResp.ErrCode.ERR_OK){
            if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
                String err = resp.errCode+"";
                Intent mIntent = new Intent();
                mIntent.setAction("wechatpay");
                mIntent.putExtra("err",err);
                this.sendBroadcast(mIntent); //发送支付结果广播
            }
            finish();
        }else{
            Log.i("ssd" , resp.getType() + "   hhhhhhhhhhAASAWhhhhhhhhhhhhhh");
            // Only login does further work here; the finish call after this chain runs for every
            // success type, so the login request outlives the screen and its callbacks still use
            // this activity for preferences and runOnUiThread.
            if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH){
                wxLogin(resp);
           }else if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
                Log.i("ssd" , resp.getType() + "   aaaaaaaaaaaaaaz");
                Intent mIntent = new Intent();
                mIntent.setAction("wechatshare");
                this.sendBroadcast(mIntent); //发送分享完成广播
                finish();
            }else if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
                Log.i("ssd" , resp.getType() + "  bbbbbbbzzz");
                Intent mIntent = new Intent();
                mIntent.setAction("wechatpay");
                mIntent.putExtra("err","0");
                this.sendBroadcast(mIntent); //发送购买完成广播
                finish();
            }
            finish();
        }

    }



    private void wxLogin(BaseResp resp) {
        // The cast to SendAuth.Resp depends on the COMMAND_SENDAUTH check in onResp; the auth code
        // goes to the server as a query parameter.
        String url = "https://login.app.example/account/api.php?c=login&d=wx_app_login&appid=YOUR_WECHAT_APP_ID&code="+((SendAuth.Resp) resp).code;
        String code =  ((SendAuth.Resp) resp).code;
        Log.i("ssd" , code + "   code");
        Log.i("ssd" , url + "   url");
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().get().url(url).build();
        Call call =client.newCall(request);
        // enqueue runs the request on an OkHttp worker thread, so UI work is posted back with
        // runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                loginFailed();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read as a string here on the worker thread because an OkHttp body
                // can be consumed only once.
                final String res = response.body().string();
                Log.i("Lake" , "onResponse onResponse onResponse onResponse onResponse onResponse onResponse");
                WXEntryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jObject = new JSONObject(res);
                            // getString throws JSONException if uid or token is missing, which
                            // leads to loginFailed, so neither value is stored unless both parsed.
                            String uid = jObject.getString("uid");
                            String token = jObject.getString("token");
                            SharedPreferencesUtils.setParam(WXEntryActivity.this,"uid",uid);
                            SharedPreferencesUtils.setParam(WXEntryActivity.this,"token",token);
                            Intent mIntent = new Intent();
                            mIntent.setAction("wechatlogin");
                            WXEntryActivity.this.sendBroadcast(mIntent); //发送登录完成广播
                            Log.i("ssd" , "1111111222222222333339999as  "+ uid);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loginFailed();
                        }


                    }
                });
            }
        });
    }

    /**
     * Called from the network failure callback on a background thread and from the parse path, so
     * the Toast is posted to the UI thread.
     */
    private void loginFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WXEntryActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for this reused instance before the SDK dispatches the
        // new intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

}
