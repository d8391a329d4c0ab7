/*
 * Holds one jsbridge call split into business name, method name, argument strings, callback serial
 * and protocol flag.
 */
package com.tencent.qgame.component.webview.parser;

public class JsBridgeParserResult extends ParserResult {
    public String businessName;
    public String methodName;
    public String[] args;
    // -1表示页面不需要回调
    public long sn = -1;
    // jsbridge://business/method/sn/args...为旧协议，jsbridge://business/method?args#sn为新协议
    public boolean isOldVersion = true;
}
