/*
 * Applies the rank type chosen in the popup menu. The item id, which RankTypeAdapter sets to the
 * row position, becomes the type, so row 0 selects total and row 1 selects week; the popup is then
 * dismissed.
 */
package cn.valsaro.ninedroid.ui;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

class RankTypeItemClickListener implements AdapterView.OnItemClickListener {

	final RankFragment rankFragment;

	RankTypeItemClickListener(RankFragment fragment) {
		rankFragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView parent, View view,
			int position, long id) {
		int rankType = (int) ((Adapter) parent.getAdapter())
				.getItemId(position);

		rankFragment.switchRankType(rankType);

		rankFragment.dismissRankTypePopup();
	}
}
