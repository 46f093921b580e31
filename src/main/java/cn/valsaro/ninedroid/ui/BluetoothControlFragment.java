/*
 * Drives a device from a control screen through a DeviceProtocol channel made by a
 * ProtocolFactory. While indication is enabled, a 500 ms status poll sends requests until
 * MaxSpeedQueryTask has read both 26 and 125 at byte 3. The poll then stops itself and starts a
 * 200 ms task that sends RemoteControl offsets scaled by maxSpeed. Max-speed values pass from a
 * Timer thread through messageHandler to the label, seek bar and CurveChart, and chartTimer drives
 * refreshChart through chartHandler. The poll timers start in onCreateView and onResume and stop
 * in onPause, onStop and onDestroy, and they share the flags and speed fields across threads.
 */
package cn.valsaro.ninedroid.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.device.ChecksumCalculator;
import cn.valsaro.ninedroid.device.DeviceProtocol;
import cn.valsaro.ninedroid.device.ProtocolFactory;
import cn.valsaro.ninedroid.util.ByteConverter;
import cn.valsaro.ninedroid.view.CurveChart;
import cn.valsaro.ninedroid.view.RemoteControl;

import java.util.Timer;
import java.util.TimerTask;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class BluetoothControlFragment extends Fragment implements View.OnClickListener {

    // State defaults
    private boolean queryResponded;
    /**
     * Set by MaxSpeedQueryTask once a value at 125 has been read; cleared by startStatusTimer and
     * stopSpeedControlTimer, so every restart of the poll requests 125 again.
     */
    private boolean maxSpeedReceived;
    /**
     * Divisor for the RemoteControl offsets in SpeedControlTask: offsetX 150 with maxSpeed 5000
     * gives 5000 * 150 / 300 = 2500.
     */
    private float speedScaleFactor = 300;
    private final int initialFlag = 0;

    /**
     * Half of maxSpeed, used to scale the Y offset, so a given Y offset yields half the value the
     * same X offset would.
     */
    private float halfMaxSpeed;
    /**
     * Set from the seek bar as (progress + 30) * 100, that is 3000 to 10000 for progress 0 to 70,
     * or from the value read at 125. Stays 0 until one of these runs, which refreshChart checks
     * before dividing by it.
     */
    private float maxSpeed;
    private View fragmentView;
    private View titleLeftButton;
    private Button controlButton;
    private Button lockButton;
    SeekBar speedSeekBar;
    TextView maxValueText;
    private XYMultipleSeriesDataset chartDataset;
    ProtocolFactory bluetoothConnection;
    private GraphicalView chartView;
    private XYMultipleSeriesRenderer chartRenderer;
    private Context appContext;
    private XYSeries chartSeries;
    RemoteControl remoteControl;
    SharedPreferences preferences;
    private TimerTask chartTask;
    /**
     * One java.util.Timer serves the fragment's whole life; once onDestroy cancels it, it accepts
     * no further tasks.
     */
    private Timer chartTimer = new Timer();
    Handler chartHandler;
    CurveChart curveChart;
    /**
     * These poll timers are null while stopped; the start and stop methods use null to tell
     * whether one is running.
     */
    private Timer statusTimer;
    private Timer speedControlTimer;
    private Timer queryTimer;
    private DeviceProtocol commandChannel;
    /**
     * Overwritten by refreshChart before each use; the pair becomes the x and y of the newest
     * chart point.
     */
    private float yMin = 0.0F;
    private float yMax = -10.0F;
    /**
     * Scratch buffers for refreshChart's shift; at most the first 25 slots are used because it
     * caps the kept points at 25.
     */
    int[] xValues = new int[100];
    double[] yValues = new double[100];
    /**
     * Bound to the looper of the thread that builds the fragment. MaxSpeedQueryTask, which runs on
     * a Timer thread, can therefore hand max-speed messages to MaxSpeedMessageHandler, where views
     * may be touched.
     */
    private Handler messageHandler = new Handler(new MaxSpeedMessageHandler(this));
    private Handler uiHandler;
    /**
     * The single runnable instance that postChartRefresh and cancelChartRefresh add and remove by
     * identity.
     */
    private ChartUpdateRunnable chartRefresher;

    public BluetoothControlFragment() {
        this.uiHandler = new Handler();
        this.chartRefresher = new ChartUpdateRunnable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new factory and channel are made each time the view is created; the preferences must
        // be loaded before initViews, which reads nb_tag from them.
        this.bluetoothConnection = new ProtocolFactory();
        this.commandChannel = this.bluetoothConnection.createProtocol();
        this.fragmentView = inflater.inflate(R.layout.fragment_bluetoothcontrol, container, false);
        this.preferences = getActivity().getSharedPreferences("isChange", 0);
        initViews();

        // Stopping speed control first clears maxSpeedReceived, so the status poll that follows
        // repeats the request for 125.
        if (this.bluetoothConnection.isIndicationEnabled()) {
            stopSpeedControlTimer();
            startStatusTimer();
            startQueryTimer();
        }
        return this.fragmentView;
    }

    /**
     * Keeps a running Timer, so calling this again without stopQueryTimer adds no second task.
     */
    public void startQueryTimer() {
        if (this.queryTimer != null) {
            return;
        }
        this.queryTimer = new Timer();
        // First run after 1 ms, then every 500 ms on the timer's own thread.
        this.queryTimer.scheduleAtFixedRate(new MaxSpeedQueryTask(), 1L, 500L);
    }

    public void stopQueryTimer() {
        if (this.queryTimer != null) {
            this.queryTimer.cancel();
            this.queryTimer = null;
        }
    }

    /**
     * Resets both handshake flags only when it actually starts a timer; while one runs, the call
     * changes nothing.
     */
    public void startStatusTimer() {
        if (this.statusTimer != null) {
            return;
        }
        this.statusTimer = new Timer();
        this.maxSpeedReceived = false;
        this.queryResponded = false;
        this.statusTimer.scheduleAtFixedRate(new StatusQueryTask(), 1L, 500L);
    }

    public void stopStatusTimer() {
        if (this.statusTimer != null) {
            this.statusTimer.cancel();
            this.statusTimer = null;
        }
    }

    /**
     * Called by StatusQueryTask from the status timer's thread after it has stopped that timer;
     * reuses an existing timer and sends every 200 ms after a 1 ms delay.
     */
    public void startSpeedControlTimer() {
        if (this.speedControlTimer == null) {
            this.speedControlTimer = new Timer();
        }
        this.speedControlTimer.scheduleAtFixedRate(new SpeedControlTask(), 1L, 200L);
    }

    public void stopSpeedControlTimer() {
        // Cleared even when no timer is running, so any later status poll asks for the max speed
        // again.
        this.maxSpeedReceived = false;
        if (this.speedControlTimer != null) {
            this.speedControlTimer.cancel();
            this.speedControlTimer = null;
        }
    }

    /**
     * Wires the views and builds the chart. The chart refresh task is created here, so the refresh
     * loop begins with the view and targets the latest chartView.
     */
    private void initViews() {
        this.titleLeftButton = this.fragmentView.findViewById(R.id.ivTitleBtnLeft);
        this.titleLeftButton.setOnClickListener(this);

        this.curveChart = (CurveChart)this.fragmentView.findViewById(R.id.ccSpeedCurve);

        this.maxValueText = (TextView)this.fragmentView.findViewById(R.id.txt_max_value);
        // nb_tag 0 selects km/h here and any other value selects Mph; the seek listener and
        // MaxSpeedMessageHandler pick Mph only for 1.
        if (this.preferences.getInt("nb_tag", 0) == 0) {
            this.maxValueText.setText("0 Km/h");
        } else {
            this.maxValueText.setText("0 Mph");
        }
        this.speedSeekBar = ((SeekBar)this.fragmentView.findViewById(R.id.seekbar_max_value));
        // Progress 0 to 70 maps to (progress + 30) * 100, so the device value runs from 3000 to
        // 10000; progress 20 gives 5000.
        this.speedSeekBar.setMax(70);

        this.speedSeekBar.setOnSeekBarChangeListener(new SpeedSeekBarListener());

        this.controlButton = ((Button)this.fragmentView.findViewById(R.id.btn_control));
        this.controlButton.setOnClickListener(this);

        this.lockButton = ((Button)this.fragmentView.findViewById(R.id.btn_lock));
        this.lockButton.setOnClickListener(this);

        this.remoteControl = ((RemoteControl)this.fragmentView.findViewById(R.id.nb_imgRemote));
        this.remoteControl.initialize(getResources().getDisplayMetrics().density);

        this.appContext = getActivity().getApplicationContext();
        LinearLayout chartLayout = (LinearLayout)this.fragmentView.findViewById(R.id.l1);

        this.chartSeries = new XYSeries("");
        // Seeded with (0, 0) so the first refreshChart has a point to shift.
        this.chartSeries.add(0.0D, 0.0D);

        this.chartDataset = new XYMultipleSeriesDataset();
        this.chartDataset.addSeries(this.chartSeries);

        int[] colors = { Color.rgb(81, 126, 78) };
        PointStyle[] styles = { PointStyle.POINT };
        this.chartRenderer = createRenderer(colors, styles);
        // 0.3 is the cubic line smoothness passed to achartengine.
        this.chartView = ChartFactory.getCubeLineChartView(this.appContext, this.chartDataset, this.chartRenderer, 0.3F);
        // -1 by -1 is MATCH_PARENT for both width and height.
        chartLayout.addView(this.chartView, new DrawerLayout.LayoutParams(-1, -1));

        // Created on the main thread, so refreshChart, which invalidates chartView, runs there
        // when ChartRefreshTask posts from chartTimer's thread.
        this.chartHandler = new Handler(new ChartRefreshHandler(this));

        // If the view is created again, the previous task is cancelled so only one refresh task
        // reaches chartHandler.
        if (this.chartTask != null) {
            this.chartTask.cancel();
        }
        this.chartTask = new ChartRefreshTask(this);
        // This timer runs every 500 ms from here on, one task for the latest view, until
        // onDestroy cancels it.
        this.chartTimer.schedule(this.chartTask, 500L, 500L);
    }

    /**
     * Routes the title button to the sliding menu and the lock and control buttons to device
     * commands; both device buttons do nothing unless notifications are enabled.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The host activity must be a MainActivity; any other host makes this cast throw
            // ClassCastException.
            case R.id.ivTitleBtnLeft:
                ((MainActivity) getActivity()).slidingMenu.showMenu(true);
                break;
            case R.id.btn_lock:
                if (this.bluetoothConnection.isNotifyEnabled()) {
                    // Bit 0x2 of the value at 178 picks the command: set sends 113 and clear sends
                    // 112, both with value 1. A value of 0x0012 has the bit set and sends 113.
                    int currentStatus = this.commandChannel.readShortAt(178);
                    if ((currentStatus & 0x2) == 2) {
                        this.commandChannel.writeShort((byte) 113, (short) 1);
                    } else {
                        this.commandChannel.writeShort((byte) 112, (short) 1);
                    }
                }
                break;
            case R.id.btn_control:
                if (this.bluetoothConnection.isNotifyEnabled()) {
                    int currentStatus = this.commandChannel.readShortAt(178);
                    // Bit 0x10 set sends 122 with 0. Clear sends 122 with 1, then re-reads 178 and
                    // may warn with a dialog.
                    if ((currentStatus & 0x10) == 16) {
                        this.commandChannel.writeShort((byte) 122, (short) 0);
                    } else {
                        this.commandChannel.writeShort((byte) 122, (short) 1);
                        currentStatus = this.commandChannel.readShortAt(178);
                        // 0x200 is tested first and wins, so 0x202 shows only
                        // nb_removehandlefirst; without it, bit 0x2 or 0x400 shows nb_getofffirst.
                        if ((currentStatus & 0x200) == 512) {
                            new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.waring)
                                .setMessage(R.string.nb_removehandlefirst)
                                .setPositiveButton(R.string.sure, new DismissDialogListener2(this))
                                .show();
                        } else if (((this.commandChannel.readShortAt(178) & 0x2) == 2)
                                || ((this.commandChannel.readShortAt(178) & 0x400) == 1024)) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.waring)
                                    .setMessage(R.string.nb_getofffirst)
                                    .setPositiveButton(R.string.sure, new DeviceDialogDismissListener(this))
                                    .show();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After onCreateView has started the polls, the start methods return early here, so no
        // second poll task is added; stopSpeedControlTimer still clears maxSpeedReceived.
        if (this.bluetoothConnection.isIndicationEnabled()) {
            stopSpeedControlTimer();
            startStatusTimer();
            startQueryTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the three poll timers and the 1 s chart loop. chartTimer keeps running, so
        // ChartRefreshTask still sends messages while paused.
        stopSpeedControlTimer();
        stopStatusTimer();
        stopQueryTimer();
        cancelChartRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Repeats the pause teardown; each stop method checks for null, so running it twice
        // changes nothing.
        stopSpeedControlTimer();
        stopStatusTimer();
        stopQueryTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSpeedControlTimer();
        stopStatusTimer();
        stopQueryTimer();
        // Cancelled only here; after this, chartTimer cannot schedule again.
        this.chartTimer.cancel();
    }

    protected XYMultipleSeriesRenderer createRenderer(int[] colors, PointStyle[] styles) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        setupRenderer(renderer, colors, styles);
        return renderer;
    }

    /**
     * colors and pointStyles are paired by index, so pointStyles needs at least colors.length
     * entries; each pair adds one series renderer in dataset order.
     */
    protected void setupRenderer(XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] pointStyles) {
        renderer.setXAxisMin(-5.0D);
        renderer.setAxisTitleTextSize(16.0F);
        renderer.setChartTitleTextSize(40.0F);
        renderer.setLabelsTextSize(1.0F);
        renderer.setLegendTextSize(1.0F);
        renderer.setPointSize(1.0F);
        renderer.setMargins(new int[] { 1, 1, 1, 1 });
        // Panning is off on both axes, so the user cannot scroll the chart.
        renderer.setPanEnabled(false, false);
        int length = colors.length;
        for (int i = 0; i < length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(colors[i]);
            r.setFillPoints(true);
            PointStyle style = pointStyles[i];

            r.setPointStyle(style);
            r.setFillBelowLineColor(colors[i]);
            renderer.addSeriesRenderer(r);
        }
    }

    /**
     * Handshake poll on the status timer's thread every 500 ms. Each tick sends (-78, 2) and
     * requests 26 until queryResponded, after which it checks the value at 26. It also requests
     * 125 until maxSpeedReceived.
     */
    class StatusQueryTask extends TimerTask {
        final BluetoothControlFragment fragment = BluetoothControlFragment.this;
        private StatusQueryTask() {
        }

        public void run() {
            if (BluetoothControlFragment.this.bluetoothConnection.isNotifyEnabled()) {
                BluetoothControlFragment.this.commandChannel.writeCommandPair((byte) -78, (byte) 2);
                int error;
                if (!BluetoothControlFragment.this.queryResponded) {
                    BluetoothControlFragment.this.commandChannel.writeCommandPair((byte) 26, (byte) 2);
                } else {
                    // Only the low 12 bits count: 0x1123 gives 0x123 = 291, which is below 292 and
                    // stops the poll, while 0x1124 gives 292 and does not.
                    error = BluetoothControlFragment.this.commandChannel.readShortAt(26) & 0xFFF;
                    if (error < 292) {
                        BluetoothControlFragment.this.stopStatusTimer();
                        FragmentActivity activity = BluetoothControlFragment.this.getActivity();
                        // The dialog work goes through runOnUiThread because this runs on a Timer
                        // thread.
                        activity.runOnUiThread(new ShowUpdateDialogTask(this));
                        // Clearing the flag keeps the check below from starting speed control in
                        // this same tick.
                        BluetoothControlFragment.this.queryResponded = false;
                    }
                }
                if (!BluetoothControlFragment.this.maxSpeedReceived) {
                    BluetoothControlFragment.this.commandChannel.writeCommandPair((byte) 125, (byte) 2);
                }
                // Both answers received: switch from polling to sending control commands
                if ((BluetoothControlFragment.this.queryResponded) && (BluetoothControlFragment.this.maxSpeedReceived)) {
                    BluetoothControlFragment.this.stopStatusTimer();
                    BluetoothControlFragment.this.startSpeedControlTimer();
                }
            }
        }
    }

    /**
     * Fires both for user drags and for setProgress from MaxSpeedMessageHandler, and both paths
     * send 125 while notifications are enabled. Progress 20 gives maxSpeed 5000, halfMaxSpeed 2500
     * and the label 5.0km/h; in Mph it gives 50 * 0.621 / 10 = 3.105, shown as 3.1Mph.
     */
    class SpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (BluetoothControlFragment.this.bluetoothConnection.isNotifyEnabled()) {
                BluetoothControlFragment.this.commandChannel.writeShort((byte) 125, (short) ((progress + 30) * 100));
            }
            BluetoothControlFragment.this.maxSpeed = (progress + 30) * 100;
            BluetoothControlFragment.this.halfMaxSpeed = (BluetoothControlFragment.this.maxSpeed / 2.0F);
            double seekValue = progress + 30;
            if (BluetoothControlFragment.this.preferences.getInt("nb_tag", 0) == 1) {
                // String.format uses the default locale, so the decimal separator may be a comma.
                BluetoothControlFragment.this.maxValueText.setText(String.format("%.1f", new Object[] { Double.valueOf(seekValue * 0.621D / 10.0D) }) + "Mph");
            } else {
                BluetoothControlFragment.this.maxValueText.setText(String.format("%.1f", new Object[] { Float.valueOf((float)seekValue / 10) }) + "km/h");
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Reads the channel every 500 ms on queryTimer's thread. When byte 3 is 125, it copies the
     * short at 125 into maxSpeed and both bundle keys, sets maxSpeedReceived and hands a what = 1
     * message to messageHandler. When byte 3 is 26, it only sets queryResponded; any other value
     * changes nothing.
     */
    private class MaxSpeedQueryTask extends TimerTask {
        private MaxSpeedQueryTask() {
        }

        public void run() {
            Message newMessage = new Message();
            Bundle data = new Bundle();
            if (BluetoothControlFragment.this.commandChannel.readByteAt(3) == 125) {
                data.putDouble("max_spd", BluetoothControlFragment.this.commandChannel.readShortAt(125));
                data.putDouble("seek_value", BluetoothControlFragment.this.commandChannel.readShortAt(125));
                BluetoothControlFragment.this.maxSpeed = BluetoothControlFragment.this.commandChannel.readShortAt(125);
                BluetoothControlFragment.this.halfMaxSpeed = (BluetoothControlFragment.this.maxSpeed / 2.0F);
                BluetoothControlFragment.this.maxSpeedReceived = true;
                newMessage.setData(data);
                newMessage.what = 1;
                BluetoothControlFragment.this.messageHandler.sendMessage(newMessage);
            } else if (BluetoothControlFragment.this.commandChannel.readByteAt(3) == 26) {
                BluetoothControlFragment.this.queryResponded = true;
            }
        }
    }
    /**
     * Every 200 ms, turns the RemoteControl offsets into signed speed values and sends them.
     */
    private class SpeedControlTask extends TimerTask {
        private SpeedControlTask() {
        }

        public void run() {
            // Remote control offsets scaled to the current speed limits
            short[] shorts = new short[2];
            // Example: halfMaxSpeed 2500 and offsetY -60 give 2500 * -60 / 300 = -500; the cast to
            // short drops any fraction toward zero.
            shorts[1] = ((short) (BluetoothControlFragment.this.halfMaxSpeed * BluetoothControlFragment.this.remoteControl.offsetY / BluetoothControlFragment.this.speedScaleFactor));
            shorts[0] = ((short) (BluetoothControlFragment.this.maxSpeed * BluetoothControlFragment.this.remoteControl.offsetX / BluetoothControlFragment.this.speedScaleFactor));
            byte[] data = new byte[4];
            // ByteConverter splits each short into two parts, which are packed x first, then y,
            // into the 4-byte payload.
            short[] xShorts = ByteConverter.splitShort(shorts[0]);
            data[0] = (byte)xShorts[0];
            data[1] = (byte)xShorts[1];
            short[] yShorts = ByteConverter.splitShort(shorts[1]);
            data[2] = (byte)yShorts[0];
            data[3] = (byte)yShorts[1];
            if (BluetoothControlFragment.this.bluetoothConnection.isNotifyEnabled()) {
                int status = BluetoothControlFragment.this.commandChannel.readShortAt(178);
                // The offsets are sent with 123 and followed by (39, 4) only while bit 0x10 of the
                // value at 178 is set; (-78, 2) goes out on every tick.
                if ((status & 0x10) == 16) {
                    BluetoothControlFragment.this.commandChannel.writePacket((byte)123, (byte)2, data);
                    BluetoothControlFragment.this.commandChannel.writeCommandPair((byte)39, (byte)4);
                }
                BluetoothControlFragment.this.commandChannel.writeCommandPair((byte)-78, (byte)2);
            }
        }
    }

    /**
     * Runs on uiHandler's thread and feeds the shorts at 39 and 40 into curveChart each second.
     */
    private class ChartUpdateRunnable implements Runnable {
        private ChartUpdateRunnable() {
        }

        public void run() {
            short xValue = BluetoothControlFragment.this.commandChannel.readShortAt(39);
            short yValue = BluetoothControlFragment.this.commandChannel.readShortAt(40);
            BluetoothControlFragment.this.curveChart.addValues(xValue, yValue);

            // The runnable re-posts itself, so postChartRefresh starts a 1 s loop that only
            // cancelChartRefresh ends; a later postChartRefresh restarts the same loop.
            BluetoothControlFragment.this.uiHandler.postDelayed(this, 1000L);
        }
    }

    /**
     * Called through ChartRefreshHandler on chartHandler's thread, and only while notifications
     * are enabled.
     */
    final void refreshChart() {
        // rangeLimit = value / maxSpeed * 5, so 1000 / 5000 * 5 gives 1.0. maxSpeed is 0 until a
        // max speed arrives, and nothing is plotted until then.
        if (this.maxSpeed == 0) {
            return;
        }
        float gearValue = (float) this.commandChannel.readShortAt(39);
        float rangeLimit = gearValue / this.maxSpeed * 5.0F;
        this.yMin = 0.0F;
        this.yMax = rangeLimit;
        // The series is detached while it is rebuilt and re-added afterwards.
        this.chartDataset.removeSeries(this.chartSeries);
        int size = this.chartSeries.getItemCount();
        // At most 25 old points survive. With 30 points, the first 25 are shifted and the last 5
        // dropped, so the series holds at most 26 after the new point.
        if (size > 25) {
            size = 25;
        }
        // Shift the kept points one step to the right and put the new point first
        for (int i = 0; i < size; i++) {
            // y values are kept as they are, so a limit of 1.5 stays 1.5 as it moves right.
            this.xValues[i] = ((int)this.chartSeries.getX(i) + 1);
            this.yValues[i] = this.chartSeries.getY(i);
        }
        this.chartSeries.clear();
        // The new point sits at x 0 (yMin) with rangeLimit as its y, so the newest data appears at
        // the left.
        this.chartSeries.add(this.yMin, this.yMax);
        for (int i = 0; i < size; i++) {
            this.chartSeries.add(this.xValues[i], this.yValues[i]);
        }
        this.chartDataset.addSeries(this.chartSeries);
        // invalidate needs the UI thread, which chartHandler provides.
        this.chartView.invalidate();
    }

    public void postChartRefresh() {
        // Removing first keeps a single loop running even when max-speed messages call this
        // repeatedly.
        this.uiHandler.removeCallbacks(this.chartRefresher);
        this.uiHandler.post(this.chartRefresher);
    }

    public void cancelChartRefresh() {
        this.uiHandler.removeCallbacks(this.chartRefresher);
    }

}
