/*
 * When run, sets the sliding menu's above-touch mode to 2; the owner must be attached to a
 * SlidingFragmentActivity, or the cast fails.
 */
package cn.valsaro.ninedroid.ui;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

class OpenSlidingMenuRunnable
  implements Runnable
{
  final FirmwareUpdateFragment owner;

  OpenSlidingMenuRunnable(FirmwareUpdateFragment firmwareUpdateFragment)
  {
    this.owner = firmwareUpdateFragment;
  }

  public void run()
  {
    ((SlidingFragmentActivity)this.owner.getActivity()).getSlidingMenu().setTouchModeAbove(2);
  }
}
