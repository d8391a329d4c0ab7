package com.tencent.qgame.component.webview.webviewplugin;

import com.tencent.qgame.component.webview.parser.JsBridgeParserResult;
import com.tencent.qgame.component.webview.ui.CustomWebView;

/**
 * 页面js调用的插件，按业务名注册在WebViewPluginConfig中，需要无参构造
 */
public abstract class WebViewPlugin {

    /**
     * 返回false表示插件没有这个方法
     */
    public abstract boolean handleJsRequest(CustomWebView webView, JsBridgeParserResult request);
}
