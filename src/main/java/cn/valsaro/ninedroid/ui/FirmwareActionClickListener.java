/*
 * Forwards every click on the view it is attached to into the fragment's onCheckClicked method,
 * and ignores the clicked view itself.
 */
package cn.valsaro.ninedroid.ui;

import android.view.View;

class FirmwareActionClickListener implements View.OnClickListener {
    final FirmwareUpdateFragment fragment;

    FirmwareActionClickListener(FirmwareUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onCheckClicked();
    }
}
