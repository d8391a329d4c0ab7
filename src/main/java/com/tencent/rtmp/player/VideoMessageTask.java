/*
 * Runnable that passes an Intent to the player's video view, if one exists when it runs.
 */
package com.tencent.rtmp.player;

import android.content.Intent;

final class VideoMessageTask
  implements Runnable
{
  final Intent intent;
  final TXFFPlayer player;
  
  VideoMessageTask(TXFFPlayer ffPlayer, Intent messageIntent)
  {
    this.player = ffPlayer;
    this.intent = messageIntent;
  }
  
  @Override
  public final void run()
  {
    // A null view at run time means the message is silently dropped.
    if (this.player.mVideoView != null) {
      this.player.mVideoView.handleMessage(this.intent);
    }
  }
}
