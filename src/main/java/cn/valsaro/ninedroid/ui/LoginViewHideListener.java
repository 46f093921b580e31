/*
 * At the end of an animation, hides the activity's loginForm when the flag is true and shows it
 * when false, the reverse of LoginViewShowListener on the status view.
 */
package cn.valsaro.ninedroid.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class LoginViewHideListener extends AnimatorListenerAdapter {

	final UserLoginActivity activity;
	private final boolean visible;

	LoginViewHideListener(UserLoginActivity activity, boolean visible) {
		this.activity = activity;
		this.visible = visible;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		activity.loginForm.setVisibility(visible ? View.GONE : View.VISIBLE);
	}
}
