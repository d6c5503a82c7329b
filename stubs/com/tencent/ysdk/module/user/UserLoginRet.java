// Stand-in for Tencent YSDK's login record (see YSDKApi).
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public static final int FLAG_SUCCESS = 0;
    public static final int FLAG_NOT_LOGIN = 3001;

    public int flag;
    public String msg;
    public String open_id;
    public String nick_name;
}
