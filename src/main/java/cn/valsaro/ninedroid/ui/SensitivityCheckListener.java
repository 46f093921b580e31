/*
 * Links the sensitivity switch to the seek bar. Checking it disables the bar, writes 101 under -95
 * when indication is enabled, and shows 101. Unchecking only re-enables the bar, writing nothing
 * and leaving the value at 101.
 */
package cn.valsaro.ninedroid.ui;

import android.widget.CompoundButton;

class SensitivityCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SensorSettingFragment fragment;

    SensitivityCheckListener(SensorSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            fragment.sensitivitySeekBar.setEnabled(false);

            if (fragment.deviceManager.isIndicationEnabled()) {
                fragment.deviceData.writeShort((byte) -95, (short) 101);
            }
            fragment.sensitivitySeekBar.setProgress(101);
            fragment.sensitivityValue.setText(101+"");
        }else{
            fragment.sensitivitySeekBar.setEnabled(true);
        }
    }
}
