/*
 * A parse result defaults to success, so a parser must set resultCode to mark a failure.
 */
package com.tencent.qgame.component.webview.parser;

/**
 * resultCode为0时解析成功
 */
public class ParserResult {
    public int resultCode = 0;
    public String url;
}
