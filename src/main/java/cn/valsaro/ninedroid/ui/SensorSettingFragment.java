/*
 * Edits one-foot turning and steering sensitivity and opens the sensor-mode dialog. On start, a
 * 500 ms poll has SensorSettingHandlerCallback write byte pairs under -95 and -91, the keys the
 * two listeners write under. A 100 ms display task waits until the protocol holds at least eight
 * items, then posts the values and sets settingsLoaded. The next poll sees the flag and stops both
 * timers, so loading runs once per start; user changes are written at once, each only while
 * indication is enabled.
 */
package cn.valsaro.ninedroid.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.DeviceProtocol;
import cn.valsaro.ninedroid.device.ProtocolFactory;
import cn.valsaro.ninedroid.view.SwitchButton;

import java.util.Timer;
import java.util.TimerTask;

public class SensorSettingFragment extends Fragment implements  View.OnClickListener {
    /**设备协议*/
    ProtocolFactory deviceManager;
    DeviceProtocol   deviceData;

    /**布局坐标*/
    private View rootView;
    private View titleLeftButton;
    private View sensorModeItem;
    /**
     * These views are package-visible so the listeners and SensorSettingHandlerCallback can update
     * them; all stay null until onCreateView.
     */
    SwitchButton oneFootSwitch;
    SeekBar sensitivitySeekBar;
    TextView sensitivityValue;
    /**定时器*/
    private Timer pollTimer;
    private Timer displayTimer;

    SwitchButton sensitivitySwitch;
    /**
     * Set true on the display task's Timer thread once values are posted, and read by the poll
     * handler to stop both timers. Each startPollTask resets it to false.
     */
    boolean settingsLoaded;
    /**Message消息的接受情况*/
    private Handler handler = new Handler(new SensorSettingHandlerCallback(this));

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        deviceManager = new ProtocolFactory();
        deviceData = deviceManager.createProtocol();
        // Same start rule as InformationFragment: byte index 2 must equal 1 and indication must be
        // enabled.
        if (deviceData.readByteAt(2) == 1 && deviceManager.isIndicationEnabled()) {
            startPollTask();
            startDisplayTask();
        }
    }

    /**
     * Reuses an existing timer instead of returning early; each call schedules one more 100 ms
     * task on it, with the first run after 1 ms.
     */
    public void startDisplayTask() {
        if (displayTimer == null) {
            displayTimer = new Timer();
        }
        displayTimer.scheduleAtFixedRate(new SensorSettingDisplayTask(), 1, 100);
    }

    public void stopDisplayTask() {
        if (displayTimer != null) {
            displayTimer.cancel();
            displayTimer = null;
        }
    }

    /**
     * Clears settingsLoaded and calls reset, then stop, on the protocol before scheduling, so the
     * 500 ms poll begins unloaded. Like startDisplayTask, it adds a task to any existing timer.
     */
    public void startPollTask() {
        if (pollTimer == null) {
            pollTimer = new Timer();
        }
        settingsLoaded = false;
        deviceData.reset();
        deviceData.stop();
        pollTimer.scheduleAtFixedRate(new SensorSettingPollTask(), 1, 500);
    }

    public void stopPollTask() {
        if (pollTimer != null) {
            // Cleared after cancel because a cancelled Timer rejects new tasks and the start
            // methods only build a timer when the field is null; onResume also reads null as not
            // running.
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_sensor, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        titleLeftButton = rootView.findViewById(R.id.ivTitleBtnLeft);
        titleLeftButton.setOnClickListener(this);

        sensorModeItem = rootView.findViewById(R.id.item_sensor_mode);
        sensorModeItem.setOnClickListener(this);

        sensitivitySeekBar = (SeekBar) rootView.findViewById(R.id.steeringsensitivity_seekbar);
        sensitivitySeekBar.setOnSeekBarChangeListener(new SensitivityChangeListener());


        sensitivityValue = (TextView) rootView.findViewById(R.id.steeringsensitivityValue);

        oneFootSwitch = (SwitchButton) rootView.findViewById(R.id.sbOneFoot);
        oneFootSwitch.setOnCheckedChangeListener(new OneFootCheckListener(this));

        sensitivitySwitch = (SwitchButton) rootView.findViewById(R.id.steeringsensitivity_switch);
        sensitivitySwitch.setOnCheckedChangeListener(new SensitivityCheckListener(this));
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleBtnLeft:
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).popBackStackOnce();
                }
                // Both timers stop on back, so no further poll or display messages are posted
                // after leaving.
                stopPollTask();
                stopDisplayTask();
                break;
            case R.id.item_sensor_mode:
                // Writes the pair (-77, 2) when indication is enabled, then reads the short at 179
                // in the same call; as a byte, -77 has the bit pattern of 179. A value of exactly
                // 3 shows the tips dialog, whose confirm writes 1 under 117; any other value shows
                // the lock notice.
                if (deviceManager.isIndicationEnabled()) {
                    deviceData.writeBytePair((byte) -77, (byte) 0x02);
                }

               int ges_mode_motor = deviceData.readShortAt(179);
                if (ges_mode_motor == 3) {
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.waring).setMessage(R.string.setting_sensor_tips).setPositiveButton(R.string.sure, new SensorModeConfirmListener(this)).setNegativeButton(R.string.cancel, null).show();
                } else {
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.waring).setMessage(R.string.setting_sensor_lock).setPositiveButton(R.string.sure, new SensorModeLockListener(this)).show();

                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike InformationFragment, both tasks restart here once stopped, under the rule of
        // onAttach. startPollTask also clears settingsLoaded.
        if (pollTimer == null && deviceData.readByteAt(2) == 1 && deviceManager.isIndicationEnabled()) {
            startPollTask();
            startDisplayTask();
        }
    }

    //监听转向灵敏度的Seekbar
    class SensitivityChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        /**
         * fromUser is not consulted, so every change is written under -95. This includes
         * setProgress calls from SensitivityCheckListener and SensorSettingHandlerCallback, which
         * SeekBar also reports here.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (deviceManager.isIndicationEnabled()) {
                deviceData.writeShort((byte) -95, (short)progress);
            }
            sensitivityValue.setText(progress + "");
        }
    }

    private class SensorSettingDisplayTask extends TimerTask {
        @Override
        public void run() {
            // Skips the tick until the protocol reports at least eight items; until then no
            // message is sent and settingsLoaded stays false, so each poll keeps writing the
            // command pair (125, 2).
            if (deviceData.getCount() >= 8) {
                Message message = new Message();
                Bundle data = new Bundle();
                // Any non-zero short at 165 counts as on. The short at 161 is the sensitivity,
                // which the handler treats as switch-on when it equals 101.
                data.putBoolean("OneFootTurn", deviceData.readShortAt(165) != 0);
                data.putInt("Valsaro_str_sens", deviceData.readShortAt(161));
                settingsLoaded = true;
                message.setData(data);
                message.what = 1;
                handler.sendMessage(message);
            }
        }
    }

    private class SensorSettingPollTask extends TimerTask {
        @Override
        public void run() {
            // Posts an empty message 2; all device writes for polling happen in the handler
            // callback.
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        }
    }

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
