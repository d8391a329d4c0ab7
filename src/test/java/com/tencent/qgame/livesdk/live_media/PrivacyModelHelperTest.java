/*
 * Checks the frame PrivacyModelHelper draws while the live picture is hidden. Its size follows the
 * capture size set on LiveManager, its background colour depends on the orientation flag, and
 * notice text appears unless the text argument is empty. NATIVE graphics mode makes Robolectric
 * rasterise real pixels, so they can be read back.
 */
package com.tencent.qgame.livesdk.live_media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.qgame.live.startup.director.LiveInfo;
import com.tencent.qgame.live.startup.director.LiveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivacyModelHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Counts every pixel that differs from the background; any count above zero means text was
     * drawn.
     */
    private static int textPixels(Bitmap bitmap, int background) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != background) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void frameHasCaptureSizeBackgroundAndNotice() {
        // The 320x180 set here becomes the bitmap size checked below.
        LiveManager.getInstance().setLive("game-1", new LiveInfo(320, 180));
        Bitmap landscape = PrivacyModelHelper.getPrivacyBitmap(context, null, null, false);
        assertEquals(320, landscape.getWidth());
        assertEquals(180, landscape.getHeight());
        assertEquals(0xff303060, landscape.getPixel(0, 0));
        assertNotEquals(0, textPixels(landscape, 0xff303060));

        // An empty string as the text argument leaves the frame plain, unlike the null used above.
        Bitmap portrait = PrivacyModelHelper.getPrivacyBitmap(context, null, "", true);
        assertEquals(0xff306030, portrait.getPixel(319, 179));
        assertEquals(0, textPixels(portrait, 0xff306030));
    }
}
