/*
 * Confirm-button listener for the sensor-lock warning dialog from SensorLockWarningRunnable; its
 * onClick takes no action.
 */
package cn.valsaro.ninedroid.ui;

import android.view.View;

class SensorLockOkListener
  implements View.OnClickListener
{
  final SensorLockWarningRunnable runnable;

  SensorLockOkListener(SensorLockWarningRunnable runnable)
  {
    this.runnable = runnable;
  }

  public void onClick(View v)
  {
  }
}
