/*
 * A process-wide singleton that starts X5 pre-initialisation, assembles the WebViewPluginEngine
 * and tracks Sonic sessions per page Context. createWebViewPluginEngine only stores its inputs;
 * initEngine must run after it to build the engine that getEngine hands to CustomWebView, and
 * getEngine returns null until then. takeSession and removeSession share mSessions under the
 * instance lock.
 */
package com.tencent.qgame.component.webview.webviewplugin;

import android.content.Context;

import com.tencent.qgame.component.webview.WebViewManager;
import com.tencent.qgame.component.webview.parser.JsApiParserFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * x5内核预加载、插件引擎和页面的sonic会话
 */
public class WebAccelerateHelper {

    private static final WebAccelerateHelper sInstance = new WebAccelerateHelper();

    private CommonJsPluginFactory mCommonJsPluginFactory;
    private List<WebViewPlugin> mPlugins;
    private JsApiParserFactory mJsApiParserFactory;
    private WebViewPluginEngine mEngine;

    // 页面取走的sonic会话，页面关闭时销毁
    private final Map<Context, List<SonicSession>> mSessions = new WeakHashMap<>();

    /**
     * 每个插件引擎都有的公共插件
     */
    public interface CommonJsPluginFactory {
        List<WebViewPlugin> createCommonPlugins();
    }

    public static WebAccelerateHelper getInstance() {
        return sInstance;
    }

    public void preInit(Context context, QbSdk.PreInitCallback callback) {
        // QbSdk always gets the application context, not the Context the caller passed.
        QbSdk.preInit(context.getApplicationContext(), callback);
    }

    /**
     * Only stores the inputs; nothing is built until initEngine, and a later call replaces them
     * for the next initEngine.
     */
    public void createWebViewPluginEngine(CommonJsPluginFactory factory, List<WebViewPlugin> plugins,
                                          JsApiParserFactory jsApiParserFactory) {
        mCommonJsPluginFactory = factory;
        mPlugins = plugins;
        mJsApiParserFactory = jsApiParserFactory;
    }

    public void initEngine() {
        // Common plugins come first, then the app's own list; either source may be null and is
        // then skipped.
        List<WebViewPlugin> plugins = new ArrayList<>();
        if (mCommonJsPluginFactory != null) {
            plugins.addAll(mCommonJsPluginFactory.createCommonPlugins());
        }
        if (mPlugins != null) {
            plugins.addAll(mPlugins);
        }
        // A null parser factory falls back to the default one, which holds only the jsbridge
        // parser.
        JsApiParserFactory parserFactory = mJsApiParserFactory != null ? mJsApiParserFactory : new JsApiParserFactory();
        // Each call builds a new engine and replaces the old one, so views calling getEngine
        // afterwards see the new engine.
        mEngine = new WebViewPluginEngine(plugins, parserFactory.createParsers());
    }

    public WebViewPluginEngine getEngine() {
        return mEngine;
    }

    /**
     * 页面加载url时取走为它预先创建的会话
     */
    public synchronized void takeSession(Context context, String url) {
        // Returns without a session while SonicEngine does not allow getInstance.
        if (!SonicEngine.isGetInstanceAllowed()) {
            return;
        }
        // A new default config is used each time, and a null session is not recorded.
        SonicSession session = SonicEngine.getInstance().createSession(url, new SonicSessionConfig());
        if (session != null) {
            // Sessions are grouped per Context; the weak keys let an entry go once its Context is
            // collected, but only removeSession destroys the sessions.
            List<SonicSession> sessions = mSessions.get(context);
            if (sessions == null) {
                sessions = new ArrayList<>();
                mSessions.put(context, sessions);
            }
            sessions.add(session);
            WebViewManager.getInstance().getClient().mLog.d("SonicImpl", "page took session of " + url);
        }
    }

    /**
     * Static, so a page can release its sessions without the instance; the list is taken out under
     * the same lock as takeSession, and the sessions are then destroyed outside the lock.
     */
    public static void removeSession(Context context) {
        List<SonicSession> sessions;
        synchronized (sInstance) {
            sessions = sInstance.mSessions.remove(context);
        }
        // Null when this Context never took a session or was already removed, so a second call
        // does nothing.
        if (sessions != null) {
            for (SonicSession session : sessions) {
                session.destroy();
            }
        }
    }
}
