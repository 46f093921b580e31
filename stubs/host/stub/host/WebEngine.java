// Stand-in for the phone's web engine behind android.webkit.WebView: each page load is kept in the
// back/forward history and reported to the page's clients (no page is fetched or drawn).
package stub.host;

import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class WebEngine extends ShadowWebView {
	@Implementation
	@Override
	protected void loadUrl(String url) {
		String current = getUrl();
		// Callbacks run at once here; a real WebView fires them later.
		performSuccessfulPageLoadClientCallbacks();
		super.loadUrl(url);
		if (!url.equals(current)) pushEntryToHistory(url);
	}
}
