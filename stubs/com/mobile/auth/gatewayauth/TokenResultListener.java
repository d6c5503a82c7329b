// Stand-in for the carrier one-key login SDK's result listener (a sign-in service, not rebuilt here).
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String token);

    void onTokenFailed(String msg);
}
