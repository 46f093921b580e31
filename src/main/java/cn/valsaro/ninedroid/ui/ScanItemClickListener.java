package cn.valsaro.ninedroid.ui;

import android.view.View;
import android.widget.AdapterView;

class ScanItemClickListener implements AdapterView.OnItemClickListener {
  final SensorOneFragment outer;

  ScanItemClickListener(SensorOneFragment paramScanAdapter) {
    this.outer = paramScanAdapter;
  }

  /**
   * Only position 0 reacts. While dialogShowing stays set, repeated taps cannot queue a second
   * delayed handler message.
   */
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
    switch (paramInt) {
      default:
        return;
      case 0:
    }
    if (!this.outer.dialogShowing) {
      this.outer.dialogShowing = true;
      if (this.outer.deviceManager.isIndicationEnabled()) {
        this.outer.deviceData.reset();
        this.outer.deviceData.stop();
        this.outer.deviceData.writeBytePair((byte) -78, (byte) 2);
      }
      this.outer.handler.sendEmptyMessageDelayed(0, 200L);
    }
  }
}
