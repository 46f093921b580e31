/*
 * Stops the LE scan using deviceScanCallback; stopLeScan needs the same callback instance the scan
 * began with.
 */
package cn.valsaro.ninedroid.ui;

class SecondScanStopRunnable implements Runnable
{
  final SlidingMenuFragment outer;

  SecondScanStopRunnable(SlidingMenuFragment outer)
  {
    this.outer = outer;
  }

  public void run() {
    this.outer.bluetoothAdapter.stopLeScan(this.outer.deviceScanCallback);
  }
}
