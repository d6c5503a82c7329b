// Stand-in for Umeng's UMShareAPI (Umeng is not served; sign-in is not rebuilt): getPlatformInfo asks the
// platform's app to sign in, and the app's answer, handed on through onActivityResult, reaches the listener:
// its extras on RESULT_OK, a cancel on RESULT_CANCELED, an error otherwise.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final String ACTION_AUTH = "com.umeng.socialize.action.AUTH";
    public static final int REQUEST_AUTH = 5650;
    private static UMShareAPI instance;
    private SHARE_MEDIA authPlatform;
    private UMAuthListener authListener;

    /**
     * The context is ignored in this stub, which keeps one instance made without it; Umeng's own
     * get uses the context to set up the SDK.
     */
    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        authPlatform = platform;
        authListener = listener;
        try {
            activity.startActivityForResult(new Intent(ACTION_AUTH).setPackage(platform.packageName), REQUEST_AUTH);
        } catch (ActivityNotFoundException e) {
            authListener = null;
            listener.onError(platform, e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_AUTH || authListener == null) {
            return;
        }
        UMAuthListener listener = authListener;
        authListener = null;
        Bundle extras = data == null ? null : data.getExtras();
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel(authPlatform);
        } else if (resultCode == Activity.RESULT_OK && extras != null) {
            Map<String, String> info = new HashMap<>();
            for (String key : extras.keySet()) {
                info.put(key, String.valueOf(extras.get(key)));
            }
            listener.onComplete(authPlatform, info);
        } else {
            listener.onError(authPlatform, new IllegalStateException("sign-in failed: " + resultCode));
        }
    }
}
