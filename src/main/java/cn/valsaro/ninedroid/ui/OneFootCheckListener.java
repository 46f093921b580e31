/*
 * Writes the one-foot switch state to the device as 1 when checked and 0 when unchecked, under
 * byte -91, which as a byte has the bit pattern of 165, the index SensorSettingDisplayTask reads
 * back for this switch. Nothing is written while indication is disabled.
 */
package cn.valsaro.ninedroid.ui;

import android.widget.CompoundButton;

class OneFootCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SensorSettingFragment fragment;

    OneFootCheckListener(SensorSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (fragment.deviceManager.isIndicationEnabled()) {
                fragment.deviceData.writeShort((byte) -91, (short) 1);
            }
        } else {
            if (fragment.deviceManager.isIndicationEnabled()) {
                fragment.deviceData.writeShort((byte) -91, (short) 0);
            }
        }
    }
}
