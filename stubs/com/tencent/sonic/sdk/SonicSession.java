// Stand-in for the Sonic page accelerator (not rebuilt): a page's session, created ahead or when the page loads.
package com.tencent.sonic.sdk;

public class SonicSession {
    public final String url;
    private final SonicRuntime mRuntime;

    SonicSession(String url, SonicRuntime runtime) {
        this.url = url;
        mRuntime = runtime;
    }

    public void destroy() {
        mRuntime.log("SonicSession", "destroyed session of " + url);
    }
}
