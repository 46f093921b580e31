/*
 * Shows the settings list. Its switch rows mirror bits 0 and 1 of the device value at 0xd3. A
 * polling cycle starts on resume and after each switch write. PollTask asks the handler every 500
 * ms to send read requests for 0xd2 and 0xd3. StateCheckTask checks the controller every 100 ms.
 * Once a 0xd3 reply is present, it posts the switch states back through the handler and ends the
 * cycle. Taps on rows go to SettingItemClickListener2, and the switches write through their own
 * listeners.
 */
package cn.valsaro.ninedroid.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.DeviceProtocol;
import cn.valsaro.ninedroid.device.ProtocolFactory;
import cn.valsaro.ninedroid.view.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

//显示另一子项设置
public class SettingFragment3 extends Fragment implements View.OnClickListener {

    private View rootView;
    private View leftButton;
    private View titleView;
    private ListView listView;
    /**
     * Set by getView when row 6 is bound. ChoiceDialogListener2 writes the chosen label into it.
     */
    View valueView;
    /**
     * These switch fields point to whichever views currently show rows 2 and 3. They stay null
     * until getView binds those rows, which is why SettingMessageHandler checks for null.
     */
    SwitchButton knockSwitch;
    SwitchButton breakLampSwitch;
    private SettingAdapter settingAdapter;
    Resources resources;
    /**
     * Shared with ChoiceDialogListener2, which stores nb_tag and chooseItem through it and
     * commits.
     */
    SharedPreferences.Editor preferencesEditor;
    SharedPreferences preferences;
    Fragment currentFragment;
    ProtocolFactory connectionManager;
    /**
     * Created in onCreateView. Both timer tasks, the switch listeners and the item click listener
     * use it.
     */
    DeviceProtocol deviceController;
    private Timer pollTimer;
    private Timer stateTimer;
    private static int pollCount = 0;
    private final int defaultValue = 0x0;
    /**
     * Handler() with a callback uses the looper of the thread that builds the fragment. Messages
     * sent from the timer threads are therefore handled there, including the setChecked calls for
     * what == 2.
     */
    private Handler handler = new Handler(new SettingMessageHandler(this));

    /**
     * Only a call made while no cycle runs has effect. onResume and both switch listeners call it
     * after each write. The controller gets reset and stop before the two timers start.
     */
    final synchronized void startPolling() {
        if (!polling) {

            polling = true;

            deviceController.reset();
            deviceController.stop();

            startPollTimer();
            startStateTimer();
        }
    }

    /**
     * Does nothing when no cycle runs. StateCheckTask calls it from the timer thread, and the
     * lifecycle overrides call it too, so it locks the fragment as startPolling does.
     */
    private synchronized void stopPolling() {
        if (polling) {

            polling = false;

            stopPollTimer();
            stopStateTimer();
        }
    }

    /**
     * The flag is static, so it is shared by every instance of this fragment. While one instance
     * has a cycle running, startPolling on another does nothing until that cycle is stopped.
     */
    private static boolean polling = false;

    /**
     * The first PollTask runs after 1 ms and then about every 500 ms.
     */
    public void startPollTimer() {
        if (pollTimer == null) {
            pollTimer = new Timer();
        }
        // A cancelled Timer throws IllegalStateException when scheduled again. stopPollTimer sets
        // the field to null, so the next start builds a new Timer.
        pollTimer.scheduleAtFixedRate(new PollTask(), 1, 500);
    }

    public void stopPollTimer() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    public void startStateTimer() {
        if (stateTimer == null) {
            stateTimer = new Timer();
        }
        // At 100 ms the reply is checked about five times per poll request.
        stateTimer.scheduleAtFixedRate(new StateCheckTask(), 1, 100);
    }

    public void stopStateTimer() {
        if (stateTimer != null) {
            stateTimer.cancel();
            stateTimer = null;
        }
    }

