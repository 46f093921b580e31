/*
 * When run, sets the owner fragment's updateInfoText to empty; touches a view, so post it to the
 * UI thread.
 */
package cn.valsaro.ninedroid.ui;

class ClearTextRunnableAlt
  implements Runnable
{
  final FirmwareUpdateFragment owner;

  ClearTextRunnableAlt(FirmwareUpdateFragment firmwareUpdateFragment)
  {
    this.owner = firmwareUpdateFragment;
  }

  public void run()
  {
    this.owner.updateInfoText.setText("");
  }
}
