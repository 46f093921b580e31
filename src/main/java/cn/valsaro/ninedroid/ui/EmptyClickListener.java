/*
 * A click listener bound to a FirmwareUpdateFragment whose onClick returns without acting on the
 * click.
 */
package cn.valsaro.ninedroid.ui;

import android.view.View;

class EmptyClickListener
  implements View.OnClickListener
{
  final FirmwareUpdateFragment owner;

  EmptyClickListener(FirmwareUpdateFragment owner)
  {
    this.owner = owner;
  }

  public void onClick(View v)
  {
  }
}
