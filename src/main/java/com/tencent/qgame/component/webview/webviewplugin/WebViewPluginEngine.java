/*
 * Dispatches page URLs: getParser matches a URL's scheme to one of the parsers, and handleScheme
 * lets that parser parse the URL and act on it. The constructor hands the engine to each parser
 * through initParser, so parsers can later find plugins by class, through the getPluginMap name
 * cache, or by createPlugin from a WebViewPluginConfig entry. Plugins live in a copy-on-write list
 * that createPlugin appends to.
 */
package com.tencent.qgame.component.webview.webviewplugin;

import android.net.Uri;

import com.tencent.qgame.component.webview.WebViewManager;
import com.tencent.qgame.component.webview.parser.JsApiParser;
import com.tencent.qgame.component.webview.parser.JsBridgeParserResult;
import com.tencent.qgame.component.webview.ui.CustomWebView;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 持有插件和解析器，把页面的请求交给对应的解析器和插件
 */
public class WebViewPluginEngine {
    private static final String TAG = "WebViewPluginEngine";

    private final CopyOnWriteArrayList<WebViewPlugin> mPlugins = new CopyOnWriteArrayList<>();

    // 业务名到插件的缓存
    private final ConcurrentHashMap<String, WebViewPlugin> mPluginMap = new ConcurrentHashMap<>();

    private final List<JsApiParser> mParsers;

    public WebViewPluginEngine(List<WebViewPlugin> plugins, List<JsApiParser> parsers) {
        // The plugin references are added to the engine's own list, while the parser list is kept
        // as passed.
        mPlugins.addAll(plugins);
        mParsers = parsers;
        // Runs after mPlugins and mParsers are set, so a parser may already query plugins inside
        // initParser.
        for (JsApiParser parser : parsers) {
            parser.initParser(this);
        }
    }

    public ConcurrentHashMap<String, WebViewPlugin> getPluginMap() {
        return mPluginMap;
    }

    public WebViewPlugin getPluginByClass(Class clazz) {
        for (WebViewPlugin plugin : mPlugins) {
            // Needs an exact class match, so a subclass instance does not count; the first match
            // in list order wins.
            if (plugin.getClass() == clazz) {
                return plugin;
            }
        }
        return null;
    }

    public WebViewPlugin createPlugin(WebViewPluginConfig.PluginInfo pluginInfo) {
        try {
            // Needs an accessible no-argument constructor; any failure is logged and returns null,
            // so callers must check.
            WebViewPlugin plugin = pluginInfo.classType.newInstance();
            // Every call adds a new instance, and it is not put into mPluginMap here.
            mPlugins.add(plugin);
            return plugin;
        } catch (Exception e) {
            WebViewManager.getInstance().getClient().mLog.e(TAG, "createPlugin failed: " + e);
            return null;
        }
    }

    public boolean handleJsRequest(CustomWebView webView, WebViewPlugin plugin, JsBridgeParserResult request) {
        return plugin.handleJsRequest(webView, request);
    }

    private JsApiParser getParser(String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        for (JsApiParser parser : mParsers) {
            if (parser.getScheme().equalsIgnoreCase(scheme)) {
                return parser;
            }
        }
        return null;
    }

    public boolean judgeSchemeAvailable(CustomWebView webView, String url) {
        return getParser(url) != null;
    }

    /**
     * 交给url的scheme对应的解析器，没有对应的解析器时返回false
     */
    public boolean handleScheme(CustomWebView webView, String url) {
        JsApiParser parser = getParser(url);
        // False both when no parser fits and when the parser rejects or does not handle the URL.
        return parser != null && parser.parse(webView, url);
    }
}
