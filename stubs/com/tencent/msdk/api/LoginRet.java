// Stand-in for the login SDK's login record (sign-in service, not rebuilt).
package com.tencent.msdk.api;

public class LoginRet {
    public String open_id = "";
    public int platform = 0;
}
