/*
 * Encodes frames drawn onto a MediaCodec input Surface to H.264 on its own worker thread and,
 * while TXRtmpApi reports publishing, sends each frame out through it. startSurfaceEncoder starts
 * EncoderWorker and blocks on surfaceLock until the worker has made the codec and surface or
 * failed. Bitrate, parameter and end-of-stream calls are only queued under queueLock; the worker
 * runs one queued task per loop pass between output polls, so those changes reach the codec on the
 * worker thread. When the loop ends the worker releases codec and surface, clears the queue and
 * reports a hardware encode failure unless a stop was requested.
 */
package com.tencent.rtmp.video;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;

public class VideoEncoder {
    static final String TAG = VideoEncoder.class.getSimpleName();
    /**
     * Live codec; null before start, after a failed setup and after the worker exits, which lets
     * startSurfaceEncoder start again.
     */
    MediaCodec encoder = null;
    private MediaFormat format = null;
    private final String mimeType = "video/avc";
    EncoderWorker encoderWorker = null;
    private Thread workerThread = null;
    private Surface inputSurface = null;
    /**
     * Shared with the worker and queued tasks; bitrate is in kbps and is multiplied by 1000
     * wherever it reaches the codec.
     */
    VideoConfig.VideoParams params = null;
    /**
     * Pairs startSurfaceEncoder's wait with the worker's notify once setup is done or has failed.
     */
    private Object surfaceLock = new Object();
    private Object queueLock = new Object();
    /**
     * Tasks run by the worker, oldest first; enqueue and the worker touch it only under queueLock.
     */
    private LinkedList<Runnable> pendingTasks = new LinkedList<>();

    public VideoEncoder() {
    }

    /**
     * Never runs the task itself, so callers return at once; the task waits for the worker's next
     * loop pass, typically within one 50 ms output poll.
     */
    private void enqueue(Runnable task) {
        synchronized (queueLock) {
            if (pendingTasks != null) {
                pendingTasks.add(task);
            }
        }
    }

    /**
     * 开启编码器
     * @param videoParams 编码参数
     * @return 编码器输入Surface
     */
    public final Surface startSurfaceEncoder(VideoConfig.VideoParams videoParams) {
        // Holding surfaceLock while starting the thread, and releasing it only in wait(), keeps
        // the worker from notifying before this thread waits. Below API 18, with null params or
        // with an encoder already present, nothing starts and the current surface is returned.
        synchronized (surfaceLock) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && videoParams != null && encoder == null) {
                    this.params = videoParams;
                    this.encoderWorker = new EncoderWorker();
                    this.workerThread = new Thread(this.encoderWorker, "HW264EncoderSurface");
                    this.workerThread.start();
                    surfaceLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Null if codec creation or setup failed.
        return this.inputSurface;
    }


    /**
     * 通知停止编码器
     */
    public final void signalEndOfStream() {
        enqueue(new EndOfStreamTask(this));
    }

    /**
     * 设置码率
     * @param bitrate 码率
     */
    public final void setBitrate(int bitrate) {
        enqueue(new BitrateTask(this, bitrate));
    }

    /**
     * 更新编码参数
     * @param videoParams 编码参数
     */
    public final void updateParams(VideoConfig.VideoParams videoParams) {
        enqueue(new ParamsTask(this, videoParams));
    }


    /**
     * 获取编码输入Surface
     * @return 编码器输入Surface
     */
    public final Surface getInputSurface() {
        return this.inputSurface;
    }

    /**
     * 编码线程
     */
    final class EncoderWorker implements Runnable {

        /**
         * Set by the end-of-stream task on this same thread; the loop checks it right after
         * running a task, and it also suppresses the failure report.
         */
        public boolean stopRequested = false;

