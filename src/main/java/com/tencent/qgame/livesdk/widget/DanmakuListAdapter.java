/*
 * Shows a live chat stream of danmaku messages in a RecyclerView, in either a compact
 * floating-widget style or a full in-room style chosen once at construction. Each message's
 * msgType picks one of three item layouts (system, gift or common), and the common layout builds a
 * styled nick span with an optional role icon in front of the message. Messages arrive as sorted
 * batches, as single appends, or as timed one-by-one appends. Before each add, the adapter checks
 * whether the list was at its last item, so it can keep following new messages. clear() cancels
 * any timed appends still waiting, then empties the list.
 */
package com.tencent.qgame.livesdk.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qgame.component.utils.Checker;
import com.tencent.qgame.component.utils.DensityUtil;
import com.tencent.qgame.live.data.model.UserProfile;
import com.tencent.qgame.live.data.model.VideoDanmaku;
import com.tencent.qgame.live.presentation.LiveDataManager;
import com.tencent.qgame.live.util.LiveLog;
import com.tencent.qgame.livesdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class DanmakuListAdapter extends RecyclerView.Adapter {
  private static final String TAG = "DanmakuListAdapter";
  /**
   * Kept in display order: batch adds re-sort it by msgTime, while single and timed adds append at
   * the end.
   */
  private List<VideoDanmaku> mDanmakuList = new ArrayList<>();

  /**
   * Set only in non-widget mode; in widget mode this and mDanmakuLineSpace stay 0, and every read
   * of them is guarded by !mIsLiveWidget.
   */
  private int mDanmakuSize;
  private int mDanmakuLineSpace;
  private int mNickSize; // 昵称字体大小
  private int mOwnNickColor; // 自己的颜色
  private int mNormalNickColor;
  /**
   * Set only in widget mode, and read only on the widget branch of system-message binding.
   */
  private int mSystemMsgColorForWidget; // 悬浮窗系统消息字体颜色
  private int mSytemMsgTextSizeForWidget;
  private int mGiftMsgTxtSize;

  private Context mContext;
  private RecyclerView mListView;
  private LinearLayoutManager mLayoutManager;
  private boolean mIsDebug = false;
  private boolean mNeedScrollToBottom = true; // 新数据到来时是否需要滚动到底部

  private final boolean mIsLiveWidget; // 是否用于悬浮窗
  private OnItemClickListener mOnItemClickListener;

  private Drawable mRoomSuperDrawable; // 超管标志
  private Drawable mRoomOwnerDrawable; // 主播标志
  /**
   * Each timed emission from addDanmakusSmoothly runs takeUntil on this subject, so one onNext
   * from clear() stops every pending delayed add at once.
   */
  private final PublishSubject<Void> mClearSignal = PublishSubject.create(); // clear时取消尚未显示的平滑弹幕

  public DanmakuListAdapter(Context context, RecyclerView listView, boolean isLiveWidget) {
    mIsLiveWidget = isLiveWidget;
    mContext = context;
    mListView = listView;
    // Keeps the list's LinearLayoutManager, so the list must already have one when this runs;
    // isCurrentAtListBottom depends on it.
    mLayoutManager = (LinearLayoutManager)mListView.getLayoutManager();

    Resources resources = context.getResources();
    if (mIsLiveWidget) {
      mNickSize = resources.getDimensionPixelSize(R.dimen.danmaku_nick_size);
      mSystemMsgColorForWidget = resources.getColor(R.color.system_msg_color_for_widget);
      mSytemMsgTextSizeForWidget = resources.getDimensionPixelSize(R.dimen.danmaku_system_msg_size_for_widget);
    } else {
      mNickSize = resources.getDimensionPixelSize(R.dimen.living_danmaku_size);
      mDanmakuSize = resources.getDimensionPixelSize(R.dimen.living_danmaku_size);
      mDanmakuLineSpace = (int)DensityUtil.dp2px(mContext, 10);
    }
    mOwnNickColor = resources.getColor(R.color.chat_list_item_owner_nick_color);
    mNormalNickColor = resources.getColor(R.color.chat_list_item_normal_nick_color);
    // In non-widget mode this resolves to the same dimension as mDanmakuSize.
    mGiftMsgTxtSize = resources.getDimensionPixelSize(mIsLiveWidget ? R.dimen.danmaku_gift_msg_size : R.dimen
            .living_danmaku_size);

    mRoomOwnerDrawable = resources.getDrawable(R.drawable.icon_room_owner);
    // Bounds are set once to the intrinsic size, because a drawable with unset bounds has zero
    // size and an image span would draw nothing.
    mRoomOwnerDrawable.setBounds(0, 0, mRoomOwnerDrawable.getIntrinsicWidth(),
            mRoomOwnerDrawable.getIntrinsicHeight());

    mRoomSuperDrawable = resources.getDrawable(R.drawable.icon_super_manager);
    mRoomSuperDrawable.setBounds(0, 0, mRoomSuperDrawable.getIntrinsicWidth(),
            mRoomSuperDrawable.getIntrinsicHeight());
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder;
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View itemView;
    // viewType is the message's msgType, from getItemViewType: types 1 and 8 use the system
    // layout, 7 the gift layout, and any other value the common layout.
    switch (viewType) {
    case 1:
    case 8:
      itemView = inflater.inflate(R.layout.chat_list_item_system, parent, false);
      if (mIsLiveWidget) { // 悬浮窗需要设置聊天框的宽度
        // In the widget, each row is fixed to the widget width less 20dp of padding.
        itemView.getLayoutParams().width = (int)(mContext.getResources().getDimension(R.dimen.widget_live_width) - DensityUtil
                .dp2px(mContext, 20));
      }
      viewHolder = new SystemMsgViewHolder(itemView);
      break;
    case 7:
      itemView = inflater.inflate(R.layout.chat_list_item_gift, parent, false);
      if (mIsLiveWidget) {
        itemView.getLayoutParams().width = (int)(mContext.getResources().getDimension(R.dimen.widget_live_width) - DensityUtil
                .dp2px(mContext, 20));
      }
      viewHolder = new GiftMsgViewHolder(itemView);
      break;
    default:
      itemView = inflater.inflate(R.layout.chat_list_item_common, parent, false);
      if (mIsLiveWidget) {
        itemView.getLayoutParams().width = (int)(mContext.getResources().getDimension(R.dimen.widget_live_width) - DensityUtil
                .dp2px(mContext, 20));
      }
      viewHolder = new CommonMsgViewHolder(itemView);
    }
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    if (mIsDebug) {
      LiveLog.d(TAG, "onBindViewHolder position " + position + ", time start " + System.currentTimeMillis());
    }
    // The view holder type decides how the row is styled, since holders are created per msgType.
    VideoDanmaku danmaku = mDanmakuList.get(position);
    if (holder instanceof CommonMsgViewHolder) {
      CommonMsgViewHolder commonMsgViewHolder = (CommonMsgViewHolder)holder;
      RichText msgContent = new RichText(danmaku.msgContent);
      // Types 3 and 5 get a role icon; the three leading spaces reserve characters, and an image
      // span is placed over the first one.
      boolean isRoomOwner = danmaku.msgType == 5 || danmaku.msgType == 3;
      // Example: nick "Tom" with msgType 3 becomes "   Tom：", and character 0 is then drawn as the
      // owner icon.
      String nick = (isRoomOwner? "   ": "") + danmaku.nick + "：";
      SpannableString nickSpan = new SpannableString(nick);
      nickSpan.setSpan(new AbsoluteSizeSpan(mNickSize), 0, nick.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      int nickColor = mNormalNickColor;

      // When no profile is loaded, every nick stays in the normal color.
      UserProfile userProfile = LiveDataManager.getInstance().mUserProfile;
      if (userProfile != null) { // 判断是否是自己的弹幕
        if (danmaku.uid == userProfile.uid) {
          nickColor = mOwnNickColor;
        } else {
          nickColor = mNormalNickColor;
        }
      }
      nickSpan.setSpan(new ForegroundColorSpan(nickColor), 0, nick.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      if (isRoomOwner) {
        // msgType 3 shows the owner icon; msgType 5 shows the super manager icon.
        nickSpan.setSpan(new RichText.CenterImageSpan(danmaku.msgType == 3 ? mRoomOwnerDrawable : mRoomSuperDrawable),
                0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      // Nick span and message content are joined into one CharSequence, so both stay in a single
      // TextView and keep their own spans.
      commonMsgViewHolder.mMsgView.setText(TextUtils.concat(nickSpan, msgContent));
      if (!mIsLiveWidget) {
        commonMsgViewHolder.mMsgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDanmakuSize);
        commonMsgViewHolder.mMsgView.setLineSpacing(mDanmakuLineSpace, 1);
        // The danmaku is stored as the tag so the click handler can pass it back as the data
        // argument.
        commonMsgViewHolder.mMsgView.setTag(danmaku);
        commonMsgViewHolder.mMsgView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // setOnItemClickListener must be called before the user taps a row in non-widget mode,
            // because the listener is used without a null check. position is the one captured at
            // bind time.
            mOnItemClickListener.onItemClick(v, v.getTag(), position);
          }
        });
      }
    } else if (holder instanceof SystemMsgViewHolder) {
      // The system layout's root view is used directly as a TextView, so that layout's root must
      // be a TextView.
      TextView txtView = (TextView)holder.itemView;
      txtView.setText(danmaku.msgContent);
      if (!mIsLiveWidget) {
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDanmakuSize);
        txtView.setLineSpacing(mDanmakuLineSpace, 1);
      } else {
        txtView.setTextColor(mSystemMsgColorForWidget);
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSytemMsgTextSizeForWidget);
      }

    } else if (holder instanceof GiftMsgViewHolder) {
      GiftMsgViewHolder giftViewHolder = (GiftMsgViewHolder)holder;
      giftViewHolder.mMsgView.setText(danmaku.msgContent);
      giftViewHolder.mMsgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mGiftMsgTxtSize);
      if (!mIsLiveWidget) {
        // Replaces the gift size set just above; in non-widget mode both values come from the same
        // dimension.
        giftViewHolder.mMsgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDanmakuSize);
        giftViewHolder.mMsgView.setLineSpacing(mDanmakuLineSpace, 1);
      }
      giftViewHolder.mMsgView.setTextColor(danmaku.giftColor);
    }
    if (mIsDebug) {
      LiveLog.d(TAG, "onBindViewHolder position " + position + ", time end " + System.currentTimeMillis());
    }
  }

  @Override
  public int getItemCount() {
    return mDanmakuList.size();
  }

  @Override
  public int getItemViewType(int position) {
    // The raw msgType is used as the view type, and onCreateViewHolder maps it to a layout.
    return mDanmakuList.get(position).msgType;
  }

  /**
   * 添加一组消息
   */
  public void addDanmakus(List<VideoDanmaku> danmakuList) {
    addDanmakus(danmakuList, mNeedScrollToBottom);
  }

  /**
   * 添加一组消息
   *
   * @param scroll2Bottom 是否需要默认滚动到底部
   */
  public void addDanmakus(List<VideoDanmaku> danmakuList, boolean scroll2Bottom) {
    if (!Checker.isEmpty(danmakuList)) {
      // Sampled before adding, because the layout manager counts the adapter's items; after addAll
      // the old last row would no longer be the last and the check would fail.
      boolean isAtBottom = isCurrentAtListBottom();
      mDanmakuList.addAll(danmakuList);
      // Sorts ascending by msgTime. Collections.sort is stable, so messages with equal times keep
      // their arrival order. Since older messages can land among existing rows, the whole list is
      // refreshed.
      Collections.sort(mDanmakuList, new Comparator<VideoDanmaku>() {
        @Override
        public int compare(VideoDanmaku lhs, VideoDanmaku rhs) {
          return lhs.msgTime > rhs.msgTime ? 1 : (lhs.msgTime < rhs.msgTime ? -1 : 0);
        }
      });
      notifyDataSetChanged();
      // Scrolls if the user was already at the bottom, or if the caller asks for it.
      if (isAtBottom || scroll2Bottom) {
        mListView.smoothScrollToPosition(mDanmakuList.size() - 1);
      }
    }
  }

  // 滚动到底部
  public void smoothScrollToBottom() {
    if (mDanmakuList.size() > 0) {
      mListView.smoothScrollToPosition(mDanmakuList.size() - 1);
    }
  }

  // 直接滚动到底部
  public void setToBottom() {
    if (mDanmakuList.size() > 0) {
      mListView.scrollToPosition(mDanmakuList.size() - 1);
    }
  }

  // 滚动到顶部
  public void smoothScrollToTop() {
    // Unlike the bottom scrolls, this does not check for an empty list.
    mListView.smoothScrollToPosition(0);
  }

  /**
   * 分别延迟显示每一个弹幕
   *
   * @param period      弹幕显示的时间间隔
   */
  public void addDanmakusSmoothly(List<VideoDanmaku> danmakuList, long period) {
    if (!Checker.isEmpty(danmakuList)) {
      if (mIsDebug) {
        LiveLog.d(TAG, "addDanmakusSmoothly size " + danmakuList.size() + ", interval " + period);
      }
      // A negative period falls back to one sorted batch add. The timed path does not sort; it
      // appends items in the order given.
      if (period < 0) {
        addDanmakus(danmakuList);
      } else {
        for (int i = 0, j = danmakuList.size(); i < j; i++) {
          final VideoDanmaku item = danmakuList.get(i);
          // Item i is added after i * period ms, so with period 200 and three items the adds fire
          // at 0, 200 and 400 ms. Each add runs on the main thread, where the adapter's list is
          // changed.
          Observable.timer(i * period, TimeUnit.MILLISECONDS)
                  .observeOn(AndroidSchedulers.mainThread())
                  .takeUntil(mClearSignal)
                  .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                      // mNeedScrollToBottom is read when each item fires, not when this method was
                      // called.
                      addDanmakuItem(item, mNeedScrollToBottom);
                    }
                  });
        }
      }
    }
  }

  /**
   * 只添加数据, 不刷新列表
   */
  public void addDanmaku(VideoDanmaku danmakuInfo) {
    if (danmakuInfo != null) {
      // Adds to the list without notifying the RecyclerView, so the caller must refresh it
      // afterwards.
      mDanmakuList.add(danmakuInfo);
    }
  }

  /**
   * 添加一条弹幕
   */
  public void addDanmakuItem(VideoDanmaku danmakuInfo, boolean scroll2Bottom) {
    if (danmakuInfo != null) {
      if (mIsDebug) {
        LiveLog.d(TAG, "addDanmakuItem start " + System.currentTimeMillis());
      }
      boolean isAtBottom = isCurrentAtListBottom();
      mDanmakuList.add(danmakuInfo);
      // When the list was empty before this add, it uses a full refresh instead of an insert
      // notification.
      if (mDanmakuList.size() > 1) {
        notifyItemInserted(mDanmakuList.size() - 1);
      } else {
        notifyDataSetChanged();
      }
      if (scroll2Bottom || isAtBottom) {
        if (mIsDebug) {
          LiveLog.d(TAG, "scrollToPosition " + (mDanmakuList.size() - 1));
        }
        // Jumps straight to the new item instead of smooth scrolling, which keeps up when timed
        // adds come quickly.
        mListView.scrollToPosition(mDanmakuList.size() - 1);
      }
      if (mIsDebug) {
        LiveLog.d(TAG, "addDanmakuItem end " + System.currentTimeMillis());
      }
    }
  }

  public void clear() {
    // Signals first, so timed adds still waiting are cancelled and cannot put old messages back
    // after the list is emptied.
    mClearSignal.onNext(null);
    mDanmakuList.clear();
    notifyDataSetChanged();
  }

  /**
   * 判断是否正在列表底部
   */
  private boolean isCurrentAtListBottom() {
    int position = mLayoutManager.findLastCompletelyVisibleItemPosition();
    if (mIsDebug) {
      LiveLog.d(TAG, "visible item position " + position + ", item count " + (mLayoutManager.getItemCount() - 1));
    }
    // A row only partly shown does not count. On an empty list both sides are -1 (no visible
    // position, zero items), so the result is true and the first messages are followed.
    return position == mLayoutManager.getItemCount() - 1;
  }

  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    mOnItemClickListener = onItemClickListener;
  }

  public void setDebug(boolean isDebug) {
    mIsDebug = isDebug;
  }

  public void setNeedScrollToBottom(boolean scrollToBottom) {
    // Used as the default by addDanmakus(List) and by every timed add in addDanmakusSmoothly.
    mNeedScrollToBottom = scrollToBottom;
  }

  static class CommonMsgViewHolder extends RecyclerView.ViewHolder {
    TextView mMsgView;

    public CommonMsgViewHolder(View itemView) {
      super(itemView);
      mMsgView = (TextView)itemView.findViewById(R.id.txt_msg_content);
    }
  }

  static class GiftMsgViewHolder extends RecyclerView.ViewHolder {
    TextView mMsgView;

    public GiftMsgViewHolder(View itemView) {
      super(itemView);
      mMsgView = (TextView)itemView.findViewById(R.id.gift_message);
    }
  }

  /**
   * Holds no views; binding reads the text from itemView itself.
   */
  static class SystemMsgViewHolder extends RecyclerView.ViewHolder {

    public SystemMsgViewHolder(View itemView) {
      super(itemView);
    }
  }

  public interface OnItemClickListener {
    void onItemClick(View view, Object data, int position);
  }
}
