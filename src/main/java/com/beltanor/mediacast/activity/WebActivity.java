/*
 * A browser screen inside the BaseeActivity drawer: it inflates its layout into drawer, loads a
 * fixed start page in a WebView with JavaScript on, and offers back, forward, reload and close
 * buttons. The start page and reload go through LoadWebViewUrl, which checks connectivity first
 * and shows the reload icon and a toast when offline. MyWebViewClient keeps link navigation inside
 * the WebView, shows the progress bar while a page loads and the reload icon once it finishes or
 * fails, and watches loaded resources. The first time a page's original URL contains "watch?v=",
 * it fills the search field with that URL and passes it to playMediaFiles as video, once per
 * activity instance.
 */
package com.beltanor.mediacast.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.beltanor.mediacast.R;

@SuppressWarnings({"deprecation", "FieldCanBeLocal"})
public class WebActivity extends BaseeActivity implements View.OnClickListener {

    private static final String webViewUrl = "https://www.google.com";

    private String LOG = "WEB_ACTIVITY";

    private View contentView;
    private ImageView back, forward, refresh, close;
    private WebView webView;
    private ProgressBar webViewProgressBar;
    private EditText mSearchEditText;
    // Starts at 1 and is raised after the first hand-off, so the check in onLoadResource passes
    // only once.
    private int count = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, then added to drawer at index 0, placing it before the drawer's
        // other children.
        contentView = inflater.inflate(R.layout.activity_web_activtiy, null, false);
        drawer.addView(contentView, 0);
        initViews();
        // Must follow initViews: when offline, LoadWebViewUrl sets refresh visible, and refresh is
        // null until initViews runs.
        setUpWebView();
        setListeners();
    }

    private void initViews() {
        back = contentView.findViewById(R.id.webviewBack);
        forward = contentView.findViewById(R.id.webviewForward);
        refresh = contentView.findViewById(R.id.webviewReload);
        close = contentView.findViewById(R.id.webviewClose);
        webViewProgressBar = contentView.findViewById(R.id.webViewProgressBar);
        mSearchEditText = contentView.findViewById(R.id.searchBar);
    }

    private void setUpWebView() {
        // Found through the activity rather than contentView; this relies on onCreate adding
        // contentView to drawer before this call.
        webView = findViewById(R.id.sitesWebView);
        webView.setWebViewClient(new MyWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true); // enable javascript
        LoadWebViewUrl(webViewUrl);
    }

    private void setListeners() {
        back.setOnClickListener(this);
        forward.setOnClickListener(this);
        refresh.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.webviewBack:
                goBackOrFinish();
                break;
            case R.id.webviewForward:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case R.id.webviewReload:
                // Reload goes through LoadWebViewUrl, so an offline retry shows the toast instead
                // of a WebView error page. With no page loaded yet it loads the start page.
                LoadWebViewUrl(webView.getUrl() != null ? webView.getUrl() : webViewUrl);
                break;
            case R.id.webviewClose:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is fully handled here and never reaches super, so the activity closes only
        // when the WebView has no history left.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            goBackOrFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    // When offline nothing is loaded, so the WebView keeps whatever page it already shows.
    private void LoadWebViewUrl(String url) {
        if (isInternetConnected()) {
            webView.loadUrl(url);
        } else {
            refresh.setVisibility(View.VISIBLE);

            //no internet connection
            Toast.makeText(this, "Oops!! There is no internet connection. Please enable your internet connection.", Toast.LENGTH_LONG).show();

        }
    }

    // Reports only whether the active network says it is connected, not whether a site can be
    // reached; no active network gives null and so false.
    public boolean isInternetConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }


    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(LOG, url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(LOG + "_PAGE_STARTED", url);
            // The reload icon is hidden while a page loads and shown again when it finishes or
            // fails, so it also marks that no load is running.
            refresh.setVisibility(View.GONE);

            //progress bar is enabled and start before loading page
            if (!webViewProgressBar.isShown()) {
                webViewProgressBar.setVisibility(ProgressBar.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(LOG + "_PAGE_FINISHED", view.getOriginalUrl());

            refresh.setVisibility(View.VISIBLE);

            //progress bar is disabled when page has loaded
            if (webViewProgressBar.isShown()) {
                webViewProgressBar.setVisibility(ProgressBar.GONE);
            }
        }

        /**
         * This overload is only invoked on API 23 and above. Only the page itself failing ends
         * the load; a failed image or script of the page does not.
         */
        @TargetApi(android.os.Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.d(LOG + "_RECEIVE_ERROR", error.toString());
            if (!request.isForMainFrame()) {
                return;
            }

            refresh.setVisibility(View.VISIBLE);

            //progress bar is disabled when page received error
            if (webViewProgressBar.isShown()) {
                webViewProgressBar.setVisibility(ProgressBar.GONE);
            }

            Toast.makeText(WebActivity.this, "Unexpected error occurred.Reload page again.", Toast.LENGTH_SHORT).show();

        }

        @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            Log.d(LOG + "_HTTP_ERROR", errorResponse.getMimeType());
            if (!request.isForMainFrame()) {
                return;
            }

            refresh.setVisibility(View.VISIBLE);

            //progress bar is disabled when page received http error
            if (webViewProgressBar.isShown()) {
                webViewProgressBar.setVisibility(ProgressBar.GONE);
            }

            Toast.makeText(WebActivity.this, "Unexpected error occurred.Reload page again.", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The base implementation cancels the load, so the page with the certificate error is
            // not shown; the rest only updates the UI.
            super.onReceivedSslError(view, handler, error);
            Log.d(LOG + "_SSL_ERROR", error.toString());

            refresh.setVisibility(View.VISIBLE);

            //progress bar is disabled when page received ssl error
            if (webViewProgressBar.isShown()) {
                webViewProgressBar.setVisibility(ProgressBar.GONE);
            }
            Toast.makeText(WebActivity.this, "Unexpected SSL error occurred.Reload page again.", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Runs once for every resource a page loads, so the check below can run many times per
            // page; count limits the hand-off to one.
            Log.d(LOG + "_RESOURCE_URL", "" + view.getOriginalUrl());
            if (view != null && view.getOriginalUrl() != null) {
                Log.d(LOG, "TRYING_TO_PLAY_VIDEO");
                // only the first watch page opened is cast
                if (view.getOriginalUrl().contains("watch?v=") && count == 1) {
                    mSearchEditText.setText(view.getOriginalUrl());
                    playMediaFiles(view.getOriginalUrl(), "video/*");
                    count++;
                }
            }
        }
    }
}
