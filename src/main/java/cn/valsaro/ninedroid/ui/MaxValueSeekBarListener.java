/*
 * Attached to the test page's seek bar, it rewrites the fragment's curveChart range and step on
 * every progress change, whether made by the user or not.
 */
package cn.valsaro.ninedroid.ui;

import android.widget.SeekBar;

/**
 * Scales the test chart's range with the seek bar: progress 0 to 1000 gives a symmetric range of
 * up to -0x8002..0x8002, the range the page starts with. The axis keeps ten steps.
 */
class MaxValueSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final TestFragment fragment;

    MaxValueSeekBarListener(TestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 gives an empty range and a zero step, which the chart ignores.
        int maxValue = progress * 0x8002 / seekBar.getMax();
        fragment.curveChart.setRange(-maxValue, maxValue);
        // Example with max 1000: progress 500 gives 500 * 32770 / 1000 = 16385, so the range is
        // -16385..16385 with step 16385 / 5 = 3277.
        fragment.curveChart.setValueStep(maxValue / 5);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
