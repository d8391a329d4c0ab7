/*
 * Copies only the two frame sides into the encoder's params, ordered so longSide holds the larger:
 * shortSide 1280 with longSide 720 stores long 1280 and short 720. The running codec's size is
 * untouched.
 */
package com.tencent.rtmp.video;

final class ParamsTask implements Runnable {
    final VideoEncoder owner;
    final VideoConfig.VideoParams params;

    ParamsTask(VideoEncoder owner, VideoConfig.VideoParams params) {
        this.owner = owner;
        this.params = params;
    }
    @Override
    public final void run() {
        this.owner.params.longSide = (this.params.shortSide < this.params.longSide ? this.params.longSide : this.params.shortSide);
        this.owner.params.shortSide = (this.params.shortSide < this.params.longSide ? this.params.shortSide : this.params.longSide);
    }
}
