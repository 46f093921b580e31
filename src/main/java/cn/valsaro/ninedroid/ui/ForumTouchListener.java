/*
 * Shows the forum's bottom menu on each touch-down and schedules it to hide 2.5 s later; returning
 * false leaves the touch for the view to handle.
 */
package cn.valsaro.ninedroid.ui;

import android.view.MotionEvent;
import android.view.View;

class ForumTouchListener implements View.OnTouchListener {
	final ForumFragment fragment;

	ForumTouchListener(ForumFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			fragment.handler.post(fragment.showMenuRunnable);
			// Removing the pending hide before reposting makes repeated touches push the hide back
			// instead of stacking several hides.
			fragment.handler.removeCallbacks(fragment.hideMenuRunnable);
			fragment.handler.postDelayed(fragment.hideMenuRunnable, 2500);
		}
		return false;
	}
};
