/*
 * Handles a pull on the ranking list from either end. It stamps the header with the current date
 * and time, then re-requests the ranking with the fragment's current URL, user id and device SN;
 * if either of the last two is null, the request carries no parameters.
 */
package cn.valsaro.ninedroid.ui;

import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class RankRefreshListener implements PullToRefreshBase.OnRefreshListener {
	final RankFragment rankFragment;

	RankRefreshListener(RankFragment fragment) {
		rankFragment = fragment;
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		String label = DateUtils.formatDateTime(rankFragment.getActivity()
				.getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		// 更新头部刷新时间
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		// 排行
		rankFragment.requestRank(rankFragment.rankUrl, rankFragment.userId,
				rankFragment.deviceSn);
	}
}
