package cn.valsaro.ninedroid.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.R;

/**
 * Maps a tapped row position of SettingFragment3 to an action. Most rows create a new fragment,
 * store it in currentFragment and show it through showFragment. Row 6 opens a single-choice dialog
 * handled by ChoiceDialogListener2. Row 8 sends a command and opens the firmware screen only if
 * the controller then reports a non-zero length. Rows 2 and 3 do nothing here, since their
 * switches have their own listeners.
 */
class SettingItemClickListener2 implements AdapterView.OnItemClickListener {

    final SettingFragment3 fragment;

    SettingItemClickListener2(SettingFragment3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        switch (position) {
            case 0:
                fragment.currentFragment = new SpeedSettingFragment();
                fragment.showFragment(fragment.currentFragment);
                break;
            case 1:
                // A device type of 2 gets OneLightSettingFragment. Every other type gets
                // LightSettingFragment.
                if (BaseApplication.getInstance().getDeviceType() == 2) {
                    fragment.currentFragment = new OneLightSettingFragment();
                } else {
                    fragment.currentFragment = new LightSettingFragment();
                }
                fragment.showFragment(fragment.currentFragment);
                break;
            case 4:
                fragment.currentFragment = new SensorOneFragment();
                fragment.showFragment(fragment.currentFragment);
                break;
            case 5:
                fragment.currentFragment = new RideModeFragment();
                fragment.showFragment(fragment.currentFragment);
                break;
            case 6:
                fragment.resources = fragment.getResources();
                // The same array feeds the dialog's entries, so the index the dialog passes lines
                // up with choices.
                final String[] choices = fragment.resources.getStringArray(R.array.item_9);
                //用对话框做幅员设置
                new AlertDialog.Builder(fragment.getActivity())
                        .setTitle(R.string.choose)
                        .setSingleChoiceItems(
                                R.array.item_9,
                                fragment.preferences.getInt("chooseItem", 0),
                                new ChoiceDialogListener2(this, choices))
                        .show();
                break;
            case 7:
                fragment.currentFragment = new OtherSettingOneFragment();
                fragment.showFragment(fragment.currentFragment);
                break;
            case 8:
                // Nothing happens unless notifications are enabled on this screen's connection
                // manager.
                if (fragment.connectionManager.isNotifyEnabled()) {

                    fragment.deviceController.writeCommandPair((byte) 0x1a, (byte) 2);

                    // getLength is read right after the write, so whether the firmware screen
                    // opens depends on what the controller holds at that moment.
                    if (fragment.deviceController.getLength() != 0) {

                        fragment.currentFragment = new FirmwareUpdateFragment();
                        fragment.showFragment(fragment.currentFragment);
                    }
                }
                break;
            default:
                break;
        }
    }
}
