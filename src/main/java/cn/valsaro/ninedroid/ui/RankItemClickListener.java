/*
 * Opens the profile screen for a clicked ranking row. It takes the row's map from the list's
 * adapter, copies UID, USERNAME, GENDER, COUNTRY and CITY into a Bundle, and passes that Bundle to
 * MainActivity.openRankInfo while the fragment still has an activity.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.HashMap;

class RankItemClickListener implements AdapterView.OnItemClickListener {
	final RankFragment rankFragment;

	RankItemClickListener(RankFragment fragment) {
		rankFragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		HashMap item = (HashMap) ((Adapter) parent.getAdapter()).getItem(position);
		// The header row added with addHeaderView has no data item, so tapping it returns here.
		if (item == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("UID", item.get("UID").toString());
		bundle.putString("USERNAME", item.get("USERNAME").toString());
		bundle.putString("GENDER", item.get("GENDER").toString());
		bundle.putString("COUNTRY", item.get("COUNTRY").toString());
		bundle.putString("CITY", item.get("CITY").toString());
		FragmentActivity activity = rankFragment.getActivity();
		if (activity != null)
			((MainActivity) activity).openRankInfo(bundle);
	}
}
