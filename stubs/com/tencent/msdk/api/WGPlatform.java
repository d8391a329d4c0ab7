// Stand-in for the login SDK (sign-in service, not rebuilt): nobody is logged in until logIn is called.
package com.tencent.msdk.api;

public class WGPlatform {
    private static LoginRet sLogin = new LoginRet();

    // Only a test's own call logs somebody in.
    public static void logIn(LoginRet login) {
        sLogin = login;
    }

    public static int WGGetLoginRecord(LoginRet ret) {
        ret.open_id = sLogin.open_id;
        ret.platform = sLogin.platform;
        return ret.platform;
    }
}
