/*
 * Receives page events from the tab indicator but acts on none of them, so changing tabs changes
 * nothing in RankFragment.
 */
package cn.valsaro.ninedroid.ui;

import android.support.v4.view.ViewPager;

class RankPageChangeListener implements ViewPager.OnPageChangeListener {

	final RankFragment rankFragment;

	RankPageChangeListener(RankFragment fragment) {
		rankFragment = fragment;
	}

	@Override
	public void onPageSelected(int value) {

	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int value) {

	}

}
