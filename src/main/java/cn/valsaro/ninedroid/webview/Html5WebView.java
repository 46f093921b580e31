/*
 * Builds a WebView with JavaScript, DOM storage and database storage turned on, and wraps it in a
 * holder FrameLayout that callers get from getLayout and add to their own view tree instead of the
 * WebView. The holder stacks two children that fill it: contentView, which holds the WebView, and
 * customViewContainer, hidden at first. The inner chrome client swaps their visibility when the
 * page asks to show or hide a custom view, and uses customView and customViewCallback as the
 * record of what is shown. A hide does nothing unless a show came first.
 */
package cn.valsaro.ninedroid.webview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * WebView with HTML5 storage and full-screen video. It lives inside its own holder layout, which
 * the page adds in its place: the holder stacks the WebView and a full-screen container that a
 * playing video moves into.
 */
public class Html5WebView extends WebView {

    /**
     * Kept for init, which builds the holder views with it.
     */
    private Context context;
    private FrameLayout layout;
    private FrameLayout contentView;
    private FrameLayout customViewContainer;
    /**
     * Non-null exactly while a custom view is shown; both callbacks test it to refuse a second
     * show or to ignore a stray hide.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public Html5WebView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        layout = new FrameLayout(context);
        // Kept when the holder is added to a parent without its own layout params.
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentView = new FrameLayout(context);
        customViewContainer = new FrameLayout(context);
        customViewContainer.setVisibility(View.GONE);
        // The WebView gets a parent here at construction, so a caller must add the holder and not
        // the WebView itself, or Android throws because the view already has a parent.
        contentView.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        layout.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Added after contentView, so the container draws on top whenever both are visible.
        layout.addView(customViewContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        setWebChromeClient(new Html5ChromeClient());
    }

    public FrameLayout getLayout() {
        return layout;
    }

    /**
     * Moves a video's full-screen view into the container over the page, and back again.
     */
    private class Html5ChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // Only one custom view at a time; a second one is refused at once.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customViewContainer.addView(view);
            customView = view;
            customViewCallback = callback;
            // Hiding the page while the video shows keeps the WebView from drawing under the
            // full-screen view.
            contentView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            if (customView == null) {
                return;
            }
            customView.setVisibility(View.GONE);
            customViewContainer.removeView(customView);
            customView = null;
            customViewContainer.setVisibility(View.GONE);
            // The WebView is told the view is gone only after the container has been emptied and
            // hidden.
            customViewCallback.onCustomViewHidden();
            contentView.setVisibility(View.VISIBLE);
        }
    }
}
