/*
 * Handles jsbridge scheme URLs issued by pages. onParse splits the URL into business name, method,
 * call serial number and decoded arguments. onResult routes the parsed call to a WebViewPlugin
 * looked up by business name. Two URL layouts are accepted, a query-string form and a
 * slash-separated form. Plugins are cached in the engine's plugin map on first use. initParser
 * must supply the engine before results are handled, and when no plugin handles a call the page
 * gets a 'no such method' reply.
 */
package com.tencent.qgame.component.webview.parser;

import android.text.TextUtils;

import com.tencent.qgame.component.webview.WebViewManager;
import com.tencent.qgame.component.webview.interfaces.LogInterface;
import com.tencent.qgame.component.webview.ui.CustomWebView;
import com.tencent.qgame.component.webview.webviewplugin.WebViewPlugin;
import com.tencent.qgame.component.webview.webviewplugin.WebViewPluginConfig;
import com.tencent.qgame.component.webview.webviewplugin.WebViewPluginEngine;

import java.net.URLDecoder;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JSBridgeParser extends JsApiParser {
    private static final String TAG = "JSBridgeParser";
    private static final String SCHEME = "jsbridge";

    private WebViewPluginEngine pluginEngine;

    @Override
    protected ParserResult onParse(CustomWebView webView, String url) {
        JsBridgeParserResult jsBridgeParserResult = new JsBridgeParserResult();
        LogInterface log = WebViewManager.getInstance().getClient().mLog;
        jsBridgeParserResult.url = url;
        String[] temp = (url + "/#").split("/");

        if (temp.length < 5) {
            log.w(TAG, "illegal jsBridge");
            jsBridgeParserResult.resultCode = -2;
            return jsBridgeParserResult;
        }
        jsBridgeParserResult.businessName = temp[2];

        // Exactly five tokens is the query-string form, with method?key=value&...#sn packed into
        // one segment.
        if (temp.length == 5) {
            jsBridgeParserResult.isOldVersion = false;
            //取出binx#callback
            temp = temp[3].split("#");
            if (temp.length > 1) {
                try {
                    // The serial is parsed as an int here, so a non-numeric serial, or one beyond
                    // int range, rejects the call with -2; without a '#' no serial is set.
                    jsBridgeParserResult.sn = Integer.parseInt(temp[1]);
                } catch (NumberFormatException e) {
                    log.w(TAG, "illegal sn");
                    jsBridgeParserResult.resultCode = -2;
                    return jsBridgeParserResult;
                }

            }
            //取出binx？
            temp = temp[0].split("\\?");

            //取出参数
            if (temp.length > 1) {
                // Arguments are positional. Only the decoded value after the first '=' is kept, so
                // p=a%3Db becomes a=b, and a part with no '=' becomes an empty string.
                jsBridgeParserResult.args = temp[1].split("&");
                //解码
                for (int i = 0, size = jsBridgeParserResult.args.length; i < size; i++) {
                    int equalIndex = jsBridgeParserResult.args[i].indexOf('=');
                    if (equalIndex != -1) {
                        jsBridgeParserResult.args[i] = URLDecoder.decode(jsBridgeParserResult.args[i].substring(equalIndex + 1));
                    } else {
                        jsBridgeParserResult.args[i] = "";
                    }
                }
            } else {
                jsBridgeParserResult.args = new String[0];
            }

            //获取方法
            jsBridgeParserResult.methodName = temp[0];

        } else {
            jsBridgeParserResult.methodName = temp[3];
            try {
                jsBridgeParserResult.sn = Long.parseLong(temp[4]);
            } catch (Exception e) {
                log.w(TAG, "illegal sn");
                jsBridgeParserResult.resultCode = -2;
                return jsBridgeParserResult;
            }
            //解码
            jsBridgeParserResult.args = new String[temp.length - 6];
            System.arraycopy(temp, 5, jsBridgeParserResult.args, 0, jsBridgeParserResult.args.length);
            for (int i = 0, size = jsBridgeParserResult.args.length; i < size; i++) {
                jsBridgeParserResult.args[i] = URLDecoder.decode(jsBridgeParserResult.args[i]);
            }

        }

        return jsBridgeParserResult;

    }

    @Override
    protected boolean onResult(CustomWebView webView, ParserResult result) {
        LogInterface log = WebViewManager.getInstance().getClient().mLog;
        // Only a result of another type yields false. Every path below returns true, so a jsbridge
        // call counts as consumed even when it fails.
        if (!(result instanceof JsBridgeParserResult)) {
            return false;
        }
        JsBridgeParserResult jsBridgeParserResult = (JsBridgeParserResult) result;
        String businessName = jsBridgeParserResult.businessName;
        String[] args = jsBridgeParserResult.args;
        boolean isOldVersion = jsBridgeParserResult.isOldVersion;
        long callId = jsBridgeParserResult.sn;
        log.d(TAG, "calling " + jsBridgeParserResult.businessName + "." + jsBridgeParserResult.methodName);
        if (pluginEngine == null) {
            log.e(TAG, "onResult error, pluginEngine is null");
            return true;
        }
        ConcurrentHashMap<String, WebViewPlugin> pluginHashMap = pluginEngine.getPluginMap();
        if (pluginHashMap == null) {
            log.e(TAG, "onResult error, pluginHashMap is null");
            return true;
        }
        WebViewPlugin plugin = null;
        // Lookup order: plugins already registered under this business name, then the static
        // config. From the config, an existing plugin of the same class is reused before a new one
        // is created, and it is cached under the name so the next call hits the first branch.
        if (pluginHashMap.containsKey(businessName)) {
            plugin = pluginHashMap.get(businessName);
        } else if (WebViewPluginConfig.map.containsKey(businessName)) {
            WebViewPluginConfig.PluginInfo pluginInfo = WebViewPluginConfig.map.get(businessName);
            Class clazz = pluginInfo.classType;
            //复用plugin插件
            plugin = pluginEngine.getPluginByClass(clazz);
            if (plugin == null) {
                plugin = pluginEngine.createPlugin(pluginInfo);
            }
            if (plugin != null) {
                pluginHashMap.put(businessName, plugin);
            }
        }

        if (plugin == null) {
            log.e(TAG, "error business name");
            return true;
        }

        boolean handled = pluginEngine.handleJsRequest(webView, plugin, jsBridgeParserResult);
        if (handled) {
            return true;
        } else {
            // Fallback reply for a call no plugin accepted; nothing is sent when the serial is -1.
            if (isOldVersion) {
                if (callId != -1) {
                    if (webView == null) {
                        log.e(TAG, "onResult error, pluginHashMap is null");
                        return true;
                    }
                    webView.callJs("window.JsBridge&&JsBridge.callback(" + callId + ",{'r':1,'resultCode':'no such method'})");
                }
            } else {
                String callback = null;
                // The callback name comes from a "callback" field in a JSON first argument.
                // optString gives an empty string when the field is missing, so the serial is used
                // instead: serial 5 with args[0] {"a":1} calls back "5".
                if (args.length > 0 && args[0].startsWith("{")) {
                    try {
                        JSONObject json = new JSONObject(args[0]);
                        callback = json.optString("callback");
                    } catch (JSONException e1) {
                        log.e(TAG, e1.getMessage());
                    }
                }
                if (TextUtils.isEmpty(callback) && callId != -1) {
                    callback = Long.toString(callId);
                }
                if (!TextUtils.isEmpty(callback)) {
                    if (webView == null) {
                        log.e(TAG, "onResult error, pluginHashMap is null");
                        return true;
                    }
                    webView.callJs(callback, "'no such method'");
                }
            }
            return true;
        }

    }

    @Override
    public String getScheme() {
        return SCHEME;
    }

    @Override
    public void initParser(WebViewPluginEngine pluginEngine) {
        this.pluginEngine = pluginEngine;
    }

}
