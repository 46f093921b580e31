/*
 * Positive button of the PIN dialog: input shorter than seven characters gets a warning toast.
 * Otherwise a PinSaveThread is started, so the device writes run off the UI thread.
 */
package cn.valsaro.ninedroid.ui;

import android.content.DialogInterface;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.util.UiFileUtils;

class ConfirmInputListener
  implements DialogInterface.OnClickListener
{
  final SoundSettingFragment outer;

  ConfirmInputListener(SoundSettingFragment outer)
  {
    this.outer = outer;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    if (this.outer.inputEdit.length() < 7)
    {
      UiFileUtils.showToast(this.outer.getActivity(), R.string.input_waring);
      return;
    }
    this.outer.new PinSaveThread("my thread").start();
  }
}
