/*
 * Keeps page loads inside the forum fragment: clicked links and load errors go to
 * fragment.openUrl, and an error loads a blank page. The nav buttons are refreshed when a page
 * starts, when it finishes and after each resource load.
 */
package cn.valsaro.ninedroid.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ForumWebViewClient extends WebViewClient {
	final ForumFragment fragment;

	ForumWebViewClient(ForumFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		fragment.openUrl("about:blank");
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		fragment.openUrl(url);
		// Returning true stops the WebView from loading the URL itself, leaving the load to
		// openUrl.
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		fragment.updateNavButtons();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		fragment.updateNavButtons();
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
		fragment.updateNavButtons();
	}
}
