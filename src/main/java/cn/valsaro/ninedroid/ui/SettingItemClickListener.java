/*
 * Routes a tap on the settings list by position. Most positions create a new settings page, store
 * it as the fragment's current page and open it through the fragment. Position 4 instead opens a
 * single-choice dialog whose picks are handled by ChoiceDialogListener. Position 6 opens the
 * firmware page only when the protocol helper reports notifications enabled.
 */
package cn.valsaro.ninedroid.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.R;

class SettingItemClickListener implements AdapterView.OnItemClickListener{

	final SettingFragment2 owner;

	SettingItemClickListener(SettingFragment2 settingFragment) {
		this.owner = settingFragment;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch(position){
		case 0:
			owner.currentPage = new SpeedSettingFragment();
			owner.openPage(owner.currentPage);
			break;
		case 1:
			// Device type 2 gets the single-light page, and every other type gets the general
			// light page.
			if (BaseApplication.getInstance().getDeviceType() == 2){
				owner.currentPage = new OneLightSettingFragment();
			} else {
				owner.currentPage = new LightSettingFragment();
			}
			owner.openPage(owner.currentPage);
			break;
		case 2:
			owner.currentPage = new SoundSettingFragment();
			owner.openPage(owner.currentPage);
			break;
		case 3:
			owner.currentPage = new SensorSettingFragment();
			owner.openPage(owner.currentPage);
			break;
		case 4:
			owner.resources = owner.getResources();
			// The same array is passed to the dialog as a resource id and to the choice listener
			// as strings, so the listener's indices match the dialog's rows.
			String[] choiceData = owner.resources
					.getStringArray(R.array.item_9);
			
			new AlertDialog.Builder(owner.getActivity())
				.setTitle(R.string.choose)
				.setSingleChoiceItems(
						R.array.item_9,
						owner.prefs.getInt(
								"chooseItem",0),
						new ChoiceDialogListener(this, choiceData)).show();

			break;
		case 5:
			owner.currentPage = new SettingOtherFragment();
			owner.openPage(owner.currentPage);
			break;
		case 6:
			// When notifications are not enabled, the tap does nothing and currentPage keeps its
			// previous value.
			if (owner.protocolFactory.isNotifyEnabled()){
				owner.currentPage = new FirmwareUpdateFragment();
				owner.openPage(owner.currentPage);
			}
			break;
		default:
				break;
		}
	}

}
