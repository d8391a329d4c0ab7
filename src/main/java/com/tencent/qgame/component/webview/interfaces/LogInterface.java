/*
 * Three log levels (debug, warning and error), each taking a tag and a message.
 */
package com.tencent.qgame.component.webview.interfaces;

public interface LogInterface {
    void d(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
