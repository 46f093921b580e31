/*
 * Handles pulls from either end of the rank list: it stamps the loading layout with the current
 * date and time, then re-requests the whole list with the fragment's stored URL, user id and
 * serial.
 */
package cn.valsaro.ninedroid.ui;

import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class RankRefreshListener2 implements PullToRefreshBase.OnRefreshListener {
	final RankFragment2 rankFragment;

	RankRefreshListener2(RankFragment2 rankFragment) {
		this.rankFragment = rankFragment;
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Do work to refresh the list here.
		String label = DateUtils.formatDateTime(
				rankFragment.getActivity().getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		// The refresh animation is stopped by RankResponseHandler2 or by requestRank's early
		// exits, not here.
		rankFragment.requestRank(rankFragment.rankUrl, rankFragment.userId, rankFragment.deviceSn);
	}

}
