/*
 * Static entry point that starts YSDK through YSDKApi.init.
 */
package com.zenlarel.app.yyb;

import com.tencent.ysdk.api.YSDKApi;

/**
 * 应用宝 YSDK
 */
public class YYBYsdkUtils {

    public static void init() {
        YSDKApi.init();
    }
}
