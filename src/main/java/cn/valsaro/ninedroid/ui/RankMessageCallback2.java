/*
 * Runs on the fragment's handler: message 1 redraws the rank list and sets the self-rank text, so
 * "5" becomes "NO.5", or the no-ranking string when self_rank is missing.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

import cn.valsaro.ninedroid.R;

class RankMessageCallback2 implements Handler.Callback {
	final RankFragment2 rankFragment;

	RankMessageCallback2(RankFragment2 rankFragment) {
		this.rankFragment = rankFragment;
	}

	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
			case 1:
				rankFragment.rankAdapter.notifyDataSetChanged();

				String selfRank = message.getData().getString("SELF_RANK");
				if (selfRank != null) {
					rankFragment.selfRankView.setText("NO." + selfRank);
				} else {
					rankFragment.selfRankView.setText(R.string.rank_info_no_ranking);
				}
				break;
		}
		return false;
	}
}
