import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts the app as Android does: the Application first, then the launcher activity; prints what happened.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName() + " in " + app.getPackageName()
                + " on SDK " + android.os.Build.VERSION.SDK_INT);
        File info = new File(app.getFilesDir(), "shell_tp2_info");
        System.out.printf("shell_tp2_info: %s%n", bytes(Files.readAllBytes(info.toPath())));

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ResolveInfo resolved = app.getPackageManager().resolveActivity(launcher, 0);
        Class<?> activity = Class.forName(resolved.activityInfo.name);
        Robolectric.buildActivity(activity.asSubclass(android.app.Activity.class), launcher).setup();
        System.out.println("launcher activity: " + UnityPlayer.currentActivity.getClass().getName());

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (!item.tag.equals("LifecycleMonitor") && !item.tag.equals("OverlayConfig")) {
                System.out.println("log " + item.tag + ": " + item.msg);
            }
        }
    }

    private static String bytes(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x ", b));
        }
        return sb.toString().trim();
    }
}
