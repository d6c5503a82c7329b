/*
 * Base activity wrapping the YSDK login record and payment and Umeng QQ login, for the bridge
 * subclass to call. Login results are written to the same "uid" and "token" preferences the WeChat
 * flow uses, and QQ success sends the same "wechatlogin" broadcast, so receivers treat both logins
 * alike.
 */
package com.zenlarel.app;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zenlarel.app.utils.Lake;
import com.zenlarel.app.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public abstract class MainSupSdkActivity extends Activity {

    /**
     * Receives a JSON result; ysdkUserinfo calls it synchronously on the caller's thread.
     */
    public interface JsonBack {
        void back(JSONObject data);
    }

    /**
     * 应用宝登录信息
     */
    protected void ysdkUserinfo(JsonBack jsonBack) {
        UserLoginRet ret = new UserLoginRet();
        // Fills ret in place; fastjson then serializes it and org.json parses it again. If parsing
        // fails the callback is never called.
        YSDKApi.getLoginRecord(ret);
        try {
            jsonBack.back(new JSONObject(JSON.toJSONString(ret)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用宝支付
     */
    protected void ysdkPay(JSONObject request) throws JSONException {
        // Both keys are read before recharge, so a missing one throws to the caller and no payment
        // starts; the result is only logged.
        YSDKApi.recharge(request.getString("zoneId"), request.getString("saveValue"), new PayListener() {
            @Override
            public void OnPayNotify(PayRet ret) {
                Lake.e("yybPay OnPayNotify");
                Lake.po(ret);
            }
        });
    }

    /**
     * QQ登录
     */
    protected void toQQLogin() {
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, Map<String, String> data) {
                // QQ's "accessToken" is stored as "token" so getUserAccount returns it like a
                // WeChat token.
                SharedPreferencesUtils.setParam(MainSupSdkActivity.this, "uid", data.get("uid"));
                SharedPreferencesUtils.setParam(MainSupSdkActivity.this, "token", data.get("accessToken"));
                //QQ登录的回调
                sendBroadcast(new Intent("wechatlogin"));
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable throwable) {
                Lake.e("toQQLogin onError " + throwable);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Lake.e("toQQLogin onCancel");
            }
        });
    }
}
