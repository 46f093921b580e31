/*
 * Copies the shake switch state into the application-wide shake flag, which ShakeSensorListener
 * checks before reacting to sensor events.
 */
package cn.valsaro.ninedroid.ui;

import android.widget.CompoundButton;

import cn.valsaro.ninedroid.BaseApplication;

class SettingCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final SettingFragment fragment;

    SettingCheckedListener(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both branches pass isChecked straight through, so the flag always equals the switch
        // state.
        if (isChecked) {
            BaseApplication.getInstance().setShakeEnabled(true);
        } else {
            BaseApplication.getInstance().setShakeEnabled(false);
        }
    }
	
}
