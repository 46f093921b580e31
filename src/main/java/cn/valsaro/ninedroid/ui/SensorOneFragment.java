/*
 * Shows a one-row sensor list whose item clicks go to ScanItemClickListener, plus a back button
 * that pops the fragment through MainActivity. A new protocol is created in onCreateView, so it is
 * renewed each time the view is built. Messages with code 0 sent to its handler go to
 * SensorOneHandlerCallback, which reads device state and picks a warning dialog. dialogShowing
 * records whether such a dialog is open and is cleared by both dismiss listeners.
 */
package cn.valsaro.ninedroid.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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

import java.util.ArrayList;
import java.util.HashMap;

public class SensorOneFragment extends Fragment implements View.OnClickListener{
    /**设备协议*/
    ProtocolFactory deviceManager;
    /**
     * Package-visible so the handler callback and dialog listeners can read and write through it;
     * it is null until onCreateView runs.
     */
    DeviceProtocol   deviceData;

    /**布局声明*/
    private View rootView;
    private View titleLeftButton;
    private ListView listView;

    /**消息是否出现*/
    Handler handler = new Handler(new SensorOneHandlerCallback(this));
    /**
     * Starts false and is reset to false by both dismiss listeners whenever a warning dialog
     * closes.
     */
    boolean dialogShowing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        deviceManager = new ProtocolFactory();
        deviceData = deviceManager.createProtocol();
        rootView = inflater.inflate(R.layout.fragment_setting_sensor_one, container, false);
        initViews();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Requires rootView to be inflated first, as onCreateView does; the adapter is kept local
     * because nothing else refreshes it.
     */
    public void initViews() {
        //左侧标题栏
        titleLeftButton = rootView.findViewById(R.id.ivTitleBtnLeft);
        titleLeftButton.setOnClickListener(this);

        //显示sensor中listview的item
        listView = (ListView) rootView.findViewById(R.id.nb_item_listView);
        SensorOneItemAdapter listAdapter = new SensorOneItemAdapter(getActivity());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new ScanItemClickListener(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivTitleBtnLeft:
                // The null check covers clicks after detachment; unlike the other setting screens,
                // this one has no timers to stop.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).popBackStackOnce();
                }
                break;
        }
    }

    //构建显示sensor的listview
    private ArrayList<HashMap<String, String>> buildItemList() {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

            // Built afresh on each call, so getCount and getView each rebuild it. Adding a title
            // here adds a row, and the rows have no value column.
            String[] titles = new String[]{
                    getActivity().getString(R.string.setting_sensor_item1)};
            for (int i = 0; i < titles.length; i++) {
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("ItemTitle", titles[i]);
                list.add(item);
            }

        return list;
    }

    //显示sensor的列表
    private class SensorOneItemAdapter extends BaseAdapter {
        LayoutInflater inflater;
        public SensorOneItemAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return buildItemList().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Uses the same holder pattern as InformationFragment's adapter, but only the title view
         * is bound; the row layout's value view is left as inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SensorOneViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_normal_listview, null);
                viewHolder = new SensorOneViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.ItemTitle);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SensorOneViewHolder) convertView.getTag();
            }

            viewHolder.titleView.setText(buildItemList().get(position).get("ItemTitle").toString());

            return convertView;
        }

        public final class SensorOneViewHolder {
            public TextView titleView;
        }
    }

}
