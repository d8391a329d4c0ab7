/*
 * Runnable, posted to ServerConfig's main-thread handler, that clears the static fetching flag so
 * a later fetchConfig can start again.
 */
package com.tencent.rtmp.net;

final class ConfigResetTask
  implements Runnable
{
  final ServerConfig config;
  
  ConfigResetTask(ServerConfig serverConfig)
  {
    this.config = serverConfig;
  }
  
  @Override
  public final void run()
  {
    ServerConfig.clearFetching();
  }
}
