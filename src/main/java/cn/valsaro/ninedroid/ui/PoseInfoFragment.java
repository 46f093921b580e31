/*
 * Shows a four-row list of pose readings and keeps it current by polling the device. Two 500 ms
 * timers run on their own threads: one posts a request message that PoseInfoHandler turns into a
 * device write, and the other reads four values and posts them to be formatted into poseValues.
 * The adapter rebuilds its rows from poseValues on every call, so replacing the array and
 * notifying the adapter refreshes the screen. Polling starts on attach when the device check
 * passes and on every resume. It stops on back, stop and destroy.
 */
package cn.valsaro.ninedroid.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.DeviceProtocol;
import cn.valsaro.ninedroid.device.ProtocolFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PoseInfoFragment extends Fragment implements OnClickListener {
	private View rootView,backButton,titleView;
	private ListView listView;
	/**
	 * Package-visible so PoseInfoHandler can notify it after replacing poseValues.
	 */
	PoseListAdapter adapter;
	private Timer requestTimer;
	private Timer dataTimer;
	/**
	 * Text shown until the first data message arrives. Index i pairs with the i-th title in
	 * buildItems, so both must stay four long.
	 */
	String poseValues[] = new String[] { "0.00°", "0.00°", "0.00°/s", "0.00°/s" };
    
    ProtocolFactory deviceManager;
    DeviceProtocol deviceSession;
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		deviceManager = new ProtocolFactory();
		deviceSession = deviceManager.createProtocol();
		// Polling starts here only when byte 2 of the session reads 1 and indication is enabled;
		// onResume later starts it regardless.
		if (deviceSession.readByteAt(2) == 1 && deviceManager.isIndicationEnabled()) {
			startRequestTimer();
			startDataTimer();
		}
	}
	
	/**
	 * Both timer tasks post here. Their codes 1 and 2 must match the cases in PoseInfoHandler.
	 */
	private Handler handler = new PoseInfoHandler(this);

	public void startDataTimer() {
		// Returns early when a timer is already running, so repeated calls never stack a second
		// one.
		if (dataTimer != null) {
			return;
		}
		dataTimer = new Timer();
		// The first run comes after 1 ms, then every 500 ms at a fixed rate.
		dataTimer.scheduleAtFixedRate(new PoseDataTask(), 1L, 500L);
	}

	public void stopDataTimer() {
		if (dataTimer != null) {
			dataTimer.cancel();
			// Nulled because a cancelled Timer cannot be scheduled again; the next start builds a
			// new one.
			dataTimer = null;
		}
	}

	public void startRequestTimer() {
		if (requestTimer != null) {
			return;
		}
		requestTimer = new Timer();
		requestTimer.scheduleAtFixedRate(new PoseRequestTask(), 1L, 500L);
	}
	
	public void stopRequestTimer() {
		if (requestTimer != null) {
			requestTimer.cancel();
			requestTimer = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_information_listview, container, false);
		initViews();
		return rootView;
	}
	
	private void initViews(){
		backButton = rootView.findViewById(R.id.nb_TitleBtnLeft);
    	backButton.setOnClickListener(this);
    	titleView = rootView.findViewById(R.id.nb_titleName);
    	((TextView)titleView).setText(R.string.information_item7);
    	
		listView = (ListView) rootView.findViewById(R.id.nb_listView);
		adapter = new PoseListAdapter(getActivity());
    	listView.setAdapter(adapter);
	}
	
	class PoseListAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public PoseListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// The list is rebuilt from resources on every call, which needs the fragment attached
			// to an activity. The count is always four.
			return buildItems().size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0L;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// Rows are reused. A new row inflates the layout and caches its two TextViews in a
			// ViewHolder tag, and a recycled row reads them back.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_normal_listview, null);
				holder = new ViewHolder();

				holder.titleView = ((TextView) convertView.findViewById(R.id.ItemTitle));
				holder.valueView = ((TextView) convertView.findViewById(R.id.ItemValue));
				convertView.setTag(holder);
			}
			else {
				holder = ((ViewHolder) convertView.getTag());
			}
			holder.titleView.setText(((HashMap<String, String>) buildItems().get(position))
					.get("ItemTitle").toString());
			holder.valueView.setText(((HashMap<String, String>) buildItems().get(position))
					.get("ItemValue").toString());
			
			return convertView;
		}

		public final class ViewHolder {
			public TextView titleView;
			public TextView valueView;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nb_TitleBtnLeft:
				if (getActivity() != null) {
					((MainActivity) getActivity()).popBackStackOnce();
				}
				// Polling stops as soon as the back button is used, without waiting for onStop.
				stopRequestTimer();
				stopDataTimer();
				break;
		}
	}

	private ArrayList<HashMap<String, String>> buildItems() {
		String[] strArrays = new String[] {
			getActivity().getString(R.string.information_pose_item1),
			getActivity().getString(R.string.information_pose_item2),
			getActivity().getString(R.string.information_pose_item3),
			getActivity().getString(R.string.information_pose_item4) };
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < strArrays.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ItemTitle", strArrays[i]);
			map.put("ItemValue", poseValues[i]);
			list.add(map);
		}
		return list;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Both timers restart here after onStop() stopped them; running ones are kept.
		startRequestTimer();
		startDataTimer();
	}
	@Override
	public void onStop() {
		super.onStop();
		stopRequestTimer();
		stopDataTimer();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopRequestTimer();
		stopDataTimer();
	}

	/**
	 * Runs on the timer thread. It reads the values at indices 97 to 100 and hands them to the
	 * handler as message 1.
	 */
	private class PoseDataTask extends TimerTask {
		@Override
		public void run() {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("Valsaro_pitch_angle", deviceSession.readShortAt(97));
			bundle.putInt("Valsaro_roll_angle", deviceSession.readShortAt(98));
			bundle.putInt("Valsaro_pitch_gyro", deviceSession.readShortAt(99));
			bundle.putInt("Valsaro_roll_gyro", deviceSession.readShortAt(100));
			msg.setData(bundle);
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Only posts message 2. The handler does the device write, so that write happens on the
	 * handler's thread.
	 */
	private class PoseRequestTask extends TimerTask {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}
}
