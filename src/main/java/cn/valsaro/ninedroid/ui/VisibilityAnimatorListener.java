/*
 * At the end of an animation, shows or hides the activity's loginStatus view according to the flag
 * given at construction.
 */
package cn.valsaro.ninedroid.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class VisibilityAnimatorListener extends AnimatorListenerAdapter {
	final ActivationActivity activity;
	private final boolean visible;

	VisibilityAnimatorListener(ActivationActivity activity, boolean visible) {
		this.activity = activity;
		this.visible = visible;
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		// 0 is View.VISIBLE and 8 is View.GONE, so hiding also frees the view's layout space.
		int visibility = 0;
		if (!this.visible)
			visibility = 8;
		this.activity.loginStatus.setVisibility(visibility);
	}
}
