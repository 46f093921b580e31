/*
 * Extends ScrollView with a snap-back on release. When a drag ends with the scroll position inside
 * the content's top or bottom padding, the normal release is replaced by a cancel and a Scroller
 * animation back to the content edge. The first child becomes the content after inflation, and
 * each layout change posts a runnable that resets the scroll.
 */
package cn.valsaro.ninedroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import android.widget.ScrollView;

/**
 * ScrollView whose content may be dragged into its top and bottom padding. The padding is the
 * over-scroll room: at rest it is scrolled out of sight, and on release the view springs back to
 * the nearest edge of the content.
 */
public class OverScrollView extends ScrollView {

    /** Spring-back time in ms. */
    private static final int SPRING_BACK_DURATION = 300;

    Scroller scroller;
    /**
     * The first child, set only after inflation; while it is null the view behaves as a plain
     * ScrollView.
     */
    View contentView;

    public OverScrollView(Context context) {
        super(context);
        init(context);
    }

    public OverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        // Turns off the platform's edge effects, because the padding itself provides the
        // over-scroll room.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The first layout hides the top padding.
        if (changed && contentView != null) {
            // Posted so it runs after the current layout pass has finished.
            post(new ResetScrollRunnable(this));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (contentView != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            int scrollY = getScrollY();
            int top = contentView.getPaddingTop();
            // With top padding 100, bottom padding 100, content height 1000 and view height 500,
            // top is 100 and bottom is 400. A release at 30 springs to 100, while one at 250 is
            // left to the ScrollView.
            int bottom = Math.max(top, contentView.getHeight() - contentView.getPaddingBottom() - getHeight());
            int target = scrollY < top ? top : (scrollY > bottom ? bottom : scrollY);
            if (target != scrollY) {
                // Ends the drag without the ScrollView's own fling, then springs back.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                // The copied event is recycled once it has been delivered.
                cancel.recycle();
                scroller.startScroll(0, scrollY, 0, target - scrollY, SPRING_BACK_DURATION);
                post(new FlingRunnable(this));
                // Consumes the release so the ScrollView never sees the real ACTION_UP.
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
