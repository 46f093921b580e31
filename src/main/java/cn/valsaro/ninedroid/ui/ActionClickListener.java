/*
 * Dismisses the owning SlidingMenuFragment's popup on each click of the view this listener is
 * attached to.
 */
package cn.valsaro.ninedroid.ui;

import android.view.View;

class ActionClickListener
  implements View.OnClickListener
{
  final SlidingMenuFragment outer;

  ActionClickListener(SlidingMenuFragment outer)
  {
    this.outer = outer;
  }

  public void onClick(View v) {
    this.outer.dismissPopup();
  }
}
