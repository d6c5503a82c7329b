/*
 * Wraps PhoneNumberAuthHelper for carrier one-tap login and forwards its token results to a
 * delegate. The constructor registers this object as the helper's listener; callers should check
 * checkEnvAvailable, set a delegate, then call startLogin, and the result arrives through
 * onTokenSuccess or onTokenFailed.
 */
package com.zenlarel.app.utils;

import android.app.Activity;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;

/**
 * 运营商一键登录
 */
public class PhoneLoginExt implements TokenResultListener {

    public interface PhoneLoginExtDelegate {
        void onPhoneLoginExtSuccess(String token);

        void onPhoneLoginExtFail(String msg);
    }

    private final PhoneNumberAuthHelper authHelper;
    private PhoneLoginExtDelegate delegate;

    public PhoneLoginExt(Activity activity) {
        authHelper = new PhoneNumberAuthHelper(activity, this);
    }

    public void setDelegate(PhoneLoginExtDelegate delegate) {
        this.delegate = delegate;
    }

    public boolean checkEnvAvailable() {
        return authHelper.checkEnvAvailable();
    }

    /**
     * Result arrives asynchronously via the listener methods below, not as a return value.
     */
    public void startLogin() {
        authHelper.getLoginToken();
    }

    @Override
    public void onTokenSuccess(String token) {
        // Calls the delegate directly, so setDelegate must run before any token result arrives.
        delegate.onPhoneLoginExtSuccess(token);
    }

    @Override
    public void onTokenFailed(String msg) {
        delegate.onPhoneLoginExtFail(msg);
    }
}
