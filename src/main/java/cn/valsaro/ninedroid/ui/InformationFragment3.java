/*
 * Shows a list of eight labelled information rows and polls the device protocol to refresh them.
 * Two fixed-rate timers run every 500 ms on their own threads. One packs values read from
 * BaseApplication.deviceProtocol into a Bundle and posts it to infoHandler; the other posts a bare
 * tick to tickHandler. The timers start in onResume, and also in onCreateView when protocol byte 2
 * reads 1. They stop in onStop, in onDestroy and on the back button.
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
import cn.valsaro.ninedroid.util.ByteConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class InformationFragment3 extends Fragment implements View.OnClickListener {
    InfoListAdapter listAdapter;
    private View rootView;
    private ListView listView;
    private View backButton;
    private View titleView;
    private Timer infoTimer;
    private Timer tickTimer;
    /**
     * Values are paired with the eight row titles by index in buildInfoItems, so this array must
     * keep at least eight entries or building the list throws ArrayIndexOutOfBoundsException.
     */
    String[] defaultValues = {"", "000000", "V0.0.0", "0", "0", "", "0000", "0°"};
    /**
     * Receives what = 1 messages whose Bundle was filled by InfoRefreshTask on the timer thread.
     */
    private Handler infoHandler = new DeviceStatusHandler(this);
    /**
     * Receives the empty what = 1 ticks that TickTask posts every 500 ms.
     */
    private Handler tickHandler = new StatusPollHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_information_listview, container, false);
        // onResume runs right after this and starts both timers anyway, so this condition mainly
        // decides whether writeCommandPair is sent.
        if (BaseApplication.deviceProtocol.readByteAt(2) == 1) {
            startTickTimer();
            startInfoTimer();
            BaseApplication.deviceProtocol.writeCommandPair((byte) 16, (byte) 14);
        }
        initViews();
        return rootView;
    }

    public void startInfoTimer() {
        // This guard stops a second timer from being created, because onCreateView and onResume
        // can both call this method.
        if (infoTimer != null) {
            return;
        }
        infoTimer = new Timer();
        // The first run comes after 1 ms and then every 500 ms at a fixed rate, on the Timer's own
        // background thread.
        infoTimer.scheduleAtFixedRate(new InfoRefreshTask(), 1L, 500L);
    }

    /**
     * 停止信息定时器
     */
    public void stopInfoTimer() {
        if (infoTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared to let
            // startInfoTimer create a new one.
            infoTimer.cancel();
            infoTimer = null;
        }
    }

    /**
     * 开始ticker定时器
     */
    public void startTickTimer() {
        if (tickTimer != null) {
            return;
        }
        tickTimer = new Timer();
        // Uses the same 1 ms delay and 500 ms period as the info timer, on a separate Timer
        // thread.
        tickTimer.scheduleAtFixedRate(new TickTask(), 1L, 500L);
    }

    /**
     * 停止ticker定时器
     */
    public void stopTickTimer() {
        // Safe to call repeatedly; a second call finds null and does nothing.
        if (tickTimer != null) {
            tickTimer.cancel();
            tickTimer = null;
        }
    }

    private void initViews() {
        backButton = rootView.findViewById(R.id.nb_TitleBtnLeft);
        backButton.setOnClickListener(this);
        titleView = rootView.findViewById(R.id.nb_titleName);
        ((TextView) titleView).setText(R.string.information_item1);

        listView = (ListView) rootView.findViewById(R.id.nb_listView);
        listAdapter = new InfoListAdapter(getActivity());
        listView.setAdapter(listAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nb_TitleBtnLeft: {
                // The activity may already be detached, so the pop is skipped then, but the timers
                // are still stopped.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).popBackStackOnce();
                }
                // onStop will call these again later; both stop methods check for null, so the
                // repeat has no effect.
                stopTickTimer();
                stopInfoTimer();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Rebuilds the whole list on every call, pairing resource titles with defaultValues entries.
     * The adapter calls it for the count and for each row, so changed defaultValues appear on the
     * next redraw. It needs getActivity to be non-null.
     */
    private ArrayList buildInfoItems() {

        ArrayList items = new ArrayList();
        String[] arr = {
                getActivity().getString(R.string.information_base_item1),
                getActivity().getString(R.string.information_base_item2),
                getActivity().getString(R.string.information_base_item3),
                getActivity().getString(R.string.information_base_item4),
                getActivity().getString(R.string.information_base_item5),
                getActivity().getString(R.string.information_base_item6),
                getActivity().getString(R.string.information_base_item7),
                getActivity().getString(R.string.information_base_item8),
        };

        for (int i = 0; i < arr.length; i++) {
            HashMap map = new HashMap();
            map.put("ItemTitle", arr[i]);
            map.put("ItemValue", defaultValues[i]);
            items.add(map);
        }

        return items;
    }

    /**
     * @param workMode: 工作模式
     */
    public String getWorkModeName(int workMode) {

        // Maps modes 0 to 4 to localized names; any other value, including negatives, returns the
        // literal "Error!".
        String workModeName;
        switch (workMode) {
            case 0: // 通过获取比较当前工作模式，判断它是属于下面哪一个模式
                workModeName = getActivity().getResources().getString(R.string.StandbyMode);
                break;
            case 1:
                workModeName = getActivity().getResources().getString(R.string.AssistantMode);
                break;
            case 2:
                workModeName = getActivity().getResources().getString(R.string.FootMode);
                break;
            case 3:
                workModeName = getActivity().getResources().getString(R.string.LockMode);
                break;
            case 4:
                workModeName = getActivity().getResources().getString(R.string.RemoteMode);
                break;
            default:
                workModeName = "Error!"; // 如果没有匹配到，则返回：出错了
                break;
        }

        return workModeName;
    }

    /**
     * Returns the low 8 bits as a string, most significant bit first; higher bits are ignored. For
     * example, 5 gives "00000101" and 0x1FF gives "11111111".
     */
    public String toBitString(int number) {
        String str = "";
        int tmp;
        for (int i = 0; i < 8; i++) {
            tmp = 0x80 >> i;
            // Each masked bit equals either the mask or zero, so exactly one branch runs and the
            // result always has 8 characters.
            if ((tmp & number) == 0x80 >> i) {
                str += "1"; // 为真则输入1
            } else if ((tmp & number) == 0x0) {
                str += "0"; // 为真则输入0
            }
        }
        return str;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both timers restart here after onStop() stopped them; ones onCreateView started are kept.
        startTickTimer();
        startInfoTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopTickTimer();
        stopInfoTimer();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTickTimer();
        stopInfoTimer();
    }

    /**
     * Only getCount and getView carry data; getItem returns null and getItemId returns 0 for every
     * row.
     */
    class InfoListAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public InfoListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return buildInfoItems().size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row view is inflated only when none is recycled; recycled views reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_normal_listview, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.ItemTitle);
                holder.valueView = (TextView) convertView.findViewById(R.id.ItemValue);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both text lines rebuild the full item list, so each row calls buildInfoItems twice.
            holder.titleView.setText(
                    ((HashMap) buildInfoItems().get(position)).get("ItemTitle").toString());
            holder.valueView.setText(
                    ((HashMap) buildInfoItems().get(position)).get("ItemValue").toString());

            return convertView;
        }

        public final class ViewHolder {
            public TextView titleView;
            public TextView valueView;
        }
    }

    private class InfoRefreshTask extends TimerTask {
        @Override
        public void run() {

            // Runs on the Timer thread, so results reach the UI only through the message sent to
            // infoHandler.
            short[] info;
            String sn = "";
            // Seven words at indexes 16 to 22 give 14 characters. Each word is split by
            // ByteConverter.splitShort, and its index-0 part is appended before its index-1 part.
            for (int i = 0; i < 7; i++) {
                info = ByteConverter.splitShort(BaseApplication.deviceProtocol.readShortAt(i + 16));
                sn += (char) info[0];
                sn += (char) info[1];
            }
            String pwd = "";
            // Three words at indexes 23 to 25 give six characters. Any part below 48 has 48 added,
            // which lifts small numbers into the digit range; for example, 5 becomes 53, which is
            // '5'.
            for (int i = 0; i < 3; i++) {
                info = ByteConverter.splitShort(BaseApplication.deviceProtocol.readShortAt(i + 23));
                if (info[0] < 48) {
                    info[0] += 48;
                }
                if (info[1] < 48) {
                    info[1] += 48;
                }
                pwd += (char) info[0];
                pwd += (char) info[1];
            }
            short tmp = BaseApplication.deviceProtocol.readShortAt(26);
            // The low three nibbles of word 26 form the version text and the top nibble is
            // dropped; for example, 0x0123 gives "V1.2.3".
            String version = "V" + (short) ((tmp >> 8) & 0xf) + "." + (short) ((tmp >> 4) & 0xf) + "." + (short) (tmp & 0xf);

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("ValsaroSN", sn);
            data.putString("Ninebotbtpassword", pwd);
            data.putString("Ninebotversion", version);
            data.putShort("Nineboterror", BaseApplication.deviceProtocol.readShortAt(27));
            data.putShort("Ninebotalerm", BaseApplication.deviceProtocol.readShortAt(28));
            // getWorkModeName reads resources through getActivity from this background thread.
            int mode = BaseApplication.deviceProtocol.readShortAt(31);
            data.putString("Ninebotworkmode", getWorkModeName(mode));
            // substring(4) keeps the last four of the eight bit characters; for example, 5 gives
            // "0101".
            data.putString("Ninebotstep_switch", toBitString(BaseApplication.deviceProtocol.readShortAt(32)).substring(4));
            // Integer division by ten truncates; for example, 257 gives 25.
            data.putInt("Ninebotlink_angle", BaseApplication.deviceProtocol.readShortAt(33) / 10);

            msg.setData(data);
            // what = 1 marks this as a data update for infoHandler.
            msg.what = 1;
            infoHandler.sendMessage(msg);
        }
    }

    private class TickTask extends TimerTask {
        @Override
        public void run() {
            // Carries only what = 1 and no Bundle.
            Message msg = new Message();
            msg.what = 1;
            tickHandler.sendMessage(msg);
        }
    }
}
