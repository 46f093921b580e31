// Stands in for android.support.v4.view.ViewPager (obfuscated support library): shows one page of its adapter at a time; a horizontal swipe turns the page.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.p;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

    /** OnPageChangeListener */
    public interface e {
        /** onPageScrolled */
        void a(int position, float positionOffset, int positionOffsetPixels);

        /** onPageSelected */
        void a(int position);

        /** onPageScrollStateChanged */
        void b(int state);
    }

    private p adapter;
    private int current;
    private e listener;
    private float downX, downY;
    private final int slop;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** setAdapter */
    public void a(p adapter) {
        if (this.adapter != null)
            this.adapter.clear();
        this.adapter = adapter;
        current = 0;
        if (adapter != null && adapter.b() > 0)
            adapter.show(this, 0);
    }

    public p getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || item < 0 || item >= adapter.b() || item == current)
            return;
        current = item;
        adapter.show(this, item);
        if (listener != null) {
            listener.a(item, 0f, 0);
            listener.a(item);
            listener.b(0);
        }
    }

    public void setOnPageChangeListener(e listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        float dx = Math.abs(ev.getX() - downX);
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && dx > slop && dx > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - downX) > slop) {
            setCurrentItem(current + (ev.getX() < downX ? 1 : -1));
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter != null)
            adapter.clear();
    }
}
