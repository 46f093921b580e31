/*
 * Copies the owning FirmwareUpdateFragment's update state into its views on message 1. The log
 * text goes to updateInfoText, and two progress fractions go to the progress bars. Other messages,
 * or any message while updating is false, are ignored.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

import cn.valsaro.ninedroid.R;

class ProgressHandler extends Handler
{
  final FirmwareUpdateFragment owner;

  ProgressHandler(FirmwareUpdateFragment firmwareUpdateFragment)
  {
    this.owner = firmwareUpdateFragment;
  }

  public void handleMessage(Message msg)
  {
    if ((msg.what == 1) && (this.owner.updating))
    {
      if (this.owner.logText.length() - this.owner.getActivity().getResources().getString(R.id.et_show_updateInfo).length() > 1)
        this.owner.updateInfoText.setText(this.owner.logText);
      else
        this.owner.updateInfoText.setText(this.owner.logText);
      // Fractions become whole percents by truncation: a stepProgress of 0.425 gives 42.
      this.owner.firstProgressBar.setProgress((int)(100.0F * this.owner.stepProgress));
      this.owner.secondProgressBar.setProgress((int)(100.0F * this.owner.totalProgress));
    }
  }
}
