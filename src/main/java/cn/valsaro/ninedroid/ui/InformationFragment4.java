/*
 * Shows a ten-row list of voltages and currents read from the device and refreshes it twice a
 * second. Two java.util.Timer tasks drive the refresh. StatusPollTask wakes StatusHandler, which
 * sends a request to the device. VoltageQueryTask reads ten values from the protocol and hands
 * them to VoltageHandler, which turns them into the values strings and tells the adapter to
 * redraw. Polling starts on attach when indications are on and protocol byte 2 reads 1, starts
 * again on resume, and stops on stop, on destroy or when the back button is pressed.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.valsaro.ninedroid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class InformationFragment4 extends Fragment implements View.OnClickListener{
    
    private View rootView;
    
    private View titleView;
    private View titleLeftButton;
    
    private ListView listView;
    /**
     * Package-private so VoltageHandler can call notifyDataSetChanged after it replaces values.
     */
    InformationAdapter adapter;
    
    /**
     * Holds no list of its own. Its count and row text come from a fresh buildItems result on each
     * call, so it shows whatever array values holds at that moment.
     */
    class InformationAdapter extends BaseAdapter{

        LayoutInflater inflater;
        
        public InformationAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Builds all ten maps just to count them. The count equals titles.length in
            // buildItems, which is ten.
            return buildItems().size();
        }

        @Override
        public Object getItem(int position) {
            // Rows carry no item objects or ids; the list only displays text.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            
            // Inflates a row and caches its two TextViews in a ViewHolder the first time. A
            // recycled view reuses the holder stored in its tag.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.item_normal_listview, null);
                
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView)convertView.findViewById(R.id.ItemTitle);
                viewHolder.value = (TextView)convertView.findViewById(R.id.ItemValue);
                
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }
            
            // Example: position 5 shows the sixth title beside values[5], which is "0.00A" until
            // the first reading arrives.
            viewHolder.title.setText(buildItems().get(position).get("ItemTitle").toString());
            viewHolder.value.setText(buildItems().get(position).get("ItemValue").toString());
            
            return convertView;
        }

        
        public final class ViewHolder{
            public TextView title;
            public TextView value;
        }
    }
    
    
    /**
     * Package-private so StatusHandler can check indications and write through the same protocol
     * instance.
     */
    cn.valsaro.ninedroid.device.ProtocolFactory device;
    cn.valsaro.ninedroid.device.DeviceProtocol protocol;
    /**
     * Each timer field is null while its polling is stopped. The start and stop methods depend on
     * this to ignore repeated calls.
     */
    private Timer statusTimer;
    private Timer voltageTimer;

    /**
     * Display strings for the ten rows, matched index by index with the titles in buildItems.
     * VoltageHandler swaps in a new array, and buildItems reads the first ten entries.
     */
    String[] values = {"0.00V", "0.00V", "0.00V", "0.00V", "0.00V",
            "0.00A", "0.00A", "0.00A", "0.00A", "0.00A",};
    
    /**
     * Both handlers are bound to the looper of the thread that constructs the fragment. The timer
     * tasks post messages to them and do not touch views themselves.
     */
    private Handler voltageHandler = new VoltageHandler(this);
    private Handler statusHandler = new StatusHandler(this);

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        device = new cn.valsaro.ninedroid.device.ProtocolFactory();
        protocol = device.createProtocol();

        // Polling starts here only when indications are on and protocol byte 2 equals 1. onResume
        // starts it without that check.
        if(device.isIndicationEnabled() && protocol.readByteAt(2) == 1){
            startStatusPolling();
            startVoltagePolling();
        }
    }
    
    public void startVoltagePolling() {
        // A cancelled Timer cannot be reused, so stopping clears the field and a new timer is made
        // here. A running timer is kept, so two starts without a stop add no second task.
        if(voltageTimer != null){
            return;
        }
        voltageTimer = new Timer();
        // The first run comes after 1 ms, then one run every 500 ms at a fixed rate, about two
        // reads a second.
        voltageTimer.scheduleAtFixedRate(new VoltageQueryTask(), 1L, 500L);
    }
    
    /**
     * Cancels the timer and clears the field so the next start builds a new timer. A second call
     * does nothing.
     */
    public void stopVoltagePolling() {
        if(voltageTimer != null){
            voltageTimer.cancel();
            voltageTimer = null;
        }
    }

    /**
     * Uses the same guard as startVoltagePolling: a running timer is kept, and a second call adds
     * no task.
     */
    public void startStatusPolling() {
        if(statusTimer != null){
            return;
        }
        statusTimer = new Timer();
        statusTimer.scheduleAtFixedRate(new StatusPollTask(), 1L, 500L);
    }
    
    public void stopStatusPolling() {
        if(statusTimer != null){
            statusTimer.cancel();
            statusTimer = null;
        }
    }
    
    /**
     * Runs on the timer's own thread. It reads the five values shown with V at indices 71 to 75
     * and the five shown with A at 80 to 84, then sends them in a Bundle, because the views are
     * updated only on the handler's thread.
     */
    private class VoltageQueryTask extends TimerTask {

        @Override
        public void run() {
            Message message = new Message();
            Bundle bundle = new Bundle();
            // These keys must match the ones VoltageHandler reads. A key missing there reads back
            // as 0 and shows as 0.00.
            bundle.putInt("Valsaro_drv_volt", protocol.readShortAt(71));
            bundle.putInt("Valsaro_bt_volt_1", protocol.readShortAt(72));
            bundle.putInt("Valsaro_bat_volt_2", protocol.readShortAt(73));
            bundle.putInt("Valsaro_sys1_volt_12", protocol.readShortAt(74));
            bundle.putInt("Valsaro_sys1_volt_5", protocol.readShortAt(75));
            bundle.putInt("Valsaro_sys_cur", protocol.readShortAt(80));
            bundle.putInt("Valsaro_mot11_curt_t", protocol.readShortAt(81));
            bundle.putInt("Valsaro_mot12_curt_t", protocol.readShortAt(82));
            bundle.putInt("Valsaro_mot11_curt_p", protocol.readShortAt(83));
            bundle.putInt("Valsaro_mot12_curt_p", protocol.readShortAt(84));
            message.setData(bundle);
            message.what = 1;
            voltageHandler.sendMessage(message);
        }
    }
    
    /**
     * Carries no data. It only wakes StatusHandler, which does the device write on its own thread.
     */
    private class StatusPollTask extends TimerTask {

        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            statusHandler.sendMessage(message);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_information_listview, container, false);
        
        initViews();
        
        return rootView;
    }

    private void initViews(){
        titleLeftButton = rootView.findViewById(R.id.nb_TitleBtnLeft);
        titleLeftButton.setOnClickListener(this);
        titleView = rootView.findViewById(R.id.nb_titleName);
        ((TextView) titleView).setText(R.string.information_item6);
        listView = (ListView) rootView.findViewById(R.id.nb_listView);
        adapter = new InformationAdapter(getActivity());
        listView.setAdapter(adapter);
    }
    
    @Override
    public void onClick(View view) {
        switch(view.getId()){
        case R.id.nb_TitleBtnLeft:
            if(getActivity() != null){
                ((MainActivity)getActivity()).popBackStackOnce();
            }
            // Stops both timers after leaving the screen, so they no longer poll the protocol.
            stopStatusPolling();
            stopVoltagePolling();
            break;
        default:
            break;
        }
    }

    /**
     * Pairs each of the ten title strings with the value at the same index, in maps keyed
     * "ItemTitle" and "ItemValue", the keys getView reads. The string lookups need an attached
     * activity.
     */
    private ArrayList<Map<String,Object>> buildItems() {
        ArrayList<Map<String,Object>> lstItems = new ArrayList<Map<String,Object>>();

        String[] titles = new String[]{
                getActivity().getString(R.string.information_currentandvoltage_item1),
                getActivity().getString(R.string.information_currentandvoltage_item2),
                getActivity().getString(R.string.information_currentandvoltage_item3),
                getActivity().getString(R.string.information_currentandvoltage_item4),
                getActivity().getString(R.string.information_currentandvoltage_item5),
                getActivity().getString(R.string.information_currentandvoltage_item6),
                getActivity().getString(R.string.information_currentandvoltage_item7),
                getActivity().getString(R.string.information_currentandvoltage_item8),
                getActivity().getString(R.string.information_currentandvoltage_item9),
                getActivity().getString(R.string.information_currentandvoltage_item10)};

        for(int i=0; i<titles.length; i++){
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("ItemTitle", titles[i]);
            map.put("ItemValue", values[i]);
            lstItems.add(map);
        }
        
        return lstItems;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Both pollings restart here after onStop() stopped them; ones onAttach started are kept.
        startStatusPolling();
        startVoltagePolling();
    }

    @Override
    public void onStop(){
        super.onStop();
        // Stops both timers while the screen is not visible; onResume starts them again.
        stopStatusPolling();
        stopVoltagePolling();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stopping again is harmless, because both stop methods check for null.
        stopStatusPolling();
        stopVoltagePolling();
    }
    
}
