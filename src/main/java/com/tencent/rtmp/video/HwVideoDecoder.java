/*
 * Decodes queued H.264 frames with a hardware MediaCodec that renders onto a Surface, and reports
 * size changes, the first frame and stalls to the player and TXRtmpApi. Public methods do no codec
 * work themselves: each posts a task to one HandlerThread, so those tasks run one at a time in
 * posting order. decodeFrame pushes the head of inputQueue into the codec and pulls at most one
 * output per call, while the shared fields track the current size, whether a resolution was sent
 * and when frames last came out.
 */
package com.tencent.rtmp.video;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;
import com.tencent.rtmp.player.BasePlayer;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * H264硬解码器，进行H264数据的硬解和绘制
 */
public final class HwVideoDecoder {
    String streamUrl;
    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    MediaCodec codec = null;
    String mimeType = "video/avc";
    /**
     * Held weakly so the decoder does not keep the player alive; events are dropped once the
     * player has been collected.
     */
    WeakReference<BasePlayer> listener;
    /**
     * Start as the caller's maximum size, then hold the last size taken from an output format
     * change, which is what each new format is compared against.
     */
    int videoWidth = 0;
    int videoHeight = 0;
    /**
     * Wall-clock millis of the last rendered output; zero means no frame has come out yet, which
     * selects the first-frame branch.
     */
    long lastFrameTime = 0L;
    /**
     * Millis of the last stall report, first set on the first frame; a stall is reported only once
     * this is nonzero and more than two seconds old.
     */
    long stallReportTime = 0L;
    /**
     * True until a resolution has been sent to TXRtmpApi from a matching format change or from the
     * first frame.
     */
    boolean resolutionPending = true;
    boolean flushing = false;
    Surface outputSurface = null;
    private HandlerThread handlerThread = null;
    private Handler handler = null;
    /**
     * Encoded frames waiting for the codec, oldest first; a frame leaves only once the codec
     * accepts it or when it is null or empty.
     */
    ArrayList<byte[]> inputQueue = new ArrayList<>();

