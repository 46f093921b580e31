/*
 * Forces the soft keyboard open for the fragment's targetSnInput; as a Runnable, it can be posted
 * to a view or handler to run later.
 */
package cn.valsaro.ninedroid.ui;

import android.view.inputmethod.InputMethodManager;

class ShowInputRunnable implements Runnable {
    final SNManagerFragment fragment;

    ShowInputRunnable(SNManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.inputMethodManager.showSoftInput(fragment.targetSnInput, InputMethodManager.SHOW_FORCED);
    }
}
