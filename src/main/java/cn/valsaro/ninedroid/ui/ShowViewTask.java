/*
 * Makes the forum's bottom menu visible again, with no animation, when it is GONE;
 * ForumTouchListener posts it on every touch-down.
 */
package cn.valsaro.ninedroid.ui;

import android.view.View;

class ShowViewTask implements Runnable {
	final ForumFragment fragment;

	ShowViewTask(ForumFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.bottomMenu.getVisibility() == View.GONE) {
			fragment.bottomMenu.setVisibility(View.VISIBLE);
		}
	}
}
