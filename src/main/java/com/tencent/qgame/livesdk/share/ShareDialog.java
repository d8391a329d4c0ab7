/*
 * Full-screen share panel with four targets: QQ friend, QZone, WeChat friend and WeChat Moments.
 * Each target button passes the current title, summary, target URL and thumbnail URL to the
 * matching Share method, together with the QQ or WeChat result listener. It then reports that
 * target's type code to an optional ShareItemClick. Callers get the instance through create() and
 * set content through the chained setters or show(title, summary, targetUrl, thumbUrl). Touching
 * the empty root area or outside the window dismisses the panel.
 */
package com.tencent.qgame.livesdk.share;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.qgame.live.LiveSdkManager;
import com.tencent.qgame.livesdk.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * 直播间分享面板
 */
public class ShareDialog extends Dialog implements View.OnClickListener{

    /**
     * Type codes handed to ShareItemClick.onItemClick, one per share target button.
     */
    public static final String QQ = "1";
    public static final String QZONE = "2";
    public static final String WEBCHET = "3";
    public static final String CIRCLE = "4";

    private String mTitle;
    private String mSummary;
    private String mTargetUrl;
    private String mThumbUrl;
    /**
     * Default result listener for the QQ and QZone buttons. It toasts success or failure through
     * the application context, only while an Activity is bound, and ignores cancel.
     * setShareQQListener replaces it.
     */
    private IUiListener mShareQQListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            if (mActivity != null) {
                Toast.makeText(LiveSdkManager.getInstance().getApplication(), "分享成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(UiError uiError) {
            if (mActivity != null) {
                Toast.makeText(LiveSdkManager.getInstance().getApplication(), "分享失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel() {
        }
    };
    /**
     * Default result listener for both WeChat buttons, with the same toast behaviour as the QQ
     * listener. setShareWechatListener replaces it.
     */
    private WXSendMessageCallback mShareWechatListener = new WXSendMessageCallback() {
        @Override
        public void onComplete() {
            if (mActivity != null) {
                Toast.makeText(LiveSdkManager.getInstance().getApplication(), "分享成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(int errCode, String errStr) {
            if (mActivity != null) {
                String info = "分享失败";
                // Only the exact pair of code -3 and the text "WX not Install" gets the
                // not-installed message. Any other error shows the plain failure toast.
                if (errCode == -3 && TextUtils.equals(errStr, "WX not Install")) {
                    info = "分享失败:微信未安装";
                }
                Toast.makeText(LiveSdkManager.getInstance().getApplication(), info, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel() {
        }
    };
    private Activity mActivity;
    /**
     * There is one shared instance, built for the last Activity given to create(). Title, URLs,
     * listeners and shareItemClick carry over between uses with the same Activity.
     */
    private static ShareDialog shareDialog;
    /**
     * Set on the inflated root view. Button taps go to their own listeners, so only taps on the
     * empty area reach this and dismiss the panel.
     */
    private View.OnClickListener mEmptyAreaClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareDialog.this.dismiss();
        }
    };
    private ShareItemClick shareItemClick;

    /**
     * Private, so instances come only from create(). It applies the CustomDialog style, builds the
     * views, and sizes the window to match the parent both ways so the root view covers the
     * screen.
     */
    private ShareDialog(Activity context) {
        super(context, R.style.CustomDialog);
        mActivity = context;
        initUi();
        setCanceledOnTouchOutside(true);
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);
    }

    public void initUi() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.share_layout, null);
        view.setOnClickListener(mEmptyAreaClick);
        super.setContentView(view);
        View shareQQFriendsView = super.findViewById(R.id.share_qq_friend);
        shareQQFriendsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content fields are read at click time, so setters called after show() still
                // change what gets shared.
                Share.shareWebPageToQQ(mActivity, mTitle, mSummary, mTargetUrl, mThumbUrl, mShareQQListener);
                if (shareItemClick != null) {
                    shareItemClick.onItemClick(QQ);
                }
            }
        });
        View shareQZoneView = super.findViewById(R.id.share_qzone);
        shareQZoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share.shareWebPageToQZone(mActivity, mTitle, mSummary, mTargetUrl, mThumbUrl, mShareQQListener);
                if (shareItemClick != null) {
                    shareItemClick.onItemClick(QZONE);
                }
            }
        });
        View shareWechatView = super.findViewById(R.id.share_wechat_friend);
        shareWechatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share.shareWebPageToWX(mActivity, mTitle, mSummary, mTargetUrl, mThumbUrl, mShareWechatListener);
                if (shareItemClick != null) {
                    shareItemClick.onItemClick(WEBCHET);
                }
            }
        });
        View shareWechatCircleView = super.findViewById(R.id.share_wechat_circle);
        shareWechatCircleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share.shareWebPageToWXCircle(mActivity, mTitle, mSummary, mTargetUrl, mThumbUrl, mShareWechatListener);
                if (shareItemClick != null) {
                    shareItemClick.onItemClick(CIRCLE);
                }
            }
        });
    }

    /**
     * Another activity gets a new dialog, so none stays bound to a finished activity.
     */
    public static ShareDialog create(Activity activity) {
        if (shareDialog == null || shareDialog.mActivity != activity) {
            shareDialog = new ShareDialog(activity);
        }
        return shareDialog;
    }

    /**
     * Each setter returns this so calls can be chained off create().
     */
    public ShareDialog setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public ShareDialog setSummary(String summary) {
        this.mSummary = summary;
        return this;
    }

    public ShareDialog setTargetUrl(String targetUrl) {
        this.mTargetUrl = targetUrl;
        return this;
    }

    public ShareDialog setThumbUrl(String url) {
        this.mThumbUrl = url;
        return this;
    }

    /**
     * The listener set here is used by both the QQ friend and the QZone buttons.
     */
    public ShareDialog setShareQQListener(IUiListener listener) {
        this.mShareQQListener = listener;
        return this;
    }

    /**
     * The listener set here is used by both the WeChat friend and the Moments buttons.
     */
    public ShareDialog setShareWechatListener(WXSendMessageCallback listener) {
        this.mShareWechatListener = listener;
        return this;
    }

    /**
     * Dismisses on a click from any view this listener is attached to.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * Null stops type-code reports, because every button handler checks for null.
     */
    public void setShareItemClick(ShareItemClick shareItemClick) {
        this.shareItemClick = shareItemClick;
    }

    public void show() {
        super.show();
    }

    public void dismiss() {
        super.dismiss();
    }

    /**
     * Overwrites all four content fields before showing, so a null argument clears a value left
     * from an earlier share on the shared instance.
     */
    public void show(String title, String summary, String targetUrl, String thumbUrl) {
        setTitle(title);
        setSummary(summary);
        setTargetUrl(targetUrl);
        setThumbUrl(thumbUrl);
        show();
    }

    /**
     * Receives QQ, QZONE, WEBCHET or CIRCLE after the share call for that button has been issued.
     */
    public interface ShareItemClick {
        void onItemClick(String type);
    }
}
