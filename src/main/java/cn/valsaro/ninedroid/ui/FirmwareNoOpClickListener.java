/*
 * Click listener with an empty handler, so clicks on a view it is attached to trigger nothing in
 * the fragment.
 */
package cn.valsaro.ninedroid.ui;

import android.view.View;

class FirmwareNoOpClickListener implements View.OnClickListener {
    final FirmwareUpdateFragment fragment;

    FirmwareNoOpClickListener(FirmwareUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
    }
}
