/*
 * Floating window shown during a live broadcast that lists incoming danmaku, alternates its status
 * text between the online viewer count and network speed, and offers end-live, share, camera and
 * fold buttons. A host calls initUI after inflation, then initData with the launch intent, then
 * show and hide to attach or detach the view through the window manager, and clear when finished.
 * Loaded danmaku arrive through onDanmakuLoaded and feed a scrolling list (unfolded, state 2) and
 * a single-line view (folded, state 1); network samples arrive through onNetStatusUpdate and are
 * only cached. A main-looper Handler drives delayed work: returning the list to the bottom, hiding
 * the share hint and the periodic status alternation. Folding and unfolding animate the inner
 * wrapper's size, while Rx timers finish the window resize and record the new state after the
 * animation time.
 */
package com.tencent.qgame.livesdk.widget;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qgame.component.utils.Checker;
import com.tencent.qgame.component.utils.DensityUtil;
import com.tencent.qgame.component.utils.NetworkUtils;
import com.tencent.qgame.component.utils.RxBus;
import com.tencent.qgame.live.LiveSdkManager;
import com.tencent.qgame.live.data.model.UserConfig;
import com.tencent.qgame.live.data.model.VideoDanmaku;
import com.tencent.qgame.live.data.model.VideoLatestDanmakus;
import com.tencent.qgame.live.presentation.LiveDataManager;
import com.tencent.qgame.live.startup.director.LiveManager;
import com.tencent.qgame.live.util.LiveLog;
import com.tencent.qgame.live.util.LiveMonitor;
import com.tencent.qgame.livesdk.R;
import com.tencent.qgame.livesdk.bridge.IDanmakuListener;
import com.tencent.qgame.livesdk.event.CameraEvent;
import com.tencent.qgame.livesdk.ipc.BridgeManager;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.internal.util.SubscriptionList;

/**
 * 直播时显示的弹幕悬浮窗
 */
public class LiveWidget extends DragableWidget implements Handler.Callback, View.OnClickListener, LiveMonitor.NetStatusListener, IDanmakuListener {
    private static final String TAG = "LiveWidget";

    /**
     * Values of changeType, naming which status the next alternation tick shows; they reuse the
     * numbers of the Handler message codes below but are a separate set.
     */
    private static final int CHANGE_ONLIVE_NUMBER = 1;
    private static final int CHANGE_NET_STATUS = 2;

    /**
     * Message codes handled in handleMessage; all of them are posted to mHandler, which runs on
     * the main looper.
     */
    private static final int MSG_CHAT_SCROLL_TO_BOTTOM = 1;
    private static final int MSG_HIDE_LEAD_TO_SHARE = 2;
    private static final int MSG_UPDATE_NET_STATUS_UI = 3;
    /**
     * Minimum gap in milliseconds between camera button clicks that toggle the preview.
     */
    private static final long MIN_CLICK_CAMERA_INTERVAL = 1000;

    // 延时弹幕到底部时间3s
    private static final int SCROLL_TO_BOTTOM_DELAY_INTERVAL = 3000;
    // 导引分享的显示时长10秒
    private static final int SHOW_LEAD_TO_SHARE_INTERVAL = 10000;
    // 展开的直播弹幕展示区域动画过程时间
    public static final int SCALE_DURATION = 300;
    /**
     * Live time in milliseconds (nine minutes) under which ending the broadcast first asks for
     * confirmation; also the base of the remaining-minutes count in that dialog.
     */
    public static final long LEAD_TO_LIVE_DURATION = 540000;

    /**
     * Widget sizes in pixels, filled once by the static initializer from dimension resources; the
     * fold and unfold widths are equal.
     */
    private static int sDefaultFoldWidth;
    private static int sDefaultUnfoldWidth;
    private static int sDefaultUnfoldHeight;
    private static int sDefaultFoldHeight;
    /**
     * Window position applied on the first show after each initData.
     */
    private static int sDefaultX;
    private static int sDefaultY;

    /**
     * 1 means folded and 2 unfolded; onDanmakuLoaded also handles 0. It is changed only by
     * changeUI, which runs after the scale animation time, so a fold click during that time still
     * reads the old state.
     */
    private int mFoldState = 2;
    /**
     * Set by initData and cleared by the next show, which then resets position and size and may
     * show the share hint.
     */
    private boolean mFirstShow = true;

    private Context mContext;

    private View mWrapperView;

    private ImageView iconView; // 网络状态
    private TextView mOnlineNumView; // 在线人数
    private ViewGroup mEndLiveContainer;
    private ImageView mEndLiveIcon;
    private ViewGroup mShareIconContainer;
    private ImageView mShareIcon;
    private ViewGroup mCameraIconContainer;
    private ImageView mCameraIcon;
    private ViewGroup mFoldIconContainer;
    private ImageView mFoldIcon;
    private ViewGroup mFoldDanmakuContainer;
    private TextView mFoldDanmakuView;
    private ViewGroup mMainIconContainer;
    private ImageView mLeadToShare;
    private ViewGroup mMenuContainer;
    private RecyclerView mChatListView;
    private DanmakuListAdapter mDanmakuListAdapter;