    /**
     * A null fragment is ignored. The activity must be a MainActivity, which performs the switch.
     */
    void showFragment(Fragment fragment) {
        if (fragment != null) {
            ((MainActivity) getActivity()).showDevicesFragment(fragment);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A new factory and controller are made each time the view is created. Everything in this
        // screen uses this controller.
        connectionManager = new ProtocolFactory();
        deviceController = connectionManager.createProtocol();

        rootView = inflater.inflate(R.layout.fragment_setting_listview, container, false);
        // rootView must be assigned first, because initViews looks up every view inside it.
        initViews();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        stopPolling();

        super.onDestroyView();
    }

    /**
     * onPause() and onDestroyView() both stop the cycle. A second stopPolling does nothing because the flag is
     * already false.
     */
    @Override
    public void onPause() {
        stopPolling();

        super.onPause();
    }

    /**
     * Each onResume() starts a new cycle, so the switch states are read again.
     */
    @Override
    public void onResume() {
        startPolling();

        super.onResume();
    }

    private void initViews() {
        //左边按钮视图
        leftButton = rootView.findViewById(R.id.nb_TitleBtnLeft);
        leftButton.setOnClickListener(this);
        //标题视图
        titleView = rootView.findViewById(R.id.nb_titleName);
        ((TextView) titleView).setText(R.string.nb_valsaro_setting);

        //SharedPreferences实例，来保存页面上改变的参数
        preferences = getActivity().getSharedPreferences("isChange", Context.MODE_PRIVATE);
        // The editor is kept open for the whole screen. Changes only reach storage when
        // ChoiceDialogListener2 calls commit.
        preferencesEditor = preferences.edit();

        //获取Listview，以及它的适配器
        listView = (ListView) rootView.findViewById(R.id.nb_setting_listView);//List列表
        settingAdapter = new SettingAdapter(getActivity());
        listView.setAdapter(settingAdapter);
        // Rows are handled by position, so the order in buildSettingItems must match the cases in
        // SettingItemClickListener2.
        listView.setOnItemClickListener(new SettingItemClickListener2(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nb_TitleBtnLeft:
                // Guarded because getActivity() may return null here.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).slidingMenu.toggle(true);
                }
                break;
            default:
                break;
        }
    }

    private class PollTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer thread and only posts message 1. The device writes then happen in
            // SettingMessageHandler on the handler's thread.
            handler.sendEmptyMessage(1);
        }
    }

    private class StateCheckTask extends TimerTask {
        @Override
        public void run() {
            // A reply counts as arrived when the controller holds at least 4 bytes and byte 3
            // equals 0xd3.
            if (deviceController.getCount() >= 4 && deviceController.readByteAt(3) == (byte) 0xd3) {

                // Masking with 0xffff reads the value as unsigned, so a stored -1 is reported as
                // 65535.
                int ride_model = deviceController.readShortAt(0xd2) & 0xffff;
                // For example, 0x0003 gives both states true, and 0x0002 gives only the brake-lamp
                // state true.
                boolean knockState = (deviceController.readShortAt(0xd3) & 0x0001) == 0x0001;
                boolean breakLampState = (deviceController.readShortAt(0xd3) & 0x0002) == 0x0002;

                Bundle bundle = new Bundle();

                bundle.putInt("NinedroidRideModel", ride_model);
                bundle.putBoolean("NinedroidKnockSwitch", knockState);
                bundle.putBoolean("NinedroidBreakLampSwitch", breakLampState);

                Message msg = new Message();
                msg.what = 2;
                msg.setData(bundle);

                handler.sendMessage(msg);

                // Stopping from inside this task cancels its own timer, so the states are posted
                // once per cycle.
                stopPolling();
            }
        }
    }

    //创建setting界面里的ListView数据项的Adapter
    class SettingAdapter extends BaseAdapter {
        LayoutInflater inflater;
        //供开关监听类访问所属的Fragment
        final SettingFragment3 fragment = SettingFragment3.this;

        public SettingAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The list is rebuilt on every call. Its size, 9 rows (positions 0 to 8), is the row
            // count.
            return buildSettingItems().size();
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
            // convertView为空时，创建视图并初始化
            if (convertView == null) {
                // Inflated without a parent. Recycled views reuse the holder stored as the view's
                // tag.
                convertView = inflater.inflate(R.layout.item_setting_listview_one, null);

                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.ItemTitle);
                holder.valueView = (TextView) convertView.findViewById(R.id.ItemValue);
                holder.iconView = (ImageView) convertView.findViewById(R.id.ItemImage);
                holder.switchView = (SwitchButton) convertView.findViewById(R.id.setting_switch);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A recycled view may come from a switch or value row, so every row starts as the
            // layout has it: arrow shown, value and switch hidden, and no listener on the switch.
            holder.iconView.setVisibility(View.VISIBLE);
            holder.valueView.setVisibility(View.GONE);
            holder.switchView.setVisibility(View.GONE);
            holder.switchView.setOnCheckedChangeListener(null);

            // The title is looked up by position in a freshly built list.
            holder.titleView.setText(
                    ((HashMap) buildSettingItems().get(position)).get("ItemTitle").toString());

            // Row 2 is the knock switch (bit 0 of 0xd3), row 3 is the brake-lamp switch (bit 1)
            // and row 6 shows the stored choice. All other rows keep the arrow.
            switch (position) {
                case 2:
                    knockSwitch = holder.switchView;
                    knockSwitch.setVisibility(View.VISIBLE);
                    holder.iconView.setVisibility(View.GONE);

                    // This reads whatever the controller holds at bind time. Before a reply
                    // arrives, that may not be the device's real state.
                    boolean isKnockOn = (deviceController.readShortAt(0xd3) & 0x0001) == 0x0001;
                    // The state is set before the listener is attached, and the listener was
                    // cleared above. Binding a row therefore does not write to the device or start
                    // polling.
                    knockSwitch.setChecked(isKnockOn);

                    knockSwitch.setOnCheckedChangeListener(new KnockSwitchListener(this));
                    break;
                case 3:
                    breakLampSwitch = holder.switchView;
                    breakLampSwitch.setVisibility(View.VISIBLE);
                    holder.iconView.setVisibility(View.GONE);

                    boolean isBreakLampOn = (deviceController.readShortAt(0xd3) & 0x0002) == 0x0002;
                    breakLampSwitch.setChecked(isBreakLampOn);

                    breakLampSwitch.setOnCheckedChangeListener(new BreakLampSwitchListener(this));
                    break;
                case 6:
                    valueView = holder.valueView;
                    holder.iconView.setVisibility(View.GONE);
                    valueView.setVisibility(View.VISIBLE);
                    // Only nb_tag 1 shows nb_yz. A missing key, which defaults to 0, or any other
                    // value shows nb_gz.
                    if (preferences.getInt("nb_tag", 0) == 1) {
                        ((TextView) valueView).setText(R.string.nb_yz);
                    } else {
                        ((TextView) valueView).setText(R.string.nb_gz);
                    }
                    break;
                default:
                    break;
            }

            return convertView;
        }

        /**
         * Caches the four child views of a row so a recycled row skips findViewById.
         */
        public final class ViewHolder {
            public TextView titleView;
            public TextView valueView;
            public ImageView iconView;
            public SwitchButton switchView;
        }
    }

    //创建一个返回HashMap的ArrayList，设置界面数据项的Title，Image
    private ArrayList buildSettingItems() {
        // The order of this array defines the row positions that getView and
        // SettingItemClickListener2 switch on. The fragment must be attached, since each title
        // comes from getActivity().
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        String[] item = {getActivity().getString(R.string.setting_item1),
                getActivity()
                        .getString(R.string.setting_item2),
                getActivity().getString(R.string.setting_knock_switch_model),
                getActivity().getString(R.string.setting_brake_light_switch),
                getActivity().getString(R.string.setting_item4),
                getActivity().getString(R.string.setting_item6),
                getActivity().getString(R.string.nb_gy_change),//改变幅员
                getActivity().getString(R.string.setting_item5),
                getActivity().getString(R.string.information_item_updateFm),//升级固件

        };
        for (int i = 0; i < item.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemTitle", item[i]);
            map.put("ItemImage", R.drawable.img_list_arrow);
            list.add(map);
        }
        return list;
    }
}
