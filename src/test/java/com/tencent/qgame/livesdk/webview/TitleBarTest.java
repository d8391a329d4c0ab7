/*
 * Robolectric tests for TitleBar, which wraps a content view under a title row in a RelativeLayout
 * root. Its shape comes from a Bundle: whether the status bar and title are transparent, whether
 * the title row shows, and a status bar tint colour. Other tests cover custom title and side
 * layouts that turn off the built-in setters, right-button text and colour, tinting of text and
 * icons, and the status bar tint that onStop clears and onResume restores. statusBar is the status
 * bar height in pixels; it is the expected padding or extra height wherever the bar reserves room
 * for the status bar.
 */
package com.tencent.qgame.livesdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qgame.component.webview.utils.ImmersiveUtils;
import com.tencent.qgame.livesdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

    private Activity activity;
    private View content;
    private int statusBar;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = new View(activity);
        statusBar = ImmersiveUtils.getStatusBarHeight(activity);
    }

    /**
     * Sets the three boolean keys; a test that needs the system bar component adds a tint colour
     * separately.
     */
    private static Bundle params(boolean statusTrans, boolean titleTrans, boolean titleBar) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(TitleBar.NEED_STATUS_TRANS, statusTrans);
        bundle.putBoolean(TitleBar.NEED_TITLE_TRANS, titleTrans);
        bundle.putBoolean(TitleBar.NEED_TITLE_BAR, titleBar);
        return bundle;
    }

    /**
     * True when the content is laid out below the title row rather than underneath it.
     */
    private static boolean below(View content) {
        return ((RelativeLayout.LayoutParams) content.getLayoutParams()).getRule(RelativeLayout.BELOW) == R.id.common_title;
    }

    @Test
    public void pageWithTitleBarGoesBackAndShowsItsTitle() {
        // The two-argument form gives an opaque title row, content below it, and no tint
        // component.
        TitleBar bar = new TitleBar(activity, content);
        activity.setContentView(bar.getTitleBar());
        ViewGroup root = (ViewGroup) bar.getViewRoot();
        assertSame(content, root.getChildAt(0));
        assertTrue(below(content));
        assertTrue(content.isClickable());
        assertNull(bar.mSystemBarComp);

        bar.setTitle("Live room");
        assertEquals("Live room", bar.getTitleText().toString());
        bar.setRightText("More");
        assertEquals(View.VISIBLE, bar.getRightBtn().getVisibility());
        bar.setRightImgRes(R.drawable.widget_icon_share);
        assertEquals(View.VISIBLE, bar.getRightImg().getVisibility());

        // The left button finishes the activity.
        bar.getLeftBtn().performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bundleKeysShapeTheTree() {
        // With a transparent title, the content is no longer placed below the row, so it runs
        // underneath, and the row background is Color.TRANSPARENT.
        TitleBar transparentTitle = new TitleBar(activity, content, params(false, true, true));
        assertFalse(below(content));
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) transparentTitle.getTitleLayout().getBackground()).getColor());

        View hiddenContent = new View(activity);
        // NEED_TITLE_BAR false keeps the row in the tree but sets it to GONE.
        TitleBar hidden = new TitleBar(activity, hiddenContent, params(false, false, false));
        assertEquals(View.GONE, hidden.getTitleLayout().getVisibility());

        View immersiveContent = new View(activity);
        // With both transparent, the row is padded by the status bar height and grows by the same
        // amount, so a title height h becomes h + statusBar; the window also gets
        // FLAG_TRANSLUCENT_STATUS.
        TitleBar immersive = new TitleBar(activity, immersiveContent, params(true, true, true));
        assertEquals(statusBar, immersive.getTitleLayout().getPaddingTop());
        assertEquals(immersive.getTitleBarHeight() + statusBar, immersive.getTitleLayout().getLayoutParams().height);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);

        Bundle tint = params(false, false, true);
        // A tint colour creates mSystemBarComp and pads the root by the status bar height, leaving
        // room for the tint view.
        tint.putInt(TitleBar.STATUS_BAR_TINT_VIEW_COLOR, Color.RED);
        TitleBar tinted = new TitleBar(activity, new View(activity), tint);
        assertNotNull(tinted.mSystemBarComp);
        assertEquals(statusBar, tinted.getViewRoot().getPaddingTop());
    }

    @Test
    public void bundleOnlyBarTakesContentLater() {
        // The bundle-only constructor takes its content later through setContentView, which lays
        // it out the same way.
        TitleBar bar = new TitleBar(activity, params(false, false, true));
        bar.setContentView(content);
        assertSame(content, ((ViewGroup) bar.getViewRoot()).getChildAt(0));
        assertTrue(below(content));
    }

    @Test
    public void givenTitleViewReplacesTheInsideAndTurnsSettersOff() {
        TextView custom = new TextView(activity);
        // The custom view becomes the only child of common_title_inside, and the built-in title
        // view is gone, so setTitle has nothing to write to.
        TitleBar bar = new TitleBar(activity, content, custom, params(false, false, true));
        ViewGroup inside = bar.getTitleBar().findViewById(R.id.common_title_inside);
        assertEquals(1, inside.getChildCount());
        assertSame(custom, inside.getChildAt(0));
        bar.setTitle("ignored");
        assertNull(bar.getTitleView());
        // No tint key in this constructor's bundle means white.
        assertEquals(Color.WHITE, bar.mSystemBarComp.mStatusBarColor);
    }

    @Test
    public void customAndInvisibleSidesTurnBuiltInSettersOff() {
        // The given layout ends up in container_left, and its ivTitleBtnRightText is what
        // setRightText writes to; the left button and title text are absent, so their setters do
        // nothing.
        TitleBar bar = new TitleBar(activity, content, R.layout.title_bar_right_view,
                TitleBar.TITLE_BAR_CONTAINER_LAYOUT_INVISIBLE, TitleBar.TITLE_BAR_CONTAINER_LAYOUT_DEFAULT);
        assertNull(bar.getLeftBtn());
        bar.setLeftText("ignored");
        bar.setTitle("ignored");
        assertNull(bar.getTitleText());
        ViewGroup left = bar.getTitleBar().findViewById(R.id.container_left);
        assertNotNull(left.findViewById(R.id.ivTitleBtnRightText));
        bar.setRightText("Share");
        assertEquals("Share", bar.getRightText().toString());
    }

    @Test
    public void rightButtonTextAndColour() {
        TitleBar bar = new TitleBar(activity, content);
        bar.setRightImgRes(R.drawable.widget_icon_share);
        // The text replaces the right image, which is hidden, and the colour string is parsed, so
        // "#ff0000" gives Color.RED.
        bar.setRightButton("Done", "#ff0000");
        assertEquals("Done", bar.getRightText().toString());
        assertEquals(View.GONE, bar.getRightImg().getVisibility());
        assertEquals(Color.RED, bar.getRightBtn().getCurrentTextColor());
        // A null text and an unparseable colour leave the previous colour in place.
        bar.setRightButton(null, "not a colour");
        assertEquals(Color.RED, bar.getRightBtn().getCurrentTextColor());
    }

    @Test
    public void titleColourTintsAndResets() {
        TitleBar bar = new TitleBar(activity, content);
        bar.setLeftImg(new ColorDrawable(Color.BLACK));
        bar.setRightImgRes(R.drawable.widget_icon_share);
        // One colour goes to the text of all three buttons, and also, as a LightingColorFilter add
        // colour, to the left background and the right image.
        bar.setTitleColor(Color.BLUE);
        assertEquals(Color.BLUE, bar.getLeftBtn().getCurrentTextColor());
        assertEquals(Color.BLUE, bar.getTitleView().getCurrentTextColor());
        assertEquals(Color.BLUE, bar.getRightBtn().getCurrentTextColor());
        assertEquals(Color.BLUE, ((LightingColorFilter) bar.getLeftBtn().getBackground().getColorFilter()).getColorAdd());
        assertEquals(Color.BLUE, ((LightingColorFilter) bar.getRightImg().getDrawable().getColorFilter()).getColorAdd());

        // Reset restores white text and removes both filters.
        bar.resetTitleColor();
        assertEquals(Color.WHITE, bar.getLeftBtn().getCurrentTextColor());
        assertEquals(Color.WHITE, bar.getTitleView().getCurrentTextColor());
        assertNull(bar.getLeftBtn().getBackground().getColorFilter());
        assertNull(bar.getRightImg().getDrawable().getColorFilter());
    }

    @Test
    public void statusColourSurvivesResumeAndIsClearedOnStop() {
        Bundle tint = params(false, false, true);
        tint.putInt(TitleBar.STATUS_BAR_TINT_VIEW_COLOR, Color.WHITE);
        TitleBar bar = new TitleBar(activity, content, tint);
        // Applies the tint stored at construction; the tint view is as tall as the status bar.
        bar.initSystemBarComp();
        View tintView = bar.mSystemBarComp.getStatusBarTintView();
        assertEquals(statusBar, tintView.getLayoutParams().height);
        // White is swapped for grey off MIUI and Flyme.
        assertEquals(0xffbfbfbf, ((ColorDrawable) tintView.getBackground()).getColor());
        // Stop makes the tint transparent, and resume brings back the stored colour.
        bar.onStop();
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) tintView.getBackground()).getColor());
        bar.onResume();
        assertEquals(0xffbfbfbf, ((ColorDrawable) tintView.getBackground()).getColor());

        TitleBar page = new TitleBar(activity, new View(activity));
        // setStatusColor creates the component on a bar built without a tint key, and stores the
        // colour so that onResume keeps it.
        page.setStatusColor(Color.GREEN);
        View pageTint = page.mSystemBarComp.getStatusBarTintView();
        assertEquals(Color.GREEN, ((ColorDrawable) pageTint.getBackground()).getColor());
        page.onResume();
        assertEquals(Color.GREEN, ((ColorDrawable) pageTint.getBackground()).getColor());
        page.onStop();
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) pageTint.getBackground()).getColor());
    }

    @Test
    public void whiteStatusBarOnMiuiTurnsIconsDark() {
        // With this manufacturer, white stays white and the status bar gets dark icons through
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which onStop clears.
        ShadowBuild.setManufacturer("Xiaomi");
        Bundle tint = params(false, false, true);
        tint.putInt(TitleBar.STATUS_BAR_TINT_VIEW_COLOR, Color.WHITE);
        TitleBar bar = new TitleBar(activity, content, tint);
        bar.initSystemBarComp();
        View decor = activity.getWindow().getDecorView();
        assertEquals(Color.WHITE, ((ColorDrawable) bar.mSystemBarComp.getStatusBarTintView().getBackground()).getColor());
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        bar.onStop();
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
