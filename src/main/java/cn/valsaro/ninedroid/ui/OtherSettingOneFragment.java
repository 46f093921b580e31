/*
 * Shows a four-row list of extra device settings, whose fourth row carries a switch for the light
 * power bit of register 0xd3. On resume, startSync resets the shared protocol and starts two
 * timers. One sends message 1 to the handler every 500 ms. The other checks every 100 ms for a
 * reply to 0xd3 and, once it arrives, sends the light value as message 2 and ends the sync.
 * Handler messages, row clicks and switch changes go to separate listener classes that receive
 * this fragment. checkVersion reports whether the firmware meets a per-type minimum and shows a
 * toast when it does not.
 */
package cn.valsaro.ninedroid.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.DeviceProtocol;
import cn.valsaro.ninedroid.device.ProtocolFactory;
import cn.valsaro.ninedroid.util.UiFileUtils;
import cn.valsaro.ninedroid.view.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class OtherSettingOneFragment extends Fragment implements
		View.OnClickListener {
	private View rootView;
	private View backButton;	
	private ListView listView;
	private Handler handler = new Handler(new OtherSettingOneMessageHandler(this));
	/** Switch control light */
	SwitchButton lightSwitch;

	/**
	 * Static, so all instances share one flag; startSync and stopSync set and clear it in pairs.
	 */
	private static boolean syncing = false;
	/**The setting corresponds to the fragment*/
	Fragment currentFragment;
	/**Driver Finder */
	ProtocolFactory deviceManager ;
	/** The kit drives */
	DeviceProtocol deviceData ;
	private Timer refreshTimer;
	private Timer lightTimer;
	public OtherSettingOneFragment() {
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// deviceData is taken from the factory each time the view is created, and it is the object
		// that startSync resets and that the adapter and the light task read.
		deviceManager = new ProtocolFactory();
		deviceData = deviceManager.createProtocol();
		rootView = inflater.inflate(R.layout.fragment_other_setting_one,
				container, false);
		initViews(); 
		return rootView;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	public void initViews() {
		backButton = rootView.findViewById(R.id.ivTitleBtnLeft);
		backButton.setOnClickListener(this);
		listView = (ListView)rootView.findViewById(R.id.nb_item_listView);
		OtherSettingOneFragment.SettingsAdapter adapter = new OtherSettingOneFragment.SettingsAdapter( getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OtherSettingOneItemClickListener(this));
	}
	@Override
	public void onPause() {
		// The timers run only between onResume and onPause, or until the light reply arrives.
		stopSync();
		super.onPause();
	}
	@Override
	public void onResume() {
		startSync();
		super.onResume();
	}
	
	/**
	 * Check if the version is too low
	 */
	final boolean checkVersion(){
		boolean result = false;
		// For type 1, the low 12 bits of register 0x1A must be at least 0x136, and for type 2 at
		// least 0x111. For example, a raw 0x2135 gives 0x135, which is below 0x136, so type 1 gets
		// false and a toast. When notifications are off, or for any other type, no version is read
		// and the result is true.
		if (BaseApplication.getInstance().getDeviceType() == 1){
				if (deviceManager.isNotifyEnabled()) {
					int versionAddr = deviceData
							.readShortAt(0x1A) & 0xFFF;
					if (versionAddr >= 0x136)
						result = true;
					else{
						UiFileUtils.showToast(getActivity(), R.string.setting_version_too_low);
					}
				} else {
					result = true;
				}
			
		}else if (BaseApplication.getInstance().getDeviceType() == 2){
			if (deviceManager.isNotifyEnabled()) {
				int versionAddr = deviceData
						.readShortAt(0x1A) & 0xFFF;
				if (versionAddr >= 0x111)
					result = true;
				else{
					UiFileUtils.showToast(getActivity(), R.string.setting_version_too_low);
				}
			} else {
				result = true;
			}
		}else{
			result = true;
		}
		return result;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:// Back
			if(getActivity()!=null)
				((MainActivity)getActivity()).popBackStackOnce();
			break;
		}
	}
	/**Set "item" list*/
	private ArrayList buildItems() {
		// Each row is a map with the single key ItemTitle. The order here fixes the positions, so
		// index 3 is the light power row that the adapter gives a switch.
		ArrayList data = new ArrayList();
		
		String[] texts = new String[] {
				getActivity().getString(R.string.setting_other_modify_bt_name),
				getActivity().getString(R.string.setting_other_pairingcode),
				getActivity().getString(R.string.setting_change_serial_number),
				getActivity().getString(R.string.setting_light_power)};
				
		for (int i = 0; i < texts.length; i++) {
			HashMap map = new HashMap();
			map.put("ItemTitle", texts[i]);
			data.add(map);
		}
		return data;
	}
	/**
	 * Open the setting scooter or fragment
	 */
	void showFragment(Fragment fragment){
		if(fragment!=null){
			if(getActivity()!=null)
			((MainActivity)getActivity()).showContentFragment(fragment);
		}
	}
	/**Set all adapter*/
	class SettingsAdapter extends BaseAdapter {
		final OtherSettingOneFragment fragment = OtherSettingOneFragment.this;
		LayoutInflater mInflater;

		public SettingsAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The list is rebuilt on every call, so the fragment must be attached; the count is
			// always 4.
			return buildItems().size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_normal_listview, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.ItemTitle);
				holder.switchButton = (SwitchButton)convertView
						.findViewById(R.id.setting_switch);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The switch is wired on each bind of row 3 and hidden on other rows, as a recycled row
			// view may come from either.
			holder.switchButton.setOnCheckedChangeListener(null);
			holder.switchButton.setVisibility(View.GONE);
			// lightSwitch keeps the most recently bound row-3 switch. The switch is on when bit 2
			// of register 0xd3 is clear. The listener is attached only after setChecked, so that
			// call reaches no listener.
			if ( position == 3){
					lightSwitch = holder.switchButton;
					lightSwitch.setVisibility(View.VISIBLE);
					int valsaroLight = deviceData.readShortAt(0xd3) & 0x04;
						lightSwitch.setChecked(valsaroLight != 0x04);
						lightSwitch
								.setOnCheckedChangeListener(new OtherSettingOneCheckedListener(
										this));
			}	
			holder.title.setText(((HashMap) buildItems().get(position)).get("ItemTitle").toString());
			return convertView;
		}
		public final class ViewHolder {
			/**The title of the list*/
			public TextView title;
			/**Switches*/
			public SwitchButton switchButton;
		}
	}

	// State tracker
	final synchronized void startSync(){
		// Synchronized with stopSync, which the light task calls from its timer thread.
		if (!syncing) {
			syncing = true;
			deviceData.reset();
			deviceData.stop();
			startRefreshTimer();

			startLightTimer();
		}
	}
	private synchronized void stopSync() {
		if (syncing) {
			syncing = false;
			stopRefreshTimer();

			stopLightTimer();
		}
	}
