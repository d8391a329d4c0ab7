package com.tencent.qgame.component.webview.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.tencent.qgame.component.webview.webviewplugin.WebAccelerateHelper;
import com.tencent.qgame.component.webview.webviewplugin.WebViewPluginEngine;

/**
 * 把js桥的url交给插件引擎，其他url正常加载，并取走预先创建的sonic会话
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadUrl(String url) {
        WebViewPluginEngine engine = WebAccelerateHelper.getInstance().getEngine();
        if (engine != null && engine.judgeSchemeAvailable(this, url)) {
            engine.handleScheme(this, url);
            return;
        }
        if (url != null && url.startsWith("http")) {
            WebAccelerateHelper.getInstance().takeSession(getContext(), url);
        }
        super.loadUrl(url);
    }

    public void callJs(String script) {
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
        StringBuilder script = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                script.append(',');
            }
            script.append(args[i]);
        }
        callJs(script.append(')').toString());
    }
}
