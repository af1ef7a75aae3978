/*
 * Binds the three view fields of CityPulseWebViewActivity by id and clears them again on unbind.
 * findRequiredViewAsType throws when a view is missing or is of another type, and its message
 * names the field.
 */
package com.evvotra.core;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CityPulseWebViewActivity_ViewBinding implements Unbinder {
  private CityPulseWebViewActivity target;

  public CityPulseWebViewActivity_ViewBinding(CityPulseWebViewActivity target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    CityPulseWebViewActivity target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.progressBar = null;
    target.toolbar = null;
  }
}
