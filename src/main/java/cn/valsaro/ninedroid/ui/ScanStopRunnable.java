/*
 * Stops the LE scan that was started with the fragment's scanCallback.
 */
package cn.valsaro.ninedroid.ui;

class ScanStopRunnable implements Runnable
{
  final SlidingMenuFragment outer;

  ScanStopRunnable(SlidingMenuFragment outer)
  {
    this.outer = outer;
  }

  public void run() {
    this.outer.bluetoothAdapter.stopLeScan(this.outer.scanCallback);
  }
}
