/*
 * Handles one player event on mNotifyHandler's thread: it may show the video view, send a stop or
 * resume message, or pass the event on to the listener.
 */
package com.tencent.rtmp.player;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

final class PlayEventTask
  implements Runnable
{
  final int eventCode;
  final Bundle extras;
  final FlvPlayer player;
  
  PlayEventTask(FlvPlayer flvPlayer, int event, Bundle params)
  {
    this.player = flvPlayer;
    this.eventCode = event;
    this.extras = params;
  }
  
  @Override
  public final void run()
  {
    // The view is shown on 2004 when hardware decoding is on and on 2003 otherwise; it is never
    // hidden here.
    if (this.player.mVideoView != null)
    {
      if (this.player.mEnableHWDec)
      {
        if (this.eventCode == 2004) {
          this.player.mVideoView.setVisibility(View.VISIBLE);
        }
      }
      else if (this.eventCode == 2003) {
        this.player.mVideoView.setVisibility(View.VISIBLE);
      }
    }
    // 6102 and 6103 become MSG_STOP and MSG_RESUME and are not passed to the listener; 6101 is
    // dropped entirely.
    if (this.eventCode == 6102)
    {
      if (this.player.handler != null)
      {
        Log.w("TXFlvPlayer", "flv play pause");
        this.player.handler.sendEmptyMessage(FlvPlayer.MSG_STOP);
      }
    }
    else if (this.eventCode == 6103)
    {
      if (this.player.handler != null)
      {
        Log.w("TXFlvPlayer", "flv play resume");
        this.player.handler.sendEmptyMessage(FlvPlayer.MSG_RESUME);
      }
    }
    else if (this.eventCode != 6101)
    {
      // playing is cleared before the listener runs, so isPlaying already returns false inside its
      // callback.
      if (this.eventCode == -2301) {
        this.player.playing = false;
      }
      if (this.player.mListener != null) {
        this.player.mListener.onPlayEvent(this.eventCode, this.extras);
      }
    }
  }
}