        private EncoderWorker() {
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        public final void run() {
            synchronized (VideoEncoder.this.surfaceLock) {
                // The whole codec setup runs under surfaceLock so the waiting caller sees either a
                // started codec with its surface or both null.
                VideoEncoder.this.format = MediaFormat.createVideoFormat(VideoEncoder.this.mimeType, VideoEncoder.this.params.width, VideoEncoder.this.params.height);
                VideoEncoder.this.format.setInteger(MediaFormat.KEY_BIT_RATE, VideoEncoder.this.params.bitrate * 1000);
                VideoEncoder.this.format.setInteger(MediaFormat.KEY_FRAME_RATE, VideoEncoder.this.params.fps);
                // The surface color format is what allows createInputSurface, which must come
                // after configure and before start.
                VideoEncoder.this.format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                // The GOP value is used as the I-frame interval, which MediaFormat takes in
                // seconds; the encoder runs in constant-bitrate mode.
                VideoEncoder.this.format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, VideoEncoder.this.params.gop);
                VideoEncoder.this.format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
                try {
                    VideoEncoder.this.encoder = MediaCodec.createEncoderByType(VideoEncoder.this.mimeType);
                    VideoEncoder.this.encoder.configure(VideoEncoder.this.format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    VideoEncoder.this.inputSurface = VideoEncoder.this.encoder.createInputSurface();
                    VideoEncoder.this.encoder.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    TXLog.e(TAG, "createEncoderByType error : " + e.toString());
                    // A codec or surface made before the failure is released, so the caller gets null.
                    if (VideoEncoder.this.encoder != null) {
                        VideoEncoder.this.encoder.release();
                    }
                    if (VideoEncoder.this.inputSurface != null) {
                        VideoEncoder.this.inputSurface.release();
                    }
                    VideoEncoder.this.inputSurface = null;
                    VideoEncoder.this.encoder = null;
                }
                VideoEncoder.this.surfaceLock.notify();
            }
            if (VideoEncoder.this.encoder != null) {
                ByteBuffer[] outputBuffers = VideoEncoder.this.encoder.getOutputBuffers();
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                byte[] sps_pps = null;
                boolean endOfStream = false;
                int frameCount = 0;
                int videoTimestamp = 0;
                int enc_fps_static = 0;
                int enc_frames = 0;
                long history_time = 0L;
                boolean started = false;
                boolean bEncFailed = false;
                // Reports the configured size, not one read back from the output format.
                TXRtmpApi.setVideoPixel(VideoEncoder.this.params.width, VideoEncoder.this.params.height);
                while (true) {
                    // 先执行一个排队的任务，再检查是否退出
                    Runnable task = null;
                    // One task per pass: with several queued, they run on consecutive passes, each
                    // after up to a 50 ms poll.
                    synchronized (VideoEncoder.this.queueLock) {
                        if ((VideoEncoder.this.pendingTasks != null) && (!VideoEncoder.this.pendingTasks.isEmpty())) {
                            task = VideoEncoder.this.pendingTasks.removeFirst();
                        }
                    }
                    if (task != null) {
                        task.run();
                    }

                    if ((endOfStream) || (this.stopRequested)) {
                        break;
                    }

                    int encoderStatus=-1;
                    try {
                        // Waits up to 50 ms for output; an IllegalStateException here counts as an
                        // encode failure.
                        encoderStatus = VideoEncoder.this.encoder.dequeueOutputBuffer(bufferInfo, 50000L);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        TXLog.e(TAG, "dequeueOutputBuffer error:"+e);
                        bEncFailed = true;
                        break;
                    }

                    if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // no output available yet
                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // The buffer array must be fetched again here or later indexes would point
                        // at stale buffers.
                        outputBuffers = VideoEncoder.this.encoder.getOutputBuffers();
                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        VideoEncoder.this.format = VideoEncoder.this.encoder.getOutputFormat();
                        if (VideoEncoder.this.format != null) {
                            TXLog.d(TAG, "New format " + VideoEncoder.this.format);
                        }
                    } else if (encoderStatus < 0) {
                        // Any other negative status ends the loop as a failure.
                        bEncFailed = true;
                        break;
                    } else {

                        ByteBuffer outputBuffer = outputBuffers[encoderStatus];
                        if (outputBuffer == null) {
                            TXLog.e(TAG, "============It's NULL. BREAK! dequeueOutputBuffer encoderStatus:"+encoderStatus+" =============");
                            bEncFailed = true;
                            break;
                        }

                        // Copies exactly the valid window from offset to offset plus size out of
                        // the codec buffer.
                        byte[] outData = new byte[bufferInfo.size];
                        ((Buffer) outputBuffer).position(bufferInfo.offset);
                        ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
                        outputBuffer.get(outData, 0, bufferInfo.size);

                        int endPos = outData.length;

                        //需要去掉开头的 00 00 00 00 xx
                        if ((bufferInfo.size > 5) && (outData[0] == 0) && (outData[1] == 0) && (outData[2] == 0)
                                && (outData[3] == 0) && (outData[4] == 0) && (outData[5] == 0)) {
                            int startPos = 0;
                            // Example: bytes 0 to 7 zero and byte 8 equal to 1 fail at i 3 and 4
                            // and match at i 5, so startPos 5 keeps the 00 00 00 01 start code and
                            // drops five bytes; with no start code the whole buffer is kept.
                            for (int i = 3; i < outData.length - 4; i++) {
                                if (outData[i] == 0 && outData[i + 1] == 0 && outData[i + 2] == 0 && outData[i + 3] == 1) {
                                    startPos = i;
                                    endPos = endPos - startPos;
                                    break;
                                }
                            }

                            byte[] outdataNew = new byte[endPos];
                            System.arraycopy(outData, startPos, outdataNew, 0, endPos);
                            outData = outdataNew;
                        }

                        // An empty buffer is treated as end of stream; the loop still runs one
                        // more queued task before it exits.
                        if (bufferInfo.size == 0) {
                            try {
                                VideoEncoder.this.encoder.releaseOutputBuffer(encoderStatus, false);
                                endOfStream = true;
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                                endOfStream = true;
                            }
                            continue;
                        }

                        // Config output holds SPS and PPS; it is cached rather than sent, reusing
                        // the array when the length matches.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            if ((sps_pps == null) || (sps_pps.length != outData.length)) sps_pps = new byte[outData.length];
                            System.arraycopy(outData, 0, sps_pps, 0, outData.length);
                            VideoEncoder.this.encoder.releaseOutputBuffer(encoderStatus, false);
                            continue;
                        }

                        boolean interFrame = true;
                        // Every sync frame gets the cached config prepended, so a 20-byte config
                        // and a 5000-byte key frame go out as 5020 bytes; frameCount counts key
                        // frames and videoTimestamp restarts at zero.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0) {
                            frameCount++;
                            videoTimestamp = 0;
                            byte[] sps_pps_i_data = new byte[sps_pps.length + outData.length];

                            System.arraycopy(sps_pps, 0, sps_pps_i_data, 0, sps_pps.length);
                            System.arraycopy(outData, 0, sps_pps_i_data, sps_pps.length, outData.length);
                            outData = sps_pps_i_data;

                            interFrame = false;
                        }
                        // Frames encoded while not publishing are dropped and do not count toward
                        // the frame rate.
                        if (TXRtmpApi.isPublishing()) {
                            long nowTime = System.nanoTime() / 1000L / 1000L;
                            enc_frames++;
                            // The first window starts at the first frame sent while publishing.
                            if (history_time == 0L) history_time = nowTime;

                            // The rate is frames over the elapsed window in integer math: 50
                            // frames in 2100 ms gives 50 * 1000 / 2100 = 23.
                            if (nowTime > (history_time + 2000L)) {
                                enc_fps_static = (int)( enc_frames * 1000 / (nowTime - history_time));
                                enc_frames = 0;
                                history_time = nowTime;
                                TXRtmpApi.setVideoEncFPS(enc_fps_static);
                            }

                            //发的第一帧数据必须是I帧
                            if (!started && !interFrame) started = true;
                            // Inter frames before the first key frame are dropped; started stays
                            // true for the life of this worker, and videoTimestamp numbers frames
                            // within the current GOP.
                            if (started) {
                                TXRtmpApi.sendVideoWithH264Data(outData, interFrame ? 1 : 0, frameCount, videoTimestamp, 0L);
                                videoTimestamp++;
                            }
                        }

                        // The end-of-stream flag is read before the buffer is released; the loop
                        // then exits after one more task.
                        endOfStream = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        try {
                            VideoEncoder.this.encoder.releaseOutputBuffer(encoderStatus, false);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            TXLog.e(TAG, "releaseOutputBuffer error:"+e);
                            bEncFailed = true;
                            break;
                        }
                    }
                }

