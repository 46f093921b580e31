/*
 * Handles the knock switch row. It reads the 16-bit value at 0xd3 from the device controller and
 * sets or clears bit 0. It writes the value back and starts a polling cycle so the switches are
 * refreshed from the device.
 */
package cn.valsaro.ninedroid.ui;

import android.widget.CompoundButton;

class KnockSwitchListener implements CompoundButton.OnCheckedChangeListener {

    KnockSwitchListener(SettingFragment3.SettingAdapter adapter) {
        this.adapter = adapter;
    }

    private final SettingFragment3.SettingAdapter adapter;
    private short knockDefaultSet;
    private short w;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (adapter.fragment.deviceController != null) {

            knockDefaultSet = adapter.fragment.deviceController.readShortAt(0xd3);
            if (isChecked) {
                // For example, a stored 0x0002 becomes 0x0003 when the switch is checked.
                // Unchecking 0x0003 gives 0x0002, so bit 1, which the brake-lamp switch uses, is
                // kept.
                w = (short) (knockDefaultSet | 1);
            } else {
                w = (short) (knockDefaultSet & (~1));
            }

            adapter.fragment.deviceController.writeShort((byte) 0xd3, w);

            adapter.fragment.startPolling();
        }
    }
}
