/*
 * Tests where GLog sends messages: always to the java.util.logging logger named "wns", and to
 * logcat only when isQTATestVersion is set. A handler attached to that logger records each record
 * as its level plus message and counts flushes.
 */
package com.tencent.qgame.component.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

@RunWith(RobolectricTestRunner.class)
public class GLogTest {

    private final List<String> wns = new ArrayList<>();
    private int flushes;
    private final Handler handler = new Handler() {
        @Override public void publish(LogRecord record) { wns.add(record.getLevel() + " " + record.getMessage()); }
        @Override public void flush() { flushes++; }
        @Override public void close() { }
    };

    @Before
    public void listen() {
        // Level ALL lets warnings and errors both reach the handler whatever level the logger had
        // before.
        Logger.getLogger("wns").setLevel(Level.ALL);
        Logger.getLogger("wns").addHandler(handler);
    }

    @After
    public void stop() {
        Logger.getLogger("wns").removeHandler(handler);
        // The flag is static, so it is reset here to keep the release-mode test independent of
        // test order.
        GLog.isQTATestVersion = false;
    }

    @Test
    public void releaseLogsToWnsOnly() {
        GLog.e("Live", "push failed");
        GLog.flush();
        // GLog.e maps to SEVERE, and the message text is the tag, a colon and the text.
        assertEquals("[SEVERE Live: push failed]", wns.toString());
        // In release mode nothing reaches logcat under the tag.
        assertTrue(ShadowLog.getLogsForTag("Live").isEmpty());
        // GLog.flush reaches the handler exactly once.
        assertEquals(1, flushes);
    }

    @Test
    public void testVersionMirrorsToLogcat() {
        GLog.isQTATestVersion = true;
        GLog.w("Live", "slow", new RuntimeException("x"));
        assertEquals("[WARNING Live: slow]", wns.toString());
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("Live").get(0);
        assertEquals("slow", item.msg);
        // The throwable reaches logcat alongside the message, while the wns message text above
        // holds only the tag and message.
        assertEquals("x", item.throwable.getMessage());
    }
}
