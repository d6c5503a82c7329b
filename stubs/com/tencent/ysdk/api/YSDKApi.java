// Stand-in for Tencent YSDK (YingYongBao sign-in and billing, not rebuilt here): the login record is nobody's
// until a test's own call signs a user in, and every pay answers unpaid.
package com.tencent.ysdk.api;

import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

public final class YSDKApi {
    private static UserLoginRet signedIn;

    /** The stand-in has no service to start. */
    public static void init() {
    }

    /** Only a test's own call signs a user in. */
    public static void signIn(UserLoginRet user) {
        signedIn = user;
    }

    public static int getLoginRecord(UserLoginRet ret) {
        if (signedIn == null) {
            ret.flag = UserLoginRet.FLAG_NOT_LOGIN;
            ret.msg = "not logged in";
        } else {
            ret.flag = UserLoginRet.FLAG_SUCCESS;
            ret.msg = "logged in";
            ret.open_id = signedIn.open_id;
            ret.nick_name = signedIn.nick_name;
        }
        return ret.flag;
    }

    public static void recharge(String zoneId, String saveValue, PayListener listener) {
        PayRet ret = new PayRet();
        ret.zoneId = zoneId;
        ret.saveValue = saveValue;
        ret.ret = PayRet.RET_UNPAID;
        ret.msg = "unpaid: no billing service here";
        listener.OnPayNotify(ret);
    }
}
