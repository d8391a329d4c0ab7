/*
 * Thread that runs ServerConfig.fetchFromServer, keeping its network request off the thread that
 * called fetchConfig.
 */
package com.tencent.rtmp.net;

final class ConfigFetchThread
  extends Thread
{
  final ServerConfig config;
  
  ConfigFetchThread(ServerConfig serverConfig)
  {
    this.config = serverConfig;
  }
  
  @Override
  public final void run()
  {
    ServerConfig.fetchFromServer(this.config);
  }
}
