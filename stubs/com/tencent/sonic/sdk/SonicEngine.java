// Stand-in for the Sonic page accelerator (not rebuilt): one engine per process; it keeps pre-created sessions
// by url until a page takes them.
package com.tencent.sonic.sdk;

import java.util.concurrent.ConcurrentHashMap;

public class SonicEngine {
    private static SonicEngine sInstance;

    private final SonicRuntime mRuntime;
    private final ConcurrentHashMap<String, SonicSession> mPreloaded = new ConcurrentHashMap<>();

    private SonicEngine(SonicRuntime runtime) {
        mRuntime = runtime;
    }

    public static synchronized boolean isGetInstanceAllowed() {
        return sInstance != null;
    }

    public static synchronized SonicEngine createInstance(SonicRuntime runtime, SonicConfig config) {
        if (sInstance == null) {
            sInstance = new SonicEngine(runtime);
        }
        return sInstance;
    }

    public static synchronized SonicEngine getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("createInstance first");
        }
        return sInstance;
    }

    public boolean preCreateSession(String url, SonicSessionConfig config) {
        if (mPreloaded.containsKey(url)) {
            return false;
        }
        mPreloaded.put(url, new SonicSession(url, mRuntime));
        mRuntime.log("SonicEngine", "pre-created session for " + url);
        return true;
    }

    /** The session pre-created for this url, taken out of the pool; null when none was. */
    public SonicSession createSession(String url, SonicSessionConfig config) {
        return mPreloaded.remove(url);
    }
}
