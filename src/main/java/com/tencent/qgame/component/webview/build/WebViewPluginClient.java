/*
 * Holds the app-supplied services that the web component reaches through WebViewManager's client;
 * for example, SonicRuntimeImpl, WebViewPluginEngine and WebAccelerateHelper all write to its
 * mLog. The fields are public and assigned directly, and only the log has a default.
 */
package com.tencent.qgame.component.webview.build;

import android.util.Log;

import com.tencent.qgame.component.webview.interfaces.AppSettingInterface;
import com.tencent.qgame.component.webview.interfaces.AuthorInterface;
import com.tencent.qgame.component.webview.interfaces.DownloadInterface;
import com.tencent.qgame.component.webview.interfaces.LogInterface;
import com.tencent.qgame.component.webview.interfaces.ReportInterface;
import com.tencent.qgame.component.webview.interfaces.ThreadInterface;

/**
 * What the app hands the web component; the default log writes to logcat until the app sets its own.
 */
public class WebViewPluginClient {
    public AppSettingInterface mAppSetting;
    public AuthorInterface mAuthor;
    public LogInterface mLog;
    public ReportInterface mReport;
    public ThreadInterface mThread;
    public DownloadInterface mDownload;

    /**
     * Only mLog is filled in; the other five fields stay null until the app assigns them, so code
     * that reads them must allow for null.
     */
    public WebViewPluginClient() {
        mLog = new LogInterface() {
            @Override
            public void d(String tag, String msg) {
                Log.d(tag, msg);
            }

            @Override
            public void w(String tag, String msg) {
                Log.w(tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                Log.e(tag, msg);
            }
        };
    }

    /**
     * Shallow copy: the new client shares the same interface objects as the given one, and a null
     * argument throws NullPointerException.
     */
    public WebViewPluginClient(WebViewPluginClient client) {
        mAppSetting = client.mAppSetting;
        mAuthor = client.mAuthor;
        mLog = client.mLog;
        mReport = client.mReport;
        mThread = client.mThread;
        mDownload = client.mDownload;
    }
}
