/*
 * Builds a title bar around an activity's content. It inflates a root layout whose title row has
 * left, center and right slots, then adds the caller's content view either below the title or
 * under it, and can make the status bar translucent with a tint view. Each constructor first reads
 * the Bundle flags and then calls an init overload, so the flags must be set before any layout
 * work starts. Each slot gets either a default layout, a custom layout or nothing. The mIs*Changed
 * flags mark slots that are not default, and most setters then do nothing for that slot. The
 * shared mSystemBarComp, created by setImmersive, is later used by initSystemBarComp, onResume,
 * onStop and setStatusColor.
 */
package com.tencent.qgame.livesdk.webview;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.tencent.qgame.component.utils.Preconditions;
import com.tencent.qgame.component.webview.ui.SystemBarCompact;
import com.tencent.qgame.component.webview.utils.DisplayUtil;
import com.tencent.qgame.component.webview.utils.ImmersiveUtils;
import com.tencent.qgame.component.webview.utils.SystemUtil;
import com.tencent.qgame.livesdk.R;

public class TitleBar {

    /**
     * Bundle keys read by the constructors that take params: translucent status bar, status tint
     * color, title drawn over content, and whether the title row is shown.
     */
    public static final String NEED_STATUS_TRANS = "status_trans";
    public static final String STATUS_BAR_TINT_VIEW_COLOR = "tint_view_color";
    public static final String NEED_TITLE_TRANS = "title_trans";
    public static final String NEED_TITLE_BAR = "title_bar";
    /**
     * Values for the init*View methods: DEFAULT inflates the built-in slot layout and INVISIBLE
     * leaves the slot empty. Any other value is inflated as a layout resource id.
     */
    public static final int TITLE_BAR_CONTAINER_LAYOUT_DEFAULT = -1;
    public static final int TITLE_BAR_CONTAINER_LAYOUT_INVISIBLE = -2;





    /**
     * True when a slot holds no default widgets, so the setters and getters' companions for that
     * slot's default views are skipped.
     */
    private boolean mIsLeftChanged = false;
    private boolean mIsCenterChanged = false;
    private boolean mIsRightChanged = false;

