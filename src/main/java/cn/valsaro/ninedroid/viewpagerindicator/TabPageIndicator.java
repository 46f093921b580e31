/*
 * Keeps a row of equal-width TextView tabs in step with a ViewPager. setViewPager makes the
 * indicator the pager's page-change listener and builds the tabs. A tap calls setCurrentItem, the
 * pager then reports onPageSelected, and only that callback moves the highlight and is forwarded
 * to the listener given to setOnPageChangeListener. selectedTabIndex is the state shared between
 * the pager callbacks and updateTabs.
 */
package cn.valsaro.ninedroid.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs titled from a ViewPager adapter's page titles. Tapping a tab turns the pager to
 * that page; the current page's tab is highlighted.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private static final int SELECTED_COLOR = 0xFF1E88E5;

    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Optional; receives every pager event after the indicator's own handling.
     */
    private ViewPager.OnPageChangeListener listener;
    private int selectedTabIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the tab row to the scroll view's width, so a few tabs share the
        // full width.
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one tab per page. The indicator takes the pager's page-change listener slot and
     * passes every event on to the listener set with setOnPageChangeListener.
     */
    public void setViewPager(ViewPager view) {
        // Setting the same pager again keeps the current tabs.
        if (viewPager == view) {
            return;
        }
        viewPager = view;
        // Replaces any listener already on the pager, so other listeners should be registered
        // through setOnPageChangeListener.
        viewPager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * A page without a title gets an empty tab.
     */
    private void notifyDataSetChanged() {
        // Rebuilds from scratch so that tab i always matches page i.
        tabLayout.removeAllViews();
        FragmentPagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        // The highlight starts at the pager's current page, not at 0.
        selectedTabIndex = viewPager.getCurrentItem();
        updateTabs();
        requestLayout();
    }

    private void addTab(int index, CharSequence text) {
        TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTextSize(16);
        // 8 dp on each side: density 2 gives 16 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding, padding, padding);
        tab.setFocusable(true);
        tab.setOnClickListener(new TabClickListener(index));
        // Width 0 with weight 1 splits the row equally: four tabs on 800 px get 200 px each.
        tabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    private void updateTabs() {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            boolean selected = i == selectedTabIndex;
            tab.setSelected(selected);
            tab.setTextColor(selected ? SELECTED_COLOR : Color.GRAY);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The highlight is updated before forwarding, so the forwarded listener already sees the
        // new tab state.
        selectedTabIndex = position;
        updateTabs();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    private class TabClickListener implements View.OnClickListener {
        private final int index;

        TabClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            // Tapping the tab already showing changes no page, so no callback follows and nothing
            // changes.
            viewPager.setCurrentItem(index);
        }
    }
}
