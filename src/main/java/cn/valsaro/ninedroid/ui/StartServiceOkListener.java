/*
 * On confirm, acts on the owner's currentStep: 1 calls checkFirmwareVersion(), 2 calls
 * onCheckClicked(), and any other value does nothing.
 */
package cn.valsaro.ninedroid.ui;

import android.view.View;

class StartServiceOkListener
  implements View.OnClickListener
{
  final StartServiceDialogRunnable runnable;

  StartServiceOkListener(StartServiceDialogRunnable runnable)
  {
    this.runnable = runnable;
  }

  public void onClick(View v)
  {
    if (this.runnable.owner.currentStep == 1)
      this.runnable.owner.checkFirmwareVersion();
    else if (this.runnable.owner.currentStep == 2)
      this.runnable.owner.onCheckClicked();
  }
}
