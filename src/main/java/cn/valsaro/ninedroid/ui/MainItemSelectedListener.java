package cn.valsaro.ninedroid.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Sends the selected position as the value of command 0xc6. The one selection that follows setting
 * spinnerOk is skipped.
 */
class MainItemSelectedListener implements AdapterView.OnItemSelectedListener {

    final OneLightSettingFragment activity;

    MainItemSelectedListener(OneLightSettingFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // while the flag is set, one selection is ignored and the flag cleared
        if (activity.spinnerOk) {
            activity.spinnerOk = false;
            return;
        }
        // The spinner index is sent unchanged, narrowed to short.
        activity.mDClient.writeShort((byte) 0xc6, (short) position);
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
	
}
