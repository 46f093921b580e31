/*
 * Shows eight device time counters as a two-column list and keeps them current with two timers.
 * The display task reads counter shorts from the DeviceProtocol and posts them as message 1, while
 * the poll task posts message 2 so that InformationHandler writes a byte pair to the device. Both
 * tasks run on Timer threads and reach the UI only through the handler, which replaces itemValues
 * and refreshes the adapter. The timers start in onAttach when the device checks pass and on every
 * resume, and stop on back, onStop or onDestroy.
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
import cn.valsaro.ninedroid.device.DeviceProtocol;
import cn.valsaro.ninedroid.device.ProtocolFactory;
import cn.valsaro.ninedroid.util.ByteConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class InformationFragment extends Fragment implements View.OnClickListener {
    /**设备协议*/
    ProtocolFactory deviceManager;
    /**
     * Obtained in onAttach from the factory. Every read and write by this fragment, its tasks and
     * InformationHandler goes through it, and the tasks are only started after it is set.
     */
    DeviceProtocol   deviceData;
    /**布局声明*/
    private View rootView;
    private View backButton;
    private View titleName;
    private ListView listView;
    /**
     * Package-visible so InformationHandler can call notifyDataSetChanged; it stays null until
     * onCreateView runs initViews.
     */
    InformationItemAdapter listAdapter;
    /**Message消息与定时器*/
    private Handler handler = new InformationHandler(this);
    /**
     * Holds one formatted value per row, index-matched to the eight titles in buildItemList, so it
     * must hold at least eight entries or row building throws. The placeholders show until the
     * first message 1, after which InformationHandler swaps in a new array instead of editing this
     * one.
     */
    String[] itemValues = new String[]{"0h 0m 0s","0h 0m 0s","0h 0m 0s","0h 0m 0s",
            "0h 0m 0s","0h 0m 0s","0h 0m 0s","0h 0m 0s"};
    /**
     * Null means no poll task is scheduled; the start and stop methods rely on this to keep at
     * most one poll timer.
     */
    private Timer pollTimer;
    private Timer displayTimer;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        deviceManager = new ProtocolFactory();
        deviceData = deviceManager.createProtocol();
        // Tasks start here only when byte index 2 of the device data equals 1 and indication is
        // enabled; otherwise the list shows placeholders until onResume starts them.
        if (deviceData.readByteAt(2) == 1 && deviceManager.isIndicationEnabled()) {
            startPollTask();
            startDisplayTask();
        }
    }

    /**
     * A running timer is kept, so two calls without stopDisplayTask in between leave one task
     * running every 500 ms.
     */
    public void startDisplayTask() {
        if (displayTimer != null) {
            return;
        }
        displayTimer = new Timer();
        // The first run comes after 1 ms, then one every 500 ms at a fixed rate, so runs that were
        // delayed are caught up in quick succession rather than skipped.
        displayTimer.scheduleAtFixedRate(new InformationDisplayTask(), 1, 500);
    }


    public void stopDisplayTask() {
        if (displayTimer != null) {
            displayTimer.cancel();
            // A cancelled Timer throws IllegalStateException when given new tasks, so the field is
            // cleared to let startDisplayTask build a fresh one.
            displayTimer = null;
        }
    }


    /**
     * This is the same pattern as startDisplayTask. Repeated calls keep one poll task.
     */
    public void startPollTask() {
        if (pollTimer != null) {
            return;
        }
        pollTimer = new Timer();
        pollTimer.scheduleAtFixedRate(new InformationPollTask(), 1, 500);
    }

    public void stopPollTask() {
        if (pollTimer != null) {
            pollTimer.cancel();
            // Cleared for the same reason as in stopDisplayTask, which lets startPollTask create a
            // new timer.
            pollTimer = null;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_information_listview, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {

        //左侧标题栏
        backButton = rootView.findViewById(R.id.nb_TitleBtnLeft);
        backButton.setOnClickListener(this);
        titleName = rootView.findViewById(R.id.nb_titleName);
        ((TextView) titleName).setText(R.string.information_item4);

        //显示listview中的数据
        listView = (ListView) rootView.findViewById(R.id.nb_listView);
        // The activity supplies the inflater context; the rows also depend on the activity, since
        // buildItemList reads its strings through getActivity().
        listAdapter = new InformationItemAdapter(getActivity());
        listView.setAdapter(listAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nb_TitleBtnLeft:
                // The null check covers a click that arrives after detachment, and the timers are
                // stopped in either case, so no new messages are posted once the screen is left.
                // The cast requires the host to be MainActivity.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).popBackStackOnce();
                }
                stopPollTask();
                stopDisplayTask();
                break;
        }
    }

    /**
     * Builds a fresh list of eight title/value maps on every call from the string resources and
     * the current itemValues; for example, row 3 pairs information_runtime_item4 with
     * itemValues[3]. It calls getActivity() for each title, so it must only run while the fragment
     * is attached.
     */
    private ArrayList<HashMap<String, String>> buildItemList() {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

            String[] titles = new String[]{
                    getActivity().getString(R.string.information_runtime_item1),
                    getActivity().getString(R.string.information_runtime_item2),
                    getActivity().getString(R.string.information_runtime_item3),
                    getActivity().getString(R.string.information_runtime_item4),
                    getActivity().getString(R.string.information_runtime_item5),
                    getActivity().getString(R.string.information_runtime_item6),
                    getActivity().getString(R.string.information_runtime_item7),
                    getActivity().getString(R.string.information_runtime_item8)};
            for (int i = 0; i < titles.length; i++) {
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("ItemTitle", titles[i]);
                item.put("ItemValue", itemValues[i]);
                list.add(item);
            }

        return list;
    }

    /**
     * Starts both tasks on every resume without the byte-2 and indication checks that onAttach
     * applies; the null guards in the start methods prevent a second timer when onAttach has
     * already started them.
     */
    @Override
    public void onResume() {
        super.onResume();
            // Both timers restart here, after onStop() stopped them.
            startPollTask();
            startDisplayTask();
    }

    //    显示runtime的listview的类
    class InformationItemAdapter extends BaseAdapter {
        LayoutInflater inflater;
        public InformationItemAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * The count comes from a freshly built list, so it is the eight resource titles whatever
         * the data holds.
         */
        @Override
        public int getCount() {
            return buildItemList().size();
        }

        /**
         * Rows are read straight from buildItemList in getView, so no item object or stable id is
         * exposed.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses recycled rows through the holder stored as the view tag, so findViewById runs
         * only when a row is first inflated. Each row is then filled from buildItemList, which is
         * rebuilt twice per call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InformationViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_normal_listview, null);
                viewHolder = new InformationViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.ItemTitle);
                viewHolder.valueView = (TextView) convertView.findViewById(R.id.ItemValue);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (InformationViewHolder) convertView.getTag();
            }

            viewHolder.titleView.setText(buildItemList().get(position).get("ItemTitle").toString());
            viewHolder.valueView.setText(buildItemList().get(position).get("ItemValue").toString());

            return convertView;
        }

        public final class InformationViewHolder {
            public TextView titleView;
            public TextView valueView;

        }
    }

    /**
     * Runs on the Timer thread and packs eight values into message 1. Four come from pairs of
     * shorts at 50–57, combined two at a time by ByteConverter, and four are single shorts at
     * 58–61. The key order matches the order in which InformationHandler fills itemValues, so the
     * keys and the handler must change together.
     */
    private class InformationDisplayTask extends TimerTask {
        @Override
        public void run() {
            int total_runtime = ByteConverter.combineShorts(deviceData.readShortAt(50), deviceData.readShortAt(51));
            int total_use = ByteConverter.combineShorts(deviceData.readShortAt(52), deviceData.readShortAt(53));
            int help_use = ByteConverter.combineShorts(deviceData.readShortAt(54), deviceData.readShortAt(55));
            int remote_use = ByteConverter.combineShorts(deviceData.readShortAt(56), deviceData.readShortAt(57));
            Message message = new Message();
            Bundle data = new Bundle();
            data.putInt("Valsaro_total_yunxing_time", total_runtime);
            data.putInt("Valsaro_total_qixing_time",total_use);
            data.putInt("Valsaro_total_zhuli_time",help_use);
            data.putInt("Valsaro_total_yaokong_time",remote_use);
            data.putInt("Valsaro_run_tim_sig", deviceData.readShortAt(58));
            data.putInt("Valsaro_rid_tim_sig",deviceData.readShortAt(59));
            data.putInt("Valsaro_ass_tim_sig",deviceData.readShortAt(60));
            data.putInt("Valsaro_rem_tim_sig",deviceData.readShortAt(61));
            message.setData(data);
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * Posts an empty message 2; the device write it triggers happens on the handler's thread, not
     * here.
     */
    private class InformationPollTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        }
    }

    /**
     * Pairs with the restart in onResume. Repeating the stop, as onDestroy does, does nothing on a
     * second call because each stop method checks for null first.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopPollTask();
        stopDisplayTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPollTask();
        stopDisplayTask();
    }

}
