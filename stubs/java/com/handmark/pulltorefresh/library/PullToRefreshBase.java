// Stands in for com.handmark.pulltorefresh.library.PullToRefreshBase (library): a view that fires its refresh listener when pulled past its start or end.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase extends LinearLayout {

    /** Which pulls refresh. */
    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshBase refreshView);
    }

    /** The labels shown at the start and end while refreshing (ILoadingLayout). */
    public class Labels {
        public void setLastUpdatedLabel(CharSequence label) {
            // This text is all that a shown label says, unlike the library's loading layout, which
            // also has a spinner and its own pull and refresh text.
            header.setText(label);
            footer.setText(label);
        }
    }

    final TextView header, footer;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;
    private final int slop;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = label(context);
        footer = label(context);
        addView(header);
        addView(footer);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private static TextView label(Context context) {
        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER);
        t.setPadding(0, 24, 0, 24);
        t.setVisibility(GONE);
        return t;
    }

    /** Puts the refreshable view between the labels. */
    void setRefreshableView(View view) {
        addView(view, 1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    abstract boolean atStart();

    abstract boolean atEnd();

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public Labels getLoadingLayoutProxy() {
        return new Labels();
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    /** The pull this move makes: 1 from the start, -1 from the end, 0 none. */
    private int pull(float y) {
        if (refreshing)
            return 0;
        // Any pull past the touch slop counts, with no stretching header, unlike the library,
        // which follows the finger and refreshes only when the pull goes past its header.
        if (y - downY > slop && atStart())
            return 1;
        if (downY - y > slop && mode == Mode.BOTH && atEnd())
            return -1;
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            downY = ev.getY();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && pull(ev.getY()) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            downY = ev.getY();
        else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            int pull = pull(ev.getY());
            if (pull != 0) {
                refreshing = true;
                (pull > 0 ? header : footer).setVisibility(VISIBLE);
                if (listener != null)
                    listener.onRefresh(this);
            }
        }
        return true;
    }
}
