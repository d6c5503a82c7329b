// Stand-in for the carrier one-key login SDK (a sign-in service, not rebuilt here): it gives a token only
// for a phone whose SIM is ready with a number, and an error message otherwise.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class PhoneNumberAuthHelper {
    private final Context context;
    private final TokenResultListener listener;

    public PhoneNumberAuthHelper(Context context, TokenResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean checkEnvAvailable() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm.getSimState() == TelephonyManager.SIM_STATE_READY && !TextUtils.isEmpty(tm.getLine1Number());
        } catch (SecurityException e) {
            return false;
        }
    }

    public void getLoginToken() {
        if (checkEnvAvailable()) {
            listener.onTokenSuccess(UUID.randomUUID().toString());
        } else {
            listener.onTokenFailed("no SIM with a phone number");
        }
    }
}
