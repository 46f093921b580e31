/*
 * For any action-sheet item, opens the web view's current page in an app the user picks from a
 * chooser.
 */
package cn.valsaro.ninedroid.ui;

import android.content.Intent;
import android.net.Uri;

import cn.valsaro.ninedroid.R;

class ShareMenuListener implements cn.valsaro.ninedroid.view.ActionSheetBuilder.ItemClickCallback {
	final ForumFragment fragment;

	ShareMenuListener(ForumFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSelected(int position) {
		String url = fragment.webView.getUrl();
		// Nothing happens when the web view has no URL yet.
		if (url != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.webView.getUrl()));
			fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.net_select)));
		}
	}
}
