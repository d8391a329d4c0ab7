// Stand-in for the Sonic page accelerator (not rebuilt): the engine's settings.
package com.tencent.sonic.sdk;

public class SonicConfig {
}
