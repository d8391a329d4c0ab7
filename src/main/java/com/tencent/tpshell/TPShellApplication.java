package com.tencent.tpshell;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Base setup of the shell; tells the main process from the app's secondary processes.
 */
public class TPShellApplication extends Application {

    // The main process runs under the package name; a secondary one adds ":name" to it.
    protected boolean isMainProcess() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return getPackageName().equals(process.processName);
                }
            }
        }
        return false;
    }
}
