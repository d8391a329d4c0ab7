/*
 * Builds a fresh mutable parser list on every call, holding only a JSBridgeParser by default.
 */
package com.tencent.qgame.component.webview.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建插件引擎的解析器，默认只有jsbridge
 */
public class JsApiParserFactory {

    public List<JsApiParser> createParsers() {
        List<JsApiParser> parsers = new ArrayList<>();
        parsers.add(new JSBridgeParser());
        return parsers;
    }
}
