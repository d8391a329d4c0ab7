/*
 * Changes the target bitrate as a task that VideoEncoder's worker thread runs between output
 * polls. The kbps value always goes into the shared params, but the live codec gets it only on
 * KitKat or later and only when an encoder exists.
 */
package com.tencent.rtmp.video;

import android.media.MediaCodec;
import android.os.Build;
import android.os.Bundle;

import com.tencent.rtmp.TXLog;

final class BitrateTask implements Runnable {
    final VideoEncoder owner;
    final int bitrate;

    BitrateTask(VideoEncoder owner, int bitrate) {
        this.owner = owner;
        this.bitrate = bitrate;
    }
    @Override
    public final void run() {
        if (bitrate != this.owner.params.bitrate) {
            this.owner.params.bitrate = bitrate;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && this.owner.encoder != null) {
                try {
                    // 动态设置码率要求比Android 4.3系统更高
                    Bundle bitrateBundle = new Bundle();
                    // The codec takes bits per second, so 800 kbps becomes 800000.
                    bitrateBundle.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, this.owner.params.bitrate * 1000);
                    this.owner.encoder.setParameters(bitrateBundle);
                    TXLog.w(VideoEncoder.TAG, "set BitRate to " + this.owner.params.bitrate + "kbps");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
