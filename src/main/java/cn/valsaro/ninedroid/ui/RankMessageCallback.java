/*
 * Applies the ranking result to the header on the thread of the Handler that owns this callback.
 * For message code 1 it redraws the list, shows either "NO." plus the rank or a no-ranking text,
 * and sets the mileage; other codes are ignored.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

import cn.valsaro.ninedroid.R;

class RankMessageCallback implements Handler.Callback {

	final RankFragment rankFragment;

	RankMessageCallback(RankFragment fragment) {
		rankFragment = fragment;
	}

	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
		case 1:
			rankFragment.rankAdapter.notifyDataSetChanged();

			String rank = (String) message.getData().get("SELF_RANK");
			// The literal "null" means no rank, because optString returns that text for a JSON
			// null.
			if (rank == null || rank.equals("null")) {
				rankFragment.selfRankText
						.setText(R.string.rank_info_no_ranking);
			} else {
				rankFragment.selfRankText.setText("NO." + rank);
			}

			String selfMileage = (String) message.getData().get("SELF_MILEAGE");
			if (selfMileage != null) {
				rankFragment.mileageText.setText(selfMileage);
			}
			break;

		default:
			break;
		}
		// Returning false lets Handler also call its own handleMessage, which does nothing for a
		// plain Handler.
		return false;
	}
}