    private SingleDanmakuAdapter mSingleDanmakuAdapter;
    private Handler mHandler; // 主线程的handler

    /**
     * Last network sample from onNetStatusUpdate, shown on the next status tick; level 1 and speed
     * 0 until the first sample arrives.
     */
    private int mLatestNetLevel = 1;
    private int mLatestSpeed = 0;
    /**
     * Wall-clock time of the latest camera click, recorded whether or not that click toggled the
     * preview.
     */
    private long mLastClickCameraTime;
    /**
     * Wall-clock time of the previous ACTION_UP on the chat list, used to decide whether a pending
     * scroll-to-bottom is cancelled.
     */
    private long mLastActionUpTime = 0; // 上次屏幕离开的event时间

    /**
     * Uptime stamp set in show(); compared with LEAD_TO_LIVE_DURATION when the end-live button is
     * pressed.
     */
    private long mLiveStartTime = 0; // 开始直播的系统时间，用于结束直播时的提醒

    private boolean mIsLivePortrait;//主播传递过来竖直模式的标记位

    /**
     * Delay between status-text alternations; replaced in initUI by the user config value when a
     * config exists.
     */
    private long changeInterval = 5000; // 单位为毫秒

    /**
     * True between a successful show() and hide(); the translate animation, fold timer, window
     * resize, status ticks and danmaku callbacks check it so they do not treat the view as
     * attached when it is not.
     */
    private boolean mIsDisplay;

    /**
     * Replaced in initData after unsubscribing the previous list, and unsubscribed in clear, so at
     * most one camera-event subscription is active at a time.
     */
    private SubscriptionList mSubcriber; // 通过rxBus订阅获取到的事件

    private String mProgramId;
    /**
     * Formatted online count from the latest accepted danmaku load, shown by updateOnLiveNumbers;
     * "0" until the first load.
     */
    private String onLiveConut = "0";
    private int changeType = CHANGE_ONLIVE_NUMBER; // 默认先显示直播间人数

