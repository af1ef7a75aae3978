/*
 * Shows AppUtils.cityPulseUrl in a WebView inside this screen. onCreate binds the views through
 * ButterKnife, registers the screen as currentActivity, enables JavaScript, installs
 * ProgressWebViewClient and starts the load before it builds the toolbar. The toolbar arrow and
 * the hardware back key both go through goBackOrFinish, so they behave the same. Every link the
 * page opens is loaded in the same WebView.
 */
package com.evvotra.core;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotra.appdata.AppUtils;
import com.evvotra.base.PermissionActivity;

/**
 * Loads the URL in AppUtils.cityPulseUrl with JavaScript enabled. Back first walks the page history
 * and closes the screen only from the first page.
 */
public class CityPulseWebViewActivity extends PermissionActivity {

        @BindView(R.id.webview)
        WebView mWebView;
        @BindView(R.id.progressBar)
        ProgressBar progressBar;

        @BindView(R.id.toolbar)
        Toolbar toolbar;

        private void setupToolbar(Toolbar toolbar) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBackOrFinish();
                }
            });

            Drawable drawable = getResources().getDrawable(R.mipmap.back);
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

            getSupportActionBar().setHomeAsUpIndicator(drawable);
        }

        /**
         * Finishes through currentActivity, which onCreate sets to this screen; with no bound
         * WebView it does nothing.
         */
        private void goBackOrFinish() {
            if(mWebView!=null){
                if (mWebView.canGoBack()){
                    mWebView.goBack();
                }else{
                    currentActivity.finish();
                }
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.webview_activity);
            // Must run before the fields are used, since it fills mWebView, progressBar and
            // toolbar from the layout.
            ButterKnife.bind(this);
            currentActivity = this;
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new ProgressWebViewClient(progressBar));
            mWebView.loadUrl(AppUtils.cityPulseUrl);

            setupToolbar(this.toolbar);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Back is consumed on key down, so the default handling never closes the screen
            // directly; other keys go to the superclass.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        goBackOrFinish();
                        return true;
                }
            }

            return super.onKeyDown(keyCode, event);
        }

        /**
         * Shows the progress bar once, when it is built, and hides it whenever a page finishes;
         * later navigations don't show it again.
         */
        private class ProgressWebViewClient extends WebViewClient {
            private final ProgressBar progress;

            ProgressWebViewClient(ProgressBar progress) {
                this.progress = progress;
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        }
}
