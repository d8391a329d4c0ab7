/*
 * Tests the WebViewManager singleton. init rejects a null application, and setters pass values to
 * the plugin client while null leaves the previous value. preInit reports no X5 core under
 * Robolectric, and the plugin engine claims only jsbridge URLs. A pre-created Sonic session is
 * taken by the page that loads its URL and destroyed once when that page's activity is removed.
 * The manager is shared, so state set in one test can remain in the next.
 */
package com.tencent.qgame.component.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.tencent.qgame.component.webview.build.WebViewPluginClient;
import com.tencent.qgame.component.webview.interfaces.AppSettingInterface;
import com.tencent.qgame.component.webview.interfaces.AuthorInterface;
import com.tencent.qgame.component.webview.interfaces.DownloadInterface;
import com.tencent.qgame.component.webview.interfaces.ReportInterface;
import com.tencent.qgame.component.webview.interfaces.ThreadInterface;
import com.tencent.qgame.component.webview.ui.CustomWebView;
import com.tencent.qgame.component.webview.webviewplugin.WebViewPlugin;
import com.tencent.smtt.sdk.QbSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewManagerTest {

    /**
     * The same instance serves every test, so settings from earlier tests persist; each test
     * checks only what it set itself.
     */
    private final WebViewManager manager = WebViewManager.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test(expected = IllegalArgumentException.class)
    public void initWithoutApplicationThrows() {
        // A null application must fail fast instead of leaving the manager half set up.
        manager.init(null);
    }

    @Test
    public void settersReachTheClientAndNullKeepsTheOldValue() {
        RecordingPlugin log = new RecordingPlugin();
        AppSettingInterface setting = new AppSettingInterface() { };
        AuthorInterface author = new AuthorInterface() { };
        ReportInterface report = new ReportInterface() { };
        ThreadInterface thread = new ThreadInterface() { };
        DownloadInterface download = new DownloadInterface() { };
        manager.setLog(log).setAppSetting(setting).setAuthor(author).setReport(report).setThread(thread)
                .setDownloadListener(download);
        // Each null setter must still return the manager for chaining and leave the earlier value
        // in place.
        manager.setLog(null).setAppSetting(null).setAuthor(null).setReport(null).setThread(null).setDownloadListener(null);
        assertSame(log, manager.getClient().mLog);
        assertSame(setting, manager.getClient().mAppSetting);
        assertSame(author, manager.getClient().mAuthor);
        assertSame(report, manager.getClient().mReport);
        assertSame(thread, manager.getClient().mThread);
        // The download listener is read back from the manager rather than from the client.
        assertSame(download, manager.getDownloadListener());
    }

    @Test
    public void setClientTakesTheGivenSettingsAndNullKeepsThem() {
        WebViewPluginClient client = new WebViewPluginClient();
        client.mAuthor = new AuthorInterface() { };
        // setClient(null) must not clear what the client given first provided.
        manager.setClient(client).setClient(null);
        assertSame(client.mAuthor, manager.getClient().mAuthor);
        assertSame(client.mLog, manager.getClient().mLog);
    }

    @Test
    public void preInitCallsBackWithoutX5() {
        final List<String> calls = new ArrayList<>();
        manager.preInit(app, new QbSdk.PreInitCallback() {
            @Override public void onCoreInitFinished() { calls.add("core"); }
            @Override public void onViewInitFinished(boolean isX5Core) { calls.add("view x5=" + isX5Core); }
        });
        // Both callbacks arrive before preInit returns, core first, and the view step reports no
        // X5 core.
        assertEquals("[core, view x5=false]", calls.toString());
    }

    @Test
    public void engineTakesTheBridgeSchemeOnly() {
        CustomWebView page = new CustomWebView(app);
        manager.createWebViewPluginEngine(null, Collections.<WebViewPlugin>singletonList(new RecordingPlugin()), null)
                .initEngine();
        // The jsbridge scheme is claimed by the engine built with the recording plugin.
        assertTrue(manager.judgeSchemeAvailable(page, "jsbridge://biz/share/1"));
        // An ordinary https URL is not claimed.
        assertFalse(manager.judgeSchemeAvailable(page, "https://example.com/"));
    }

    @Test
    public void preCreatedSonicSessionIsTakenByThePageAndEndsWithIt() {
        RecordingPlugin log = new RecordingPlugin();
        manager.init(app).setLog(log);
        // Two calls return the same engine, so it is created once and then reused.
        assertSame(manager.getSonicEngine(), manager.getSonicEngine());

        String url = "https://example.com/room/1";
        // The session is created before any page exists; the page later takes it by matching URL.
        manager.preInitSonicSession(url);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new CustomWebView(activity).loadUrl(url);
        manager.removeSession(activity);
        // The second removal must do nothing; the expected log holds a single destroy entry.
        manager.removeSession(activity);
        // The expected order traces the session's whole life: pre-init request, creation,
        // hand-over to the page, then destruction.
        assertEquals("[preInit sonic url=" + url + ", pre-created session for " + url + ", page took session of " + url
                + ", destroyed session of " + url + "]", log.logs.toString());
    }
}
