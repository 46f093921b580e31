/*
 * Turns a tapped ranking row into a Bundle of the user's id, name, gender, country and city and
 * passes it to MainActivity.openRankInfo.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class RankItemClickListener2 implements AdapterView.OnItemClickListener {
	final RankFragment2 rankFragment;

	RankItemClickListener2(RankFragment2 rankFragment) {
		this.rankFragment = rankFragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		@SuppressWarnings("unchecked")
		final HashMap<String, String> item = (HashMap<String, String>) parent.getAdapter().getItem(position);
		// The header row added by RankFragment2 was added without data, so its position yields
		// null and tapping it does nothing.
		if (item != null) {
			Bundle bundle = new Bundle();
			bundle.putString("UID", item.get("UID").toString());
			bundle.putString("USERNAME", item.get("USERNAME").toString());
			bundle.putString("GENDER", item.get("GENDER").toString());
			bundle.putString("COUNTRY", item.get("COUNTRY").toString());
			bundle.putString("CITY", item.get("CITY").toString());

			if (rankFragment.getActivity() != null) {
				// Assumes the object returned by getActivity() is a MainActivity. Any other host throws
				// ClassCastException.
				MainActivity mainAct = (MainActivity) rankFragment.getActivity();
				mainAct.openRankInfo(bundle);
			}
		}
	}
}
