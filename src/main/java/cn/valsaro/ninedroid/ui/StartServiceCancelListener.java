/*
 * Cancel-button listener for the dialog built by StartServiceDialogRunnable; its onClick takes no
 * action.
 */
package cn.valsaro.ninedroid.ui;

import android.view.View;

class StartServiceCancelListener
  implements View.OnClickListener
{
  final StartServiceDialogRunnable runnable;

  StartServiceCancelListener(StartServiceDialogRunnable runnable)
  {
    this.runnable = runnable;
  }

  public void onClick(View v)
  {
  }
}
