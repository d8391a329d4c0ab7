/*
 * Shows one danmaku item at a time in a single TextView and picks its size, color and spans by
 * message type. Single items come through updateLatestDanmaku, which posts a message to a
 * main-looper Handler whose handleMessage draws it. Lists come through updateDanmakusSmoothly,
 * which starts one Rx timer per item, spaced by the interval, and draws each on the main thread.
 * Both paths drop pending work first, so only the newest request keeps drawing, and clear cancels
 * both and empties the view. All sizes, colors and icons are read once in the constructor.
 */
package com.tencent.qgame.livesdk.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.widget.TextView;

import com.tencent.qgame.component.utils.Checker;
import com.tencent.qgame.live.data.model.UserProfile;
import com.tencent.qgame.live.data.model.VideoDanmaku;
import com.tencent.qgame.live.presentation.LiveDataManager;
import com.tencent.qgame.livesdk.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class SingleDanmakuAdapter implements Handler.Callback {

    private static final int MESSAGE_UPDATE_DANMAKU = 1;

    private TextView mDanmakuView;

    private Handler mMainHandler;

    private int mNickSize;

    private int mSytemMsgTextSize;

    private int mCommonMsgTextSize;

    private int mGiftMsgTxtSize;

    private int mSytemMsgTextColor;

    private int mCommonMsgTextColor;

    private int mOwnNickColor;

    private int mNormalNickColor;

    private Drawable mRoomOwnerDrawable;

    private Drawable mRoomSuperDrawable;

    // 平滑显示中尚未触发的定时器，新的弹幕或清空时取消
    private CompositeSubscription mSmoothSubscriptions = new CompositeSubscription();

    public SingleDanmakuAdapter(Context context, TextView danmakuView) {
        // The Handler runs on the main looper with this object as its callback, so a message sent
        // from any thread is drawn by handleMessage on the UI thread.
        mMainHandler = new Handler(Looper.getMainLooper(), this);
        mDanmakuView = danmakuView;
        Resources resources = context.getResources();
        mNickSize = resources.getDimensionPixelSize(R.dimen.danmaku_nick_size);
        mSytemMsgTextSize = resources.getDimensionPixelSize(R.dimen.danmaku_system_msg_size_for_widget);
        mCommonMsgTextSize = resources.getDimensionPixelSize(R.dimen.danmaku_common_msg_size);
        mGiftMsgTxtSize = resources.getDimensionPixelSize(R.dimen.danmaku_gift_msg_size);
        mSytemMsgTextColor = resources.getColor(R.color.system_msg_color_for_widget);
        mCommonMsgTextColor = resources.getColor(R.color.common_msg_color);
        mOwnNickColor = resources.getColor(R.color.chat_list_item_owner_nick_color);
        mNormalNickColor = resources.getColor(R.color.chat_list_item_normal_nick_color);
        mRoomOwnerDrawable = resources.getDrawable(R.drawable.icon_room_owner);
        // Bounds are set to intrinsic size once here, since a freshly loaded Drawable has empty
        // bounds and the icon spans reuse these same two instances for every item.
        mRoomOwnerDrawable.setBounds(0, 0, mRoomOwnerDrawable.getIntrinsicWidth(), mRoomOwnerDrawable.getIntrinsicHeight());
        mRoomSuperDrawable = resources.getDrawable(R.drawable.icon_super_manager);
        mRoomSuperDrawable.setBounds(0, 0, mRoomSuperDrawable.getIntrinsicWidth(), mRoomSuperDrawable.getIntrinsicHeight());
    }

    public void updateLatestDanmaku(VideoDanmaku danmakuInfo) {
        if (danmakuInfo != null) {
            // Dropping any still-queued update and pending smooth items first means a burst of
            // calls shows only the newest item.
            mSmoothSubscriptions.clear();
            mMainHandler.removeMessages(MESSAGE_UPDATE_DANMAKU);
            Message message = mMainHandler.obtainMessage(MESSAGE_UPDATE_DANMAKU);
            message.obj = danmakuInfo;
            mMainHandler.sendMessage(message);
        }
    }

    /**
     * Item i is drawn i * interval milliseconds after the call. For example, three items with
     * interval 500 are drawn at 0, 500 and 1000 ms. A null or empty list does nothing and leaves
     * earlier timers running.
     */
    public void updateDanmakusSmoothly(List<VideoDanmaku> danmakus, long interval) {
        if (!Checker.isEmpty(danmakus)) {
            mSmoothSubscriptions.clear();
            int count = danmakus.size();
            for (int i = 0; i < count; i++) {
                final VideoDanmaku item = danmakus.get(i);
                // Because interval is a long, i * interval is computed in long arithmetic. Each
                // subscription goes into the composite, so the next list, a single update or clear
                // can cancel the timers that have not fired.
                mSmoothSubscriptions.add(Observable.timer(i * interval, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                updateDanmakuItem(item);
                            }
                        }));
            }
        }
    }

    private void updateDanmakuItem(VideoDanmaku danmakuInfo) {
        if (danmakuInfo != null) {
            switch (danmakuInfo.msgType) {
                // Types 1 and 8 show the bare content in the system size and color, with no nick.
                case 1:
                case 8:
                    mDanmakuView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSytemMsgTextSize);
                    mDanmakuView.setTextColor(mSytemMsgTextColor);
                    mDanmakuView.setText(danmakuInfo.msgContent);
                    break;
                // Type 7 takes its text color from the item's own giftColor rather than from
                // resources.
                case 7:
                    mDanmakuView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mGiftMsgTxtSize);
                    mDanmakuView.setTextColor(danmakuInfo.giftColor);
                    mDanmakuView.setText(danmakuInfo.msgContent);
                    break;
                // Every other type is drawn as a styled nick prefix followed by the content.
                default:
                    mDanmakuView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCommonMsgTextSize);
                    mDanmakuView.setTextColor(mCommonMsgTextColor);
                    RichText msgContent = new RichText(danmakuInfo.msgContent);
                    boolean isRoomOwner = (danmakuInfo.msgType == 3 || danmakuInfo.msgType == 5);
                    // leading spaces leave room for the role icon span
                    String nick = (isRoomOwner ? "   " : "") + danmakuInfo.nick + "：";
                    SpannableString nickSpan = new SpannableString(nick);
                    // The size span and the color span both cover the whole nick, including the
                    // trailing full-width colon.
                    nickSpan.setSpan(new AbsoluteSizeSpan(mNickSize), 0, nick.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    UserProfile userProfile = LiveDataManager.getInstance().mUserProfile;
                    // The normal color is the fallback when no profile is loaded. The own-nick
                    // color applies only when the item's uid equals the current profile's uid.
                    int nickColor = mNormalNickColor;
                    if (userProfile != null) {
                        if (danmakuInfo.uid == userProfile.uid) {
                            nickColor = mOwnNickColor;
                        } else {
                            nickColor = mNormalNickColor;
                        }
                    }
                    nickSpan.setSpan(new ForegroundColorSpan(nickColor), 0, nick.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    if (isRoomOwner) {
                        // The icon span covers only index 0, so it replaces the first of the three
                        // padding spaces. Type 3 gets the owner icon and type 5 gets the
                        // super-manager icon.
                        nickSpan.setSpan(new RichText.CenterImageSpan(danmakuInfo.msgType == 3 ? mRoomOwnerDrawable : mRoomSuperDrawable), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // TextUtils.concat keeps the spans of both parts, so the nick styling survives
                    // next to the content.
                    mDanmakuView.setText(TextUtils.concat(nickSpan, msgContent));
                    break;
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_UPDATE_DANMAKU:
                // The instanceof check also rejects a null obj, so a message without a payload is
                // ignored.
                if (msg.obj instanceof VideoDanmaku) {
                    VideoDanmaku danmakuInfo = (VideoDanmaku) msg.obj;
                    updateDanmakuItem(danmakuInfo);
                }
                break;

            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, and for a plain
        // Handler that does nothing.
        return false;
    }

    /**
     * This runs on the caller's thread and touches the TextView directly, so it belongs on the UI
     * thread.
     */
    public void clear() {
        mSmoothSubscriptions.clear();
        mMainHandler.removeMessages(MESSAGE_UPDATE_DANMAKU);
        // Removing the queued message and timers keeps a pending update from refilling the view
        // after it is cleared.
        mDanmakuView.setText("");
    }
}
