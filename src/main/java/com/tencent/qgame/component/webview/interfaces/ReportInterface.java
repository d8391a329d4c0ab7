package com.tencent.qgame.component.webview.interfaces;

/**
 * Set by the app through WebViewManager and kept in WebViewPluginClient for the plugins.
 */
public interface ReportInterface {
}
