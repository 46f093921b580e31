package cn.valsaro.ninedroid.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class VisibilityAnimListener extends AnimatorListenerAdapter
{
  private final boolean hideView;
  final ActivationActivity outer;

  VisibilityAnimListener(ActivationActivity paramActivationActivity, boolean paramBoolean)
  {
    this.outer = paramActivationActivity;
    this.hideView = paramBoolean;
  }

  public void onAnimationEnd(Animator paramAnimator)
  {
    ActivationActivity localActivationActivity = this.outer;
    // 8 is View.GONE and 0 is View.VISIBLE, so a hiding animation also takes the view out of
    // layout when it ends.
    int i = this.hideView ? 8 : 0;
    localActivationActivity.loginForm.setVisibility(i);
  }
}
