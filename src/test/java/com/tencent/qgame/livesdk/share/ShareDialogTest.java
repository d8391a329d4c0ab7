/*
 * Robolectric tests for ShareDialog and WeiXinManager. Each share button hands the title, summary,
 * link and thumbnail to its SDK entry point, and the default listeners report the result as a
 * toast. A WX thumbnail is fetched over HTTP and shrunk, and replies delivered through
 * WXEntryActivity reach the registered callback once. ShareDialog keeps one instance per activity
 * in a static field, so setUp clears it by reflection before creating a fresh dialog. The static
 * fields on Tencent and WXAPIFactory act as install switches and record the last request;
 * uninstall resets them so each test starts with neither app installed.
 */
package com.tencent.qgame.livesdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.qgame.live.LiveSdkManager;
import com.tencent.qgame.livesdk.R;
import com.tencent.tauth.Tencent;
import com.tencent.tmgp.snk.wxapi.WXEntryActivity;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    private Activity activity;
    private ShareDialog dialog;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Without this, create would return the dialog from an earlier test, which is bound to
        // that test's activity.
        Field instance = ShareDialog.class.getDeclaredField("shareDialog");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        LiveSdkManager.getInstance().init(activity);
        dialog = ShareDialog.create(activity).setTitle("Live").setSummary("come").setTargetUrl("https://live/1");
    }

    @After
    public void uninstall() {
        Tencent.sInstalled = false;
        Tencent.sLastShare = null;
        WXAPIFactory.sInstalled = false;
        WXAPIFactory.sLastRequest = null;
    }

    /**
     * The click runs at once, but results posted back to the main looper run only when it is
     * idled.
     */
    private void tap(int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SendMessageToWX.Req lastWeChatMessage() {
        return (SendMessageToWX.Req) WXAPIFactory.sLastRequest;
    }

    private void recordWeChat() {
        dialog.setShareWechatListener(new WXSendMessageCallback() {
            @Override public void onComplete() { events.add("complete"); }
            @Override public void onError(int errCode, String errStr) { events.add("error " + errCode + " " + errStr); }
            @Override public void onCancel() { events.add("cancel"); }
        });
    }

    @Test
    public void eachTargetSharesToItsAppAndReportsItsType() {
        // Both switches are on, so every button reaches its SDK rather than the not-installed
        // path.
        Tencent.sInstalled = true;
        WXAPIFactory.sInstalled = true;
        dialog.setThumbUrl("https://live/thumb.png");
        dialog.setShareItemClick(new ShareDialog.ShareItemClick() {
            @Override public void onItemClick(String type) { events.add(type); }
        });
        dialog.show();

        // Item click types follow the tap order: share_qq_friend 1, share_qzone 2,
        // share_wechat_friend 3, share_wechat_circle 4, as checked at the end.
        tap(R.id.share_qq_friend);
        assertEquals("qq", Tencent.sLastTarget);
        assertEquals("Live", Tencent.sLastShare.getString(Tencent.SHARE_TITLE));
        assertEquals("come", Tencent.sLastShare.getString(Tencent.SHARE_SUMMARY));
        assertEquals("https://live/1", Tencent.sLastShare.getString(Tencent.SHARE_TARGET_URL));
        assertEquals("https://live/thumb.png", Tencent.sLastShare.getString(Tencent.SHARE_IMAGE_URL));
        tap(R.id.share_qzone);
        assertEquals("qzone", Tencent.sLastTarget);

        // With no thumbnail URL, the WX share is sent straight away with no download step.
        dialog.setThumbUrl(null);
        tap(R.id.share_wechat_friend);
        assertEquals(ShareStructWX.SHARE_SCENE_CHAT, lastWeChatMessage().scene);
        assertEquals("Live", lastWeChatMessage().message.title);
        assertEquals("come", lastWeChatMessage().message.description);
        assertEquals("https://live/1", ((WXWebpageObject) lastWeChatMessage().message.mediaObject).webpageUrl);
        tap(R.id.share_wechat_circle);
        assertEquals(ShareStructWX.SHARE_SCENE_FRIENDS, lastWeChatMessage().scene);

        assertEquals("[1, 2, 3, 4]", events.toString());
        // Sharing leaves the dialog open.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void anotherActivityGetsItsOwnDialog() {
        // The same activity gets the cached dialog back; another activity replaces it with one
        // whose context wraps the new activity.
        assertSame(dialog, ShareDialog.create(activity));
        Activity next = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ShareDialog other = ShareDialog.create(next);
        assertNotSame(dialog, other);
        assertSame(next, ((ContextWrapper) other.getContext()).getBaseContext());
    }

    @Test
    public void tapOnEmptyAreaDismisses() {
        dialog.show();
        ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Clicking the first child of the content frame dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void defaultListenersToast() {
        // With nothing installed, the "qq" path shows the plain failure toast, while the WX path
        // adds its not-installed suffix.
        tap(R.id.share_qq_friend);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        tap(R.id.share_wechat_friend);
        assertEquals("分享失败:微信未安装", ShadowToast.getTextOfLatestToast());
        Tencent.sInstalled = true;
        // Once the Tencent switch is on, the share completes and the default listener shows the
        // success toast.
        tap(R.id.share_qzone);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatThumbIsDownloadedScaledAndSent() throws Exception {
        // A 200x100 PNG is served from a local HttpServer on a free port (port 0), so the download
        // is real network I/O.
        Bitmap big = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        big.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/thumb.png", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            WXAPIFactory.sInstalled = true;
            dialog.setThumbUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/thumb.png");
            dialog.findViewById(R.id.share_wechat_circle).performClick();
            // The latest dialog here is the wait indicator shown while the thumbnail downloads off
            // the main thread.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Polls up to 500 times 10 ms, about five seconds, idling the looper each time so the
            // send posted to the main thread after the download can run.
            for (int i = 0; i < 500 && WXAPIFactory.sLastRequest == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            byte[] thumbData = lastWeChatMessage().message.thumbData;
            Bitmap thumb = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
            // The 200x100 image comes back as 126x63, keeping its 2:1 shape.
            assertEquals(126, thumb.getWidth());
            assertEquals(63, thumb.getHeight());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Stops the server even when an assertion fails, so the port is released.
            server.stop(0);
        }
    }

    private void answer(BaseResp resp) {
        // WXAPIFactory.answer builds an intent carrying the reply, and creating WXEntryActivity
        // with that intent delivers the reply to WeiXinManager.
        Robolectric.buildActivity(WXEntryActivity.class, WXAPIFactory.answer(activity, resp)).create();
    }

    private static SendMessageToWX.Resp sendAnswer(int errCode, String errStr) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        return resp;
    }

    @Test
    public void weChatAnswerReachesTheCallbackOnce() {
        WXAPIFactory.sInstalled = true;
        recordWeChat();
        tap(R.id.share_wechat_friend);
        answer(sendAnswer(BaseResp.ErrCode.ERR_OK, null));
        // A second OK with no new share is dropped, because the callback was cleared after the
        // first answer.
        answer(sendAnswer(BaseResp.ErrCode.ERR_OK, null));
        tap(R.id.share_wechat_friend);
        answer(sendAnswer(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        tap(R.id.share_wechat_friend);
        // Any other error code passes its code and text through to onError.
        answer(sendAnswer(-5, "unsupported"));
        assertEquals("[complete, cancel, error -5 unsupported]", events.toString());
        assertNull(WeiXinManager.getInstance(activity).mWXSendMessageCallback);
    }

    private String auth(int errCode, boolean sameState) {
        final String[] result = new String[1];
        WeiXinManager manager = WeiXinManager.getInstance(activity);
        manager.sendAuth(new WXAuthCallback() {
            @Override public void onAuthFinished(int code, String msg, String authCode) { result[0] = code + " " + authCode; }
        });
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "auth-code";
        // The reply's state either echoes the one sent in the auth request or is replaced, which
        // exercises the state check.
        resp.state = sameState ? ((SendAuth.Req) WXAPIFactory.sLastRequest).state : "forged";
        answer(resp);
        // Each answer clears the auth callback, whatever its outcome.
        assertNull(manager.getWxAuthCallback());
        return result[0];
    }

    @Test
    public void authAnswersGiveTheirCodes() {
        WXAPIFactory.sInstalled = true;
        // The codes map as follows: OK with a matching state gives 0 and the auth code, a
        // mismatched state 104, denial 105, cancel 100, and any other error 102.
        assertEquals("0 auth-code", auth(BaseResp.ErrCode.ERR_OK, true));
        // On failure the auth code comes back as an empty string, not null, since null would print
        // as "null" after the space.
        assertEquals("104 ", auth(BaseResp.ErrCode.ERR_OK, false));
        assertEquals("105 ", auth(BaseResp.ErrCode.ERR_AUTH_DENIED, true));
        assertEquals("100 ", auth(BaseResp.ErrCode.ERR_USER_CANCEL, true));
        assertEquals("102 ", auth(-5, true));
        assertNotNull(WXAPIFactory.sLastRequest);
    }
}
