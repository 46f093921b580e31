/*
 * Click listener with an empty handler, so clicks on its view do nothing; it only holds a
 * reference to the fragment.
 */
package cn.valsaro.ninedroid.ui;

import android.view.View;

class InformationNoOpClickListener implements View.OnClickListener {
    final FirmwareUpdateFragment fragment;

    InformationNoOpClickListener(FirmwareUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
    }
}
