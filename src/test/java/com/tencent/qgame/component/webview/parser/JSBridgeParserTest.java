/*
 * Robolectric tests that drive bridge URLs through a CustomWebView into a RecordingPlugin
 * registered under the business name "biz". Each test then reads back what the plugin recorded,
 * what the parser logged and what JavaScript the page was asked to run. setUp must register the
 * plugin class and build the engine before the web view is created. The plugin is also the log
 * sink, so its calls and logs lists hold everything the assertions check.
 */
package com.tencent.qgame.component.webview.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebViewClient;

import com.tencent.qgame.component.webview.RecordingPlugin;
import com.tencent.qgame.component.webview.WebViewManager;
import com.tencent.qgame.component.webview.ui.CustomWebView;
import com.tencent.qgame.component.webview.webviewplugin.WebViewPlugin;
import com.tencent.qgame.component.webview.webviewplugin.WebViewPluginConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class JSBridgeParserTest {

    private final RecordingPlugin plugin = new RecordingPlugin();
    private CustomWebView page;

    @Before
    public void setUp() {
        // Maps the host part of a jsbridge URL to a plugin class; a URL naming any other host is
        // rejected as an unknown business.
        WebViewPluginConfig.map.put("biz", new WebViewPluginConfig.PluginInfo(RecordingPlugin.class));
        WebViewManager.getInstance().setLog(plugin)
                .createWebViewPluginEngine(null, Collections.<WebViewPlugin>singletonList(plugin), null).initEngine();
        page = new CustomWebView(RuntimeEnvironment.getApplication());
    }

    private String lastJs() {
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    @Test
    public void bothUrlFormsReachThePlugin() {
        // Path form: the segment after the method is the sn (7), and each later segment is
        // URL-decoded into an argument, giving old=true with [a b, c].
        page.loadUrl("jsbridge://biz/share/7/a%20b/c");
        // Query form: the sn comes from the fragment (9) and each parameter value becomes an
        // argument, so "flag" with no value yields an empty string.
        page.loadUrl("jsbridge://biz/share?title=a%20b&flag#9");
        assertEquals("[share sn=7 old=true [a b, c], share sn=9 old=false [a b, ]]", plugin.calls.toString());
        // Neither bridge URL is loaded as a page or answered with JavaScript.
        assertNull(shadowOf(page).getLastLoadedUrl());
        assertNull(lastJs());
    }

    @Test
    public void pageNavigationToTheBridgeReachesThePlugin() {
        WebViewClient client = shadowOf(page).getWebViewClient();
        // True means the client consumed the navigation; the percent-encoded UTF-8 title is
        // decoded before it reaches the plugin.
        assertTrue(client.shouldOverrideUrlLoading(page, "jsbridge://biz/share?title=%E4%BD%A0%E5%A5%BD#8"));
        assertEquals("[share sn=8 old=false [你好]]", plugin.calls.toString());
        // An ordinary page is left to the web view and does not reach the plugin, so the call
        // count stays at one.
        assertFalse(client.shouldOverrideUrlLoading(page, "http://example.com/"));
        assertEquals(1, plugin.calls.size());
    }

    @Test
    public void malformedUrlsGiveMinusTwo() {
        JSBridgeParser parser = new JSBridgeParser();
        // A URL with no method segment gives "illegal jsBridge"; a non-numeric sn ("x") in either
        // form gives "illegal sn".
        assertEquals(-2, parser.onParse(page, "jsbridge://biz").resultCode);
        assertEquals(-2, parser.onParse(page, "jsbridge://biz/share?a=1#x").resultCode);
        assertEquals(-2, parser.onParse(page, "jsbridge://biz/share/x/a").resultCode);
        assertEquals("[illegal jsBridge, illegal sn, illegal sn]", plugin.logs.toString());
    }

    @Test
    public void unknownBusinessIsLogged() {
        page.loadUrl("jsbridge://nobody/share/1");
        assertTrue(plugin.logs.contains("error business name"));
        assertTrue(plugin.calls.isEmpty());
    }

    @Test
    public void unansweredMethodIsReportedToThePage() {
        page.loadUrl("jsbridge://biz/nope/3/x");
        // The path form answers through JsBridge.callback, with the sn as its first argument.
        assertEquals("window.JsBridge&&JsBridge.callback(3,{'r':1,'resultCode':'no such method'})", lastJs());
        page.loadUrl("jsbridge://biz/nope?p=%7B%22callback%22%3A%22onShared%22%7D#4");
        // The query form calls the function named by the callback field of the JSON in p.
        assertEquals("onShared('no such method')", lastJs());
        page.loadUrl("jsbridge://biz/nope?p=1#5");
        // When p holds no such field, the sn itself is used as the function name, giving "5(...)".
        assertEquals("5('no such method')", lastJs());
    }
}
