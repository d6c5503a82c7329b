// Stand-in for Tencent YSDK's pay result (see YSDKApi).
package com.tencent.ysdk.module.pay;

public class PayRet {
    public static final int RET_UNPAID = 1;

    public int ret;
    public String msg;
    public String zoneId;
    public String saveValue;
}
