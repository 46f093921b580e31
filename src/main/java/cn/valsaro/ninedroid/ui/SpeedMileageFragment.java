/*
 * Shows twelve speed and mileage readings in a list and refreshes them twice a second. On a Timer
 * thread, RefreshTask reads shorts from the device data and combines pairs for three mileage
 * values. It packs the readings into a Bundle and posts message 1 to the handler. PollTask posts
 * message 2 at the same 500 ms rate, and SpeedMileageCallback turns that into device writes. The
 * callback replaces values and notifies the adapter, which rebuilds title/value rows on every
 * call. Timers start in onAttach under a device check and in onResume, and stop in onStop,
 * onDestroy and on the back button; a start does nothing while its timer exists.
 */
package cn.valsaro.ninedroid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.DeviceProtocol;
import cn.valsaro.ninedroid.device.ProtocolFactory;
import cn.valsaro.ninedroid.util.ByteConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SpeedMileageFragment extends Fragment implements View.OnClickListener {
	private final int baseline = 0;

	private Timer refreshTimer;

	private View rootView;
	private View leftButton;
	private View titleView;
	private ListView listView;
	SpeedMileageAdapter adapter;

	ProtocolFactory connection; // connection object
	DeviceProtocol deviceData; // device data object
	SharedPreferences prefs;
	/**
	 * Twelve display strings, with index i shown next to title i by buildItems; the callback swaps
	 * in a new array on each refresh, and initViews resets it to zero placeholders in the current
	 * unit.
	 */
	String[] values = new String[] { "0.00Km", "0.00Km/h", "0.00Km/h", "0.00Km/h", "0.00Km/h", "0.00Km/h", "0.00Km", "0.00Km", "0.00Km", "0.00Km", "0.00Km", "0.00Km" };

	/**
	 * The handler is built here, before onAttach can start the timers, and is bound to the looper
	 * of the constructing thread, where the callback then runs.
	 */
	public SpeedMileageFragment() {
		handler = new Handler(new SpeedMileageCallback(this));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		connection = new ProtocolFactory();
		deviceData = connection.createProtocol();
		// Timers start at attach only when byte 2 of the device data reads 1 and indications are
		// enabled; onResume later starts them with no such check.
		if (deviceData.readByteAt(2) == 1) {
			if (connection.isIndicationEnabled()) {
				startPollTimer();
				startRefreshTimer();
			}
		}
	}

	private Handler handler;
	private Timer pollTimer;


	public void startRefreshTimer() {
		// A running timer is kept and gets no second task, so calling this twice without a stop
		// keeps the message rate.
		if (refreshTimer != null) {
			return;
		}
		refreshTimer = new Timer();
		// First run after 1 ms, then every 500 ms on the timer's own thread; fixed-rate scheduling
		// runs late ticks back to back to keep the average rate.
		refreshTimer.scheduleAtFixedRate(new RefreshTask(), 1L, 500L);
	}

	public void stopRefreshTimer() {
		if (refreshTimer != null) {
			// Nulling the field after cancel is what lets a later start create a fresh Timer,
			// since a cancelled java.util.Timer refuses new tasks.
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	public void startPollTimer() {
		if (pollTimer != null) {
			return;
		}
		pollTimer = new Timer();
		pollTimer.scheduleAtFixedRate(new PollTask(), 1L, 500L);
	}

	public void stopPollTimer() {
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_information_listview, container, false);

		initViews();

		return rootView;
	}

	private void initViews() {

		leftButton = rootView.findViewById(R.id.nb_TitleBtnLeft);
		leftButton.setOnClickListener(this);

		// These are the same "isChange" preferences the callback reads: nb_tag 1 selects miles,
		// and 0 (also the default when unset) selects kilometres.
		prefs = getActivity().getSharedPreferences("isChange", Context.MODE_PRIVATE);
		if (prefs.getInt("nb_tag", 0) == 1) {
			String values1[] = { "0.00ml", "0.00mph", "0.00mph", "0.00mph", "0.00mph", "0.00mph", "0.00ml", "0.00ml", "0.00ml", "0.00ml", "0.00ml", "0.00ml" };
			values = values1;
		}

		if (prefs.getInt("nb_tag", 0) == 0) {
			String values1[] = { "0.00Km", "0.00Km/h", "0.00Km/h", "0.00Km/h", "0.00Km/h", "0.00Km/h", "0.00Km", "0.00Km", "0.00Km", "0.00Km", "0.00Km", "0.00Km" };
			values = values1;
		}
		titleView = rootView.findViewById(R.id.nb_titleName);
		((TextView) titleView).setText(R.string.information_item3);

		listView = (ListView) rootView.findViewById(R.id.nb_listView);
		adapter = new SpeedMileageAdapter(getActivity());
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button pops the fragment and stops both timers itself rather than waiting for
		// onStop.
		case R.id.nb_TitleBtnLeft:
			if (getActivity() != null) {
				((MainActivity) getActivity()).popBackStackOnce();
			}
			stopPollTimer();
			stopRefreshTimer();
			break;
		}
	}

	class SpeedMileageAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public SpeedMileageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Builds the full row list just to count it, so the count is always the twelve titles;
			// the string lookups need an attached activity.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Row views are inflated once and reused through the ViewHolder tag, so recycled
				// views only get their two texts set.
				convertView = inflater.inflate(R.layout.item_normal_listview, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.ItemTitle);
				holder.valueView = (TextView) convertView.findViewById(R.id.ItemValue);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Each call rebuilds the list from values as it is at that moment, so a row always
			// shows the latest array the callback stored.
			holder.titleView.setText(((HashMap) buildItems().get(position)).get("ItemTitle").toString());
			holder.valueView.setText(((HashMap) buildItems().get(position)).get("ItemValue").toString());

			return convertView;
		}

		public final class ViewHolder {
			public TextView titleView;
			public TextView valueView;
		}
	}

	/**
	 * Pairs title resource i with values[i]; values must therefore hold at least twelve entries.
	 */
	private ArrayList buildItems() {
		ArrayList items = new ArrayList();
		String titleItem[] = { getActivity().getString(R.string.information_speedandmileage_item1), getActivity().getString(R.string.information_speedandmileage_item2),
				getActivity().getString(R.string.information_speedandmileage_item3), getActivity().getString(R.string.information_speedandmileage_item4),
				getActivity().getString(R.string.information_speedandmileage_item5), getActivity().getString(R.string.information_speedandmileage_item6),
				getActivity().getString(R.string.information_speedandmileage_item7), getActivity().getString(R.string.information_speedandmileage_item8),
				getActivity().getString(R.string.information_speedandmileage_item9), getActivity().getString(R.string.information_speedandmileage_item10),
				getActivity().getString(R.string.information_speedandmileage_item11), getActivity().getString(R.string.information_speedandmileage_item12) };
		for (int i = 0; i < titleItem.length; i++) {
			HashMap item = new HashMap();
			item.put("ItemTitle", titleItem[i]);
			item.put("ItemValue", values[i]);
			items.add(item);
		}
		return items;
	}

	private class RefreshTask extends TimerTask {

		@Override
		public void run() {
			// Each of the three mileages is built from two consecutive shorts (41-42, 43-44,
			// 45-46) by ByteConverter.combineShorts; the other nine readings are single shorts.
			final int a_mileage = ByteConverter.combineShorts(deviceData.readShortAt(41), deviceData.readShortAt(42));
			final int b_mileage = ByteConverter.combineShorts(deviceData.readShortAt(43), deviceData.readShortAt(44));
			final int c_mileage = ByteConverter.combineShorts(deviceData.readShortAt(45), deviceData.readShortAt(46));
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("Valsaro_rid_mil", a_mileage);
			b.putInt("Valsaro_ass_mil", b_mileage);
			b.putInt("Valsaro_rem_mil", c_mileage);
			b.putInt("Valsaro_prd_rid_mil", deviceData.readShortAt(37));
			b.putInt("Valsaro_speed", deviceData.readShortAt(38));
			b.putInt("Valsaro_speed_l", deviceData.readShortAt(39));
			b.putInt("Valsaro_speed_r", deviceData.readShortAt(40));
			b.putInt("Valsaro_nomalspeed", deviceData.readShortAt(115));
			b.putInt("Valsaro_litspeed", deviceData.readShortAt(116));
			b.putInt("Valsaro_rid_mil_sig", deviceData.readShortAt(47));
			b.putInt("Valsaro_ass_mil_sig", deviceData.readShortAt(48));
			b.putInt("Valsaro_rem_mil_sig", deviceData.readShortAt(49));
			msg.setData(b);
			msg.what = 1;
			// Runs on the timer thread, so the readings go through the handler rather than
			// touching views directly.
			handler.sendMessage(msg);
		}
	}

	private class PollTask extends TimerTask {
		@Override
		public void run() {
			Message msg = new Message();
			// Carries no data; the callback answers it with the two device writes.
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts both timers after onStop() stopped them.
		startPollTimer();
		startRefreshTimer();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Both timers stop whenever the fragment leaves the screen; onResume restarts them.
		stopPollTimer();
		stopRefreshTimer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopPollTimer();
		stopRefreshTimer();
	}
}
