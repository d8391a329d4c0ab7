/*
 * A global, thread-safe registry from business name to plugin class;
 * WebViewPluginEngine.createPlugin builds an instance through the class's no-argument constructor.
 */
package com.tencent.qgame.component.webview.webviewplugin;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 业务名到插件类的配置
 */
public class WebViewPluginConfig {

    public static final ConcurrentHashMap<String, PluginInfo> map = new ConcurrentHashMap<>();

    public static class PluginInfo {
        public Class<? extends WebViewPlugin> classType;

        public PluginInfo(Class<? extends WebViewPlugin> classType) {
            this.classType = classType;
        }
    }
}