    private Activity mOutActivity;
    private View mViewRoot = null;
    private RelativeLayout mTitleRoot = null;
    protected RelativeLayout mCustomTitle;
    private TextView mLeftTV;
    private TextView mRightTV;
    private ImageView mRightImg;
    private RelativeLayout mRightView;
    private ImageView mRightCornerIcon;//游戏通知bar小红点
    private TextView mTitleTV;
    private ImageView mTitleImg; // 标题栏图片
    private View mTitleCenterView;
    private boolean mNeedStatusTrans = false;
    private boolean mNeedTitleTrans = false;
    private boolean mNeedTitleBar = true;
    public SystemBarCompact mSystemBarComp;
    // white without alpha; also marks "no tint color requested"
    private int mStateBarTintViewColor = 0xFFFFFF;
    /**
     * Default action of the built-in left button, attached in initLeftView; setLeftListener can
     * replace it.
     */
    protected View.OnClickListener onBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mOutActivity.finish();
        }
    };
    /**
     * Set when the title row itself received top padding equal to the status bar height; passed to
     * setImmersive so the root is not padded a second time.
     */
    private boolean mHasPadding = false;
    /**
     * Set once setStatusColor has painted the tint view; it makes onStop clear the tint even when
     * mNeedStatusTrans is true.
     */
    private boolean mSetStatusColor = false;
    private int CurrentBgAlpha = 255;

    public TitleBar(Activity activity, View contentView) {
        mOutActivity = activity;
        init(contentView);
    }

    /**
     * Has no content view; content is expected later through setContentView. A Bundle without the
     * tint key keeps the field's 0xFFFFFF, so no tint view is created.
     */
    public TitleBar(Activity activity, Bundle params) {
        if (params != null) {
            mNeedStatusTrans = params.getBoolean(NEED_STATUS_TRANS, false);
            mNeedTitleTrans = params.getBoolean(NEED_TITLE_TRANS, false);
            mNeedTitleBar = params.getBoolean(NEED_TITLE_BAR, true);
            mStateBarTintViewColor = params.getInt(STATUS_BAR_TINT_VIEW_COLOR, mStateBarTintViewColor);
        }
        mOutActivity = activity;
        init();
    }

    /**
     * The custom titleView replaces everything inside the title row, so none of the default slot
     * widgets exist. A Bundle without the tint key yields -1, opaque white, which differs from
     * 0xFFFFFF and so does trigger the tint view when immersive mode is supported.
     */
    public TitleBar(Activity activity, View contentView, View titleView, Bundle params) {
        if (params != null) {
            mNeedStatusTrans = params.getBoolean(NEED_STATUS_TRANS, false);
            mNeedTitleTrans = params.getBoolean(NEED_TITLE_TRANS, false);
            mNeedTitleBar = params.getBoolean(NEED_TITLE_BAR, true);
            mStateBarTintViewColor = params.getInt(STATUS_BAR_TINT_VIEW_COLOR, -1);
        }
        mOutActivity = activity;
        init(contentView, titleView);
    }

    public TitleBar(Activity activity, View contentView, int leftId, int centerId, int rightId) {
        mOutActivity = activity;
        init(contentView, leftId, centerId, rightId);
    }

    /**
     * Same tint default as the titleView constructor. For example, a Bundle holding only
     * NEED_TITLE_BAR gives -1, and adjustLayout then builds mSystemBarComp.
     */
    public TitleBar(Activity activity, View contentView, int leftId, int centerId, int rightId, Bundle params) {
        if (params != null) {
            mNeedStatusTrans = params.getBoolean(NEED_STATUS_TRANS, false);
            mNeedTitleTrans = params.getBoolean(NEED_TITLE_TRANS, false);
            mNeedTitleBar = params.getBoolean(NEED_TITLE_BAR, true);
            mStateBarTintViewColor = params.getInt(STATUS_BAR_TINT_VIEW_COLOR, -1);
        }
        mOutActivity = activity;
        init(contentView, leftId, centerId, rightId);
    }

    public TitleBar(Activity activity, View contentView, Bundle params) {
        if (params != null) {
            mNeedStatusTrans = params.getBoolean(NEED_STATUS_TRANS, false);
            mNeedTitleTrans = params.getBoolean(NEED_TITLE_TRANS, false);
            mNeedTitleBar = params.getBoolean(NEED_TITLE_BAR, true);
            mStateBarTintViewColor = params.getInt(STATUS_BAR_TINT_VIEW_COLOR, mStateBarTintViewColor);
        }
        mOutActivity = activity;
        init(contentView);
    }


    protected void init(View contentView) {
        initViewRoot(contentView);
        initLeftView(TITLE_BAR_CONTAINER_LAYOUT_DEFAULT);
        initCenterView(TITLE_BAR_CONTAINER_LAYOUT_DEFAULT);
        initRightView(TITLE_BAR_CONTAINER_LAYOUT_DEFAULT);
    }

    protected void init() {
        initViewRoot();
        initLeftView(TITLE_BAR_CONTAINER_LAYOUT_DEFAULT);
        initCenterView(TITLE_BAR_CONTAINER_LAYOUT_DEFAULT);
        initRightView(TITLE_BAR_CONTAINER_LAYOUT_DEFAULT);
    }

    protected void init(View contentView, int leftId, int centerId, int rightId) {
        initViewRoot(contentView);
        initLeftView(leftId);
        initCenterView(centerId);
        initRightView(rightId);
    }

    /**
     * All three flags are raised because the default slot views are never inflated here, which
     * keeps the slot setters from acting.
     */
    protected void init(View contentView, View titleView) {
        mIsRightChanged = true;
        mIsCenterChanged = true;
        mIsLeftChanged = true;
        initViewRoot(contentView, titleView);
    }


    /**
     * Only inflates the root and applies NEED_TITLE_BAR. No content is attached, so setContentView
     * must follow.
     */
    protected void initViewRoot(){
        mViewRoot = LayoutInflater.from(mOutActivity).inflate(R.layout.titlebar, null);
        mTitleRoot = (RelativeLayout) mViewRoot.findViewById(R.id.title_bar_root);
        mCustomTitle = (RelativeLayout) mTitleRoot.findViewById(R.id.common_title);
        if (!mNeedTitleBar) {
            mCustomTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors adjustLayout for a late content view. It checks only immersive support, not the
     * status bar height, before creating the tint view.
     */
    public void setContentView(View contentView){
        if (contentView != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            if (ImmersiveUtils.isSupporImmersive() == 1) {
                if (mNeedStatusTrans || mNeedTitleTrans) {
                    mCustomTitle.setBackgroundColor(0xFFFFFF);
                }
                // Both flags together let the content fill the root while the title, padded by the
                // status bar height, overlays it. Title-only translucency also skips the BELOW
                // rule. Otherwise the content starts below the title row.
                if (mNeedTitleTrans && mNeedStatusTrans) {
                    setImmersive(mOutActivity, mTitleRoot);
                    mHasPadding = true;
                } else if (!mNeedTitleTrans) {
                    lp.addRule(RelativeLayout.BELOW, R.id.common_title);
                }
                if (mStateBarTintViewColor != 0xFFFFFF) {
                    mSystemBarComp = setImmersive(mOutActivity, mTitleRoot, mStateBarTintViewColor, mHasPadding);
                }
            } else {
                if (!mNeedTitleTrans) {
                    lp.addRule(RelativeLayout.BELOW, R.id.common_title);
                }
            }

            // Index 0 puts the content first among the root's children, so the title row, drawn
            // later, stays on top of it.
            mTitleRoot.addView(contentView, 0, lp);
        }
    }



    /**
     * A null contentView leaves every view field unset.
     */
    protected void initViewRoot(View contentView) {
        if (contentView != null) {
            mViewRoot = LayoutInflater.from(mOutActivity).inflate(R.layout.titlebar, null);
            mTitleRoot = (RelativeLayout) mViewRoot.findViewById(R.id.title_bar_root);
            mCustomTitle = (RelativeLayout) mTitleRoot.findViewById(R.id.common_title);

            adjustLayout(contentView);

        }
    }

    /**
     * common_title_inside is emptied and given the caller's titleView before the content is
     * attached.
     */
    protected void initViewRoot(View contentView, View titleView) {
        if (contentView != null) {
            mViewRoot = LayoutInflater.from(mOutActivity).inflate(R.layout.titlebar, null);
            mTitleRoot = (RelativeLayout) mViewRoot.findViewById(R.id.title_bar_root);
            RelativeLayout titleInside = (RelativeLayout) mViewRoot.findViewById(R.id.common_title_inside);
            mCustomTitle = (RelativeLayout) mTitleRoot.findViewById(R.id.common_title);
            titleInside.removeAllViews();
            titleInside.addView(titleView);
            adjustLayout(contentView);
        }
    }
    /**
     * Content is made clickable, presumably so touches on it do not fall through to views beneath.
     * With either translucency flag, the title background turns transparent so the content or
     * status tint shows through.
     */
    protected void adjustLayout(View contentView) {
        contentView.setClickable(true);
        if (!mNeedTitleBar) {
            mCustomTitle.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        if (mNeedStatusTrans || mNeedTitleTrans) {
            mCustomTitle.setBackgroundColor(Color.TRANSPARENT);
        }
        if (ImmersiveUtils.isSupporImmersive() == 1) {
            if (mNeedTitleTrans && mNeedStatusTrans) {
                setImmersive(mOutActivity, mTitleRoot);
                mHasPadding = true;
            } else if (!mNeedTitleTrans) {
                lp.addRule(RelativeLayout.BELOW, R.id.common_title);
            }
            // The tint view is made only when a tint color other than 0xFFFFFF was given and the
            // status bar reports a nonzero height.
            if (mStateBarTintViewColor != 0xFFFFFF && getStatusBarHeight() > 0) {
                mSystemBarComp = setImmersive(mOutActivity, mTitleRoot, mStateBarTintViewColor, mHasPadding);
            }
        } else {
            // Without immersive support, content goes below the title only when the title is both
            // opaque and shown. A hidden title lets the content fill the root.
            if (!mNeedTitleTrans && mNeedTitleBar) {
                lp.addRule(RelativeLayout.BELOW, R.id.common_title);
            }
        }

        mTitleRoot.addView(contentView, 0, lp);
    }

    public void setTitleBarVisible(int visible) {
        if (mCustomTitle != null) {
            mCustomTitle.setVisibility(visible);
        }
    }

    /**
     * Puts the window under a translucent status bar and, if the title row is visible, grows it by
     * the status bar height and pads its top by that height. For example, if dip2px returns 150
     * and the status bar is 72 px, the height becomes 222 with 72 px of top padding, leaving 150
     * px for the title content.
     */
    public static void setImmersive(Activity activity, View titleRoot) {
        Preconditions.checkNotNull(activity);
        Preconditions.checkNotNull(titleRoot);
        RelativeLayout customTitle = (RelativeLayout) titleRoot.findViewById(R.id.common_title);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (customTitle.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) customTitle.getLayoutParams();
            layoutParams.height = DisplayUtil.dip2px(activity.getApplicationContext(), 50.0f) + ImmersiveUtils.getStatusBarHeight(activity);
            customTitle.setPadding(0, ImmersiveUtils.getStatusBarHeight(activity), 0, 0);
        }
    }

    /**
     * Creates the tint helper with the given color and fits the root to system windows. The root
     * is padded by the status bar height only when the title was not already padded, so the
     * content does not shift twice.
     */
    public static SystemBarCompact setImmersive(Activity activity, View titleRoot, int color, boolean hasPadding) {
        Preconditions.checkNotNull(activity);
        Preconditions.checkNotNull(titleRoot);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        SystemBarCompact systemBarComp = new SystemBarCompact(activity, true, color);
        titleRoot.setFitsSystemWindows(true);
        if (!hasPadding) {
            titleRoot.setPadding(0, ImmersiveUtils.getStatusBarHeight(activity), 0, 0);
        }
        return systemBarComp;
    }

    /**
     * Calls init on the helper before any coloring. A white status color becomes dark status mode
     * on MIUI or Flyme, and is replaced by a fixed color elsewhere.
     */
    public static void initSystemBarCompact(SystemBarCompact systemBarCompact) {
        Preconditions.checkNotNull(systemBarCompact);
        systemBarCompact.init();
        if (systemBarCompact.mStatusBarColor == Color.WHITE) {
            if (SystemUtil.isMIUI(systemBarCompact.getStatusBarTintView().getContext()) || SystemUtil.isFlyme()) {
                systemBarCompact.setStatusBarDarkMode(true);
            } else {
                systemBarCompact.setStatusBarColor(0xffbfbfbf);
            }
        }
    }

    public void initSystemBarComp(){
        if (mSystemBarComp != null) {
            initSystemBarCompact(mSystemBarComp);
        }
    }
    /**
     * Reapplies the stored tint color when returning to the foreground, but only when the status
     * bar is not translucent. A null mSystemBarComp is tolerated by resetTitleBarImmersive.
     */
    public void onResume() {
        if (!mNeedStatusTrans) {
            if (ImmersiveUtils.isSupporImmersive() == 1
                    && getStatusBarHeight() > 0) {
                resetTitleBarImmersive(mSystemBarComp, mStateBarTintViewColor);
            }
        }
    }

    /**
     * Paired with onResume: it clears the tint on stop, and also does so after setStatusColor even
     * though that call set mNeedStatusTrans.
     */
    public void onStop() {
        if (!mNeedStatusTrans || mSetStatusColor) {
            if (ImmersiveUtils.isSupporImmersive() == 1
                    && getStatusBarHeight() > 0) {
                clearTitleBarImmersive(mSystemBarComp);
            }
        }
    }

    private static void clearTitleBarImmersive(SystemBarCompact systemBarCompact) {
        try {
            if (null != systemBarCompact
                    && null != systemBarCompact.getStatusBarTintView()) {
                systemBarCompact.getStatusBarTintView().setBackgroundColor(Color.TRANSPARENT);
                //设置为dark mode是为了把导航栏恢复
                if (SystemUtil.isMIUI(systemBarCompact.getStatusBarTintView().getContext()) || SystemUtil.isFlyme()) {
                    systemBarCompact.setStatusBarDarkMode(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same white rule as initSystemBarCompact, applied to an existing tint view. Any exception
     * from the helper calls is printed and swallowed, so lifecycle callbacks do not fail.
     */
    private static void resetTitleBarImmersive(SystemBarCompact systemBarCompact, int stateBarTintViewColor) {
        try {
            if (null != systemBarCompact
                    && null != systemBarCompact.getStatusBarTintView()) {
                systemBarCompact.getStatusBarTintView().setBackgroundColor(stateBarTintViewColor);
                if (stateBarTintViewColor == Color.WHITE) {
                    if (SystemUtil.isMIUI(systemBarCompact.getStatusBarTintView().getContext()) || SystemUtil.isFlyme()) {
                        systemBarCompact.getStatusBarTintView().setBackgroundColor(stateBarTintViewColor);
                        systemBarCompact.setStatusBarDarkMode(true);
                    } else {
                        systemBarCompact.getStatusBarTintView().setBackgroundColor(0xffbfbfbf);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works only with immersive support and a nonzero status bar height; otherwise it does
     * nothing. The helper is created lazily with the stored tint color, which the given color then
     * overwrites. Setting mNeedStatusTrans here makes later onResume calls skip the reset, so the
     * chosen color persists.
     */
    public void setStatusColor(int color){
        if (ImmersiveUtils.isSupporImmersive() == 1 && getStatusBarHeight() > 0) {
            if(mSystemBarComp == null){
                mSystemBarComp = setImmersive(mOutActivity, mTitleRoot, mStateBarTintViewColor, mHasPadding);
                mSystemBarComp.init();
                mNeedStatusTrans = true;
            }
            if (null != mSystemBarComp && null != mSystemBarComp.getStatusBarTintView()) {
                mSystemBarComp.getStatusBarTintView().setBackgroundColor(color);
                mSetStatusColor = true;
            }
        }
    }

    /**
     * The container is made visible in every case, including INVISIBLE, where it simply stays
     * empty.
     */
    protected void initLeftView(int layoutid) {
        View leftView = null;
        RelativeLayout containerLeft = (RelativeLayout) mCustomTitle.findViewById(R.id.container_left);
        if (layoutid == TITLE_BAR_CONTAINER_LAYOUT_INVISIBLE) {
            mIsLeftChanged = true;
        } else if (layoutid == TITLE_BAR_CONTAINER_LAYOUT_DEFAULT) {
            // With attachToRoot true, leftView is containerLeft, and the lookup searches the whole
            // container.
            leftView = LayoutInflater.from(mOutActivity).inflate(R.layout.title_bar_left_view, containerLeft, true);
            // Only the default layout provides mLeftTV, wired to finish the activity.
            mLeftTV = (TextView) (leftView.findViewById(R.id.ivTitleBtnLeft));
            if (mLeftTV != null) {
                mLeftTV.setOnClickListener(onBackListener);
            }
        } else { // custom
            mIsLeftChanged = true;
            leftView = LayoutInflater.from(mOutActivity).inflate(layoutid, containerLeft, true);
        }
        containerLeft.setVisibility(View.VISIBLE);
    }

    protected void initCenterView(int layoutid) {
        RelativeLayout containerCenter = (RelativeLayout) mCustomTitle.findViewById(R.id.container_center);
        if (layoutid == TITLE_BAR_CONTAINER_LAYOUT_INVISIBLE) {
            mIsCenterChanged = true;
        } else if (layoutid == TITLE_BAR_CONTAINER_LAYOUT_DEFAULT) {
            // With attachToRoot true, inflate returns the center container itself, so
            // mTitleCenterView and setTitleClickListener cover the whole center slot.
            mTitleCenterView = LayoutInflater.from(mOutActivity).inflate(R.layout.title_bar_center_view, containerCenter, true);
            // The default center layout must contain ivTitleName, since it is used here without a
            // null check. Long titles are cut at about 9 ems and end with an ellipsis.
            mTitleTV = (TextView) (mTitleCenterView.findViewById(R.id.ivTitleName));
            mTitleTV.setEllipsize(TextUtils.TruncateAt.END);
            mTitleTV.setMaxEms(9);
            mTitleImg = (ImageView) (mTitleCenterView.findViewById(R.id.ivTitleImg)); // title 右边的小图片
        } else { // custom
            mIsCenterChanged = true;
            mTitleCenterView = LayoutInflater.from(mOutActivity).inflate(layoutid, containerCenter, true);
        }
        containerCenter.setVisibility(View.VISIBLE);
    }

    protected void initRightView(int layoutid) {
        RelativeLayout containerRight = (RelativeLayout) mCustomTitle.findViewById(R.id.container_right);
        if (layoutid == TITLE_BAR_CONTAINER_LAYOUT_INVISIBLE) {
            mIsRightChanged = true;
        } else if (layoutid == TITLE_BAR_CONTAINER_LAYOUT_DEFAULT) {
            // inflate returns containerRight, a RelativeLayout, so mRightView is the right
            // container rather than the inflated child.
            View rightView = LayoutInflater.from(mOutActivity).inflate(R.layout.title_bar_right_view, containerRight, true);
            if (rightView instanceof RelativeLayout) {
                mRightView = (RelativeLayout) rightView;
            }
            mRightTV = (TextView) (rightView.findViewById(R.id.ivTitleBtnRightText));
            mRightImg = (ImageView) (rightView.findViewById(R.id.ivTitleBtnRightImage));
        } else { // custom
            mIsRightChanged = true;
            View rightView = LayoutInflater.from(mOutActivity).inflate(layoutid, containerRight, true);
            if (rightView instanceof RelativeLayout) {
                mRightView = (RelativeLayout) rightView;
            }
        }
        containerRight.setVisibility(View.VISIBLE);
    }

    /**
     * set title background color
     */
    public void setBackgroundColor(int resid) {
        if (mCustomTitle != null) {
            mCustomTitle.setBackgroundColor(resid);
        }

    }

    /**
     * set title background resource
     *
     * @param resid
     */
    public void setBackgroundRes(int resid) {
        if (mCustomTitle != null) {
            mCustomTitle.setBackgroundResource(resid);
        }
    }

    /**
     * get title bar layout that is inflated by xml (titlebar.xml)
     *
     * @return View
     */
    public View getTitleBar() {
        // Normally the whole inflated root, which callers attach as the activity content. It falls
        // back to the title row only when no root was inflated.
        return mViewRoot == null ? mCustomTitle : mViewRoot;
    }

    /**
     * set listener for left button
     *
     * @param listener
     */
    public void setLeftListener(OnClickListener listener) {
        if (!mIsLeftChanged && mLeftTV != null) {
            mLeftTV.setOnClickListener(listener);
        }
    }

    /**
     * set listener for right button
     *
     * @param listener
     */
    public void setRightListener(OnClickListener listener) {
        if (!mIsRightChanged && mRightTV != null) {
            mRightTV.setOnClickListener(listener);
        }
    }

    public View.OnClickListener mRightImgOnClickListener = null;

    public void setRightImgListener(OnClickListener listener) {
        if (!mIsRightChanged && mRightImg != null) {
            mRightImg.setOnClickListener(listener);
        }
    }

    public void setRightImgRes(int resid) {
        if (!mIsRightChanged && mRightImg != null) {
            mRightImg.setImageResource(resid);
            mRightImg.setVisibility(View.VISIBLE);
        }
    }

    public ImageView getRightImg() {
        return mRightImg;
    }

    public void setRightImgVisible(boolean visible) {
        if (!mIsRightChanged && mRightImg != null) {
            mRightImg.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public RelativeLayout getRightLayout() {
        return mRightView;
    }

    public void setLeftTvVisbility(boolean visibility) {
        if (!mIsLeftChanged && mLeftTV != null) {
            mLeftTV.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        }
    }



    /**
     * Non-empty text shows the text button, brings it to front, and clears and hides the right
     * image, so text and image are not shown together. An empty text leaves both untouched. An
     * empty color keeps the current text color.
     */
    public void setRightButton(String text, String color) {
        if (!mIsRightChanged && mRightTV != null) {
            if (!TextUtils.isEmpty(text)) {
                mRightTV.setText(text);
                mRightTV.setVisibility(View.VISIBLE);
                mRightTV.bringToFront();
                mRightImg.setImageResource(0);
                mRightImg.setBackgroundColor(0);
                mRightImg.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(color)) {
                int iColor = mRightTV.getCurrentTextColor();
                try {
                    iColor = Color.parseColor(color);
                } catch (Exception e) {

                }
                // An unparsable color keeps the current text color.
                mRightTV.setTextColor(iColor);
            }
        }
    }

    /**
     * set visibility for right button
     *
     * @param visibility
     */
    public void setRightTvVisibility(boolean visibility) {
        if (!mIsRightChanged && mRightTV != null) {
            mRightTV.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * set enable for right button
     *
     * @param enable
     */
    public void setRightTvEnable(boolean enable) {
        if (!mIsRightChanged && mRightTV != null) {
            mRightTV.setEnabled(enable);
        }

    }

    public void setLeftText(CharSequence text) {
        if (!mIsLeftChanged && mLeftTV != null) {
            mLeftTV.setText(text);
            mLeftTV.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftImg(Drawable draw) {
        if (!mIsLeftChanged && mLeftTV != null) {
            mLeftTV.setBackground(draw);
            mLeftTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * set text for right button
     *
     * @param text
     */
    public void setRightText(CharSequence text) {
        if (!mIsRightChanged && mRightTV != null) {
            mRightTV.setText(text);
            mRightTV.setVisibility(View.VISIBLE);
        }
    }

    public CharSequence getRightText() {
        if (mRightTV != null) {
            return mRightTV.getText();
        }
        return null;
    }

    public TextView getRightTV() {
        return mRightTV;
    }

    public void setTitle(CharSequence msg) {
        if (!mIsCenterChanged && mTitleTV != null) {
            mTitleTV.setText(msg);
        }
    }

    /**
     * set for image in title
     *
     * @param imgRes
     */
    public void setTitleImg(int imgRes) {
        if (!mIsCenterChanged && mTitleImg != null) {
            mTitleImg.setImageResource(imgRes);
        }
    }

    /**
     * set for image in title
     */
    public void setTitleImgVisible(boolean visible) {
        if (!mIsCenterChanged && mTitleImg != null) {
            mTitleImg.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Replaces the image's layout params entirely, so the margin and the rules placing it right of
     * the title and vertically centered are set again here. Any other rules from the layout are
     * lost.
     */
    public void setTitleImageSize(int width, int height) {
        if (!mIsCenterChanged && mTitleImg != null) {
            RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(width, height);
            Resources resources = this.mOutActivity.getResources();
            int left = resources
                    .getDimensionPixelSize(R.dimen.title_bar_image_left);
            clp.setMargins(left, 0, 0, 0);
            clp.addRule(RelativeLayout.RIGHT_OF, R.id.ivTitleName);
            clp.addRule(RelativeLayout.CENTER_VERTICAL);

            mTitleImg.setLayoutParams(clp);
        }
    }


    public CharSequence getTitleText() {
        if (mTitleTV != null) {
            return mTitleTV.getText();
        }
        return null;
    }

    public void setTitleTextColor(int color) {
        if (!mIsCenterChanged && mTitleTV != null) {
            mTitleTV.setTextColor(color);
        }
    }

    /**
     * set color for title
     */
    public void setTitleColor(int color) {
        if(!mIsLeftChanged && mLeftTV != null) {
            mLeftTV.setTextColor(color);
            if (mLeftTV.getBackground() != null) {
                mLeftTV.getBackground().setColorFilter(new LightingColorFilter(0x00000000, color));
            }
        }

        if (!mIsCenterChanged && mTitleTV != null) {
            mTitleTV.setTextColor(color);
        }

        if (!mIsRightChanged) {
            if (mRightImg != null && mRightImg.getDrawable() != null) {
                mRightImg.getDrawable().setColorFilter(new LightingColorFilter(0x00000000, color));
            }
            if (mRightTV != null) {
                mRightTV.setTextColor(color);
            }
        }
    }

    /**
     * reset color for title
     */
    public void resetTitleColor() {
        if(!mIsLeftChanged && mLeftTV != null){
            mLeftTV.setTextColor(Color.WHITE);
            if (mLeftTV.getBackground() != null) {
                mLeftTV.getBackground().clearColorFilter();
            }
        }

        if(!mIsCenterChanged && mTitleTV != null) {
            mTitleTV.setTextColor(Color.WHITE);
        }

        if(!mIsRightChanged){
            if(mRightImg != null && mRightImg.getDrawable() != null){
                mRightImg.getDrawable().clearColorFilter();
            }
            if(mRightTV != null){
                mRightTV.setTextColor(Color.WHITE);
            }
        }
    }

    public void setTitleClickListener(OnClickListener listener) {
        if (!mIsCenterChanged && mTitleCenterView != null) {
            mTitleCenterView.setOnClickListener(listener);
        }
    }

    public void setTitleImgClickListener(OnClickListener listener) {
        if (!mIsCenterChanged && mTitleImg != null) {
            mTitleImg.setOnClickListener(listener);
        }
    }

    public View getViewRoot() {
        return mTitleRoot;
    }

    /**
     * @return TextView
     */
    public TextView getLeftBtn() {
        return mLeftTV;
    }

    /**
     * @return TextView
     */
    public TextView getTitleView() {
        return mTitleTV;
    }

    public TextView getRightBtn() {
        return mRightTV;
    }

    public RelativeLayout getTitleLayout() {
        return mCustomTitle;
    }

    public ImageView getRightCornerIcon() {
        return mRightCornerIcon;
    }

    /**
     * Title bar height in pixels.
     */
    public int getTitleBarHeight() {
        // The dimension is truncated by the cast; for example, 147.5 becomes 147 pixels.
        return (int) mOutActivity.getApplication().getResources().getDimension(R.dimen.title_bar_height);
    }

    public int getStatusBarHeight() {
        return ImmersiveUtils.getStatusBarHeight(mOutActivity.getApplication());
    }

    /**
     * Returns 0 without immersive support, so callers offset content only when the window can draw
     * under the status bar.
     */
    public int getImmersiveStatusBarHeight() {
        int result = 0;
        if (ImmersiveUtils.isSupporImmersive() == 1) {
            result = ImmersiveUtils.getStatusBarHeight(mOutActivity.getApplication());
        }

        return result;
    }

    private static final int COLOR_TRANSLATE = 0;

}
