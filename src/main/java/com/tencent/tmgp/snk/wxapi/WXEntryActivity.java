/*
 * Receives the WeChat SDK's callback intent, hands any response to WeiXinHandler and closes itself
 * without showing any UI.
 */
package com.tencent.tmgp.snk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.qgame.livesdk.share.WeiXinHandler;
import com.tencent.qgame.livesdk.share.WeiXinManager;

/**
 * 微信回到游戏时打开的页面，把微信的结果交给WeiXinHandler后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see this intent rather than the
        // one that first created the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        WeiXinManager.getInstance(this).getApi().handleIntent(intent, this);
        // Finishes after dispatch whether or not the intent carried a WeChat result, so the
        // activity never stays on screen.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        new WeiXinHandler(this).onResp(resp);
    }
}
