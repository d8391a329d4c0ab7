/*
 * Tests TP2ShellApplication startup, whose onCreate Robolectric runs before each test. In the main
 * process, startup writes to shell_tp2_info the CRC32 of the game id followed by two placeholder
 * strings, as four little-endian bytes, and logs under TP2Sdk. In a secondary process it writes
 * and logs nothing. EasyJNI.invokeStaticMethod is also checked: it gives null for a missing class
 * or method, and the method's result otherwise.
 */
package com.tencent.tpshell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.CRC32;

@RunWith(RobolectricTestRunner.class)
public class TP2ShellApplicationTest {

    private final TP2ShellApplication app = (TP2ShellApplication) RuntimeEnvironment.getApplication();
    private final File info = new File(app.getFilesDir(), "shell_tp2_info");

    @Test
    public void mainProcessWritesLittleEndianCrcAndStartsTp2() throws Exception {
        CRC32 crc = new CRC32();
        crc.update("2147475117APP_KEY_PLACE_HOLDERHAS_TP2_PLACE_HOLDER".getBytes());
        long v = crc.getValue();
        // Lowest byte first; each cast keeps only the low 8 bits of the shifted value.
        byte[] expected = {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
        assertArrayEquals(expected, Files.readAllBytes(info.toPath()));
        assertEquals("protection started for game 2147475117", ShadowLog.getLogsForTag("TP2Sdk").get(0).msg);
    }

    @Test
    public void secondaryProcessSkipsFileAndTp2() {
        // Removes the file written at startup, so its absence afterwards shows this onCreate wrote
        // nothing.
        assertTrue(info.delete());
        ShadowLog.clear();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // A process with this pid and a name with the ":remote" suffix makes the app see itself as
        // a secondary process.
        process.pid = Process.myPid();
        process.processName = app.getPackageName() + ":remote";
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));

        app.onCreate();

        assertFalse(info.exists());
        assertTrue(ShadowLog.getLogsForTag("TP2Sdk").isEmpty());
    }

    @Test
    public void easyJniGivesNullForMissingClassOrMethod() {
        assertNull(EasyJNI.invokeStaticMethod("no.such.Class", "m", new Class[0], new Object[0]));
        assertNull(EasyJNI.invokeStaticMethod("java.lang.String", "noSuchMethod", new Class[0], new Object[0]));
        // String.valueOf(int) found by reflection turns 7 into "7".
        assertEquals("7", EasyJNI.invokeStaticMethod("java.lang.String", "valueOf", new Class[]{int.class}, new Object[]{7}));
    }
}
