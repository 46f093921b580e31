/*
 * Only the first list item acts: it sets dialogShowing, prepares the device data and sends a byte
 * pair if indications are on, then posts message 0 after 200 ms.
 */
package cn.valsaro.ninedroid.ui;

import android.view.View;
import android.widget.AdapterView;

class ScanItemClickListener implements AdapterView.OnItemClickListener {
  final SensorOneFragment outer;

  ScanItemClickListener(SensorOneFragment outer) {
    this.outer = outer;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    switch (position) {
      default:
        return;
      case 0:
    }
    // Nothing here clears dialogShowing, so further taps are ignored until it is reset.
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
