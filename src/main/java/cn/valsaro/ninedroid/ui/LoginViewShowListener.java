/*
 * At the end of an animation, shows the activity's loginStatusView when the flag is true and hides
 * it with GONE when false, so it takes no layout space.
 */
package cn.valsaro.ninedroid.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class LoginViewShowListener extends AnimatorListenerAdapter {

	final UserLoginActivity activity;
	private final boolean visible;

	LoginViewShowListener(UserLoginActivity activity, boolean visible) {
		this.activity = activity;
		this.visible = visible;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		activity.loginStatusView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
