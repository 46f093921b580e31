/*
 * Shows live readings from a connected device and sends lock and speed-limit commands to it. While
 * polling, one timer writes a status-read command every 200 ms and a second timer copies the
 * device's register values into a Bundle. That Bundle is posted as message 1 to DashboardHandler,
 * which updates the views. Polling starts from onCreateView, onResume and onFinish, and stops on
 * pause, stop, destroy and onError. The static polling flag and btName are shared by every
 * instance, and the `requesting` field keeps DashboardHandler and NetworkResponseHandler from
 * starting overlapping ride reports.
 */
package cn.valsaro.ninedroid.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.AppConstants;
import cn.valsaro.ninedroid.device.ChecksumCalculator;
import cn.valsaro.ninedroid.device.DeviceCallback;
import cn.valsaro.ninedroid.device.DeviceInfo;
import cn.valsaro.ninedroid.util.ByteConverter;
import cn.valsaro.ninedroid.util.NetUtils;
import cn.valsaro.ninedroid.view.BatteryView;
import cn.valsaro.ninedroid.view.RoundProgressBar;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class DashboardFragment extends Fragment implements View.OnClickListener, DeviceCallback {

    ImageButton lockStateButton;
    ImageButton limitSpeedStateButton;
    ImageButton bluetoothStateButton;
    ImageButton remoteStateButton;
    private View rootView;
    TextView powerText;
    TextView totalDistanceText;
    TextView runDistanceText;
    TextView currentSpeedText;
    TextView averageSpeedText;
    TextView temperatureText;
    private Button lockButton;
    private Button limitSpeedButton;
    private Button searchBtButton;
    private View titleLeftButton;
    RoundProgressBar speedProgress;
    RoundProgressBar leftPinProgress;
    RoundProgressBar rightPinProgress;
    private TextView totalKmText;
    TextView timeText;
    ChecksumCalculator commandSender= new ChecksumCalculator();
    SlidingMenuFragment stateHolder = new SlidingMenuFragment();
    BatteryView batteryView;
    TextView btNameText;
    ImageView warningIcon;
    ImageView errorIcon;
    private TextView kmhUnitText;
    private TextView kmLabel;
    SharedPreferences unitPrefs;
    private Vibrator vibrator;
    /**
     * Shared by all instances, so a recreated view shows the last connected name. "..." is the
     * disconnected placeholder that onError restores. DashboardHandler overwrites it with a valid
     * serial.
     */
    static String btName = "...";
    private int headColor;
    /**
     * Static, so while any instance is polling, startPolling on another instance does nothing
     * until stopPolling clears it, even though each instance has its own timers.
     */
    private static boolean polling = false;
    private static boolean  btConnected = false;

    private final int defaultMode = 0;
    /**
     * Played once (repeat index -1): wait 100 ms, vibrate 500 ms, then pause 500 ms.
     */
    private long[] vibratePattern = {100L, 500L, 500L};
    /**
     * True while a ride report is in flight, or after the server answered with code 1 to 3. While
     * it is true, DashboardHandler does not start another report. onFinish and onError reset it.
     */
    boolean requesting = false;

    /**
     * Remembers that the speed is already at or above the threshold, so the over-speed message
     * fires once per crossing and not on every 200 ms update.
     */
    boolean overSpeedActive = false;
    private com.loopj.android.http.AsyncHttpClient httpClient;
    private Fragment pendingFragment;

    /**
     * Timer tasks run on background threads, so they post to this handler instead of touching
     * views directly.
     */
    private Handler uiHandler = new DashboardHandler(this);
    private SharedPreferences prefs;

    private Timer queryTimer;
    private Timer statusTimer;

    NotificationManager notificationManager = null;

    public DashboardFragment() {
        super();
    }

    /**
     * Vibrates only for device type 2. The handler also checks this type before calling, so both
     * checks must be changed together.
     */
    final void vibrateAlarm() {
        if (vibrator != null && BaseApplication.getInstance().getDeviceType() == 2) {
            vibrator.vibrate(vibratePattern, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        initViews();
        if (getActivity() != null) {
            prefs = getActivity().getSharedPreferences(AppConstants.userInfoKey, Context.MODE_PRIVATE);
        }

        // Resumes polling at once if the view is recreated while a link is already up and protocol
        // byte 2 is 1.
        if ( (BaseApplication.deviceProtocol.readByteAt(2) == 1) && BaseApplication.bleState.isConnected()) {
            startPolling();
        }
        return rootView;
    }

    /**
     * The polling guard makes repeated calls from onCreateView, onResume and onFinish harmless, so
     * no duplicate timer tasks get scheduled.
     */
    public void startPolling() {
        if ( polling == false) {
            polling  = true;
            BaseApplication.deviceProtocol.reset();
            BaseApplication.deviceProtocol.stop();
            startQueryTimer();

            startStatusTimer();
        }
    }

    public void stopPolling() {
        if ( polling == true) {
            polling  = false;
            stopQueryTimer();
            stopStatusTimer();
        }
    }

    /**
     * A 1 ms delay and a 200 ms period mean about five status requests per second. A cancelled
     * Timer cannot be rescheduled, which is why stopQueryTimer nulls the field so the next start
     * creates a new one.
     */
    private void startQueryTimer() {
        if (queryTimer == null) {
            queryTimer = new Timer();
        }
        queryTimer.scheduleAtFixedRate(new PollCommandTask(), 1, 200);
    }

    public void stopQueryTimer() {
        if (queryTimer != null) {
            queryTimer.cancel();
            queryTimer = null;
        }
    }

    public void startStatusTimer() {
        if (statusTimer == null) {
            statusTimer = new Timer();
        }
        statusTimer.scheduleAtFixedRate(new StatusUpdateTask(), 1, 200);
    }

    /**
     * Removing pending message 1 discards snapshots already queued, so no view update arrives
     * after polling stops.
     */
    private void stopStatusTimer() {
        if (statusTimer != null) {
            statusTimer.cancel();
            uiHandler.removeMessages(1);
            statusTimer = null;
        }
    }

    /**
     * Runs on the query timer's thread. It does not read the reply; StatusUpdateTask picks up
     * whatever values deviceProtocol holds.
     */
    class PollCommandTask extends TimerTask {
        @Override
        public void run() {
            // Requests the status registers starting at 0xB0.
            BaseApplication.deviceProtocol.writeCommandPair((byte) -80, (byte) 0x1c);
        }
    }

    /**
     * Runs on the status timer's thread and packs a snapshot of registers 176 to 189 into a Bundle
     * for DashboardHandler. Bits of register 178 become alpha values: set gives 0xFF (opaque),
     * clear gives 0x55 (dim). Bit 1 is lock, bit 0 is speed limit, bit 3 is bluetooth and bit 4 is
     * remote control. For example, 0x0A lights the lock and bluetooth icons and dims the other
     * two.
     */
    private class StatusUpdateTask extends TimerTask {
        @Override
        public void run()  {
            // When disconnected no message is sent, so the views keep their last values.
            if (BaseApplication.bleState.isConnected()) {
                int totaldistance = 0;
                // The total distance spans two registers, 183 and 184, which
                // ByteConverter.combineShorts joins into one int.
                totaldistance = ByteConverter.combineShorts(BaseApplication.deviceProtocol.readShortAt(183), BaseApplication.deviceProtocol.readShortAt(184));
                Message msg = new Message();
                Bundle b = new Bundle();
                // Masking with 0xffff reads the register as unsigned, so a raw short of -1 becomes
                // 65535. SpeedValue, AverageSpeedValue and Temperature stay signed shorts.
                b.putInt("Valsaro_batter", BaseApplication.deviceProtocol.readShortAt(180) & 0xffff);
                b.putInt("State_lock", ((BaseApplication.deviceProtocol.readShortAt(178) & 2) == 2) ? 0xFF : 0x55);
                b.putInt("State_limitspeed", ((BaseApplication.deviceProtocol.readShortAt(178) & 1) == 1) ? 0xFF : 0x55);
                b.putInt("State_bluetooth", ((BaseApplication.deviceProtocol.readShortAt(178) & 8) == 8) ? 0xFF : 0x55);
                b.putInt("State_remotecontrol", ((BaseApplication.deviceProtocol.readShortAt(178) & 0x10) == 0x10) ? 0xFF : 0x55);
                b.putShort("SpeedValue", BaseApplication.deviceProtocol.readShortAt(181));
                b.putShort("AverageSpeedValue", BaseApplication.deviceProtocol.readShortAt(182));
                b.putShort("Temperature", BaseApplication.deviceProtocol.readShortAt(187));
                b.putInt("Time", BaseApplication.deviceProtocol.readShortAt(186) & 0xffff);
                b.putInt("SingleDistance", BaseApplication.deviceProtocol.readShortAt(185) & 0xffff);
                b.putInt("TotalDistance", totaldistance);
                b.putInt("Error", BaseApplication.deviceProtocol.readShortAt(176) & 0xffff);
                b.putBoolean("Is_error",(BaseApplication.deviceProtocol.readShortAt(178) & 4) == 4);
                b.putInt("Warning", BaseApplication.deviceProtocol.readShortAt(177) & 0xffff);
                b.putBoolean("Is_warning", (BaseApplication.deviceProtocol.readShortAt(178) & 4)  == 4);
                msg.setData(b);

                msg.what = 1;
                uiHandler.sendMessage(msg);
            }
        }
    }


    /**
     * Binds the views and sets their starting state from static fields and preferences. State
     * icons start at alpha 0x55, the same dim value StatusUpdateTask uses for a clear flag.
     */
    private void initViews() {
        TextView debugTipText = (TextView) rootView.findViewById(R.id.tvDebugTip);
        debugTipText.setText("\u8be5\u7248\u672c\u662f\u5185\u6d4b\u7248\u672c\uff0c\u4ec5\u4f9b\u5185\u6d4b\u4eba\u5458\u4f7f\u7528");

        if (BaseApplication.internalTest) {
            debugTipText.setVisibility(View.VISIBLE);
        } else {
            debugTipText.setVisibility(View.GONE);
        }

        headColor = getActivity().getResources().getColor(R.color.head_color);
        btNameText = (TextView) rootView.findViewById(R.id.tvBtName);
        btNameText.setText(btName);
        // Uses the static btConnected so a recreated view keeps the colour set by the last
        // onFinish or onError.
        if ( btConnected  ==true) {
            btNameText.setTextColor(headColor);
        }
        else {
            btNameText.setTextColor(Color.GRAY);
        }
        timeText = (TextView) rootView.findViewById(R.id.txttim);
        averageSpeedText = (TextView) rootView.findViewById(R.id.txtaverageSpeed);
        totalDistanceText = (TextView) rootView.findViewById(R.id.txttotalDistance);
        temperatureText = (TextView) rootView.findViewById(R.id.txttemperature);
        currentSpeedText = (TextView) rootView.findViewById(R.id.txtcurrentSpeed);
        powerText = (TextView) rootView.findViewById(R.id.txtpower);
        runDistanceText = (TextView) rootView.findViewById(R.id.txtrunDistance);
        titleLeftButton = rootView.findViewById(R.id.ivTitleBtnLeft);
        titleLeftButton.setOnClickListener(this);
        errorIcon = (ImageView) rootView.findViewById(R.id.nb_error);
        errorIcon.setOnClickListener(this);
        warningIcon= (ImageView) rootView.findViewById(R.id.nb_warning);
        lockButton = (Button) rootView.findViewById(R.id.btn_lock);
        lockButton.setOnClickListener(this);
        limitSpeedButton = (Button) rootView.findViewById(R.id.btn_limitspeed);
        limitSpeedButton.setOnClickListener(this);
        searchBtButton = (Button) rootView.findViewById(R.id.btn_search_bt);
        searchBtButton.setOnClickListener(this);
        lockStateButton = (ImageButton) rootView.findViewById(R.id.btn_state_lock);
        lockStateButton.getBackground().setAlpha(0x55);
        limitSpeedStateButton = (ImageButton) rootView.findViewById(R.id.btn_state_limitspeed);
        limitSpeedStateButton.getBackground().setAlpha(0x55);
        bluetoothStateButton = (ImageButton) rootView.findViewById(R.id.btn_state_bluetooth);
        bluetoothStateButton.getBackground().setAlpha(0x55);
        remoteStateButton = (ImageButton) rootView.findViewById(R.id.btn_state_remotecontrol);
        remoteStateButton.getBackground().setAlpha(0x55);
        batteryView = (BatteryView) rootView.findViewById(R.id.batterView);
        speedProgress = (RoundProgressBar) rootView.findViewById(R.id.progressbarSpeed);
        leftPinProgress = (RoundProgressBar) rootView.findViewById(R.id.pin_progress_left);
        rightPinProgress = (RoundProgressBar) rootView.findViewById(R.id.pin_progress_right);
        kmhUnitText = (TextView) rootView.findViewById(R.id.txt_km_h);
        kmLabel = (TextView) rootView.findViewById(R.id.lbkm);
        totalKmText = (TextView) rootView.findViewById(R.id.txtkm);
        // Mode 0 is MODE_PRIVATE. An nb_tag of 1 selects mile labels and 0 (also the default when
        // unset) selects km labels. Any other value leaves the layout's own text.
        unitPrefs = getActivity().getSharedPreferences("isChange", 0);
        if(unitPrefs.getInt("nb_tag", 0) == 1) {
            kmhUnitText.setText(R.string.ml_h);
            kmLabel.setText(R.string.ml);
            totalKmText.setText(R.string.ml_1);
        }
        if(unitPrefs.getInt("nb_tag", 0) == 0) {
            kmhUnitText.setText(R.string.km_h);
            kmLabel.setText(R.string.km);
            totalKmText.setText(R.string.km);
        }

    }

    /**
     * The lock and limit buttons act only while connected and toggle from the current flag bits in
     * register 178. Outside that state they do nothing.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.ivTitleBtnLeft:
                 ((MainActivity)getActivity()).slidingMenu.showMenu(true);
                 break;
            case R.id.nb_error:
                // Error details open only for device types other than 2.
                if (BaseApplication.getInstance().getDeviceType() != 2){
                    pendingFragment = new ErrorInfoFragment();
                    ((MainActivity) getActivity()).showDevicesFragment(pendingFragment);
                }
                break;
            case R.id.btn_search_bt:
                // Asks a receiver outside this fragment to start a BLE scan. A successful
                // connection comes back through onFinish.
                Intent  intent = new Intent("android.ninedroid.START_SEARCH_BLE");
                getActivity().sendBroadcast(intent);
                break;
            case R.id.btn_lock:
                if (BaseApplication.bleState.isConnected()) {
                    // If lock bit 1 is already set, the lock is released with setEnabled(false);
                    // otherwise it is engaged.
                    if ((BaseApplication.deviceProtocol.readShortAt(178) & 0x02) == 0x02) {
                        BaseApplication.deviceProtocol.setEnabled(false);
                    } else {
                        BaseApplication.deviceProtocol.setEnabled(true);
                    }
                }
                break;
            case R.id.btn_limitspeed:
                if (BaseApplication.bleState.isConnected()) {
                    // If limit bit 0 is set, 0 is written to register 114 to lift the limit;
                    // otherwise 1 is written to set it.
                    if ((BaseApplication.deviceProtocol.readShortAt(178) & 0x01) == 0x01) {
                        BaseApplication.deviceProtocol.writeShort((byte) 114, (short) 0);
                        showMessage(3, getString(R.string.notify_speed_unlimit));
                    } else {
                        BaseApplication.deviceProtocol.writeShort((byte) 114, (short) 1);
                        showMessage(3, getString(R.string.notify_speed_limit));
                    }
                }
                break;
            default:
                break;
        }
	}

	void showMessage(int notifyId, String message) {
		// Notifications are not shown.
	}

    /**
     * onPause and onStop both stop polling. The guard inside stopPolling makes the second call a
     * no-op.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopPolling();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPolling();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling restarts only when bleState exists and reports a connection.
        if ( BaseApplication.bleState != null)  {
            if (BaseApplication.bleState.isConnected() == true) {
                startPolling();
            }
        }

    }

    /**
     * Cancels any outstanding ride report for this activity, resets the readouts to "0", stops
     * vibration and stops the timers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (httpClient != null) {
            httpClient.cancelRequests(getActivity(), true);
            httpClient = null;
        }
        currentSpeedText.setText("0");
        averageSpeedText.setText("0");
        temperatureText.setText("0");
        timeText.setText("0");
        totalDistanceText.setText("0");
        powerText.setText("0");
        runDistanceText.setText("0");
        if (vibrator != null) {
            vibrator.cancel();
        }
        stopPolling();
    }

    /**
     * Called when a device connects. Polling is stopped before it is started so the protocol reset
     * and new timers run for the new link even if polling was already on. Clearing requesting lets
     * the new device be reported.
     */
    @Override
    public void onFinish(String name) {
        stopPolling();
        requesting = false;
        btConnected = true;
        btName = name;
        btNameText.setText(btName);
        btNameText.setTextColor(headColor);
        bluetoothStateButton.getBackground().setAlpha(0xff);
        startPolling();
    }

    /**
     * Called when the connection fails. It restores the placeholder name and dimmed bluetooth
     * icon, and clears requesting.
     */
    @Override
    public void onError() {
        btName = "...";
        btConnected = false;
        requesting = false;
        btNameText.setText(btName);
        btNameText.setTextColor(Color.GRAY);
        bluetoothStateButton.getBackground().setAlpha(0x55);
        stopPolling();
    }

    /**
     * Each early return clears requesting so DashboardHandler can retry on a later tick. A null
     * uid falls back to the stored preference, and url and wnumber must be non-null with mileage
     * not negative. NetworkResponseHandler then sets requesting from the server's reply.
     */
    final void reportRide(String url, String uid, String wnumber, int mileageKm,boolean small) {
        if (!NetUtils.isNetworkAvailable(getActivity())) {
            requesting = false;
            return;
        }
        if (!BaseApplication.isReportEnabled()) {
            requesting = false;
            return;
        }
        if (uid == null && prefs != null) {
            uid = prefs.getString(AppConstants.uidKey, null);
        }

        if (url == null || wnumber == null || mileageKm < 0) {
            requesting = false;
            return;
        }
        if (httpClient == null) {
            httpClient = new com.loopj.android.http.AsyncHttpClient();
        }
        com.loopj.android.http.AsyncHttpResponseHandler responseHandler = new NetworkResponseHandler(this);
        DeviceInfo deviceInfo = BaseApplication.getInstance().getDeviceInfo();
        com.loopj.android.http.RequestParams parm = new com.loopj.android.http.RequestParams();
        parm.put("uid", uid);
        parm.put("wnumber", wnumber);
        parm.put("mileage", String.valueOf(mileageKm));
        // The small flag, derived from device type 2 by the caller, is sent as "1" or "0".
        if (small) {
            parm.put("is_small", "1");
        }
        else {
            parm.put("is_small", "0");
        }
        // Sends "android" followed by the OS release string, plus the device model.
        parm.put("cos", "android" + android.os.Build.VERSION.RELEASE);
        parm.put("eimi", android.os.Build.MODEL);

        // Device info fields are added only when present, so the request still goes out without
        // them.
        if (deviceInfo != null) {
            if (deviceInfo.getMacAddress() != null) {
                parm.put("nationality", deviceInfo.getMacAddress());
            }
            if (deviceInfo.getFirmwareVersion() != null) {
                parm.put("phcity", deviceInfo.getFirmwareVersion());
            }
        }

        httpClient.post(url, parm, responseHandler);
    }

    /**
     * Requires exactly 14 ASCII letters or digits. For example, "AB12CD34EF56GH" passes, while
     * null, 13 characters or any punctuation fail.
     */
    boolean  isValidSerial(String w) {
       if (w != null && w.length() == 14) {
           return isAlphanumeric(w) ? true : false;
       }
       return false;
    }

    //判断是否是字母和数字组成
    public boolean isAlphanumeric(String str)
    {
        // matches() tests the whole string. The * would accept an empty string, but
        // isValidSerial's length check rules that out.
        return Pattern.compile("[a-zA-Z0-9]*").matcher(str).matches();
    }

}