    /**
     * The codec itself is made later on the handler thread by the init task posted last; any
     * exception during setup is only printed.
     */
    public HwVideoDecoder(BasePlayer playerListener, Surface surface, int maxWidth, int maxHeight) {
        try {
            this.listener = new WeakReference<>(playerListener);
            this.outputSurface = surface;
            this.videoWidth = maxWidth;
            this.videoHeight = maxHeight;
            this.handlerThread = new HandlerThread("TXHWVideoDecoder");
            this.handlerThread.start();
            this.handler = new Handler(this.handlerThread.getLooper());

            this.initDecoder();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 送入队首的一帧数据并取出一帧解码输出
     */
    void decodeFrame() {
        if (this.codec == null) {
            TXLog.e("TXHWVideoDecoder", "null decoder");
        } else if (this.inputQueue.isEmpty()) {
            TXLog.e("TXHWVideoDecoder", "empty buffer list");
        } else {
            byte[] frame = this.inputQueue.get(0);
            if (frame != null && frame.length != 0) {
                ByteBuffer[] inputBuffers = this.codec.getInputBuffers();
                if (inputBuffers != null && inputBuffers.length != 0) {
                    // Waits at most 10 ms for a free input buffer; on timeout the frame stays at
                    // the head and is retried on the next call.
                    int inputIndex = this.codec.dequeueInputBuffer(10000L);
                    if (inputIndex >= 0) {
                        inputBuffers[inputIndex].put(frame);
                        this.codec.queueInputBuffer(inputIndex, 0, frame.length, System.nanoTime() / 1000L, 0);
                        this.inputQueue.remove(0);
                    } else {
                        TXLog.e("TXHWVideoDecoder", "input buffer not available, dequeueInputBuffer failed");
                    }
                    // Output is polled even when input failed, with the same 10 ms limit, so a
                    // full codec can still drain.
                    int outputIndex = this.codec.dequeueOutputBuffer(this.bufferInfo, 10000L);
                    if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        TXLog.d("TXHWVideoDecoder", "no output from decoder available");
                    } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        TXLog.d("TXHWVideoDecoder", "decoder output buffers changed");
                    } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat outputFormat = this.codec.getOutputFormat();
                        TXLog.d("TXHWVideoDecoder", "decoder output format changed: " + outputFormat);
                        // Crop bounds are inclusive, so crop-left 0 and crop-right 1279 give 1280.
                        // Taking the minimum with width/height drops padded rows, so 1088 with
                        // crop-bottom 1079 gives 1080. A format without crop keys uses width/height.
                        int formatWidth = outputFormat.getInteger("width");
                        int formatHeight = outputFormat.getInteger("height");
                        int cropWidth = outputFormat.containsKey("crop-left") && outputFormat.containsKey("crop-right")
                                ? Math.abs(outputFormat.getInteger("crop-right") - outputFormat.getInteger("crop-left")) + 1 : formatWidth;
                        int cropHeight = outputFormat.containsKey("crop-top") && outputFormat.containsKey("crop-bottom")
                                ? Math.abs(outputFormat.getInteger("crop-bottom") - outputFormat.getInteger("crop-top")) + 1 : formatHeight;
                        int width = Math.min(cropWidth, formatWidth);
                        int height = Math.min(cropHeight, formatHeight);
                        // A format equal to the stored size only sends the one-time resolution
                        // notice; a different size sends an OnVideoSizeChange intent to the player
                        // if it is still alive, stores the size and always sends the resolution,
                        // leaving resolutionPending as it is.
                        if (width == this.videoWidth && height == this.videoHeight) {
                            if (this.resolutionPending) {
                                this.resolutionPending = false;
                                TXRtmpApi.notifyVideoResolution(this.streamUrl, width, height);
                            }
                        } else {
                            if (this.listener != null) {
                                Intent intent = new Intent("com.tencent.rtmp.video.TXHWVideoDecoder.OnVideoSizeChange");
                                intent.putExtra("streamUrl", this.streamUrl);
                                intent.putExtra("width", width);
                                intent.putExtra("height", height);
                                BasePlayer player = this.listener.get();
                                if (player != null) {
                                    player.handleEvent(intent);
                                }
                            }
                            this.videoWidth = width;
                            this.videoHeight = height;
                            TXRtmpApi.notifyVideoResolution(this.streamUrl, width, height);
                        }
                    } else if (outputIndex < 0) {
                        TXLog.e("TXHWVideoDecoder", "unexpected result from decoder.dequeueOutputBuffer: " + outputIndex);
                    } else {
                        // Renders the buffer to the surface only when it holds data; an empty
                        // buffer is just returned to the codec.
                        this.codec.releaseOutputBuffer(outputIndex, this.bufferInfo.size != 0);
                        if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            TXLog.d("TXHWVideoDecoder", "output EOS");
                        }
                        // First output ever: tells the player, reports the first I-frame and
                        // stream start, and sends the stored size if resolutionPending is still
                        // true.
                        if (this.lastFrameTime == 0L) {
                            if (this.listener != null) {
                                BasePlayer player = this.listener.get();
                                if (player != null) {
                                    player.handleEvent(new Intent("com.tencent.rtmp.video.TXHWVideoDecoder.OnFirstVideoFrame"));
                                }
                            }
                            TXRtmpApi.reportDecodeFirstIFrameEvt(this.streamUrl);
                            TXRtmpApi.reportVideoStreamBeginEvt(this.streamUrl);
                            if (this.resolutionPending) {
                                this.resolutionPending = false;
                                TXRtmpApi.notifyVideoResolution(this.streamUrl, this.videoWidth, this.videoHeight);
                            }
                        }
                        long now = System.currentTimeMillis();
                        if (this.lastFrameTime > 0L) {
                            // Stall trace: a first frame at 10000 sets stallReportTime to 10000; a
                            // frame at 11500 is 1500 ms late but 11500 is not past 12000, so no
                            // event; a frame at 13000 after one at 11500 passes both tests,
                            // reports the gap and moves stallReportTime to 13000.
                            if (now > this.lastFrameTime + 1000L && now > this.stallReportTime + 2000L && this.stallReportTime != 0L) {
                                TXLog.e("TXHWVideoDecoder", "frame interval[" + (now - this.lastFrameTime) + "] > 1000");
                                Bundle bundle = new Bundle();
                                int blockTime = (int) (now - this.lastFrameTime);
                                bundle.putString("EVT_DESCRIPTION",
                                        "step3\uff1a\u5f53\u524d\u89c6\u9891\u64ad\u653e\u51fa\u73b0\u5361\u987f"
                                        + (now - this.lastFrameTime) + "ms");
                                TXRtmpApi.onPushEvent(this.streamUrl, false, 2105, bundle);
                                this.stallReportTime = now;
                                TXRtmpApi.reportVideoStreamBlockEvt(this.streamUrl, blockTime);
                            }
                            // Any gap over 500 ms is reported as block time, independent of the
                            // two-second limit above.
                            if (now > this.lastFrameTime + 500L) {
                                int blockTime = (int) (now - this.lastFrameTime);
                                TXRtmpApi.reportVideoStreamBlockTimeEvt(this.streamUrl, blockTime);
                            }
                        }
                        // Starts the stall window at the first frame, so no stall event fires in
                        // the first two seconds of output.
                        if (this.stallReportTime == 0L) {
                            this.stallReportTime = now;
                        }
                        this.lastFrameTime = now;
                    }
                } else {
                    TXLog.e("TXHWVideoDecoder", "getInputBuffers failed");
                }
            } else {
                // A null or empty frame is dropped without touching the codec so it cannot hold up
                // the queue.
                TXLog.e("TXHWVideoDecoder", "empty buffer");
                this.inputQueue.remove(0);
            }
        }
    }

    public final void setUrl(String streamUrl) {
        this.handler.post(new SetUrlTask(this, streamUrl));
    }

    private void initDecoder() {
        this.handler.post(new InitDecoderTask(this));
    }

    public final void start() {
        this.handler.post(new StartDecoderTask(this));
    }

    public final void setSurfaceTexture(SurfaceTexture output) {
        this.handler.post(new SetSurfaceTextureTask(this, output));
    }

    public final void stop() {
        this.handler.post(new StopDecoderTask(this));
    }

    public final void release() {
        this.handler.post(new ReleaseDecoderTask(this));
    }

    /**
     * Posts the init task again whenever no codec exists yet, then posts the frame; both run on
     * the handler thread in that order.
     */
    public final void queueData(byte[] data, int size) {
        if (this.codec == null) this.initDecoder();
        this.handler.post(new FeedDataTask(this, size, data));
    }
}
