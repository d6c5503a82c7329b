/*
 * Application subclass that stores itself in a static field in onCreate and reads
 * assets/channel.json into the static channelJson. getImei returns an empty string when the device
 * id is null or access throws SecurityException. getCpsChannel returns the CPS_CHANNEL manifest
 * meta-data string, or an empty string. getInstallID creates a random UUID on its first call,
 * saves it in shared preferences and returns that saved value afterwards. All three of these
 * getters dereference instance, so they need onCreate to have run first.
 */
package com.zenlarel.app;

import android.app.Application;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.zenlarel.app.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.UUID;

public class AiweiyouApplication extends Application {
    /**
     * 渠道参数，来自 assets/channel.json
     */
    public static String channelJson;
    private static AiweiyouApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try (InputStream in = getAssets().open("channel.json")) {
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            channelJson = new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 没有接入 OAID 服务，为空
     */
    public static String getOaid() {
        return "";
    }

    public static String getImei() {
        TelephonyManager tm = (TelephonyManager) instance.getSystemService(TELEPHONY_SERVICE);
        try {
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * 安装时生成一次，之后不变
     */
    public static String getInstallID() {
        String installId = (String) SharedPreferencesUtils.getParam(instance, "installId", "");
        if (installId.isEmpty()) {
            installId = UUID.randomUUID().toString();
            SharedPreferencesUtils.setParam(instance, "installId", installId);
        }
        return installId;
    }

    public static String getCpsChannel() {
        try {
            return instance.getPackageManager().getApplicationInfo(instance.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("CPS_CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
