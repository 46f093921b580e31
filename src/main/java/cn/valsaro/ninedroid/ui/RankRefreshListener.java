package cn.valsaro.ninedroid.ui;

import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class RankRefreshListener implements PullToRefreshBase.e {
	final RankFragment rankFragment;

	RankRefreshListener(RankFragment fragment) {
		rankFragment = fragment;
	}

	@Override
	public void a(PullToRefreshBase refreshView) {
		String label = DateUtils.formatDateTime(rankFragment.c()
				.getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		// 更新头部刷新时间
		refreshView.i().a(label);

		// 排行
		rankFragment.requestRank(rankFragment.rankUrl, rankFragment.userId,
				rankFragment.deviceSn);
	}
}