                TXLog.w(TAG, "exit hw264 encode thread!!! + bEncFailed:" + bEncFailed);
                // Tasks left in the queue are dropped so they cannot run against a later encoder.
                synchronized (VideoEncoder.this.queueLock) {
                    if (VideoEncoder.this.pendingTasks != null) {
                        VideoEncoder.this.pendingTasks.clear();
                    }
                }

                try {
                    if (VideoEncoder.this.encoder != null) {
                        VideoEncoder.this.encoder.stop();
                        VideoEncoder.this.encoder.release();
                    }
                    // The encoder is released and cleared even when stop() throws, so
                    // startSurfaceEncoder can start a new one.
                    VideoEncoder.this.encoder = null;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    TXLog.w(TAG, "mediacodec stop error:" + e);
                    VideoEncoder.this.encoder.release();
                    VideoEncoder.this.encoder = null;
                }

                // The surface is released here, so a surface returned earlier by
                // startSurfaceEncoder or getInputSurface can no longer be used.
                if (VideoEncoder.this.inputSurface != null) {
                    VideoEncoder.this.inputSurface.release();
                }
                VideoEncoder.this.inputSurface = null;
                VideoEncoder.this.format = null;
                VideoEncoder.this.workerThread = null;

                // Only failures reach this report; a requested stop or a plain end of stream does
                // not. The report includes the device and the configured size, bitrate, fps and
                // GOP.
                if (!stopRequested && bEncFailed) {
                    //硬编码失败
                    Bundle netBundle = new Bundle();
                    netBundle.putString("EVT_DESCRIPTION", "硬编失败");
                    netBundle.putLong("EVT_TIME", System.currentTimeMillis());
                    TXRtmpApi.onPushEvent(null, true, -1303, netBundle);
                    TXRtmpApi.reportEvt40003(2006, "Android HW encode failed", " Device:" + Build.MANUFACTURER+"|" + Build.MODEL +" Width:" + VideoEncoder.this.params.width + " Height:" + VideoEncoder.this.params.height + " videoBitRate:" + VideoEncoder.this.params.bitrate + "kbps FPS:" + VideoEncoder.this.params.fps + " GOP:" + VideoEncoder.this.params.gop);
                }

                return;
            }

            // Reached only when setup failed; the caller was already woken with a null surface.
            TXLog.e(TAG, "EncoderWorker return when create encoder error");
        }
    }
}
