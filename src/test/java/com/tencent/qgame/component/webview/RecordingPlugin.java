/*
 * Test double that acts as both a WebView plugin and a log sink. Each JS bridge request is
 * recorded with its method name, sn, isOldVersion flag and arguments, and only "share" is reported
 * as handled. Each log call keeps its message and drops the tag.
 */
package com.tencent.qgame.component.webview;

import com.tencent.qgame.component.webview.interfaces.LogInterface;
import com.tencent.qgame.component.webview.parser.JsBridgeParserResult;
import com.tencent.qgame.component.webview.ui.CustomWebView;
import com.tencent.qgame.component.webview.webviewplugin.WebViewPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A page's plugin that answers "share" and keeps every call; also a log that keeps every line.
 */
public class RecordingPlugin extends WebViewPlugin implements LogInterface {
    public final List<String> calls = new ArrayList<>();
    public final List<String> logs = new ArrayList<>();

    @Override
    public boolean handleJsRequest(CustomWebView webView, JsBridgeParserResult request) {
        calls.add(request.methodName + " sn=" + request.sn + " old=" + request.isOldVersion + " " + Arrays.toString(request.args));
        // Any method other than "share", including a null name, returns false.
        return "share".equals(request.methodName);
    }

    @Override public void d(String tag, String msg) { logs.add(msg); }
    @Override public void w(String tag, String msg) { logs.add(msg); }
    @Override public void e(String tag, String msg) { logs.add(msg); }
}
