/*
 * Writes every message at error level under the tag Lake; po logs an object as its fastjson text.
 */
package com.zenlarel.app.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;

/**
 * 日志
 */
public class Lake {
    private static final String TAG = "Lake";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void po(Object object) {
        Log.e(TAG, JSON.toJSONString(object));
    }
}
