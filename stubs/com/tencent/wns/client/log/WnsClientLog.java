// Stand-in for the WNS client log: hands each line on to java.util.logging, logger "wns".
package com.tencent.wns.client.log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maps i, d, v, w, e to INFO, FINE, FINER, WARNING, SEVERE, prefixing the tag as "tag: message";
 * flush walks up through parents flushing each logger's handlers.
 */
public class WnsClientLog {
    private static final Logger LOGGER = Logger.getLogger("wns");
    private static final WnsClientLog sInstance = new WnsClientLog();

    public static WnsClientLog getInstance() {
        return sInstance;
    }

    private static void log(Level level, String tag, String message, Throwable throwable) {
        LOGGER.log(level, tag + ": " + message, throwable);
    }

    public static void i(String tag, String message) { log(Level.INFO, tag, message, null); }
    public static void i(String tag, String message, Throwable t) { log(Level.INFO, tag, message, t); }
    public static void d(String tag, String message) { log(Level.FINE, tag, message, null); }
    public static void d(String tag, String message, Throwable t) { log(Level.FINE, tag, message, t); }
    public static void v(String tag, String message) { log(Level.FINER, tag, message, null); }
    public static void v(String tag, String message, Throwable t) { log(Level.FINER, tag, message, t); }
    public static void w(String tag, String message) { log(Level.WARNING, tag, message, null); }
    public static void w(String tag, String message, Throwable t) { log(Level.WARNING, tag, message, t); }
    public static void e(String tag, String message) { log(Level.SEVERE, tag, message, null); }
    public static void e(String tag, String message, Throwable t) { log(Level.SEVERE, tag, message, t); }

    public void flush() {
        for (Logger logger = LOGGER; logger != null; logger = logger.getParent()) {
            for (Handler handler : logger.getHandlers()) {
                handler.flush();
            }
        }
    }
}
