/*
 * A WebView that hands any URL the plugin engine can parse to that engine instead of loading it.
 * This covers both loadUrl calls and navigations the page starts. Before loading an http(s) URL,
 * it registers a Sonic session under this view's Context with WebAccelerateHelper. callJs runs
 * script in the page.
 */
package com.tencent.qgame.component.webview.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.qgame.component.webview.webviewplugin.WebAccelerateHelper;
import com.tencent.qgame.component.webview.webviewplugin.WebViewPluginEngine;

/**
 * 把js桥的url交给插件引擎，其他url正常加载，并取走预先创建的sonic会话；页面自己跳转的js桥url也交给插件引擎
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
        setWebViewClient(new BridgeClient());
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new BridgeClient());
    }

    @Override
    public void loadUrl(String url) {
        // Engine URLs stop here, so they never reach super.loadUrl and never take a session.
        if (handOnToEngine(url)) {
            return;
        }
        // Only the prefix is checked, so both http and https match; a null url skips the session
        // and goes straight to WebView.
        if (url != null && url.startsWith("http")) {
            WebAccelerateHelper.getInstance().takeSession(getContext(), url);
        }
        super.loadUrl(url);
    }

    public void callJs(String script) {
        // evaluateJavascript exists from KitKat on; older versions run the script as a javascript:
        // URL through super.loadUrl, which skips the engine check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, null);
        } else {
            super.loadUrl("javascript:" + script);
        }
    }

    /**
     * 以参数调用页面的函数，参数是js表达式
     */
    public void callJs(String function, String... args) {
        // Joins args with commas, exactly as given and without quoting; callJs("cb", "1", "'ok'")
        // runs cb(1,'ok'), and no args gives cb().
        StringBuilder script = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                script.append(',');
            }
            script.append(args[i]);
        }
        callJs(script.append(')').toString());
    }

    /**
     * 插件引擎能解析的url交给引擎并返回true，WebView不再加载它；其他url返回false照常加载
     */
    private boolean handOnToEngine(String url) {
        // Before initEngine has run, the engine is null and every URL loads normally.
        WebViewPluginEngine engine = WebAccelerateHelper.getInstance().getEngine();
        if (engine != null && engine.judgeSchemeAvailable(this, url)) {
            engine.handleScheme(this, url);
            return true;
        }
        return false;
    }

    // 页面自己跳转的url也经过插件引擎
    private class BridgeClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from navigating, so a bridge URL the page sets is
            // never loaded as a page.
            return handOnToEngine(url);
        }
    }
}
