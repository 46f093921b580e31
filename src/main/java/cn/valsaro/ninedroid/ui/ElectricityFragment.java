/*
 * Shows three battery percentages in a list and refreshes them with two 500 ms Timers.
 * RefreshPollTask posts message 1 to ElectricityRefreshHandler, which writes a register request.
 * BatteryPollTask reads the shorts at 34, 35 and 36 on its timer thread and posts them as message
 * 1 to BatteryDataHandler, which formats values and refreshes the adapter; both handlers reach
 * back into this fragment's package-private fields. Polling starts on attach when readByteAt(2) is
 * 1 and indication is enabled, starts again on each resume, and stops on stop, on destroy and on
 * the back button.
 */
package cn.valsaro.ninedroid.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import android.os.Handler;
import android.os.Message;

public class ElectricityFragment extends Fragment implements OnClickListener{

    private ListView listView;
    private View leftButton;
    private View titleView;
    private View rootView;
    /**
     * Package-private so BatteryDataHandler can refresh it.
     */
    ElectricityAdapter adapter;
    /**
     * One string per row, in buildItemList's title order; BatteryDataHandler overwrites all three.
     */
    String[] values={"0%","0%","0%"};
    ProtocolFactory deviceManager;
    /**
     * Set in onAttach and used by ElectricityRefreshHandler for writes and by BatteryPollTask for
     * reads.
     */
    DeviceProtocol deviceRegisters;
    private Timer batteryTimer;
    private Timer refreshTimer;
    /**
     * Both handlers are made during construction with no explicit Looper, so they bind to the
     * constructing thread's looper and apply their updates there.
     */
    private Handler batteryHandler = new BatteryDataHandler(this);
    private Handler refreshHandler = new ElectricityRefreshHandler(this);


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each attach replaces any earlier factory and protocol with new ones.
        deviceManager = new ProtocolFactory();
        deviceRegisters = deviceManager.createProtocol();
        if(deviceRegisters.readByteAt(2)==1){
            if(deviceManager.isIndicationEnabled()){
                startRefreshPolling();
                startBatteryPolling();
            }
        }
    }

    public void startBatteryPolling(){
        if(batteryTimer != null) return;
        batteryTimer = new Timer();
        // A running timer is kept, so a second call adds no task. Stop cancels the Timer and
        // drops it, because a cancelled Timer cannot schedule again.
        batteryTimer.scheduleAtFixedRate(new ElectricityFragment.BatteryPollTask(), 1, 500);

    }

    public void stopBatteryPolling(){
        if(batteryTimer != null){
            batteryTimer.cancel();
            batteryTimer = null;
        }
    }

    public void startRefreshPolling(){
        if(refreshTimer != null) return;
        refreshTimer = new Timer();
        // First tick after 1 ms, then every 500 ms; its writes and BatteryPollTask's reads run on
        // separate threads with no ordering between them.
        refreshTimer.scheduleAtFixedRate(new ElectricityFragment.RefreshPollTask(), 1, 500);
    }

    public void stopRefreshPolling(){
        if(refreshTimer != null){
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_information_listview, container, false);
        initViews();
        return rootView;
    }

    /**
     * The left button here acts as the back control handled in onClick.
     */
    private void initViews() {
        leftButton = rootView.findViewById(R.id.nb_TitleBtnLeft);
        leftButton.setOnClickListener(this);
        titleView = rootView.findViewById(R.id.nb_titleName);
        ((TextView) titleView).setText(R.string.information_item2);

        listView = (ListView) rootView.findViewById(R.id.nb_listView);//设置ListView
        // Replaced on each view creation; BatteryDataHandler refreshes whichever adapter this
        // field holds.
        adapter = new ElectricityAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nb_TitleBtnLeft :
                // Both timers are stopped whether or not getActivity() was null, so no task keeps running
                // after leaving.
                if(getActivity()!=null) {
                    ((MainActivity) getActivity()).popBackStackOnce();
                }
                stopRefreshPolling();
                stopBatteryPolling();
                break;
        }
    }

    /**
     * Rebuilds its rows from buildItemList on every getCount and getView call, so
     * notifyDataSetChanged shows the latest values.
     */
    class ElectricityAdapter extends BaseAdapter{
        LayoutInflater mInflater;
        public ElectricityAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return buildItemList().size();
        }
        @Override
        public Object getItem(int arg0) {
            return null;
        }
        @Override
        public long getItemId(int arg0) {
            return 0;
        }
        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            ViewHolder holder = null;
            // Recycled rows carry their TextViews in the tag, so lookups run only when a row is
            // inflated.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_normal_listview, null);
                holder = new ViewHolder();
                holder.titleText = (TextView) view.findViewById(R.id.ItemTitle);
                holder.valueText = (TextView) view.findViewById(R.id.ItemValue);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // getActivity() must be non-null while rows are drawn, since the titles are read
            // through it.
            holder.titleText.setText(buildItemList().get(position).get("ItemTitle").toString());
            holder.valueText.setText(buildItemList().get(position).get("ItemValue").toString());
            return view;
        }

        public final class ViewHolder {
            public TextView titleText;
            public TextView valueText;
        }
    }

    /**
     * Row i pairs title i with values[i]; both arrays have three entries.
     */
    private ArrayList<Map<String, Object>> buildItemList() {
        ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        String items[] = new String[] {
                getActivity().getString(R.string.information_electricity_item1),
                getActivity().getString(R.string.information_electricity_item2),
                getActivity().getString(R.string.information_electricity_item3)
        };
        for (int i = 0; i < items.length; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("ItemTitle", items[i]);
            listItem.put("ItemValue", values[i]);
            listItems.add(listItem);
        }
        return listItems;
    }

    /**
     * Runs on the battery Timer's thread and only reads registers; formatting and the list update
     * happen in BatteryDataHandler.
     */
    private class BatteryPollTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            Bundle data = new Bundle();
            // putInt widens each short with its sign, so a register above 32767 as unsigned
            // arrives as a negative number.
            data.putInt("Valsaro_btc",deviceRegisters.readShortAt(34));
            data.putInt("Valsaro_btc1",deviceRegisters.readShortAt(35));
            data.putInt("Valsaro_btc2",deviceRegisters.readShortAt(36));
            message.setData(data);
            message.what = 1;
            // Message 1 is the only code BatteryDataHandler acts on.
            batteryHandler.sendMessage(message);

        }
    }

    @Override
    public void onResume() {
        // Restarts both timers without the register and indication checks made in onAttach; the
        // null guards make this a no-op for a timer that is already running.
        super.onResume();
        startRefreshPolling();
        startBatteryPolling();
    }

    /**
     * onStop() and onDestroy() stop both timers; onResume() restarts both.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopRefreshPolling();
        stopBatteryPolling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRefreshPolling();
        stopBatteryPolling();
    }

    /**
     * Only posts a message; the register write itself happens on refreshHandler's thread.
     */
    private class RefreshPollTask extends TimerTask{
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            refreshHandler.sendMessage(message);
        }
    }
}
