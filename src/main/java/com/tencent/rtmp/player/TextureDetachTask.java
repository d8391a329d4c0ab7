/*
 * Undoes TextureAttachTask by clearing the saved surface and both flags and unregistering the
 * player as the view's listener.
 */
package com.tencent.rtmp.player;

final class TextureDetachTask
  implements Runnable
{
  final TXFFPlayer player;
  
  TextureDetachTask(TXFFPlayer ffPlayer)
  {
    this.player = ffPlayer;
  }
  
  @Override
  public final void run()
  {
    this.player.mSavedSurfaceTexture = null;
    this.player.mLastTextureDestroyed = false;
    this.player.mRequestNewAttach = false;
    // The listener is removed only while it is still this player, so a listener set by other code
    // stays in place.
    if ((this.player.mTextureView != null) && (this.player.mTextureView.getSurfaceTextureListener() == this.player)) {
      this.player.mTextureView.setSurfaceTextureListener(null);
    }
  }
}
