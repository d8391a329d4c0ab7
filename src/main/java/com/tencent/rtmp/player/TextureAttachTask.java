/*
 * Attaches the player's TextureView surface when the task runs, with the player registered as the
 * view's SurfaceTextureListener.
 */
package com.tencent.rtmp.player;

import android.os.Build;

final class TextureAttachTask
  implements Runnable
{
  final TXFFPlayer player;
  
  TextureAttachTask(TXFFPlayer ffPlayer)
  {
    this.player = ffPlayer;
  }
  
  @Override
  public final void run()
  {
    if (this.player.mTextureView != null)
    {
      this.player.mTextureView.setSurfaceTextureListener(this.player);
      if (this.player.mTextureView.isAvailable())
      {
        // A surface that is already available is saved and passed to attachSurfaceAndInit right
        // away.
        this.player.mSavedSurfaceTexture = this.player.mTextureView.getSurfaceTexture();
        this.player.attachSurfaceAndInit(this.player.mSavedSurfaceTexture);
      }
      else if ((this.player.mSavedSurfaceTexture != null) && (this.player.mLastTextureDestroyed))
      {
        // TextureView.setSurfaceTexture needs API 16
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          this.player.mTextureView.setSurfaceTexture(this.player.mSavedSurfaceTexture);
        }
      }
      else
      {
        // No surface is ready and none can be restored, so the flag records that an attach is
        // still wanted.
        this.player.mRequestNewAttach = true;
      }
    }
  }
}
