/*
 * Fades the forum's bottom menu out over 500 ms and sets it GONE, doing nothing if it is already
 * hidden; ForumTouchListener posts it 2.5 s after a touch.
 */
package cn.valsaro.ninedroid.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;

class HideViewTask implements Runnable {
	final ForumFragment fragment;

	HideViewTask(ForumFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.bottomMenu.getVisibility() == View.VISIBLE) {
			AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
			aa.setDuration(500);
			fragment.bottomMenu.setAnimation(aa);
			fragment.bottomMenu.setVisibility(View.GONE);
		}
	}
}
