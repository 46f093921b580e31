/*
 * When run, shows a sensor-lock warning dialog with one confirm button. It then re-enables the
 * fragment's buttons right away, without waiting for the dialog to close. It needs an attached
 * activity for the dialog and getString.
 */
package cn.valsaro.ninedroid.ui;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.view.AlertDialogBuilder;

class SensorLockWarningRunnable
  implements Runnable
{
  final FirmwareUpdateFragment owner;

  SensorLockWarningRunnable(FirmwareUpdateFragment firmwareUpdateFragment)
  {
    this.owner = firmwareUpdateFragment;
  }

  public void run()
  {
    new AlertDialogBuilder(this.owner.getActivity()).build().setTitle(this.owner.getString(R.string.waring)).setMessage(this.owner.getString(R.string.setting_sensor_lock)).setPositiveButton(this.owner.getString(R.string.sure), new SensorLockOkListener(this)).show();
    this.owner.enableButtons();
  }
}
