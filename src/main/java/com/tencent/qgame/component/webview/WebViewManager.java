/*
 * Holds one process-wide WebViewPluginClient behind a lazily created singleton, with chained
 * setters that install the app's settings, author, log, report, thread and download callbacks on
 * it. Other calls forward to the shared WebAccelerateHelper for X5 kernel pre-init, JS plugin
 * engine setup and scheme checks. Sonic calls go to the Sonic SDK engine for page preloading.
 * init(Application) has to run before any Sonic call, because the Sonic runtime is built from the
 * stored Application.
 */
package com.tencent.qgame.component.webview;

import android.app.Application;
import android.content.Context;

import com.tencent.qgame.component.webview.build.WebViewPluginClient;
import com.tencent.qgame.component.webview.interfaces.AppSettingInterface;
import com.tencent.qgame.component.webview.interfaces.AuthorInterface;
import com.tencent.qgame.component.webview.interfaces.DownloadInterface;
import com.tencent.qgame.component.webview.interfaces.LogInterface;
import com.tencent.qgame.component.webview.interfaces.ReportInterface;
import com.tencent.qgame.component.webview.interfaces.ThreadInterface;
import com.tencent.qgame.component.webview.parser.JsApiParserFactory;
import com.tencent.qgame.component.webview.sonic.SonicRuntimeImpl;
import com.tencent.qgame.component.webview.ui.CustomWebView;
import com.tencent.qgame.component.webview.webviewplugin.WebAccelerateHelper;
import com.tencent.qgame.component.webview.webviewplugin.WebViewPlugin;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.sonic.sdk.SonicConfig;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSessionConfig;

import java.util.List;

public class WebViewManager {
    private static final String TAG = "WebViewManager";

    private Application mApplication;
    private WebViewPluginClient mClient;
    private static volatile WebViewManager mInstance;

    @Deprecated
    public boolean isJsApiDebuggable = false;


    /**
     * Package-private, so code outside the package gets the instance only through getInstance.
     * init() guarantees a client exists before any setter writes into it.
     */
    WebViewManager() {
        init();
    }

    private void init() {
        if (mClient == null) {
            mClient = new WebViewPluginClient();
        }
    }

    /**
     * Stores the Application that getSonicEngine later hands to the Sonic runtime, and returns
     * this for chaining.
     */
    public WebViewManager init(Application application) {
        if (application == null) {
            throw new IllegalArgumentException("application is null");
        } else {
            this.mApplication = application;
        }
        return this;
    }

    /**
     * Copies the given client's settings into a new shared client. A null argument keeps the
     * current client, or creates a default one while there is none.
     */
    public WebViewManager setClient(WebViewPluginClient client) {
        if (client != null) {
            mClient = new WebViewPluginClient(client);
        } else if (mClient == null) {
            mClient = new WebViewPluginClient();
        }
        return this;
    }

    public WebViewPluginClient getClient() {
        // The fallback client is not stored, so anything written to the returned object is lost on
        // the next call.
        return (mClient != null) ? mClient : new WebViewPluginClient();
    }

    public static WebViewManager getInstance() {
        // Double-checked locking. The volatile field makes the constructed instance visible to
        // other threads. The second check inside the lock stops two racing threads from both
        // constructing one.
        if (mInstance == null) {
            synchronized (WebViewManager.class) {
                if (mInstance == null) {
                    mInstance = new WebViewManager();
                }
            }
        }
        return mInstance;
    }


    public WebViewManager setAppSetting(AppSettingInterface appSetting) {
        // Setters ignore null, so passing null keeps the previous callback rather than clearing
        // it. They write into the current mClient, so a later setClient with a non-null client
        // swaps in a different client object.
        if (appSetting != null) {
            mClient.mAppSetting = appSetting;
        }
        return this;
    }

    /**
     * 预加载webview x5内核
     */
    public WebViewManager preInit(Context context, QbSdk.PreInitCallback preInitCallback) {
        WebAccelerateHelper.getInstance().preInit(context, preInitCallback);
        return this;
    }

    public WebViewManager preInit(Context context) {
        // Same as the two-argument form, with callbacks that ignore both the core and the view
        // init results.
        WebAccelerateHelper.getInstance().preInit(context, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {

            }

            public void onViewInitFinished(boolean b) {

            }
        });
        return this;
    }

    public WebViewManager createWebViewPluginEngine(WebAccelerateHelper.CommonJsPluginFactory factory, List<WebViewPlugin> list, JsApiParserFactory jsApiParserFactory) {
        WebAccelerateHelper.getInstance().createWebViewPluginEngine(factory, list, jsApiParserFactory);
        return this;
    }

    /**
     * 判断schema在js桥中是否支持
     */
    public boolean judgeSchemeAvailable(CustomWebView webView, String url) {
        return WebAccelerateHelper.getInstance().getEngine().judgeSchemeAvailable(webView, url);
    }

    public WebViewManager initEngine() {
        WebAccelerateHelper.getInstance().initEngine();
        return this;
    }

    public WebViewManager setAuthor(AuthorInterface author) {
        if (author != null) {
            mClient.mAuthor = author;
        }
        return this;
    }

    public WebViewManager setLog(LogInterface log){
        if (log != null) {
            mClient.mLog = log;
        }
        return this;
    }

    public WebViewManager setReport(ReportInterface report) {
        if (report != null) {
            mClient.mReport = report;
        }
        return this;
    }

    public WebViewManager setThread(ThreadInterface threads) {
        if (threads != null) {
            mClient.mThread = threads;
        }
        return this;
    }

    public WebViewManager setDownloadListener(DownloadInterface listener) {
        if (listener != null) {
            mClient.mDownload = listener;
        }
        return this;
    }

    public DownloadInterface getDownloadListener() {
        // Returns null when there is no client or no download listener has been set.
        return mClient != null ? mClient.mDownload : null;
    }

    public Application getApplication() {
        return mApplication;
    }

    public void removeSession(Context context) {
        WebAccelerateHelper.removeSession(context);
    }

    public SonicEngine getSonicEngine() {
        // When the SDK does not yet allow getInstance, an engine is created with a default
        // SonicConfig and a runtime built on mApplication; otherwise the existing engine is
        // returned.
        if (!SonicEngine.isGetInstanceAllowed()) {
            SonicConfig sonicConfig = new SonicConfig();
            return SonicEngine.createInstance(new SonicRuntimeImpl(mApplication), sonicConfig);
        } else {
            return SonicEngine.getInstance();
        }
    }

    public void preInitSonicSession(String url) {
        // Logs through the client's log interface, so a non-null log must have been installed with
        // setLog before this runs.
        mClient.mLog.d("SonicImpl_WebViewManager", "preInit sonic url=" + url);
        // Pre-creates a Sonic session for the url with default session settings.
        WebViewManager.getInstance().getSonicEngine().preCreateSession(url, new SonicSessionConfig());
    }
}
