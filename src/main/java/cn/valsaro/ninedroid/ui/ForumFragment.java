/*
 * Shows a remote forum page in a WebView inside the fragment, with a bottom menu of back, forward,
 * reload and open-in-browser buttons. initViews wires the buttons, builds the web view for the
 * platform level, sets its options and loads the start page through openUrl. One Handler runs the
 * hide and show menu tasks, and each menu tap pushes the pending hide back. onPause and onResume
 * forward to the WebView methods of the same names by reflection, and onResume refreshes the
 * enabled state of the back and forward buttons.
 */
package cn.valsaro.ninedroid.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;

import cn.valsaro.ninedroid.R;
import cn.valsaro.ninedroid.util.NetUtils;
import cn.valsaro.ninedroid.util.UiFileUtils;
import cn.valsaro.ninedroid.view.ActionSheetBuilder;
import cn.valsaro.ninedroid.view.ActionSheetBuilder.SheetColor;
import cn.valsaro.ninedroid.webview.Html5WebView;

public class ForumFragment extends Fragment implements View.OnClickListener {

    protected WebView webView;
    protected RelativeLayout webContainer;
    private View rootView;
    private View emptyView;
    private View leftButton;
    private View nextButton;
    private View prevButton;
    private View refreshButton;
    private View shareButton;
    View bottomMenu;

    // init handler
    Handler handler = new Handler();
    /**
     * The handler is bound to the looper of the thread that creates the fragment. Both tasks are
     * created with the fragment, so they exist before initViews posts the first hide.
     */
    Runnable hideMenuRunnable = new HideViewTask(this);
    Runnable showMenuRunnable = new ShowViewTask(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_forum, container, false);
        initViews();

        // Being offline only brings a toast; the page is still set up, and initViews switches the
        // cache mode.
        if (!NetUtils.isNetworkAvailable(getActivity())) {
            UiFileUtils.showToast(getActivity(), R.string.nb_net_check);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            // The WebView is released when the fragment's view goes away, not only when the
            // fragment itself is destroyed.
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.invokeWebViewMethod("onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        this.invokeWebViewMethod("onResume");
        // History may have changed while the fragment was away, so back and forward are re-enabled
        // from the WebView's current history.
        updateNavButtons();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.nb_TitleBtnLeft:
            // Assumes the host activity is MainActivity; any other host would throw
            // ClassCastException here. showMenu(true) slides the menu open with animation.
            if (getActivity() != null)
                ((MainActivity) getActivity()).slidingMenu.showMenu(true);
            break;
        case R.id.mc_prev:
            // reset hide task
            handler.removeCallbacks(hideMenuRunnable);
            // The pending hide is removed and posted again, so the menu stays up 2500 ms after the
            // latest tap rather than the first.
            handler.postDelayed(hideMenuRunnable, 2500);
            // With no history in that direction, the tap only restarts the hide delay.
            if (webView.canGoBack()) {
                webView.goBack();
            }
            break;
        case R.id.mc_next:
            // reset hide task
            handler.removeCallbacks(hideMenuRunnable);
            handler.postDelayed(hideMenuRunnable, 2500);
            if (webView.canGoForward()) {
                webView.goForward();
            }
            break;
        case R.id.mc_refr:
            // reset hide task
            handler.removeCallbacks(hideMenuRunnable);
            handler.postDelayed(hideMenuRunnable, 2500);
            webView.reload();
            break;
        case R.id.mc_fenx:
            // reset hide task
            handler.removeCallbacks(hideMenuRunnable);
            handler.postDelayed(hideMenuRunnable, 2500);
            showBrowserDialog();
            break;

        default:
            break;
        }
    }

