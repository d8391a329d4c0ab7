/*
 * Plays PCM chunks from a TXAudioPlayer's queue through an AudioTrack on its own thread. The track
 * is built from the player's channel, bit and sample-rate settings when none exists, then started.
 * Each loop pass takes at most one chunk, writes it, and reports its pts and queue delay to
 * TXRtmpApi.notifyAudioPlayPTS. The loop runs while the player's mLoop is true. After it ends, the
 * queue and drop thresholds are reset and the track is torn down.
 */
package com.tencent.rtmp.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.tencent.rtmp.TXRtmpApi;

final class AudioPlayThread extends Thread
{
  final String playUrl;
  final TXAudioPlayer player;
  
  AudioPlayThread(TXAudioPlayer audioPlayer, String threadName, String url)
  {
    super(threadName);
    this.player = audioPlayer;
    this.playUrl = url;
  }
  
  @Override
  public final void run()
  {
    // 8-bit output is used only when mBits is exactly 8.
    int audioFormat = AudioFormat.ENCODING_PCM_8BIT;
    // A track left from an earlier run is reused as it is; only a missing one is built here.
    if (this.player.mAudioTrack == null) {
      try
      {
        int channelConfig;
        // Any mChannel other than 1 plays as stereo.
        if (this.player.mChannel == 1) {
          channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        } else {
          channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        }
        if (this.player.mBits != 8) {
          audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        }
        int minBufferSize = AudioTrack.getMinBufferSize(this.player.mSampleRate, channelConfig, audioFormat);
        // The buffer is at its minimum size. Any failure ends the thread before anything plays.
        this.player.mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, this.player.mSampleRate, channelConfig, audioFormat, minBufferSize, AudioTrack.MODE_STREAM);
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
        return;
      }
    }
    try
    {
      this.player.mAudioTrack.play();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      // The broken track is released so the next run builds a new one.
      this.player.mAudioTrack.release();
      this.player.mAudioTrack = null;
      return;
    }
    // mLoop is read once per pass, so a stop takes effect after at most one more chunk is written.
    while (this.player.mLoop)
    {
      TXAudioPlayer.PcmChunk chunk;
      int queued;
      synchronized (this)
      {
        // poll returns null on an empty queue, so such a pass only sleeps; the size is read after
        // removal and counts only the chunks still waiting.
        chunk = (TXAudioPlayer.PcmChunk)this.player.mPCMQueue.poll();
        queued = this.player.mPCMQueue.size();
      }
      // While muted, chunks are still removed and dropped, so the queue keeps draining and no pts
      // is reported.
      if ((!this.player.mMute) && (chunk != null) && (chunk.data.length > 0))
      {
        // A write on a streaming track blocks until the data is queued, which paces the loop along
        // with the 10 ms sleep.
        this.player.mAudioTrack.write(chunk.data, 0, chunk.data.length);
        // estimated playback delay of the data still queued, in ms
        long delay = 1000L / this.player.mChannel / 2L * queued * chunk.data.length / this.player.mSampleRate;
        // The delay assumes every waiting chunk matches this one's length and 2 bytes per sample;
        // e.g. stereo, 4 chunks waiting, 4096-byte chunks, 44100 Hz: 1000/2/2 = 250,
        // 250*4*4096/44100 = 92 ms in long arithmetic.
        TXRtmpApi.notifyAudioPlayPTS(this.playUrl, chunk.pts, delay);
      }
      // Checked again so that a stop seen here skips the final 10 ms sleep.
      if (this.player.mLoop) {
        try
        {
          sleep(10L);
        }
        catch (InterruptedException exception)
        {
          // An interrupt is only logged; the loop still ends only through mLoop.
          exception.printStackTrace();
        }
      }
    }
    // Queued chunks and both drop thresholds are cleared so the next run starts from an empty
    // state.
    synchronized (this)
    {
      this.player.mPCMQueue.clear();
      this.player.m_nDropThreshold = 0;
      this.player.m_nStopDropThreshold = 0;
    }
    // Pausing and flushing before stop discards audio not yet played; nulling the field makes the
    // next run build a new track.
    this.player.mAudioTrack.pause();
    this.player.mAudioTrack.flush();
    this.player.mAudioTrack.stop();
    this.player.mAudioTrack.release();
    this.player.mAudioTrack = null;
  }
}
