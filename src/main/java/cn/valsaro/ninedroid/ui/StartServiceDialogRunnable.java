/*
 * When run, shows a dialog with the fw_no_start_service message and cancel and confirm buttons.
 * Each listener keeps this runnable, so the confirm side can reach the owning fragment and act on
 * its currentStep. It needs an attached activity.
 */
package cn.valsaro.ninedroid.ui;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.view.AlertDialogBuilder;

class StartServiceDialogRunnable
  implements Runnable
{
  final FirmwareUpdateFragment owner;

  StartServiceDialogRunnable(FirmwareUpdateFragment owner)
  {
    this.owner = owner;
  }

  public void run()
  {
    AlertDialogBuilder builder = new AlertDialogBuilder(this.owner.getActivity());
    builder.build();
    builder.setMessage(this.owner.getString(R.string.fw_no_start_service));
    builder.setNegativeButton(this.owner.getString(R.string.cancel), new StartServiceCancelListener(this));
    builder.setPositiveButton(this.owner.getString(R.string.sure), new StartServiceOkListener(this));
    builder.show();
  }
}
