/*
 * Loads the URL from the intent extra "url" into a full-screen WebView, with JavaScript enabled,
 * and keeps link navigation inside that view. The extra "isToShowStatusBar" decides whether the
 * toolbar is shown with the "title" extra or hidden. A progress bar is shown when the client is
 * created and hidden when a page finishes loading. The back key steps back through the WebView
 * history and closes the activity only when there is no earlier page.
 */
package com.evvotra.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.evvotra.base.PermissionActivity;

public class GenericWebViewActivity extends PermissionActivity {
    private WebView webView;
    /**
     * Stays false unless the intent extra asks for the toolbar.
     */
    private boolean showToolbar = false;
    private Activity activity;

    private void setupToolbar(Toolbar toolbar, String title) {
        // Setting toolbar as the ActionBar with setSupportActionBar() call
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        // Uses the clear icon, tinted white, as the up indicator; tapping it finishes the
        // activity.
        Drawable upArrow = getResources().getDrawable(R.mipmap.clear);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        getSupportActionBar().setTitle(title);
        toolbar.setTitleTextColor(Color.WHITE);
    }

    @SuppressLint("NewApi")
    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        /**
         * Enable the settings used by the webview
         */
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowContentAccess(true);
        // Pages loaded from file URLs may not read other file URLs or content from any other
        // origin.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView.setWebViewClient(new ProgressWebViewClient(progressBar));
        // getExtras() must be non-null here, and the page is loaded only after the client is set,
        // so its progress callbacks apply to this first load.
        webView.loadUrl(getIntent().getExtras().getString("url"));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_list);
        activity = this;
        webView = (WebView) findViewById(R.id.webView);
        Toolbar toolbar = (Toolbar) findViewById(R.id.maintoolbar);
        // getBoolean returns false when the key is missing, so the toolbar is hidden by default.
        boolean isToolbarPresent = getIntent().getExtras().getBoolean("isToShowStatusBar");
        if (isToolbarPresent) {
            try {
                showToolbar = isToolbarPresent;
            } catch (Exception e) {
                showToolbar = false;
            }
        }
        if (showToolbar) {
            setupToolbar(toolbar, getIntent().getExtras().getString("title"));
        } else {
            toolbar.setVisibility(View.GONE);
        }
        setupWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on ACTION_DOWN; returning true consumes Back so the system does not also close
        // the activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ties one progress bar to page loading: visible from construction until the next
     * onPageFinished.
     */
    class ProgressWebViewClient extends WebViewClient {

        private final ProgressBar progressBar;

        ProgressWebViewClient(ProgressBar progressBar) {
            this.progressBar = progressBar;
            // Shown at once because the client is created just before the first loadUrl.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        /* will override the url to be loaded inside our custom view, will not ask for any app to execute it */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
