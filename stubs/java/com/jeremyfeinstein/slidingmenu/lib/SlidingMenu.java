// Stands in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (library): a content view above a menu ("behind") view that slides open.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int LEFT = 0;

    private final FrameLayout behind, above;
    private boolean showing;
    private int behindOffset;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private final int margin, slop;
    private float downX;
    // Settings kept as they are set; they change nothing visible here.
    int mode = LEFT, shadowRes;
    float fadeDegree, behindScrollScale;
    boolean fadeEnabled;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind);
        addView(above);
        behind.setVisibility(View.INVISIBLE);
        margin = (int) (48 * context.getResources().getDisplayMetrics().density);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The content view (what the activity sets as its content). */
    public void setContent(View view, ViewGroup.LayoutParams params) {
        above.removeAllViews();
        above.addView(view, params);
    }

    /** The menu view, inflated from a layout. */
    public void setMenu(int layoutResID) {
        behind.removeAllViews();
        inflate(getContext(), layoutResID, behind);
    }

    public View getMenu() {
        return behind;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The width of content still seen while the menu is open. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        place();
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    /** Where a swipe on the content opens the menu (margin, full screen or none). */
    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setShadowDrawable(int resId) {
        shadowRes = resId;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        // The animate flag is ignored and the content jumps into place, unlike the library, which
        // slides it.
        showing = true;
        place();
    }

    public void showContent() {
        showing = false;
        place();
    }

    public boolean isMenuShowing() {
        return showing;
    }

    public void toggle(boolean animate) {
        if (showing)
            showContent();
        else
            showMenu(animate);
    }

    private void place() {
        behind.setVisibility(showing ? View.VISIBLE : View.INVISIBLE);
        above.setTranslationX(showing ? getWidth() - behindOffset : 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        place();
    }

    private boolean mayOpen(float x) {
        return (touchModeAbove == TOUCHMODE_FULLSCREEN || touchModeAbove == TOUCHMODE_MARGIN && downX < margin) && x - downX > slop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            downX = ev.getX();
        if (showing) // a touch on the content closes the menu
            return downX >= above.getTranslationX();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && mayOpen(ev.getX());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            downX = ev.getX();
        else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // The release decides: any touch while the menu is open closes it, and a rightward
            // swipe past the slop opens it, with no dragging of the content as the library does.
            if (showing)
                showContent();
            else if (mayOpen(ev.getX()))
                showMenu();
        }
        return true;
    }
}
