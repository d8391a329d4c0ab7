/*
 * Tests that IDUtil.getID copies the logged-in user's open id and the matching platform app id
 * into its static fields. Each test starts from known app ids and empty IDUtil fields. Afterwards,
 * logging in with an empty LoginRet keeps one test's login from leaking into the next.
 */
package com.tencent.msdk.dns;

import static org.junit.Assert.assertEquals;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IDUtilTest {

    @Before
    public void setUp() {
        WeGame.getInstance().wx_appid = "wx-app";
        WeGame.getInstance().qq_appid = "qq-app";
        // These static fields outlive a single test, so they are reset before each one.
        IDUtil.appid = "";
        IDUtil.openid = "";
    }

    @After
    public void logOut() {
        WGPlatform.logIn(new LoginRet());
    }

    private static void logIn(int platform, String openId) {
        LoginRet login = new LoginRet();
        login.platform = platform;
        login.open_id = openId;
        WGPlatform.logIn(login);
    }

    @Test
    public void weChatLoginGivesWeChatAppId() {
        // A WeChat platform login must select the WeChat app id, not the QQ one.
        logIn(WeGame.WXPLATID, "wx-user");
        IDUtil.getID();
        assertEquals("wx-app", IDUtil.appid);
        assertEquals("wx-user", IDUtil.openid);
    }

    @Test
    public void qqLoginGivesQqAppId() {
        logIn(WeGame.QQPLATID, "qq-user");
        IDUtil.getID();
        assertEquals("qq-app", IDUtil.appid);
        assertEquals("qq-user", IDUtil.openid);
    }

    @Test
    public void nobodyLoggedInLeavesAppIdAlone() {
        // A non-empty starting value shows that getID leaves appid untouched, rather than blanking
        // it, when nobody is logged in.
        IDUtil.appid = "earlier";
        IDUtil.getID();
        assertEquals("earlier", IDUtil.appid);
        assertEquals("", IDUtil.openid);
    }
}
