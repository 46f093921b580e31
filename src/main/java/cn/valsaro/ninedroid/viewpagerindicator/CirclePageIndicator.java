/*
 * Draws one outlined dot per page of the attached pager and fills the dot of currentPage.
 * setViewPager registers this view as the pager's page-change listener. onPageSelected then
 * updates currentPage and redraws, while scroll progress is ignored, so the fill jumps between
 * dots. The page count is read from the adapter on every measure and draw, and is 0 with no pager
 * or no adapter.
 */
package cn.valsaro.ninedroid.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // A 3 dp radius and a 1 dp stroke: density 2 gives 6 px and 2 px.
        radius = 3 * density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.GRAY);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.DKGRAY);
    }

    /**
     * Follows the pager's pages from now on. The indicator takes the pager's page-change listener
     * slot.
     */
    public void setViewPager(ViewPager view) {
        // Setting the same pager again changes nothing; a different pager loses any listener it
        // already had.
        if (viewPager == view) {
            return;
        }
        viewPager = view;
        viewPager.setOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        // Relayout because the page count, and with it the width, may have changed.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null) {
            return 0;
        }
        FragmentPagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * The dots are centred; each takes 3 radii of room.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float threeRadius = radius * 3;
        float cy = getPaddingTop() + radius;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Width 200, no padding, radius 6 and three pages give threeRadius 18 and left 6 + (200 -
        // 54) / 2 = 79, so the centres are at 79, 97 and 115.
        float left = getPaddingLeft() + radius + (contentWidth - count * threeRadius) / 2.0f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * threeRadius, cy, radius, strokePaint);
        }
        // The filled dot is drawn over its own outline.
        canvas.drawCircle(left + currentPage * threeRadius, cy, radius, fillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Three pages at radius 6 ask for 36 + 12 + 1 = 49 px plus padding, and resolveSize then
        // fits this into the parent's limits.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + (count - 1) * radius + 1);
        int height = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
