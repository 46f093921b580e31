/*
 * Routes every click to the fragment's resetChecker method and ignores the clicked view, so
 * several views can share one instance.
 */
package cn.valsaro.ninedroid.ui;

import android.view.View;

class FirmwareCheckClickListener implements View.OnClickListener {
    final FirmwareUpdateFragment fragment;

    FirmwareCheckClickListener(FirmwareUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.resetChecker();
    }
}
