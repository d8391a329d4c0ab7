/*
 * Robolectric smoke run that boots the app the way the system would and prints what it observed
 * instead of asserting. It reads the shell's info file, then resolves and launches the launcher
 * activity. Next it plays the game's part: it initialises the live SDK, goes live, builds a share
 * dialog and shows the danmaku widget. A fake batch of two danmaku and an online count is fed to
 * the widget. Time is then advanced so delayed work runs, and the widget's state, chat rows and
 * captured logs are printed.
 */
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tencent.qgame.live.LiveSdkManager;
import com.tencent.qgame.live.data.model.VideoDanmaku;
import com.tencent.qgame.live.data.model.VideoLatestDanmakus;
import com.tencent.qgame.live.startup.director.LiveInfo;
import com.tencent.qgame.live.startup.director.LiveManager;
import com.tencent.qgame.livesdk.R;
import com.tencent.qgame.livesdk.share.ShareDialog;
import com.tencent.qgame.livesdk.widget.LiveWidget;
import com.tencent.qgame.livesdk.widget.WidgetManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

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
        // Printed as space-separated two-digit hex; readAllBytes throws if the file is absent,
        // which fails the run.
        System.out.printf("shell_tp2_info: %s%n", bytes(Files.readAllBytes(info.toPath())));

        // The launcher is looked up through the package manager rather than named, so the run
        // follows whatever activity the manifest declares.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ResolveInfo resolved = app.getPackageManager().resolveActivity(launcher, 0);
        Class<?> activity = Class.forName(resolved.activityInfo.name);
        // setup drives the activity through create, start, resume and visible, as a real launch
        // would.
        Robolectric.buildActivity(activity.asSubclass(android.app.Activity.class), launcher).setup();
        // UnityPlayer.currentActivity shows which activity ended up current; every later step uses
        // it as the context.
        System.out.println("launcher activity: " + UnityPlayer.currentActivity.getClass().getName());

        // The game's part: it sets up the live SDK and goes live with the danmaku widget.
        LiveSdkManager.getInstance().init(UnityPlayer.currentActivity);
        LiveManager.getInstance().setLive("game-1", new LiveInfo(1280, 720));
        ShareDialog.create(UnityPlayer.currentActivity).setTitle("Come watch").setTargetUrl("https://example.com/live");
        WidgetManager widgets = WidgetManager.getInstance();
        widgets.createWidget();
        // The widget is given a program id; the danmaku batch below is delivered for the same id.
        widgets.initWidget(new Intent().putExtra("KeyProgramId", "program-1"));
        widgets.showWidget();
        // idle(0) runs a single 500 ms step, so work queued by showing the widget is processed
        // before any data arrives.
        idle(0);
        VideoLatestDanmakus batch = new VideoLatestDanmakus();
        batch.onlineCount = 12345;
        batch.playPeroid = 1;
        batch.videoDanmakus = new ArrayList<>();
        for (String text : new String[]{"hello", "nice play"}) {
            VideoDanmaku danmaku = new VideoDanmaku();
            danmaku.nick = "viewer";
            danmaku.msgContent = text;
            batch.videoDanmakus.add(danmaku);
        }
        // Delivered straight to the widget instead of being fetched, with the arguments passed as
        // given.
        widgets.getWidget().onDanmakuLoaded("program-1", 1024, batch);
        // Runs 21 steps of 500 ms of looper time, so delayed work the widget scheduled can run
        // before it is inspected.
        idle(10000);
        LiveWidget widget = widgets.getWidget();
        System.out.println("widget shown: " + widget.isAttachedToWindow() + ", online: "
                + ((TextView) widget.findViewById(R.id.txt_room_online_num)).getText());
        RecyclerView chat = widget.findViewById(R.id.list_chat);
        for (int i = 0; i < chat.getChildCount(); i++) {
            View item = chat.getChildAt(i);
            // A chat row may be a bare TextView or a layout holding txt_msg_content; both forms
            // are handled.
            TextView text = item instanceof TextView ? (TextView) item : (TextView) item.findViewById(R.id.txt_msg_content);
            System.out.println("chat: " + text.getText());
        }

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Entries under these two tags are left out of the printout.
            if (!item.tag.equals("LifecycleMonitor") && !item.tag.equals("OverlayConfig")) {
                System.out.println("log " + item.tag + ": " + item.msg);
            }
        }
    }

    // Lets the widget's timers (Rx on real threads, the main looper on Robolectric's clock) run.
    private static void idle(long millis) throws InterruptedException {
        // Runs millis / 500 + 1 steps. Each step sleeps 100 ms of real time for Rx threads, then
        // advances the main looper 500 ms. For example, idle(0) does one step and idle(10000) does
        // 21.
        for (long t = 0; t <= millis; t += 500) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /**
     * Hex dump with one space between bytes and none at the end; an empty array gives an empty
     * string.
     */
    private static String bytes(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x ", b));
        }
        return sb.toString().trim();
    }
}