    /**
     * Registered in initData for screen-off and configuration-change broadcasts and unregistered
     * in clear; it forwards only while the widget is displayed.
     */
    private BroadcastReceiver mScreenOrientationChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mIsDisplay) {
                onOrientationChanged();
            }
        }
    };

    // 移动悬浮窗位置的动画
    private ValueAnimator.AnimatorUpdateListener mTranslateAnimator = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // updateViewLayout needs the view attached, so frames arriving after hide() are
            // skipped, and any failure is logged instead of ending the animation with an
            // exception.
            if (mIsDisplay) {
                try {
                    ViewInfo viewInfo = (ViewInfo) animation.getAnimatedValue();
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
                    params.x = viewInfo.x;
                    params.y = viewInfo.y;
                    mWindowManager.updateViewLayout(LiveWidget.this, params);
                } catch (Exception e) {
                    LiveLog.e(TAG, "translateAnimator, onAnimationUpdate exception", e);
                }
            }
        }
    };

    // 缩放弹幕展示区域的动画
    private ValueAnimator.AnimatorUpdateListener mScaleAnimator = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Resizes only the inner wrapper view, not the window: each frame copies the animated
            // width and height into the wrapper's layout params and requests layout.
            ViewInfo viewInfo = (ViewInfo) animation.getAnimatedValue();
            ViewGroup.LayoutParams params = mWrapperView.getLayoutParams();
            params.width = viewInfo.width;
            params.height = viewInfo.height;
            mWrapperView.requestLayout();
        }
    };

    static {
        // 计算出默认宽高，折叠与展开的宽度相同
        Context context = LiveSdkManager.getInstance().getApplication();
        // Runs when the class is first loaded, so LiveSdkManager must already hold the application
        // at that point.
        Resources res = context.getResources();

        sDefaultFoldWidth = (int) res.getDimension(R.dimen.widget_live_width);
        sDefaultUnfoldWidth = sDefaultFoldWidth;
        sDefaultUnfoldHeight = (int) res.getDimension(R.dimen.widget_live_unfold_height);
        sDefaultFoldHeight = (int) res.getDimension(R.dimen.widget_live_fold_height);

        sDefaultX = 0;
        sDefaultY = 0;
    }

    public LiveWidget(Context context) {
        this(context, null);
    }

    public LiveWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // The handler uses the main looper with this class as callback, so delayed messages run in
        // handleMessage on the UI thread whichever thread constructs the widget.
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    public void initUI() {
        // Must run after the layout is inflated into this view and before initData or show, which
        // use the views and adapters found here; initData's changeUI already dereferences
        // mWrapperView.
        mWrapperView = findViewById(R.id.container_live_widget);
        mWrapperView.setLayerType(LAYER_TYPE_SOFTWARE, null);

        mOnlineNumView = (TextView) findViewById(R.id.txt_room_online_num);

        iconView = (ImageView) findViewById(R.id.icon_main);
        mMainIconContainer = (ViewGroup) findViewById(R.id.container_main_icon);
        mFoldDanmakuContainer = (ViewGroup) findViewById(R.id.container_fold_danmaku);
        mMenuContainer = (ViewGroup) findViewById(R.id.container_menu);
        mEndLiveIcon = (ImageView) findViewById(R.id.icon_end_live);
        mShareIcon = (ImageView) findViewById(R.id.icon_live_share);
        mCameraIcon = (ImageView) findViewById(R.id.icon_camera);
        mFoldIcon = (ImageView) findViewById(R.id.icon_fold);
        mFoldDanmakuView = (TextView) findViewById(R.id.txt_fold_danmaku);
        mLeadToShare = (ImageView) findViewById(R.id.lead_to_share);
        mEndLiveContainer = (ViewGroup) findViewById(R.id.container_end_live);
        mCameraIconContainer = (ViewGroup) findViewById(R.id.container_camera);
        mShareIconContainer = (ViewGroup) findViewById(R.id.container_share);
        mFoldIconContainer = (ViewGroup) findViewById(R.id.container_fold);

        // The four button containers route clicks to onClick, which tells them apart by view id.
        mEndLiveContainer.setOnClickListener(this);
        mCameraIconContainer.setOnClickListener(this);
        mShareIconContainer.setOnClickListener(this);
        mFoldIconContainer.setOnClickListener(this);

        mChatListView = (RecyclerView) findViewById(R.id.list_chat);
        // 弹幕列表使用RecyclerView来做item情况更新
        // 使用纵向的LayoutManager
        LinearLayoutManagerEx layoutManager = new LinearLayoutManagerEx(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // 内容从顶部开始排列
        layoutManager.setStackFromEnd(false);
        mChatListView.setLayoutManager(layoutManager);
        // With no item animator, inserted danmaku appear without the default change animations.
        mChatListView.setItemAnimator(null);
        mChatListView.setHasFixedSize(true);
        mChatListView.addItemDecoration(new SpacesItemDecoration((int)DensityUtil.dp2px(mContext, 8)));
        mDanmakuListAdapter = new DanmakuListAdapter(mContext, mChatListView, true);
        mChatListView.setAdapter(mDanmakuListAdapter);
        mChatListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A finger down stops the adapter from following new danmaku, so the user can read
                // older ones.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mDanmakuListAdapter != null) {
                        mDanmakuListAdapter.setNeedScrollToBottom(false);
                    }
                }
                // Lifting the finger schedules a return to the bottom after 3 s; a second lift
                // within 3 s cancels the pending one first, e.g. lifts at 0 and 2000 ms scroll at
                // 5000 ms, not at 3000 ms.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 连续点击时取消之前的延时消息，重新计时
                    if (System.currentTimeMillis() - mLastActionUpTime < SCROLL_TO_BOTTOM_DELAY_INTERVAL) {
                        mHandler.removeMessages(MSG_CHAT_SCROLL_TO_BOTTOM);
                    }
                    mLastActionUpTime = System.currentTimeMillis();
                    // 延时到底部
                    mHandler.sendEmptyMessageDelayed(MSG_CHAT_SCROLL_TO_BOTTOM, SCROLL_TO_BOTTOM_DELAY_INTERVAL);
                }
                // Returning false leaves the event to the RecyclerView so its normal scrolling
                // still works.
                return false;
            }
        });

        mSingleDanmakuAdapter = new SingleDanmakuAdapter(mContext, mFoldDanmakuView);

        // 默认直接先显示展开直播间
        showFoldDanmakuView(false);

        // Without a config the 5000 ms default interval stays.
        UserConfig userConfig = LiveDataManager.getInstance().getUserConfigInfo(LiveManager.getInstance().getGameId());
        if (userConfig != null) {
            // 根据用户配置设置在线人数和网络状态的切换间隔
            changeInterval = userConfig.changeInterval;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Moves whose point lies outside a 35 dp square at the top-left corner are not intercepted
        // and stay with the children, such as the chat list; only moves inside it, and every
        // non-move event, reach the drag handling in the superclass.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int x = (int)event.getX();
            int y = (int)event.getY();
            if (x > DensityUtil.dp2px(mContext, 35) || y > DensityUtil.dp2px(mContext, 35)) { // 左上角以外的区域不拦截
                return false;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        return super.onTouch(v, ev);
    }

    private void smoothMoveToPoint(int duration, int x, int y) {
        // Animates from the window's current offset to the target over the given time through
        // startTranslateAnimation.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) this.getLayoutParams();
        int startX = params.x;
        int startY = params.y;
        startTranslateAnimation(duration, startX, x, startY, y);

    }

    public void initData(Intent intent) {
        // 注册广播接收者监听屏幕状态变化
        IntentFilter f = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Screen-off and configuration-change broadcasts both reach the same receiver.
        f.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        mContext.registerReceiver(mScreenOrientationChangedReceiver, f);
        // A null intent keeps the previous program id and portrait flag.
        if (intent != null) {
            mProgramId = intent.getStringExtra("KeyProgramId");
            mIsLivePortrait = intent.getBooleanExtra("KeyIsLivePortrait", false);
        }
        // Reset per broadcast: the next show places the window at the default spot, and the status
        // text starts from level 1 and speed 0.
        mFirstShow = true;
        mLatestNetLevel = 1;
        mLatestSpeed = 0;
        // Marks the widget unfolded (state 2); this dereferences mWrapperView, so initUI must have
        // run.
        changeUI(2);
        if (mDanmakuListAdapter != null) {
            mDanmakuListAdapter.clear();
        }
        // A subscription list left by an earlier initData is dropped before a new one is created,
        // so camera events are not handled twice.
        if (mSubcriber != null && !mSubcriber.isUnsubscribed()) {
            mSubcriber.unsubscribe();
        }
        mSubcriber = new SubscriptionList();
        // 接受camera状态变化通知
        mSubcriber.add(RxBus.getInstance().toObservable(CameraEvent.class).subscribe(new Action1<CameraEvent>() {
            @Override
            public void call(CameraEvent cameraEvent) {
                // Each camera event swaps the camera icon between its open and close images.
                updateCameraBtn(cameraEvent.previewOpen);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LiveLog.e(TAG, "CameraEvent error", throwable);
            }
        }));
    }

    public void setProgramId(String programId) {
        mProgramId = programId;
        // Changing the program empties the list so danmaku of the old program do not mix with new
        // ones; onDanmakuLoaded also drops loads for any other program id.
        if (mDanmakuListAdapter != null) {
            mDanmakuListAdapter.clear();
        }
    }

    public String getProgramId() {
        return mProgramId;
    }

    @Override
    public void onClick(View v) {
        // Ids are compared in turn; taps on the single-line danmaku and the main icon are consumed
        // without any action.
        if (v.getId() == R.id.txt_fold_danmaku || v.getId() == R.id.container_main_icon) {
            // 这两个区域的点击不做处理
        } else if (v.getId() == R.id.container_end_live) {
            // Within the first 540000 ms after show(), ending asks for confirmation through
            // showEndLiveDialog; later it stops the broadcast at once.
            long endLiveTime = SystemClock.uptimeMillis();
            if (endLiveTime - mLiveStartTime < LEAD_TO_LIVE_DURATION) {
                showEndLiveDialog();
            } else {
                BridgeManager.getInstance().stopLiveBroadcast();
            }
        } else if (v.getId() == R.id.container_share) {
            BridgeManager.getInstance().shareLiveBroadcast();
        } else if (v.getId() == R.id.container_camera) {
            // The click time is recorded even when the toggle is skipped, so rapid taps keep
            // extending the block: taps at 0, 800 and 1600 ms toggle only at 0.
            long now = System.currentTimeMillis();
            // 避免频繁点击
            if (now - mLastClickCameraTime >= MIN_CLICK_CAMERA_INTERVAL) {
                CameraPreviewWidget.showOrHideWidget();
            }
            mLastClickCameraTime = System.currentTimeMillis();
        } else if (v.getId() == R.id.container_fold) {
            // Passing the current state makes the call flip it: 1 unfolds, 2 folds.
            safeUpdateWidget(mFoldState);
        }
    }

    private void updateCameraBtn(boolean previewOpen) {
        mCameraIcon.setImageResource(previewOpen ? R.drawable.widget_icon_close_camera : R.drawable.widget_icon_open_camera);
    }

    public void safeUpdateWidget(int foldState) {
        // Unfolding (1) first pulls the window up so the taller unfolded height fits the screen,
        // e.g. a 1920 px screen, 600 px unfold height and y 1500 give y 1320; it then moves there
        // over 400 ms, grows the region, shows the list at once and swaps the single line for the
        // menu after 400 ms.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;

        int x = params.x;
        int y = params.y;

        // 当前为折叠状态(1)则展开，展开状态(2)则折叠
        if (foldState == 1) {
            // 检查是否位置超出，超出的话就移动回来
            if (params.y + sDefaultUnfoldHeight > screenHeight) {
                y = screenHeight - sDefaultUnfoldHeight;
            }
            smoothMoveToPoint(400, x, y);
            smoothUpdateWidgetRegion(false, 2);
            mChatListView.setVisibility(VISIBLE);
            Observable.timer(400, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            showFoldDanmakuView(false);
                        }
                    });
        } else if (foldState == 2) {
            // 先缩小区域，动画结束后再隐藏弹幕列表
            smoothUpdateWidgetRegion(true, 1);
            // SCALE_DURATION equals the scale animation's length, so the list disappears as the
            // wrapper reaches its folded size.
            Observable.timer(SCALE_DURATION, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            mChatListView.setVisibility(GONE);
                            showFoldDanmakuView(true);
                        }
                    });
        }
    }

    private void updateWidgetRegion(int foldState) {
        // Sets the window's own size to the fixed folded or unfolded dimensions and does nothing
        // while not displayed; any other state value pushes the params unchanged.
        if (mIsDisplay) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
            if (foldState == 1) {
                params.width = sDefaultFoldWidth;
                params.height = sDefaultFoldHeight;
            } else if (foldState == 2) {
                params.width = sDefaultUnfoldWidth;
                params.height = sDefaultUnfoldHeight;
                mWindowManager.updateViewLayout(this, params);
            }
            try {
                mWindowManager.updateViewLayout(this, params);
            } catch (Exception e) {
                LiveLog.e(TAG, "updateWidgetRegion, exception", e);
            }
        }
    }

    private void smoothUpdateWidgetRegion(boolean toSmalll, final int foldState) {
        // The wrapper animates from the window's current size to the target over SCALE_DURATION.
        // When shrinking, the window keeps its larger size until the animation ends, so the
        // shrinking content is not clipped; when growing, the window is enlarged first so the
        // growing content has room.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        if (foldState == 1) {
            startScaleAnimation(SCALE_DURATION, params.width, sDefaultFoldWidth, params.height, sDefaultFoldHeight);
        } else if (foldState == 2) {
            startScaleAnimation(SCALE_DURATION, params.width, sDefaultUnfoldWidth, params.height, sDefaultUnfoldHeight);
        }
        if (toSmalll) {
            Observable.timer(SCALE_DURATION, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            updateWidgetRegion(foldState);
                        }
                    });
        } else {
            updateWidgetRegion(foldState);
        }

        // After the animation time the new state is recorded through changeUI, but only if the
        // widget is still displayed; a hide during the animation keeps the old state.
        Observable.timer(SCALE_DURATION, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // 悬浮窗已隐藏时不再更新
                        if (mIsDisplay) {
                            changeUI(foldState);
                        }
                    }
                });

    }

    protected void startTranslateAnimation(int durationMillis, int x, int toX, int y, int toY) {
        // mTranslateAnimator reads only x and y from the interpolated values, so the size slots
        // stay 0.
        ViewInfo startViewInfo = new ViewInfo(x, y, 0, 0);
        ViewInfo endViewInfo = new ViewInfo(toX, toY, 0, 0);

        ValueAnimator anim = ValueAnimator.ofObject(new ViewInfoEvaluator(), startViewInfo, endViewInfo);
        anim.setDuration(durationMillis);
        anim.addUpdateListener(mTranslateAnimator);
        anim.start();
    }

    private void startScaleAnimation(int duration, int x, int toX, int y, int toY) {
        // mScaleAnimator reads only width and height from the values interpolated between these
        // two.
        ViewInfo start = new ViewInfo(0, 0, x, y);
        ViewInfo end = new ViewInfo(0, 0, toX, toY);
        ValueAnimator anim = ValueAnimator.ofObject(new ViewInfoEvaluator(), start, end);
        anim.setDuration(duration);
        anim.addUpdateListener(mScaleAnimator);
        anim.start();
    }

    private void changeUI(int foldState) {
        // Records the fold state; the background resource set here is the same for every state.
        mWrapperView.setBackgroundResource(R.drawable.widget_bg);
        mFoldState = foldState;
    }

    @Override
    protected void show() {
        // Both checks must pass, so a repeated show, or a show while the view is still attached,
        // does nothing.
        if (!mIsDisplay && getParent() == null) {
            // Syncs the camera icon with the preview state at the moment of showing.
            updateCameraBtn(CameraPreviewWidget.isCameraOpen());

            if (mFirstShow) {
                mParams.x = sDefaultX;
                mParams.y = sDefaultY;
                mParams.width = sDefaultUnfoldWidth;
                mParams.height = sDefaultUnfoldHeight;
                mFirstShow = false;
                // needShowLeadToShare returns true only once per stored preferences, so the share
                // hint appears on the first such show and hides itself after 10 s.
                if (needShowLeadToShare()) {
                    mLeadToShare.setVisibility(VISIBLE);
                    mHandler.sendEmptyMessageDelayed(MSG_HIDE_LEAD_TO_SHARE, SHOW_LEAD_TO_SHARE_INTERVAL);
                }
            }

            mWindowManager.addView(this, mParams);

            mIsDisplay = true;
            // Each show appends the live tips to the list again.
            addLiveTips();
            // Starts the alternating display at once. changeType starts at CHANGE_ONLIVE_NUMBER,
            // so the online count is shown first.
            mHandler.sendEmptyMessage(MSG_UPDATE_NET_STATUS_UI);
            // Network samples are received only while shown; hide removes this listener.
            LiveMonitor.getInstance().addNetStatusListener(this);

            // The start time restarts on every show, so the end-live confirmation period counts
            // from the latest show.
            mLiveStartTime = SystemClock.uptimeMillis();
        }
    }

    private void onOrientationChanged() {
        if (mIsDisplay) {
        }
    }

    @Override
    protected void hide() {
        // Removes the window synchronously and stops the status alternation; other pending
        // messages, such as the scroll-to-bottom or the share-hint hide, still run later.
        if (mIsDisplay && getParent() != null) {
            mWindowManager.removeViewImmediate(this);
            mIsDisplay = false;
            mHandler.removeMessages(MSG_UPDATE_NET_STATUS_UI);
            LiveMonitor.getInstance().removeNetStatusListener(this);
        }
    }

    @Override
    protected void pause() {
        // Only hides the content: the window stays attached, mIsDisplay stays true and the status
        // alternation keeps running.
        setVisibility(GONE);
    }
    @Override
    protected void resume() {
        setVisibility(VISIBLE);
    }

    private String getOnlineCountStr(long count) {
        // Counts up to 9999 are shown in full, larger ones in units of 10000 with one truncated
        // decimal and a "w" suffix, e.g. 12345 gives "1.2w" and 20500 gives "2w".
        if (count <= 9999) {
            return String.valueOf(count);
        } else {
            StringBuilder sb = new StringBuilder();
            long firstHalf = count / 10000;
            long secondHalf = (count % 10000) / 1000;
            if (secondHalf != 0) {
                sb.append(firstHalf).append(".").append(secondHalf).append("w");
            } else {
                sb.append(firstHalf).append("w");
            }
            return sb.toString();
        }
    }

    @Override
    public void onDanmakuLoaded(String programId, long tabId, VideoLatestDanmakus response) {
        // Loads are ignored unless they match the current program, come from tab 1024 and are
        // non-null; the online count is taken even when the danmaku list is empty.
        if (Checker.isEmpty(mProgramId) || !mProgramId.equals(programId) || tabId != 1024 || response == null) {
            return;
        }
        onLiveConut = getOnlineCountStr(response.onlineCount);
        if (!Checker.isEmpty(response.videoDanmakus)) {
            // 折叠状态
            if (mFoldState == 1) {
                // Folded: the list is still filled without animation so it is current when
                // unfolded, while the single line plays the batch item by item if displayed or
                // jumps to the newest item if not.
                mDanmakuListAdapter.addDanmakus(response.videoDanmakus, true);
                if (mIsDisplay) { // 显示的情况下则平滑显示
                    // Items are spread over the batch's play period less 100 ms; e.g. a period of
                    // 3 with 5 items gives (3000 - 100) / 5 = 580 per item.
                    mSingleDanmakuAdapter.updateDanmakusSmoothly(response.videoDanmakus, (response.playPeroid * 1000 - 100) / response.videoDanmakus.size());
                } else {
                    mSingleDanmakuAdapter.updateLatestDanmaku(response.videoDanmakus.get(response.videoDanmakus.size() - 1));
                }
            } else if (mFoldState == 2) {
                // Unfolded: the list is made visible and plays the batch smoothly when displayed;
                // the single line is set to the newest item so folding shows it at once.
                mChatListView.setVisibility(VISIBLE);
                if (mIsDisplay) { // 显示的情况下则平滑显示
                    mDanmakuListAdapter.addDanmakusSmoothly(response.videoDanmakus, (response.playPeroid * 1000 - 100) / response.videoDanmakus.size());
                } else {
                    mDanmakuListAdapter.addDanmakus(response.videoDanmakus, true);
                }
                mSingleDanmakuAdapter.updateLatestDanmaku(response.videoDanmakus.get(response.videoDanmakus.size() - 1));
            } else if (mFoldState == 0) {
                // State 0 fills both views immediately, without animation.
                mDanmakuListAdapter.addDanmakus(response.videoDanmakus, true);
                mSingleDanmakuAdapter.updateLatestDanmaku(response.videoDanmakus.get(response.videoDanmakus.size() - 1));
            }
        }
    }

    /**
     * visible为true时显示折叠后的单条弹幕区域并隐藏菜单，否则显示菜单
     * @param visible
     */
    private void showFoldDanmakuView(boolean visible) {
        if (visible) {
            // 折叠状态，显示单条弹幕
            mFoldDanmakuContainer.setVisibility(VISIBLE);
            mMenuContainer.setVisibility(GONE);
            mFoldIcon.setImageResource(R.drawable.widget_icon_arrow_down_normal);
        } else {
            mFoldDanmakuContainer.setVisibility(GONE);
            mMenuContainer.setVisibility(VISIBLE);
            mFoldIcon.setImageResource(R.drawable.widget_icon_arrow_up_normal);
            // Switching back to the menu view also scrolls the list to its newest item.
            if (mDanmakuListAdapter != null) {
                mDanmakuListAdapter.smoothScrollToBottom(); // 到底部
            }
        }
    }

    public void clear() {
        if (mContext != null) {
            try {
                // Unregistering a receiver that is not registered throws, for example when clear
                // runs twice or before initData, so the exception is caught and printed.
                mContext.unregisterReceiver(mScreenOrientationChangedReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null program id makes every later onDanmakuLoaded return early until setProgramId or
        // initData supplies one.
        mProgramId = null;
        if (mDanmakuListAdapter != null) {
            mDanmakuListAdapter.clear();
        }

        if (mSubcriber != null && !mSubcriber.isUnsubscribed()) {
            mSubcriber.unsubscribe();
        }

        if (mSingleDanmakuAdapter != null) {
            mSingleDanmakuAdapter.clear();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CHAT_SCROLL_TO_BOTTOM:
                if (mDanmakuListAdapter != null) {
                    // Resumes auto-follow after a touch and scrolls to the newest item.
                    mDanmakuListAdapter.setNeedScrollToBottom(true);
                    mDanmakuListAdapter.smoothScrollToBottom(); // 到底部
                }
                break;
            case MSG_HIDE_LEAD_TO_SHARE:
                mLeadToShare.setVisibility(GONE);
                break;
            case MSG_UPDATE_NET_STATUS_UI:
                // Alternates the online count and network status while displayed, re-posting
                // itself every changeInterval; with 5000 ms the count shows at 0, the status at
                // 5000, the count at 10000 and so on. Once hidden, hide removes the pending
                // message and a late one is not re-posted.
                if (mIsDisplay) {
                    switch (changeType) {
                        case CHANGE_ONLIVE_NUMBER:
                            changeType = CHANGE_NET_STATUS;
                            updateOnLiveNumbers();
                            break;
                        case CHANGE_NET_STATUS:
                            changeType = CHANGE_ONLIVE_NUMBER;
                            updateNetStatusView();
                            break;
                        default:
                            break;
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_NET_STATUS_UI, changeInterval);
                }
                break;
        }
        // Returning false lets the Handler go on to its own handleMessage as well.
        return false;
    }

    // 处理网络状态的回调
    @Override
    public void onNetStatusUpdate(int speed, int netLevel) {
        // Only caches the values; the text changes on the next status tick, so a sample may wait
        // up to two intervals to appear.
        mLatestNetLevel = netLevel;
        mLatestSpeed = speed;
        LiveLog.d(TAG, "onNetStatusUpdate...speed=", speed);
        LiveLog.d(TAG, "onNetStatusUpdate...netLevel=", netLevel);
    }

    private void updateOnLiveNumbers() {
        // Null views mean initUI has not run; the tick then changes nothing but keeps its
        // schedule.
        if (iconView == null || mOnlineNumView == null) {
            return;
        }
        iconView.setImageResource(R.drawable.widget_icon_main);
        mOnlineNumView.setText(onLiveConut);
        mOnlineNumView.setTextColor(Color.WHITE);
    }

    private void updateNetStatusView() {
        if (iconView == null || mOnlineNumView == null) {
            return;
        }
        // Levels 0 to 3 pick a Wi-Fi or mobile icon, and levels 2 and 3 also change the text
        // color; any other level keeps the current icon and the normal color.
        boolean isWifi = (NetworkUtils.getNetworkType(mContext) == NetworkUtils.NETWORK_WIFI);
        int textColor = getResources().getColor(R.color.net_level_normal);
        switch (mLatestNetLevel) {
            // 优秀
            case 0:
                iconView.setImageResource(isWifi ? R.drawable.icon_wifi_signal_perfect : R.drawable.icon_mobile_signal_perfect);
                break;
            // 良
            case 1:
                iconView.setImageResource(isWifi ? R.drawable.icon_wifi_signal_normal : R.drawable.icon_mobile_signal_normal);
                break;
            // 中
            case 2:
                iconView.setImageResource(isWifi ? R.drawable.icon_wifi_signal_low : R.drawable.icon_mobile_signal_low);
                textColor = getResources().getColor(R.color.net_level_low);
                break;
            // 差
            case 3:
                iconView.setImageResource(isWifi ? R.drawable.icon_wifi_signal_poor : R.drawable.icon_mobile_signal_poor);
                textColor = getResources().getColor(R.color.net_level_poor);
                break;
        }
        // 文字信息需要修改文本颜色信息
        mOnlineNumView.setTextColor(textColor);
        mOnlineNumView.setText(getSpeedStr(mLatestSpeed));
    }

    public static String getSpeedStr(int speed) {
        StringBuilder sb = new StringBuilder();
        // Speeds below 1000 are printed as K/s; from 1000 up they are divided by 1024 with one
        // truncated decimal, e.g. 1500 gives "1.4M/s", 2048 gives "2M/s" and 1000 gives "0.9M/s".
        if (speed < 1000) {
            sb.append(speed).append("K/s");
        } else {
            int firstHalf = speed / 1024;
            int secondHalf = (speed % 1024) * 10 / 1024;
            if (secondHalf != 0) {
                sb.append(firstHalf).append(".").append(secondHalf);
            } else {
                sb.append(firstHalf);
            }
            sb.append("M/s");
        }
        return sb.toString();
    }

    private boolean needShowLeadToShare() {
        Context context = LiveSdkManager.getInstance().getApplication().getApplicationContext();
        // The preference file is per package; the first call finds no flag, writes false with a
        // synchronous commit and returns true, and every later call returns false.
        SharedPreferences sp = context.getSharedPreferences("danmaku_config" + context.getPackageName(), Context.MODE_PRIVATE);
        boolean result = sp.getBoolean("first_show", true);
        if (result) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("first_show", false);
            editor.commit();
        }
        return result;
    }

    private void showEndLiveDialog() {
        // The dialog is a separate view added to the window manager; its cancel button ends the
        // broadcast and both buttons remove it from the window.
        final DialogWidget dialog = (DialogWidget) LayoutInflater.from(mContext).inflate(R.layout.widget_dialog, null);
        dialog.initUI();
        if (dialog != null) {
            long endLiveTime = SystemClock.uptimeMillis();
            // Elapsed time is capped at the threshold, so the remaining minutes never fall below
            // 1; e.g. 100000 ms elapsed gives (540000 - 100000) / 60000 + 1 = 8 minutes.
            long timeDiff = endLiveTime - mLiveStartTime;
            if (timeDiff > LEAD_TO_LIVE_DURATION ) {
                timeDiff = LEAD_TO_LIVE_DURATION;
            }
            dialog.setTitle("结束提醒");
            dialog.setContent("继续直播" + ((LEAD_TO_LIVE_DURATION - timeDiff) / 60000 + 1) + "分钟，你将获得系统推荐，被更多观众看到。");
            dialog.setCancelText("结束直播");
            dialog.setConfirmText("继续直播");
            dialog.setOnCancelClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindowManager.removeViewImmediate(dialog);
                    BridgeManager.getInstance().stopLiveBroadcast();
                }
            });
            dialog.setOnConfirmClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindowManager.removeViewImmediate(dialog);
                }
            });
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // Copying the widget's params gives the dialog the same window type and flags; the
            // offset is reset and gravity centered so it appears mid-screen.
            params.copyFrom(mParams);

            params.x = 0;
            params.y = 0;
            params.gravity = Gravity.CENTER; // 居中显示

            mWindowManager.addView(dialog, params); // 添加dialog到窗口中
        }
    }

    private void addLiveTips() {
        String jsonString = null;
        Context context = LiveSdkManager.getInstance().getApplication().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences("danmaku_config" + context.getPackageName(), Context.MODE_PRIVATE);
        // Tips come from the stored "live_tips" JSON array of strings when present, each entry
        // becoming a type 1 message in the list; an empty array adds nothing, and a parse error is
        // printed while entries added before it stay.
        jsonString = sp.getString("live_tips", null);
        if (jsonString != null) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    VideoDanmaku danmaku = new VideoDanmaku();
                    danmaku.msgType = 1;
                    danmaku.msgContent = jsonArray.getString(i);
                    mDanmakuListAdapter.addDanmaku(danmaku);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without stored tips, three built-in tips are added instead.
            VideoDanmaku danmaku = new VideoDanmaku();
            danmaku.msgType = 1;
            danmaku.msgContent = "直播已开启！";
            mDanmakuListAdapter.addDanmaku(danmaku);

            danmaku = new VideoDanmaku();
            danmaku.msgType = 1;
            danmaku.msgContent = "有观众进来多打招呼，会有更多加分哦~";
            mDanmakuListAdapter.addDanmaku(danmaku);

            danmaku = new VideoDanmaku();
            danmaku.msgType = 1;
            danmaku.msgContent = "不知道怎么互动？讲讲接下来的打法，或者唱首歌吧！";
            mDanmakuListAdapter.addDanmaku(danmaku);
        }
    }

}
