/*
 * When an animation ends, hides or shows the activity's login form, as chosen by hideView at
 * construction.
 */
package cn.valsaro.ninedroid.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class VisibilityAnimListener extends AnimatorListenerAdapter
{
  private final boolean hideView;
  final ActivationActivity outer;

  VisibilityAnimListener(ActivationActivity outer, boolean hideView)
  {
    this.outer = outer;
    this.hideView = hideView;
  }

  public void onAnimationEnd(Animator animation)
  {
    ActivationActivity activationActivity = this.outer;
    // 8 is View.GONE and 0 is View.VISIBLE, so a hidden form takes no layout space.
    int i = this.hideView ? 8 : 0;
    activationActivity.loginForm.setVisibility(i);
  }
}
