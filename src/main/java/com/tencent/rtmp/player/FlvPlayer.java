/*
 * Plays FLV streams through TXRtmpApi in live or on-demand mode. start checks the URL and play
 * type and registers the player as the URL's FlvConnectListener. onFlvConnect then creates the
 * thread and handler and sends the first seek. pause, resume, seek and stop call TXRtmpApi and
 * post messages to that handler. The static helpers let package classes reach private members and
 * spend mConnectRetryLeftCount on reconnects before reporting -2301. Player events come back
 * through onPlayEvent and run as PlayEventTask on mNotifyHandler.
 */
package com.tencent.rtmp.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.rtmp.TXRtmpApi;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * FLV player for live (mPlayType 1) and on-demand (2) playback. Network work runs on FlvThread,
 * driven by messages: 100 connected, 102 stop, 103 retry, 104 seek, 105 resume.
 */
public final class FlvPlayer
  extends BasePlayer
  implements TXRtmpApi.FlvConnectListener
{
  private static final int BUFFER_SIZE = 1048576;
  private static final int CONNECT_TIMEOUT = 8000;
  private static final int MSG_CONNECTED = 100;
  private static final int MSG_INIT = 9;
  private static final int MSG_RESERVED = 101;
  static final int MSG_RESUME = 105;
  private static final int MSG_RETRY = 103;
  private static final int MSG_SEEK = 104;
  static final int MSG_STOP = 102;
  private static final int PACKET_SIZE = 1388;
  /**
   * connection and inputStream hold the current HTTP stream; onSeekResult and the give-up path in
   * handleDisconnect drop them.
   */
  HttpURLConnection connection = null;
  private HandlerThread handlerThread = null;
  /**
   * Null before onFlvConnect and after stop; every sender checks it, so messages sent at those
   * times are dropped.
   */
  Handler handler = null;
  InputStream inputStream = null;
  long lastOffset = 0L;
  /**
   * Set true by resume and false by pause, and false again when PlayEventTask sees -2301;
   * isPlaying returns it as is.
   */
  boolean playing = false;
  byte[] readBuffer = null;
  boolean ready = false;
  long startOffset = 0L;
  
  /**
   * These package-level static helpers let other classes in the package call private methods and
   * set fields; resetPlaying and resetLastOffset always return the value they store.
   */
  static void callOnSeekResult(FlvPlayer player, int offset)
  {
    player.onSeekResult(offset);
  }
  
  static void callReportFinalError(FlvPlayer player, String message)
  {
    player.reportFinalError(message);
  }
  
  static boolean resetPlaying(FlvPlayer player)
  {
    player.playing = false;
    return false;
  }
  
  static long resetLastOffset(FlvPlayer player)
  {
    player.lastOffset = 0L;
    return 0L;
  }
  
  static void callSeekStream(FlvPlayer player, long position)
  {
    player.seekStream(position);
  }
  
  static void scheduleRetry(FlvPlayer player)
  {
    if (player.handler != null) {
      // The interval is multiplied by 1000 into milliseconds; e.g. 3 sends MSG_RETRY after 3000
      // ms.
      player.handler.sendEmptyMessageDelayed(MSG_RETRY, player.mConnectRetryInterval * 1000);
    }
  }
  
  /**
   * While retries remain, it restarts the stream and reports event 2103; once they run out, it
   * closes the stream and reports failure.
   */
  static void handleDisconnect(FlvPlayer player)
  {
    if (player.mConnectRetryLeftCount > 0)
    {
      // On-demand playback reconnects from the native file offset, and live playback seeks to 0;
      // other types only spend a retry.
      if (player.mPlayType == 2) {
        player.onSeekResult(TXRtmpApi.getFileOffset(player.mPlayUrl));
      } else if (player.mPlayType == 1) {
        player.seekStream(0L);
      }
      // E.g. a count of 3 allows three reconnects; the fourth disconnect takes the give-up branch.
      player.mConnectRetryLeftCount -= 1;
      Log.w("TXFlvPlayer", "flv play reconnect " + player.mConnectRetryLeftCount);
      Bundle bundle = new Bundle();
      bundle.putString("EVT_DESCRIPTION", "step1\uff1a\u7f51\u7edc\u65ad\u8fde, \u5df2\u542f\u52a8\u81ea\u52a8\u91cd\u8fde!");
      TXRtmpApi.onPushEvent(player.mPlayUrl, false, 2103, bundle);
    }
    else
    {
      // On-demand playback is marked load-finished with -2301; live playback reports the -2301
      // event through reportFinalError.
      player.inputStream = null;
      if (player.connection != null) {
        player.connection.disconnect();
      }
      if (player.mPlayType == 2) {
        TXRtmpApi.setLoadFinished(player.mPlayUrl, -2301);
      } else {
        player.reportFinalError("\u7f51\u7edc\u65ad\u8fde, \u4e14\u7ecf\u591a\u6b21\u62a2\u6551\u65e0\u6548, \u53ef\u4ee5\u653e\u5f03\u6cbb\u7597!");
      }
    }
  }
  
  public FlvPlayer(Context context, boolean enableHWDec)
  {
    super(context, enableHWDec);
  }
  
  @Override
  public final void onFlvConnect()
  {
    try
    {
      // The thread and handler are created once and reused; the handler needs the thread's looper,
      // so the thread must start first.
      if (this.handlerThread == null)
      {
        Log.d("TXFlvPlayer", "FlvThread start");
        this.handlerThread = new HandlerThread("FlvThread");
        this.handlerThread.start();
      }
      if (this.handler == null)
      {
        Log.d("TXFlvPlayer", "FlvHandler start");
        this.handler = new FlvHandler(this, this.handlerThread.getLooper());
      }
      // Sends MSG_SEEK at position 0; the handler must already exist or the message would be
      // dropped.
      seek(0L);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }
  
  @Override
  public final void onPlayEvent(int event, Bundle params)
  {
    // Posting moves event handling from the calling thread to mNotifyHandler's thread.
    this.mNotifyHandler.post(new PlayEventTask(this, event, params));
  }
  
  @Override
  public final void pause()
  {
    TXRtmpApi.pause(this.mPlayUrl);
    this.playing = false;
    if (this.handler != null)
    {
      Log.w("TXFlvPlayer", "flv play pause");
      this.handler.sendEmptyMessage(MSG_STOP);
    }
  }
  
  @Override
  public final void resume()
  {
    TXRtmpApi.resume(this.mPlayUrl);
    this.playing = true;
    // On-demand playback resumes through MSG_RESUME, and live playback restarts through seek(0);
    // other types only get the native resume and the flag.
    if (this.mPlayType == 2)
    {
      if (this.handler != null)
      {
        Log.w("TXFlvPlayer", "flv vod play resume");
        this.handler.sendEmptyMessage(MSG_RESUME);
      }
      return;
    }
    if (this.mPlayType == 1)
    {
      Log.w("TXFlvPlayer", "flv live play resume");
      seek(0L);
    }
  }
  
  @Override
  public final void seek(long position)
  {
    // Resets the URL's load-finished state to 0 before the seek is queued.
    TXRtmpApi.setLoadFinished(this.mPlayUrl, 0);
    Message message = new Message();
    message.what = MSG_SEEK;
    // The position travels in arg1, cast to int.
    message.arg1 = ((int)position);
    try
    {
      if (this.handler != null)
      {
        Log.d("TXFlvPlayer", "flv play seek");
        this.handler.sendMessage(message);
      }
    }
    catch (Exception exception) {}
  }
  
  private void seekStream(long position)
  {
    // Stores the position, lets TXRtmpApi.seek turn it into an offset, tells the seek listener,
    // then queues the reconnect at that offset.
    this.mCurrentPlaybackTime = ((int)position);
    int offset = TXRtmpApi.seek(this.mPlayUrl, this.mCurrentPlaybackTime);
    try
    {
      if (this.mSeekListener != null) {
        this.mSeekListener.onSeek();
      }
      onSeekResult(offset);
    }
    catch (Exception exception) {}
  }
  
  private void onSeekResult(int offset)
  {
    // The old stream is dropped before MSG_CONNECTED is sent, so no earlier connection is still
    // open when the handler reads the offset from arg1.
    this.inputStream = null;
    if (this.connection != null)
    {
      this.connection.disconnect();
      this.connection = null;
    }
    TXRtmpApi.setLoadFinished(this.mPlayUrl, 0);
    Message message = new Message();
    message.what = MSG_CONNECTED;
    message.arg1 = offset;
    if (this.handler != null) {
      this.handler.sendMessage(message);
    }
  }
  
  private void reportFinalError(String description)
  {
    Log.w("TXFlvPlayer", "flv play final stop");
    Bundle bundle = new Bundle();
    bundle.putString("EVT_DESCRIPTION", "step1：" + description);
    // Uses -2301, the same code on which PlayEventTask clears playing.
    TXRtmpApi.onPushEvent(this.mPlayUrl, false, -2301, bundle);
  }
  
  @Override
  public final void stop()
  {
    // The data listener is removed before the base stop runs.
    TXRtmpApi.delRtmpDataListener(this.mPlayUrl);
    super.stop();
    if ((this.mPlayType == 1) || (this.mPlayType == 2)) {
      Log.d("TXFlvPlayer", "stop play flv stream!");
    }
    try
    {
      if (this.handler != null)
      {
        // Pending messages, including scheduled retries, are removed so that MSG_STOP is the only
        // one left; nulling the handler stops later calls from posting.
        this.handler.removeCallbacksAndMessages(null);
        this.handler.sendEmptyMessage(MSG_STOP);
        this.handler = null;
      }
      // With no retries left, any later handleDisconnect gives up at once.
      this.mConnectRetryLeftCount = 0;
      if (this.handlerThread != null)
      {
        this.handlerThread.quit();
        this.handlerThread = null;
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }
  
  @Override
  public final boolean isPlaying()
  {
    return this.playing;
  }
  
  @Override
  public final int start(String url)
  {
    int result = -1;
    // ".flv" may appear anywhere in the URL, so a query string after it still passes; mPlayType
    // must be 1 or 2 before start. Returns 0 on success, otherwise -1.
    if ((!TextUtils.isEmpty(url)) && (url.contains(".flv")))
    {
      if ((this.mPlayType != 1) && (this.mPlayType != 2))
      {
        Log.d("TXFlvPlayer", "start play flv stream failed with invalid play type" + this.mPlayType);
      }
      else
      {
        Log.d("TXFlvPlayer", "start play flv stream!");
        super.start(url);
        TXRtmpApi.addFlvConnectListener(url, this);
        // Every start refills the retry budget from mConnectRetryCount.
        this.mConnectRetryLeftCount = this.mConnectRetryCount;
        result = 0;
      }
    }
    else
    {
      Log.d("TXFlvPlayer", "flv url is invalid :" + url);
    }
    return result;
  }
}
