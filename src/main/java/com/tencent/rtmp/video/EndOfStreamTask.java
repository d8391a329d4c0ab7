/*
 * Ends encoding as a queued worker task: it signals end of input to a surface encoder, then sets
 * stopRequested so the worker loop exits right after running it.
 */
package com.tencent.rtmp.video;

import android.os.Build;

final class EndOfStreamTask implements Runnable {
    final VideoEncoder owner;

    EndOfStreamTask(VideoEncoder owner) {
        this.owner = owner;
    }
    @Override
    public final void run() {
        if ((this.owner.encoder != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            this.owner.encoder.signalEndOfInputStream();
        }
        if (this.owner.encoderWorker != null) {
            this.owner.encoderWorker.stopRequested = true;
        }
    }
}
