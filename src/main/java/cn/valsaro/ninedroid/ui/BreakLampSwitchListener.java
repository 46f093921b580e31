/*
 * Handles the brake-lamp switch row. It reads the 16-bit value at 0xd3 from the fragment's device
 * controller and sets or clears bit 1. It writes the value back and starts a polling cycle, so the
 * switch states are read again from the device.
 */
package cn.valsaro.ninedroid.ui;

import android.widget.CompoundButton;

class BreakLampSwitchListener implements CompoundButton.OnCheckedChangeListener {

    BreakLampSwitchListener(SettingFragment3.SettingAdapter adapter) {
        this.adapter = adapter;
    }

    private final SettingFragment3.SettingAdapter adapter;
    private short breakLampDefaultSet;
    private short w;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // With no controller the toggle changes only the switch on screen and nothing is written.
        if (adapter.fragment.deviceController != null) {

            breakLampDefaultSet = adapter.fragment.deviceController.readShortAt(0xd3);
            if (isChecked) {
                // For example, if the device holds 0x0001, turning the switch on writes 0x0003 and
                // turning it off again writes 0x0001. Bit 0, which the knock switch uses, is kept.
                w = (short) (breakLampDefaultSet | (1 << 1));
            } else {
                w = (short) (breakLampDefaultSet & ~(1 << 1));
            }

            adapter.fragment.deviceController.writeShort((byte) 0xd3, w);

            adapter.fragment.startPolling();
        }
    }
}
