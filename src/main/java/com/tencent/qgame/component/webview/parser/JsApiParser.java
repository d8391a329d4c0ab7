/*
 * Base for a parser of one URL scheme: onParse turns a page URL into a ParserResult, and onResult
 * acts on it. WebViewPluginEngine picks the parser by getScheme and passes itself in through
 * initParser.
 */
package com.tencent.qgame.component.webview.parser;

import com.tencent.qgame.component.webview.ui.CustomWebView;
import com.tencent.qgame.component.webview.webviewplugin.WebViewPluginEngine;

/**
 * 解析页面发来的某一种scheme的url，并把请求交给插件
 */
public abstract class JsApiParser {

    protected abstract ParserResult onParse(CustomWebView webView, String url);

    protected abstract boolean onResult(CustomWebView webView, ParserResult result);

    public abstract String getScheme();

    public abstract void initParser(WebViewPluginEngine pluginEngine);

    /**
     * 解析成功时才处理结果，返回是否已处理
     */
    public boolean parse(CustomWebView webView, String url) {
        ParserResult result = onParse(webView, url);
        // Short-circuits: onResult is skipped, and false is returned, when onParse gives null or a
        // nonzero resultCode.
        return result != null && result.resultCode == 0 && onResult(webView, result);
    }
}