public void startRefreshTimer() {
		
		if (this.refreshTimer == null) {
			this.refreshTimer = new Timer();
		}
		// The first tick comes after 1 ms and then every 500 ms. Each tick only sends message 1,
		// so the work runs on the handler's thread.
		refreshTimer.scheduleAtFixedRate(new RefreshTask(), 1, 500);
	}

	public void stopRefreshTimer() {

		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}
	
	public void startLightTimer() {		

		if (this.lightTimer == null) {
			this.lightTimer = new Timer();
		}
		// Checks every 100 ms; stopSync, called from the task, cancels this timer too, so one
		// reply is handled once.
		lightTimer.scheduleAtFixedRate(new LightPowerTask(), 1, 100);
	}

	public void stopLightTimer() {

		if (lightTimer != null) {
			lightTimer.cancel();
			lightTimer = null;
		}
	}
	/** State tracker*/
	private class RefreshTask extends TimerTask{
		@Override
		public void run() {
			handler.sendEmptyMessage(1);
		}
	}
	/**Reads back the light power setting*/
	private class LightPowerTask extends TimerTask{
		@Override
		public void run() {
				// Wait for the reply to register 0xd3
				if ((deviceData.getCount() >= 2) && deviceData.readByteAt(3) == (byte) 0xd3) {
					// True when bit 2 of register 0xd3 is clear
					boolean light = ((deviceData.readShortAt(0xd3) & 0x04) != 0x04);
					// The value travels in a Bundle under NinedroidLightPower with what set to 2,
					// so it is handled on the handler's thread.
					Bundle data = new Bundle();
					data.putBoolean("NinedroidLightPower", light);
					Message message = new Message();
					message.what = 2;
					message.setData(data);
					handler.sendMessage(message);
					// Ends both timers after the first matching reply; Timer.cancel lets this run
					// finish.
					stopSync();
				}
		}
		
	}
}
