/*
 * Moves the OverScrollView's scroller forward one step, scrolls vertically to its current Y, and
 * reposts itself until the scroller reports finished.
 */
package cn.valsaro.ninedroid.view;

class FlingRunnable implements Runnable {
    final OverScrollView view;

    FlingRunnable(OverScrollView overScrollView) {
        view = overScrollView;
    }

    public void run() {
        view.scroller.computeScrollOffset();
        view.scrollTo(0, view.scroller.getCurrY());
        if (!view.scroller.isFinished()) {
            view.post(this);
            return;
        }
    }
}
