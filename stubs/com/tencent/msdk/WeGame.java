// Stand-in for the login SDK's game settings (sign-in service, not rebuilt): the platform ids and app ids.
package com.tencent.msdk;

public class WeGame {
    public static final int WXPLATID = 1;
    public static final int QQPLATID = 2;

    private static final WeGame sInstance = new WeGame();

    public String wx_appid = "";
    public String qq_appid = "";

    public static WeGame getInstance() {
        return sInstance;
    }
}
