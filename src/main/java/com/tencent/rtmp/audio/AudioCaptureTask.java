/*
 * Runnable that calls the recorder's fetchAudioFromDevice, so audio capture can run wherever the
 * task is scheduled.
 */
package com.tencent.rtmp.audio;

final class AudioCaptureTask
  implements Runnable
{
  final TXAudioRecorder recorder;
  
  AudioCaptureTask(TXAudioRecorder audioRecorder)
  {
    this.recorder = audioRecorder;
  }
  
  @Override
  public final void run()
  {
    this.recorder.fetchAudioFromDevice();
  }
}
