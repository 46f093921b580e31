/*
 * At the end of an animation, shows the register activity's loginStatus view when the flag is true
 * and hides it with GONE when false.
 */
package cn.valsaro.ninedroid.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class RegisterViewShowListener extends AnimatorListenerAdapter {

	final UserRegisterActivity activity;
	private final boolean visible;

    RegisterViewShowListener(UserRegisterActivity activity, boolean visible) {
		this.activity = activity;
		this.visible = visible;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
        this.activity.loginStatus.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
