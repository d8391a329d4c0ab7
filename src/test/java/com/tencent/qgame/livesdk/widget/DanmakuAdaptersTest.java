/*
 * Robolectric tests for the two danmaku renderers. DanmakuListAdapter sorts a batch by message
 * time into a RecyclerView, with one row style per message type. SingleDanmakuAdapter restyles a
 * single TextView for the latest message. Both use the owner nick colour when the sender's uid
 * matches the logged-in profile, set to uid 7 in setUp and cleared afterwards, and place a role
 * badge as an image span over leading spaces. The helpers read those spans back out of the
 * rendered text.
 */
package com.tencent.qgame.livesdk.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qgame.live.data.model.UserProfile;
import com.tencent.qgame.live.data.model.VideoDanmaku;
import com.tencent.qgame.live.presentation.LiveDataManager;
import com.tencent.qgame.livesdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DanmakuAdaptersTest {

    private Activity activity;
    private Resources res;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        res = activity.getResources();
        UserProfile me = new UserProfile();
        me.uid = 7;
        // The adapters compare each message uid with this profile, so uid 7 marks the user's own
        // messages.
        LiveDataManager.getInstance().mUserProfile = me;
    }

    @After
    public void logOut() {
        LiveDataManager.getInstance().mUserProfile = null;
    }

    private static VideoDanmaku danmaku(int type, long uid, String content, long time) {
        VideoDanmaku danmaku = new VideoDanmaku();
        danmaku.msgType = type;
        danmaku.uid = uid;
        danmaku.nick = "n" + uid;
        danmaku.msgContent = content;
        danmaku.msgTime = time;
        // A gift row takes its text colour from this field, which is why the gift assertions
        // expect green.
        danmaku.giftColor = 0xff00ff00;
        return danmaku;
    }

    private int nickColor(CharSequence text) {
        // Returns the colour of the span over the first character, which is where the nick begins.
        return ((Spanned) text).getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor();
    }

    /**
     * Expects exactly one colour span and one size span, both ending where the message begins; for
     * "n8：other" that is index 3, so only "n8：" is styled.
     */
    private static void assertNickSpansStopBefore(CharSequence text, String message) {
        Spanned spanned = (Spanned) text;
        int messageStart = text.length() - message.length();
        Object[] spans = spanned.getSpans(0, text.length(), ForegroundColorSpan.class);
        Object[] sizes = spanned.getSpans(0, text.length(), AbsoluteSizeSpan.class);
        assertEquals(1, spans.length);
        assertEquals(1, sizes.length);
        assertEquals(messageStart, spanned.getSpanEnd(spans[0]));
        assertEquals(messageStart, spanned.getSpanEnd(sizes[0]));
    }

    private int badge(CharSequence text) {
        ImageSpan[] spans = ((Spanned) text).getSpans(0, 1, ImageSpan.class);
        // Returns the resource id the badge drawable was created from, or 0 when the text has no
        // badge at its start.
        return spans.length == 0 ? 0 : shadowOf(spans[0].getDrawable()).getCreatedFromResId();
    }

    @Test
    public void chatListRendersEachTypeInTimeOrder() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // A 600x2000 frame gives the list room to lay out all six rows, so getChildAt reaches each
        // one.
        activity.setContentView(list, new ViewGroup.LayoutParams(600, 2000));
        DanmakuListAdapter adapter = new DanmakuListAdapter(activity, list, true);
        list.setAdapter(adapter);
        // Times 4, 3, 1, 5, 2, 6 sort to system, gift, mine, owner, super, other, which is the
        // child order read below. The types used are 1 system, 7 gift, 0 normal, 3 owner and 5
        // super manager.
        adapter.addDanmakus(Arrays.asList(danmaku(3, 1, "owner", 4), danmaku(0, 7, "mine", 3),
                danmaku(1, 0, "system", 1), danmaku(5, 2, "super", 5), danmaku(7, 3, "gift", 2),
                danmaku(0, 8, "other", 6)));
        shadowOf(Looper.getMainLooper()).idle();

        TextView system = (TextView) list.getChildAt(0);
        assertEquals("system", system.getText().toString());
        assertEquals(res.getColor(R.color.system_msg_color_for_widget), system.getCurrentTextColor());
        TextView gift = list.getChildAt(1).findViewById(R.id.gift_message);
        assertEquals("gift", gift.getText().toString());
        assertEquals(0xff00ff00, gift.getCurrentTextColor());

        CharSequence mine = ((TextView) list.getChildAt(2).findViewById(R.id.txt_msg_content)).getText();
        // uid 7 is the logged-in user, so the row gets the owner nick colour, no badge and no
        // leading spaces.
        assertEquals("n7：mine", mine.toString());
        assertEquals(res.getColor(R.color.chat_list_item_owner_nick_color), nickColor(mine));
        assertEquals(0, badge(mine));
        CharSequence owner = ((TextView) list.getChildAt(3).findViewById(R.id.txt_msg_content)).getText();
        // The three leading spaces hold the room-owner badge.
        assertEquals("   n1：owner", owner.toString());
        assertEquals(R.drawable.icon_room_owner, badge(owner));
        CharSequence superManager = ((TextView) list.getChildAt(4).findViewById(R.id.txt_msg_content)).getText();
        assertEquals(R.drawable.icon_super_manager, badge(superManager));
        CharSequence other = ((TextView) list.getChildAt(5).findViewById(R.id.txt_msg_content)).getText();
        assertEquals(res.getColor(R.color.chat_list_item_normal_nick_color), nickColor(other));
        assertNickSpansStopBefore(other, "other");
        // The message part keeps the default chat text colour, because the spans stop before it.
        assertEquals(res.getColor(R.color.common_msg_color),
                ((TextView) list.getChildAt(5).findViewById(R.id.txt_msg_content)).getCurrentTextColor());
    }

    @Test
    public void singleLineStylesEachType() {
        TextView line = new TextView(activity);
        SingleDanmakuAdapter adapter = new SingleDanmakuAdapter(activity, line);

        // The single line uses type 8 for system text, with its own colour and size.
        adapter.updateLatestDanmaku(danmaku(8, 0, "system", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("system", line.getText().toString());
        assertEquals(res.getColor(R.color.system_msg_color_for_widget), line.getCurrentTextColor());
        assertEquals(res.getDimensionPixelSize(R.dimen.danmaku_system_msg_size_for_widget), line.getTextSize(), 0);

        adapter.updateLatestDanmaku(danmaku(7, 0, "gift", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xff00ff00, line.getCurrentTextColor());
        assertEquals(res.getDimensionPixelSize(R.dimen.danmaku_gift_msg_size), line.getTextSize(), 0);

        // A super-manager message from uid 7 gets both the badge and the owner nick colour.
        adapter.updateLatestDanmaku(danmaku(5, 7, "hi", 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("   n7：hi", line.getText().toString());
        assertEquals(res.getColor(R.color.common_msg_color), line.getCurrentTextColor());
        assertEquals(res.getColor(R.color.chat_list_item_owner_nick_color), nickColor(line.getText()));
        assertEquals(R.drawable.icon_super_manager, badge(line.getText()));
        assertNickSpansStopBefore(line.getText(), "hi");

        // clear empties the line at once, without idling the looper.
        adapter.clear();
        assertEquals("", line.getText().toString());
    }
}
