package com.evvotra.core;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.a.b_2;

public class CityPulseWebViewActivity_ViewBinding implements Unbinder {
  private CityPulseWebViewActivity target;

  public CityPulseWebViewActivity_ViewBinding(CityPulseWebViewActivity target, View source) {
    this.target = target;

    target.mWebView = b_2.a(source, R.id.webview, "field 'mWebView'", WebView.class);
    target.progressBar = b_2.a(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.toolbar = b_2.a(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

}
