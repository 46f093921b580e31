/*
 * A test screen that plots one device value. PollSendTask, on a Timer, writes command pair 0x61, 2
 * about every 500 ms while notifications are enabled. ChartRefreshTask, on the handler, reads the
 * short at 0x61 and appends it to the curve every 500 ms. Both loops start in onCreateView and
 * stop in onDestroyView. A seek bar with a maximum of 1000 reports to MaxValueSeekBarListener.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.valsaro.ninedroid.BaseApplication;
import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.view.CurveChart;

import java.util.Timer;
import java.util.TimerTask;

public class TestFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private View leftButton;
    private TextView titleView;
    CurveChart curveChart;
    private SeekBar maxSeekBar;
    private Timer timer;
    private ChartRefreshTask refreshTask;
    /**
     * Created with the fragment, so ChartRefreshTask runs on that thread's looper and can update
     * the chart there.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_one_test, container, false);

        initViews();
        startTimer();
        startChartRefresh();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopChartRefresh();
        stopTimer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleBtnLeft:
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.popBackStackOnce();
                }
                break;
            default:
                break;
        }
    }

    private void initViews() {
        curveChart = (CurveChart) rootView.findViewById(R.id.ccSpeedCurve);
        // The range is -32770 to 32770, just wider than any short. The step of 6554 divides its
        // span of 65540 into exactly 10.
        curveChart.setValueStep(6554);
        curveChart.setWithAxisLabels(true);
        curveChart.setRange(-0x8002, 0x8002);
        curveChart.setLabelMargin(65);

        titleView = (TextView) rootView.findViewById(R.id.ivTitleName);
        titleView.setText("测 试");

        leftButton = rootView.findViewById(R.id.ivTitleBtnLeft);
        leftButton.setOnClickListener(this);

        maxSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_max_value);
        maxSeekBar.setMax(1000);
        // The listener gets this fragment, and progress runs from 0 to 1000.
        maxSeekBar.setOnSeekBarChangeListener(new MaxValueSeekBarListener(this));
    }

    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        // The first send is after 1 ms, then about every 500 ms.
        timer.scheduleAtFixedRate(new PollSendTask(), 1, 500);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            // The timer is set to null after cancel because a cancelled Timer cannot be scheduled
            // again.
            timer = null;
        }
    }

    private void startChartRefresh() {
        if (handler == null) {
            handler = new Handler();
        }
        if (refreshTask == null) {
            refreshTask = new ChartRefreshTask();
        }
        // The first refresh runs as soon as the handler's thread gets to it. Each later one is
        // reposted by the task itself.
        handler.post(refreshTask);
    }

    private void stopChartRefresh() {
        if (refreshTask != null) {
            // This also removes a pending postDelayed, so no refresh runs on the chart after the
            // view is destroyed.
            handler.removeCallbacks(refreshTask);
            refreshTask = null;
        }
    }

    class PollSendTask extends TimerTask {

        @Override
        public void run() {

            if (BaseApplication.protocolFactory.isNotifyEnabled()) {
                BaseApplication.deviceProtocol.writeCommandPair((byte) 0x61, (byte) 2);
            }
        }
    }

    class ChartRefreshTask implements Runnable {
        @Override
        public void run() {

            // When notifications are off, the task does not repost itself. The chart then stays
            // frozen until startChartRefresh runs again, which only happens in onCreateView.
            if (BaseApplication.protocolFactory.isNotifyEnabled()) {
                short value = BaseApplication.deviceProtocol.readShortAt(0x61);
                curveChart.addPrimaryValue(value);
                handler.postDelayed(this, 500);
            }
        }
    }
}
