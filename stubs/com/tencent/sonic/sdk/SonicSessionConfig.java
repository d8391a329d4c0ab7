// Stand-in for the Sonic page accelerator (not rebuilt): a session's settings.
package com.tencent.sonic.sdk;

public class SonicSessionConfig {
}
