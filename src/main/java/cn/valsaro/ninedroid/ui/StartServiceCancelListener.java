package cn.valsaro.ninedroid.ui;

import android.view.View;

class StartServiceCancelListener
  implements View.OnClickListener
{
  final StartServiceDialogRunnable runnable;

  StartServiceCancelListener(StartServiceDialogRunnable paramStartServiceDialogRunnable)
  {
    this.runnable = paramStartServiceDialogRunnable;
  }

  /**
   * Body is empty; Cancel triggers no action.
   */
  public void onClick(View paramView)
  {
  }
}
