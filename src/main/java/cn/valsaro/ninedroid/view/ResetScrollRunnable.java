/*
 * Scrolls the OverScrollView vertically to its content view's top padding, with zero horizontal
 * offset.
 */
package cn.valsaro.ninedroid.view;

class ResetScrollRunnable implements Runnable {
    final OverScrollView view;

    ResetScrollRunnable(OverScrollView overScrollView) {
        view = overScrollView;
    }

    public void run() {
        view.scrollTo(0, view.contentView.getPaddingTop());
    }
}
