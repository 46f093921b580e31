/*
 * Shows twelve live device readings in a list and keeps them updated by polling while the fragment
 * is active. Two Timers run side by side. Every 500 ms RequestPollTask posts message 1, whose
 * handler writes register requests through deviceRegisters. Every 100 ms DataReadTask reads the
 * registers on its timer thread, formats each reading into a Bundle and posts message 2, whose
 * handler copies the strings into values by index and refreshes the adapter. The polling flag
 * keeps start and stop from doubling up across onAttach, onResume, onPause and onDetach.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.DeviceProtocol;
import cn.valsaro.ninedroid.device.ProtocolFactory;
import cn.valsaro.ninedroid.util.ByteConverter;
import cn.valsaro.ninedroid.util.UiFileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceInfoFragment extends Fragment implements OnClickListener{

    private ListView listView;
    private View leftButton;
    private View titleView;
    private View rootView;
    ProtocolFactory deviceManager;
    /**
     * Shared by the handler, which writes requests on its looper thread, and DataReadTask, which
     * reads on the read Timer's thread.
     */
    DeviceProtocol deviceRegisters;
    private final int unitFlag = 0;
    private Timer requestTimer;
    private Timer readTimer;
    /**
     * True between startPolling and stopPolling, so a second start adds no tasks and a second stop
     * does nothing.
     */
    private boolean polling = false;
    private Handler handler ;
    DeviceInfoAdapter adapter;
    /**
     * One display string per row, in the same order as the titles in buildItemList; these
     * placeholders show until the first message 2 overwrites indices 0 to 11.
     */
    String[] values={"","V0.0.0","0%","0.00Km/h","0.00Km",
            "0h 0m 0s","0h 0m 0s","0.0°C","0.00V","0.00A",
            "0.00°","0.00°"};
    private SharedPreferences preferences;

    public DeviceInfoFragment() {
        super();
        // Built without an explicit Looper, so it binds to the looper of the thread that
        // constructs the fragment; messages from both Timer threads are handled there, which is
        // where values and the adapter are changed.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        // request the register blocks that DataReadTask reads back
                        if(deviceManager.isIndicationEnabled()){
                            deviceRegisters.writeBytePair((byte) -39, (byte) 2);
                            // From here on each pair starts at an index DataReadTask reads, and
                            // its second value is twice the span of shorts covered, e.g. (16, 14)
                            // spans 16 to 22 and (50, 18) spans 50 to 58.
                            deviceRegisters.writeBytePair((byte) 16, (byte) 14);
                            deviceRegisters.writeBytePair((byte) 26, (byte) 2);
                            deviceRegisters.writeBytePair((byte) 34, (byte) 14);
                            deviceRegisters.writeBytePair((byte) 41, (byte) 4);
                            deviceRegisters.writeBytePair((byte) 50, (byte) 18);
                            deviceRegisters.writeBytePair((byte) 62, (byte) 2);
                            deviceRegisters.writeBytePair((byte) 71, (byte) 2);
                            deviceRegisters.writeBytePair((byte) 80, (byte) 2);
                            deviceRegisters.writeBytePair((byte) 97, (byte) 4);
                        }
                        break;
                    case 2:
                        // Index i must match row i of buildItemList, e.g. values[2] is shown
                        // beside information_electricity_item1.
                        values[0] = msg.getData().getString("ValsaroSN");
                        values[1] = msg.getData().getString("ValsaroVersion");
                        values[2] = msg.getData().getString("ValsaroBatCap");
                        values[3] = msg.getData().getString("ValsaroSpeed");
                        values[4] = msg.getData().getString("ValsaroTotalMil");
                        values[5] = msg.getData().getString("ValsaroTotalTime");
                        values[6] = msg.getData().getString("ValsaroRunTimeSig");
                        values[7] = msg.getData().getString("ValsaroBodyTemp");
                        values[8] = msg.getData().getString("ValsaroVolt");
                        values[9] = msg.getData().getString("ValsaroSysTotalCurr");
                        values[10] = msg.getData().getString("ValsaroPitchAngle");
                        values[11] = msg.getData().getString("ValsaroRollAngle");
                        // Runs on the handler's thread, so the ListView is redrawn from the
                        // updated values without crossing threads.
                        adapter.notifyDataSetChanged();
                        break;

                    default:break;
                }
                // Returning false lets Handler.handleMessage run as well, and its base
                // implementation does nothing.
                return false;
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        deviceManager = new ProtocolFactory();
        deviceRegisters = deviceManager.createProtocol();
        super.onAttach(activity);
        // Polling starts at attach only when readByteAt(2) is 1 and indication is enabled;
        // onResume starts it again without these checks, and the polling flag turns the second
        // start into a no-op.
        if(deviceRegisters.readByteAt(2) == 1){
            if (deviceManager.isIndicationEnabled()) {
                startPolling();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Timers are not touched here because onPause, which comes before view destruction, has
        // already stopped them.
        super.onDestroyView();
    }

    /**
     * Both onDetach() and onPause() stop the timers before delegating to super; onResume() restarts them.
     */
    @Override
    public void onDetach() {
        stopPolling();
        super.onDetach();
    }

    @Override
    public void onPause() {
        stopPolling();
        super.onPause();
    }

    @Override
    public void onResume() {
        startPolling();
        super.onResume();
    }


    /**
     * Starts both timers together so requests and reads run as a pair.
     */
    private void startPolling(){
        if(!polling){
            polling = true;
            startRequestTimer();
            startReadTimer();
        }
    }
    /**
     * A call while not polling does nothing, so onPause followed by onDetach cancels the timers
     * only once.
     */
    private void stopPolling(){
        if(polling){
            polling = false;
            stopRequestTimer();
            stopReadTimer();
        }
    }
    private class RequestPollTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the request Timer's thread and only posts a message, so the register writes
            // happen on the handler's thread.
            handler.sendEmptyMessage(1);
        }
    }

    public void startRequestTimer(){
        // A non-null Timer is reused, so calling this directly while it runs schedules a second
        // task on it; startPolling prevents that through the polling flag.
        if(requestTimer == null)requestTimer = new Timer();
        // First run after 1 ms, then every 500 ms at a fixed rate, so runs that were delayed are
        // caught up in a burst.
        requestTimer.scheduleAtFixedRate(new DeviceInfoFragment.RequestPollTask(), 1, 500);
    }

    public void stopRequestTimer(){
        if(requestTimer != null){
            // A cancelled Timer cannot schedule again, so the field is cleared and the next start
            // builds a new one.
            requestTimer.cancel();
            requestTimer = null;
        }

    }

    /**
     * Runs on the read Timer's thread and turns each register into the exact string its row shows;
     * it never touches values or the adapter itself.
     */
    private class DataReadTask extends TimerTask{
        @Override
        public void run() {
            Bundle data = new Bundle();
            String temp3 = "";
            // Seven shorts from indices 16 to 22 are each split into two chars, in split[0] then
            // split[1] order, to give a 14-character serial string.
            for(int i=0;i<7;i++){
                short[] split = ByteConverter.splitShort(deviceRegisters.readShortAt(i + 16));
                temp3 += (char) split[0];
                temp3 += (char) split[1];
            }
            data.putString("ValsaroSN", temp3);
            short temp2 = deviceRegisters.readShortAt(26);
            // Three nibbles of the short form the version, e.g. 0x0123 gives "V1.2.3"; bits 12 to
            // 15 are dropped.
            String temp5 = "V" + ((temp2>>8)&0x0f) + "." + ((temp2>>4)&0x0f) + "." + (temp2&0x0f);
            data.putString("ValsaroVersion", temp5);
            // Masking with 0xffff reads the short as unsigned, so a raw 0xFFFF shows as 65535%
            // rather than -1%.
            data.putString("ValsaroBatCap", (deviceRegisters.readShortAt(34)&0xffff)+"%");
            // Mileage and total time each come from two adjacent registers joined by
            // combineShorts; mileage is formatted below according to the unit setting.
            int temp4 = ByteConverter.combineShorts(deviceRegisters.readShortAt(41),deviceRegisters.readShortAt(42));
            int temp6 = ByteConverter.combineShorts(deviceRegisters.readShortAt(50),deviceRegisters.readShortAt(51));
            data.putString("ValsaroTotalTime", UiFileUtils.formatDuration(temp6));
            // The short at 58 is masked to its unsigned value before formatting, like the battery
            // reading.
            data.putString("ValsaroRunTimeSig", UiFileUtils.formatDuration(deviceRegisters.readShortAt(58)&0xffff));
            short temp7 = deviceRegisters.readShortAt(38);
            // Imperial units apply only when preferences are loaded and nb_tag is 1, so any read
            // before initViews sets preferences uses metric.
            if(preferences != null && preferences.getInt("nb_tag", 0) == 1){
                // e.g. 12345 gives 12.345 km/h × 0.621, shown as "7.67mph"; String.format uses the
                // default locale, so the decimal separator may be a comma.
                data.putString("ValsaroSpeed", String.format("%.2f", (temp7/1000.0f)*0.621)+"mph");
                data.putString("ValsaroTotalMil", String.format("%.2f", (temp4/1000.0f)*0.621)+"ml");
                // e.g. 253 is 25.3 °C, and 25.3 × 9/5 + 32 = 77.54 is shown as "77.5°F".
                data.putString("ValsaroBodyTemp", String.format("%.1f", (deviceRegisters.readShortAt(62)/10.0)*9.0/5.0+32.00)+"°F");
            }else{
                // e.g. 12345 becomes "12.35Km/h".
                data.putString("ValsaroSpeed", String.format("%.2f", (deviceRegisters.readShortAt(38)/1000.0f))+"Km/h");
                data.putString("ValsaroTotalMil", String.format("%.2f", (temp4/1000.0f))+"Km");
                data.putString("ValsaroBodyTemp", String.format("%.1f", (deviceRegisters.readShortAt(62)/10.0))+"°C");
            }
            // Voltage, current and both angles are signed shorts scaled by 1/100, e.g. 5430 gives
            // "54.30V" and -150 gives "-1.50°".
            data.putString("ValsaroVolt", String.format("%.2f", (deviceRegisters.readShortAt(71)/100.0))+"V");
            data.putString("ValsaroSysTotalCurr", String.format("%.2f", (deviceRegisters.readShortAt(80)/100.0))+"A");
            data.putString("ValsaroPitchAngle", String.format("%.2f", (deviceRegisters.readShortAt(97)/100.0))+"°");
            data.putString("ValsaroRollAngle", String.format("%.2f", (deviceRegisters.readShortAt(98)/100.0))+"°");


            // Posting the Bundle rather than writing here keeps every change to values and the
            // adapter on the handler's thread.
            Message message = new Message();
            message.what = 2;
            message.setData(data);
            handler.sendMessage(message);
        }
    }
    public void startReadTimer(){
        if(readTimer == null)readTimer = new Timer();
        // With reads every 100 ms, about five reads happen in each 500 ms request cycle.
        readTimer.scheduleAtFixedRate(new DeviceInfoFragment.DataReadTask(), 1, 100);
    }

    public void stopReadTimer(){
        if(readTimer != null){
            readTimer.cancel();
            readTimer = null;
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_information_listview, container, false);
        initViews();
        return rootView;
    }

    /**
     * Called from onCreateView once rootView exists; the adapter and the preferences that
     * DataReadTask checks are set only here.
     */
    public void initViews() {
        leftButton = rootView.findViewById(R.id.nb_TitleBtnLeft);
        leftButton.setOnClickListener(this);
        leftButton.setBackgroundResource(R.drawable.btn_menu);//设置菜单按钮的图片

        /**
         * 为标题赋值
         */
        titleView = rootView.findViewById(R.id.nb_titleName);
        ((TextView) titleView).setText(R.string.see_information);

        listView = (ListView) rootView.findViewById(R.id.nb_listView);//设置ListView
        adapter = new DeviceInfoAdapter(getActivity());
        listView.setAdapter(adapter);
        /**
         * 初始化计速单位
         */
        preferences = getActivity().getSharedPreferences("isChange", Context.MODE_PRIVATE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cast requires MainActivity as host; the left button opens its sliding menu.
            case R.id.nb_TitleBtnLeft :
                ((MainActivity) getActivity()).slidingMenu.showMenu(true);
                break;
            default:
                break;
        }
    }

    /**
     * Rows come from buildItemList, which is rebuilt from values and the localized titles on every
     * getCount and getView call, so notifyDataSetChanged is enough to show new readings.
     */
    class DeviceInfoAdapter extends BaseAdapter{
        LayoutInflater mInflater;
        public DeviceInfoAdapter(Context context) {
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
            // Recycled rows keep their TextViews in the tag, so findViewById runs only when a row
            // is first inflated.
            ViewHolder holder = null;
            if (view == null) {
                view = mInflater.inflate(R.layout.item_normal_listview, null);
                holder = new ViewHolder();
                holder.titleText = (TextView) view.findViewById(R.id.ItemTitle);
                holder.valueText = (TextView) view.findViewById(R.id.ItemValue);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Each row builds the whole list twice, and getActivity() must be non-null here for
            // the titles.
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
     * Pairs title i with values[i]; both arrays have twelve entries, so a new title needs a value
     * at the same index.
     */
    private ArrayList<Map<String, Object>> buildItemList() {
        ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        String items[] = new String[] {
                getActivity().getString(R.string.information_base_item1),
                getActivity().getString(R.string.information_base_item3),
                getActivity().getString(R.string.information_electricity_item1),
                getActivity().getString(R.string.information_speedandmileage_item2),
                getActivity().getString(R.string.information_speedandmileage_item7),
                getActivity().getString(R.string.information_runtime_item1),
                getActivity().getString(R.string.information_runtime_item5),
                getActivity().getString(R.string.information_temperature_item1),
                getActivity().getString(R.string.information_currentandvoltage_item1),
                getActivity().getString(R.string.information_currentandvoltage_item6),
                getActivity().getString(R.string.information_pose_item1),
                getActivity().getString(R.string.information_pose_item2),

        };

        for (int i = 0; i < items.length; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("ItemTitle", items[i]);
            listItem.put("ItemValue", values[i]);
            listItems.add(listItem);
        }
        return listItems;
    }
}
