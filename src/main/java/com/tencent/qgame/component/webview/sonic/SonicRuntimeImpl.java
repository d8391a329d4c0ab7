/*
 * Runtime for the Sonic engine that sends every Sonic log line to the debug log of
 * WebViewManager's client, so an app-set LogInterface also receives them.
 */
package com.tencent.qgame.component.webview.sonic;

import android.content.Context;

import com.tencent.qgame.component.webview.WebViewManager;
import com.tencent.sonic.sdk.SonicRuntime;

/**
 * sonic引擎的运行环境，日志交给WebViewManager的client
 */
public class SonicRuntimeImpl extends SonicRuntime {

    public SonicRuntimeImpl(Context context) {
        super(context);
    }

    @Override
    public void log(String tag, String message) {
        WebViewManager.getInstance().getClient().mLog.d(tag, message);
    }
}
