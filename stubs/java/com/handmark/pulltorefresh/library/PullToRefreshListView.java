// Stands in for com.handmark.pulltorefresh.library.PullToRefreshListView (library): a ListView that can be pulled to refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase {
    private final ListView list;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ListView(context);
        setRefreshableView(list);
    }

    public ListView getRefreshableView() {
        return list;
    }

    @Override
    boolean atStart() {
        return list.getChildCount() == 0
                || list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    boolean atEnd() {
        int n = list.getChildCount();
        return n == 0 || list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(n - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
