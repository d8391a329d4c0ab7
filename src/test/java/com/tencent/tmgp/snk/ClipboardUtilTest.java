/*
 * Starts UnityPlayerActivity under Robolectric and checks ClipboardUtil: text put on the clipboard
 * is read back and sent to the game, which shows in the "Unity" log tag as a SetText call on "Main
 * Camera", while an empty clipboard sends nothing.
 */
package com.tencent.tmgp.snk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ClipboardUtilTest {

    @Before
    public void startGame() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    @Test
    public void copiedTextGoesBackToTheGame() {
        ClipboardUtil.SetCopyBufferString("room 42");
        // The set is carried out through the main looper, so it is idled before the read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardUtil.GetCopyBufferString();
        assertEquals("Main Camera.SetText(room 42)", ShadowLog.getLogsForTag("Unity").get(0).msg);
    }

    @Test
    public void emptyClipboardSendsNothing() {
        ClipboardUtil.GetCopyBufferString();
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
    }
}
