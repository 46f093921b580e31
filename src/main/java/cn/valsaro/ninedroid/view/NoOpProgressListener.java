/*
 * A CircularSeekBar progress listener whose callback has an empty body, so progress changes have
 * no effect through it.
 */
package cn.valsaro.ninedroid.view;

class NoOpProgressListener implements CircularSeekBar.OnProgressChangedListener {
    final CircularSeekBar seekBar;

    NoOpProgressListener(CircularSeekBar circularSeekBar) {
        seekBar = circularSeekBar;
    }

    public void onProgressChanged(CircularSeekBar circularSeekBar, int progress) {
    }
}
