package cn.valsaro.ninedroid.ui;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.view.AlertDialogBuilder;

class StartServiceDialogRunnable
  implements Runnable
{
  final FirmwareUpdateFragment owner;

  StartServiceDialogRunnable(FirmwareUpdateFragment paramFirmwareUpdateFragment)
  {
    this.owner = paramFirmwareUpdateFragment;
  }

  public void run()
  {
    // On OK, the action matching the fragment's current step is retried; Cancel does nothing.
    AlertDialogBuilder localAlertDialogBuilder = new AlertDialogBuilder(this.owner.getActivity());
    localAlertDialogBuilder.build();
    localAlertDialogBuilder.setMessage(this.owner.getString(R.string.fw_no_start_service));
    localAlertDialogBuilder.setNegativeButton(this.owner.getString(R.string.cancel), new StartServiceCancelListener(this));
    localAlertDialogBuilder.setPositiveButton(this.owner.getString(R.string.sure), new StartServiceOkListener(this));
    localAlertDialogBuilder.show();
  }
}