    private void initViews() {
        // init views
        leftButton = rootView.findViewById(R.id.nb_TitleBtnLeft);
        // Each button may be absent from the layout, so listeners are set only on the ones found.
        if (null != leftButton)
            leftButton.setOnClickListener(this);

        prevButton = rootView.findViewById(R.id.mc_prev);
        if (null != prevButton)
            prevButton.setOnClickListener(this);

        nextButton = rootView.findViewById(R.id.mc_next);
        if (null != nextButton)
            nextButton.setOnClickListener(this);

        refreshButton = rootView.findViewById(R.id.mc_refr);
        if (null != refreshButton)
            refreshButton.setOnClickListener(this);

        shareButton = rootView.findViewById(R.id.mc_fenx);
        if (null != shareButton)
            shareButton.setOnClickListener(this);

        emptyView = rootView.findViewById(R.id.empty);
        bottomMenu = rootView.findViewById(R.id.bottom_menu);

        // run hide task after 1.5 seconds
        handler.postDelayed(hideMenuRunnable, 1500);

        // web view
        webContainer = (RelativeLayout) rootView.findViewById(R.id.webContent);
        // On API 14 and newer an Html5WebView is used, and its getLayout() wrapper goes into the
        // container instead of the web view itself; older versions get a plain WebView with a
        // default WebChromeClient.
        if (supportsHtml5()) {
            webView = new Html5WebView(getActivity());
            webContainer.addView(((Html5WebView) webView).getLayout());
        } else {
            webView = new WebView(getActivity());
            webView.setWebChromeClient(new WebChromeClient());
            webContainer.addView(webView);
        }

        emptyView.setOnTouchListener(new ForumTouchListener(this));

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        // set Js
        webSettings.setJavaScriptEnabled(true);
        // open image
        webSettings.setLoadsImagesAutomatically(true);
        // no file access: the forum is a remote page, and its links must not reach the phone's files
        webSettings.setAllowFileAccess(false);
        // set zoom
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        // webViewClient is a field initialised along with the instance, so it is ready here even
        // though it is declared further down.
        webView.setWebViewClient(webViewClient);
        webView.requestFocus();
        // check network
        if (!isNetworkAvailable()) {
            // prefer cached content while offline
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // Goes through openUrl, so the start page gets the same media and download checks as any
        // other URL; it holds none of the listed extensions, so it is loaded in the web view.
        openUrl("http://forum.example");
    }

    WebViewClient webViewClient = new ForumWebViewClient(this);

    protected void openUrl(String url) {
        // video and voice match
        if (url.contains(".mp4") || url.indexOf(".3gp") != -1 || url.indexOf(".avi") != -1 || url.indexOf(".wav") != -1
                || url.indexOf(".wma") != -1 || url.indexOf(".rmvb") != -1 || url.indexOf(".swf") != -1
                || url.indexOf(".sdp") != -1) {
            Intent itt = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(Intent.createChooser(itt, getString(R.string.net_select_video_program)));
        } else if (url.indexOf(".mp3") != -1) {
            Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            i.setDataAndType(Uri.parse(url), "audio/*");
            startActivity(Intent.createChooser(i, getString(R.string.net_select_voice_program)));
        } else if (url.endsWith(".apk") || url.indexOf(".jar") != -1 || url.indexOf(".doc") != -1
                || url.indexOf(".txt") != -1 || url.indexOf(".zip") != -1 || url.indexOf(".rar") != -1
                || url.indexOf(".docx") != -1 || url.indexOf(".xls") != -1) {
            Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(Intent.createChooser(i, getString(R.string.net_download_program)));
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false. getActivity() is dereferenced directly, so the fragment must be attached.
     */
    protected boolean isNetworkAvailable() {
        ConnectivityManager mgrConn = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mgrConn.getActiveNetworkInfo();
        return !(mNetworkInfo == null || !mNetworkInfo.isConnected());
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it on webView. Every
     * exception is swallowed, including the NullPointerException that invoke throws when webView
     * is null, so this never throws.
     */
    private void invokeWebViewMethod(String methodName) {
        try {
            Method webMethod = WebView.class.getMethod(methodName);
            webMethod.invoke(webView);
        } catch (Exception ne) {
            // method not available on this platform version
        }
    }

    /**
     * Whether support html5
     */

    public static boolean supportsHtml5() {
        // Comes down to API level 14 (Ice Cream Sandwich) or newer; initViews picks the web view
        // class by it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Enables back and forward only when the WebView has history in that direction.
     */
    final void updateNavButtons() {
        prevButton.setEnabled(webView.canGoBack());
        nextButton.setEnabled(webView.canGoForward());
    }

    /**
     * Whether to use browser to open
     */

    private void showBrowserDialog() {
        // setCancelable(false) and setCanceledOnTouchOutside(false) keep back presses and outside
        // touches from closing the sheet; its single blue item sends taps to ShareMenuListener
        // with this fragment.
        new ActionSheetBuilder(getActivity()).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                .addSheetItem(getActivity().getString(R.string.net_open_use_browser), SheetColor.Blue, new ShareMenuListener(this)).show();
    }

}
