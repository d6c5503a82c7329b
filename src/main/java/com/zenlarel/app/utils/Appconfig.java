/*
 * Holds process-wide static settings and state shared across screens: the WeChat app id, the game
 * address, share content written by the bridge, and names of page callback functions. Values
 * persist only while the process lives.
 */
package com.zenlarel.app.utils;

import android.net.Uri;

import org.json.JSONObject;

import java.util.Iterator;

public class Appconfig {
    public static boolean isShowTopBar = true;
    public static String App_ID_WECHAT = "YOUR_WECHAT_APP_ID";
    /**
     * 游戏页面地址
     */
    public static String GAME_URL = "https://game.example/";

    public static String SHARE_TITLE = "";
    public static String SHARE_TEXT = "";
    public static String SHARE_IMAGE = "";
    public static String SHARE_URL = "";
    public static String SHARE_WXSESSION = "";
    public static String SHARE_WXTIMELINE = "";
    public static String SHARE_QQ = "";
    public static String SHARE_QZONE = "";

    public static String JUMP_URL = "";
    public static String FUNCTION_SHARE_COMPLETE_CALLBACK = "";
    public static String FUNCTION_WECHAT_CALLBACK = "";
    public static String FUNCTION_PAY_CALLBACK = "";

    /**
     * 游戏地址加上渠道参数
     */
    public static String makeGameUrl(JSONObject params) {
        Uri.Builder builder = Uri.parse(GAME_URL).buildUpon();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            builder.appendQueryParameter(key, params.optString(key));
        }
        return builder.build().toString();
    }
}
