/*
 * Runnable that calls TXFFPlayer.stopInternal on whatever thread it is posted to.
 */
package com.tencent.rtmp.player;

final class StopTask
  implements Runnable
{
  final TXFFPlayer player;
  
  StopTask(TXFFPlayer ffPlayer)
  {
    this.player = ffPlayer;
  }
  
  @Override
  public final void run()
  {
    this.player.stopInternal();
  }
}
