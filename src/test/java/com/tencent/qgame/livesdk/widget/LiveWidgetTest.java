/*
 * Robolectric tests for the floating live widget that WidgetManager manages. They cover its life
 * cycle, the chat list and folded line fed by onDanmakuLoaded, the online count alternating with
 * network status, folding, ending a live, sharing, the camera preview and first-show hints. Timers
 * run on RxJava's computation scheduler, which startLive swaps for a TestScheduler, so time moves
 * only when pass advances it together with the main looper. WidgetManager, CameraPreviewWidget and
 * ShareDialog hold static singletons, which startLive nulls by reflection before starting a live
 * for program "p1" with changeInterval 1000 ms. stopLive destroys the widget and restores the Rx
 * hooks, so the next test gets a fresh scheduler.
 */
package com.tencent.qgame.livesdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qgame.live.LiveSdkManager;
import com.tencent.qgame.live.data.model.UserConfig;
import com.tencent.qgame.live.data.model.VideoDanmaku;
import com.tencent.qgame.live.data.model.VideoLatestDanmakus;
import com.tencent.qgame.live.presentation.LiveDataManager;
import com.tencent.qgame.live.startup.director.LiveInfo;
import com.tencent.qgame.live.startup.director.LiveManager;
import com.tencent.qgame.live.util.LiveMonitor;
import com.tencent.qgame.livesdk.R;
import com.tencent.qgame.livesdk.share.ShareDialog;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class LiveWidgetTest {

    private final TestScheduler timers = new TestScheduler();
    private Activity activity;
    private LiveWidget widget;

    /**
     * Nulls a static field by name; the owner class must declare the field itself.
     */
    static void reset(Class<?> owner, String field) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void startLive() throws Exception {
        reset(WidgetManager.class, "sMe");
        reset(CameraPreviewWidget.class, "sWidget");
        reset(ShareDialog.class, "shareDialog");
        // Every computation timer now runs on timers, so nothing fires until pass.
        RxJavaHooks.setOnComputationScheduler(s -> timers);
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        LiveSdkManager.getInstance().init(activity);
        LiveManager.getInstance().setLive("game-1", new LiveInfo(1280, 720));
        UserConfig config = new UserConfig();
        // Danmaku are shown at this interval, which is why most checks pass 1000 ms.
        config.changeInterval = 1000;
        LiveDataManager.getInstance().setUserConfigInfo("game-1", config);
        WidgetManager manager = WidgetManager.getInstance();
        manager.createWidget();
        // This program id is the one that onDanmakuLoaded batches must match.
        manager.initWidget(new Intent().putExtra("KeyProgramId", "p1"));
        manager.showWidget();
        idle();
        widget = manager.getWidget();
    }

    @After
    public void stopLive() {
        WidgetManager.getInstance().destroyWidget();
        idle();
        RxJavaHooks.reset();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the Rx clock and the looper clock by the same amount, so work that Rx timers post
     * to the main thread runs within the same step.
     */
    private void pass(long millis) {
        timers.advanceTimeBy(millis, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void click(int id) {
        widget.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static VideoDanmaku danmaku(int type, String nick, String content, long time) {
        VideoDanmaku danmaku = new VideoDanmaku();
        danmaku.msgType = type;
        danmaku.nick = nick;
        danmaku.msgContent = content;
        danmaku.msgTime = time;
        return danmaku;
    }

    private static VideoLatestDanmakus batch(long onlineCount, VideoDanmaku... danmakus) {
        VideoLatestDanmakus batch = new VideoLatestDanmakus();
        batch.onlineCount = onlineCount;
        batch.playPeroid = 1;
        batch.videoDanmakus = new ArrayList<>(java.util.Arrays.asList(danmakus));
        return batch;
    }

    private RecyclerView.Adapter<?> chat() {
        return ((RecyclerView) widget.findViewById(R.id.list_chat)).getAdapter();
    }

    /**
     * The end-live dialog is added to the window manager directly rather than shown as a Dialog,
     * so it is found among the window views; a view with no parent has already been removed.
     */
    private View dialog() {
        WindowManager wm = (WindowManager) LiveSdkManager.getInstance().getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof DialogWidget && view.getParent() != null) {
                return view;
            }
        }
        return null;
    }

    private static Rect bounds(ViewGroup root, int id) {
        View child = root.findViewById(id);
        Rect rect = new Rect(0, 0, child.getWidth(), child.getHeight());
        // Converts the child's rect into root coordinates so that buttons can be compared.
        root.offsetDescendantRectToMyCoords(child, rect);
        return rect;
    }

    @Test
    public void widgetShowsTipsAndBatchesThroughItsLife() {
        assertTrue(widget.isAttachedToWindow());
        // The three items are the default live tips added at show.
        assertEquals(3, chat().getItemCount());

        widget.onDanmakuLoaded("p1", 1024, batch(10, danmaku(0, "amy", "hi", 2), danmaku(0, "bob", "yo", 3)));
        pass(1000);
        // The two messages join the three tips, and the folded line shows the last one as
        // "nick：text".
        assertEquals(5, chat().getItemCount());
        assertEquals("bob：yo", text(R.id.txt_fold_danmaku));

        WidgetManager.getInstance().pauseWidget();
        idle();
        // Pause hides the view but keeps it attached.
        assertEquals(View.GONE, widget.getVisibility());
        WidgetManager.getInstance().resumeWidget();
        WidgetManager.getInstance().hideWidget();
        idle();
        // Hide detaches the widget while leaving it visible.
        assertEquals(View.VISIBLE, widget.getVisibility());
        assertFalse(widget.isAttachedToWindow());
        WidgetManager.getInstance().showWidget();
        idle();
        assertTrue(widget.isAttachedToWindow());

        WidgetManager.getInstance().destroyWidget();
        idle();
        assertFalse(widget.isAttachedToWindow());
        // Destroy empties the chat and the folded line, and a batch arriving afterwards is
        // ignored.
        assertEquals(0, chat().getItemCount());
        assertEquals("", text(R.id.txt_fold_danmaku));
        widget.onDanmakuLoaded("p1", 1024, batch(10, danmaku(0, "amy", "late", 4)));
        assertEquals(0, chat().getItemCount());
    }

    @Test
    public void pendingDanmakuGiveWayToNewerOnesAndStopAtDestroy() {
        widget.onDanmakuLoaded("p1", 1024, batch(10, danmaku(0, "amy", "hi", 2), danmaku(0, "bob", "yo", 3)));
        // Destroy comes before the one-second interval elapses, so the pending messages never
        // reach the chat, even after the time passes.
        pass(0);
        WidgetManager.getInstance().destroyWidget();
        idle();
        pass(1000);
        assertEquals(0, chat().getItemCount());

        WidgetManager.getInstance().initWidget(new Intent().putExtra("KeyProgramId", "p1"));
        WidgetManager.getInstance().showWidget();
        idle();
        click(R.id.container_fold);
        pass(400);
        widget.onDanmakuLoaded("p1", 1024, batch(10, danmaku(0, "cat", "hey", 4), danmaku(0, "dan", "ok", 5)));
        WidgetManager.getInstance().hideWidget();
        idle();
        // A newer batch replaces messages still pending from the previous one, even while hidden,
        // so after a second "eve：new" is shown.
        widget.onDanmakuLoaded("p1", 1024, batch(10, danmaku(0, "eve", "new", 6)));
        pass(1000);
        assertEquals("eve：new", text(R.id.txt_fold_danmaku));

        WidgetManager.getInstance().showWidget();
        idle();
        widget.onDanmakuLoaded("p1", 1024, batch(10, danmaku(0, "fay", "bye", 7), danmaku(0, "gus", "late", 8)));
        pass(0);
        WidgetManager.getInstance().destroyWidget();
        idle();
        pass(1000);
        // Destroy also drops messages still pending from a batch taken in while shown.
        assertEquals("", text(R.id.txt_fold_danmaku));
    }

    @Test
    public void batchForAnotherProgramOrTabIsDropped() {
        // A batch for another program ("p2"), or with 1 instead of 1024 as the second argument, is
        // dropped.
        widget.onDanmakuLoaded("p2", 1024, batch(10, danmaku(0, "amy", "hi", 2)));
        widget.onDanmakuLoaded("p1", 1, batch(10, danmaku(0, "amy", "hi", 2)));
        pass(1000);
        assertEquals(3, chat().getItemCount());
        assertEquals("", text(R.id.txt_fold_danmaku));
    }

    private void useNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) widget.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void onlineCountAlternatesWithNetworkStatus() {
        // The first tick ran at show: the online count is next after the network status.
        String[][] counts = {{"9999", "9999"}, {"12345", "1.2w"}, {"10500", "1w"}};
        // Each round spends one second on network status and one on the count. Counts of 10000 and
        // up are shown in units of 10000 with one decimal, so 12345 becomes "1.2w"; 10500 gives
        // "1w", so 1.05 is not rounded up to 1.1, and a zero decimal is dropped.
        for (String[] count : counts) {
            widget.onDanmakuLoaded("p1", 1024, batch(Long.parseLong(count[0])));
            pass(1000);
            pass(1000);
            assertEquals(count[1], text(R.id.txt_room_online_num));
            assertEquals(R.drawable.widget_icon_main, image(R.id.icon_main));
        }

        int[] wifi = {R.drawable.icon_wifi_signal_perfect, R.drawable.icon_wifi_signal_normal,
                R.drawable.icon_wifi_signal_low, R.drawable.icon_wifi_signal_poor};
        int[] mobile = {R.drawable.icon_mobile_signal_perfect, R.drawable.icon_mobile_signal_normal,
                R.drawable.icon_mobile_signal_low, R.drawable.icon_mobile_signal_poor};
        int[] colours = {R.color.net_level_normal, R.color.net_level_normal, R.color.net_level_low, R.color.net_level_poor};
        // Speeds under 1000 show as K/s. From 1000 up they are divided by 1024 and cut to one
        // decimal: 1000 gives 0.977, shown as "0.9M/s", 1536 gives "1.5M/s", and 2048 gives "2M/s"
        // with the zero decimal dropped.
        int[] speeds = {999, 1000, 1536, 2048};
        String[] shown = {"999K/s", "0.9M/s", "1.5M/s", "2M/s"};
        for (int network = 0; network < 2; network++) {
            // The active network type picks the wifi or mobile icon set; the reported level picks
            // the icon and text colour, from 0 perfect to 3 poor.
            useNetwork(network == 0 ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE);
            for (int level = 0; level < 4; level++) {
                LiveMonitor.getInstance().onNetStatus(speeds[level], level);
                pass(1000);
                assertEquals(shown[level], text(R.id.txt_room_online_num));
                assertEquals((network == 0 ? wifi : mobile)[level], image(R.id.icon_main));
                assertEquals(widget.getResources().getColor(colours[level]),
                        ((TextView) widget.findViewById(R.id.txt_room_online_num)).getCurrentTextColor());
                // The second second returns to the online count, so the next level again starts on
                // the network phase.
                pass(1000);
            }
        }
    }

    @Test
    public void foldShowsTheSingleLineAndUnfoldTheMenu() {
        click(R.id.container_fold);
        // Allows 400 ms for the fold to finish before checking the layout.
        pass(400);
        assertEquals(View.GONE, widget.findViewById(R.id.list_chat).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.container_fold_danmaku).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.container_menu).getVisibility());
        assertEquals(R.drawable.widget_icon_arrow_down_normal, image(R.id.icon_fold));
        int foldHeight = widget.getResources().getDimensionPixelSize(R.dimen.widget_live_fold_height);
        assertEquals(foldHeight, widget.getLayoutParams().height);

        widget.onDanmakuLoaded("p1", 1024, batch(10, danmaku(0, "amy", "folded", 2)));
        pass(1000);
        assertEquals("amy：folded", text(R.id.txt_fold_danmaku));
        // While folded, the chat list still receives messages: three tips plus one.
        assertEquals(4, chat().getItemCount());

        click(R.id.container_fold);
        pass(400);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.list_chat).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.container_menu).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.container_fold_danmaku).getVisibility());
        assertEquals(R.drawable.widget_icon_arrow_up_normal, image(R.id.icon_fold));
    }

    @Test
    public void endLiveEarlyAsksFirstThenEndsAtOnceAfterNineMinutes() {
        // 150000 ms is two and a half minutes of live time, short of LEAD_TO_LIVE_DURATION.
        pass(150000);
        click(R.id.container_end_live);
        View dialog = dialog();
        // With 150 s passed, the dialog text names 7 minutes.
        assertEquals("继续直播7分钟，你将获得系统推荐，被更多观众看到。",
                ((TextView) dialog.findViewById(R.id.widget_dialog_content)).getText().toString());
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) dialog.getLayoutParams();
        // The dialog is measured and laid out by hand at its window size so that the button
        // positions can be read.
        dialog.measure(MeasureSpec.makeMeasureSpec(window.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(window.height, MeasureSpec.EXACTLY));
        dialog.layout(0, 0, window.width, window.height);
        Rect cancel = bounds((ViewGroup) dialog, R.id.widget_dialog_cancel);
        Rect confirm = bounds((ViewGroup) dialog, R.id.widget_dialog_confirm);
        // The dialog is as wide as the widget, with cancel to the left of confirm on the same row,
        // inside its bounds.
        assertEquals(widget.getResources().getDimensionPixelSize(R.dimen.widget_live_width), window.width);
        assertEquals(cancel.top, confirm.top);
        assertTrue(cancel.left >= 0 && cancel.width() > 0 && cancel.right <= confirm.left);
        assertTrue(confirm.right <= window.width && confirm.bottom <= window.height);
        // Confirm keeps the live going: the dialog closes and the widget stays attached.
        dialog.findViewById(R.id.widget_dialog_confirm).performClick();
        idle();
        assertNull(dialog());
        assertTrue(widget.isAttachedToWindow());

        CameraPreviewWidget.showOrHideWidget();
        click(R.id.container_end_live);
        // Cancel ends the live: the widget detaches and the camera preview opened just before is
        // closed.
        dialog().findViewById(R.id.widget_dialog_cancel).performClick();
        idle();
        assertNull(dialog());
        assertFalse(widget.isAttachedToWindow());
        assertFalse(CameraPreviewWidget.isCameraOpen());

        WidgetManager.getInstance().showWidget();
        idle();
        // Once LEAD_TO_LIVE_DURATION has passed, the end button ends the live at once, with no
        // dialog.
        pass(LiveWidget.LEAD_TO_LIVE_DURATION);
        click(R.id.container_end_live);
        assertNull(dialog());
        assertFalse(widget.isAttachedToWindow());
    }

    @Test
    public void shareOpensThePanel() {
        click(R.id.container_share);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cameraButtonTogglesThePreview() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers one front camera so the preview can open.
        ShadowCamera.addCameraInfo(0, front);
        assertEquals(R.drawable.widget_icon_open_camera, image(R.id.icon_camera));
        click(R.id.container_camera);
        assertTrue(CameraPreviewWidget.isCameraOpen());
        assertEquals(R.drawable.widget_icon_close_camera, image(R.id.icon_camera));
        // A second click straight away is ignored by the button's guard.
        click(R.id.container_camera);
        assertTrue(CameraPreviewWidget.isCameraOpen());
        Thread.sleep(1000); // the button's guard reads the wall clock
        click(R.id.container_camera);
        assertFalse(CameraPreviewWidget.isCameraOpen());
        assertEquals(R.drawable.widget_icon_open_camera, image(R.id.icon_camera));
    }

    @Test
    public void leadToShareOnlyOnTheFirstShowEver() {
        View lead = widget.findViewById(R.id.lead_to_share);
        assertEquals(View.VISIBLE, lead.getVisibility());
        // The share hint hides itself after 10 seconds.
        pass(10000);
        assertEquals(View.GONE, lead.getVisibility());
        WidgetManager.getInstance().destroyWidget();
        WidgetManager.getInstance().initWidget(new Intent().putExtra("KeyProgramId", "p1"));
        WidgetManager.getInstance().showWidget();
        idle();
        // Rebuilding the widget does not bring the hint back.
        assertEquals(View.GONE, lead.getVisibility());
    }

    @Test
    public void storedLiveTipsReplaceTheDefaults() {
        // Tips stored as a JSON array under live_tips in this preferences file replace the three
        // default tips; commit writes them synchronously, so they are in place when the widget is
        // rebuilt.
        LiveSdkManager.getInstance().getApplication().getSharedPreferences("danmaku_configcom.tencent.tmgp.snk",
                Context.MODE_PRIVATE).edit().putString("live_tips", "[\"tip one\",\"tip two\"]").commit();
        WidgetManager.getInstance().destroyWidget();
        WidgetManager.getInstance().initWidget(new Intent().putExtra("KeyProgramId", "p1"));
        WidgetManager.getInstance().showWidget();
        idle();
        assertEquals(2, chat().getItemCount());
        RecyclerView list = widget.findViewById(R.id.list_chat);
        assertEquals("tip one", ((TextView) list.getChildAt(0)).getText().toString());
        assertNotNull(list.getChildAt(1));
    }
}
