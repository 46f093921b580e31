/*
 * At the end of an animation, hides the register activity's loginForm when the flag is true and
 * shows it when false, the reverse of RegisterViewShowListener.
 */
package cn.valsaro.ninedroid.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class RegisterViewHideListener extends AnimatorListenerAdapter {

	final UserRegisterActivity activity;
	private final boolean visible;

	RegisterViewHideListener(UserRegisterActivity activity, boolean visible) {
		this.activity = activity;
		this.visible = visible;
	}

	@Override
	public void onAnimationEnd(Animator animation) {

        this.activity.loginForm.setVisibility(visible ? View.GONE : View.VISIBLE);
	}
}
