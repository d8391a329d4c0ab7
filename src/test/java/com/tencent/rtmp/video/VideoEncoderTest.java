/*
 * Tests VideoEncoder with Robolectric's shadow MediaCodec standing in for the hardware encoder.
 * Its codec copies input to output, so the bytes the test queues come back as encoded output.
 * setUp registers that codec, resets the TXRtmpApi statics and starts the surface encoder. The
 * encoder's worker drains output into TXRtmpApi.sVideoFrames only while sPublishing is true. The
 * tests check that key frames get the codec config prepended and that frames are numbered per GOP,
 * that bitrate and parameter changes land on the worker, and that end of stream stops it cleanly.
 */
package com.tencent.rtmp.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;

import com.tencent.rtmp.TXRtmpApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

/**
 * Robolectric's pass-through codec stands for the hardware encoder; the test fills its input as the camera would.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEncoderTest {

    /**
     * Bytes queued with the codec-config flag; the encoder later puts them in front of each key
     * frame's data.
     */
    private static final byte[] CONFIG = {0, 0, 0, 1, 0x67, 0x42, 0, 0, 0, 1, 0x68};
    private final VideoEncoder videoEncoder = new VideoEncoder();

    @Before
    public void setUp() {
        // The lambda copies each input buffer to the output unchanged.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        TXRtmpApi.sVideoFrames.clear();
        TXRtmpApi.sLastPushEvent = 0;
        VideoConfig.VideoParams params = new VideoConfig.VideoParams();
        params.width = 640;
        params.height = 360;
        params.bitrate = 800;
        params.fps = 20;
        params.gop = 2;
        videoEncoder.startSurfaceEncoder(params);
    }

    @After
    public void stop() throws Exception {
        TXRtmpApi.sPublishing = false;
        videoEncoder.signalEndOfStream();
        // The worker sets encoder to null as it stops; waiting for that keeps one test's worker
        // from running into the next.
        await(() -> videoEncoder.encoder == null);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls for up to about 3 seconds, then asserts, so a timeout fails with the condition
        // still false.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** One frame from the camera through the codec's input. */
    private void frame(int flags, int... payload) throws Exception {
        MediaCodec codec = videoEncoder.encoder;
        int index = codec.dequeueInputBuffer(100000);
        ByteBuffer input = codec.getInputBuffer(index);
        // A config frame queues CONFIG. Any other frame queues a four-byte start code plus one
        // payload byte, which sent() prints back.
        byte[] data = flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG ? CONFIG : new byte[]{0, 0, 0, 1, (byte) payload[0]};
        input.put(data);
        codec.queueInputBuffer(index, 0, data.length, 0, flags);
    }

    private String sent() {
        StringBuilder sb = new StringBuilder();
        synchronized (TXRtmpApi.sVideoFrames) {
            for (TXRtmpApi.VideoFrame frame : TXRtmpApi.sVideoFrames) {
                sb.append(frame.frameType == 0 ? "I" : "P").append(frame.gopIndex).append('.').append(frame.frameIndex)
                        .append('x').append(frame.data[frame.data.length - 1]).append(' ');
            }
        }
        return sb.toString().trim();
    }

    @Test
    public void keyFramesCarryTheConfigAndFramesGoOutNumberedPerGop() throws Exception {
        // The worker publishes the configured size to TXRtmpApi once the encoder is running.
        await(() -> TXRtmpApi.sVideoWidth == 640 && TXRtmpApi.sVideoHeight == 360);
        frame(MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
        frame(MediaCodec.BUFFER_FLAG_KEY_FRAME, 0x11);
        frame(0, 0x12);
        Thread.sleep(200);
        // Nothing is sent while not publishing, not even a key frame.
        assertEquals("", sent());

        TXRtmpApi.sPublishing = true;
        frame(0, 0x21);
        frame(MediaCodec.BUFFER_FLAG_KEY_FRAME, 0x22);
        frame(0, 0x23);
        frame(MediaCodec.BUFFER_FLAG_KEY_FRAME, 0x24);
        await(() -> TXRtmpApi.sVideoFrames.size() == 3);
        // The P frame 0x21 is dropped because no key frame has been sent yet. GOP numbers keep
        // counting the key frame queued before publishing, so they start at 2, and the frame index
        // restarts at 0 on each key frame.
        assertEquals("I2.0x34 P2.1x35 I3.0x36", sent());
        byte[] keyFrame = TXRtmpApi.sVideoFrames.get(0).data;
        byte[] expected = new byte[CONFIG.length + 5];
        System.arraycopy(CONFIG, 0, expected, 0, CONFIG.length);
        System.arraycopy(new byte[]{0, 0, 0, 1, 0x22}, 0, expected, CONFIG.length, 5);
        // The first sent key frame is CONFIG followed directly by the frame's own bytes.
        assertArrayEquals(expected, keyFrame);
    }

    @Test
    public void bitrateAndParamsChangeOnTheWorker() throws Exception {
        videoEncoder.setBitrate(1200);
        VideoConfig.VideoParams sides = new VideoConfig.VideoParams();
        sides.shortSide = 1280;
        sides.longSide = 720;
        // The sides are given the wrong way round, and the worker stores the larger value as
        // longSide.
        videoEncoder.updateParams(sides);
        await(() -> videoEncoder.params.bitrate == 1200 && videoEncoder.params.longSide == 1280);
        assertEquals(720, videoEncoder.params.shortSide);
    }

    @Test
    public void endOfStreamStopsTheWorkerWithoutFailure() throws Exception {
        videoEncoder.signalEndOfStream();
        await(() -> videoEncoder.encoder == null);
        // A normal end of stream reports no push event.
        assertEquals(0, TXRtmpApi.sLastPushEvent);
    }
}
