/*
 * Connects EREventDetail's eight view fields to the views in its layout, including the app bar,
 * collapsing toolbar and toolbar that the title logic uses. unbind nulls them again. Each lookup
 * throws if its id is missing or the view has a different type. unbind clears target first, so it
 * can run only once.
 */
package com.evvotra.core;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotra.R;

import android.support.design.widget.CollapsingToolbarLayout;

public class EREventDetail_ViewBinding implements Unbinder {
  private EREventDetail target;

  public EREventDetail_ViewBinding(EREventDetail target, View source) {
    this.target = target;

    target.eventDate = Utils.findRequiredViewAsType(source, R.id.eventDate, "field 'eventDate'", TextView.class);
    target.eventTime = Utils.findRequiredViewAsType(source, R.id.eventTime, "field 'eventTime'", TextView.class);
    target.eventDescription = Utils.findRequiredViewAsType(source, R.id.eventDescription, "field 'eventDescription'", TextView.class);
    target.eventLocation = Utils.findRequiredViewAsType(source, R.id.eventLocation, "field 'eventLocation'", TextView.class);
    target.imageNavigate = Utils.findRequiredViewAsType(source, R.id.imageNavigate, "field 'imageNavigate'", ImageView.class);
    // The field name and the id differ in case here, and the lookup goes by R.id.appbarlayout.
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbarlayout, "field 'appBarLayout'", AppBarLayout.class);
    target.collapsingToolbar = Utils.findRequiredViewAsType(source, R.id.collapsingToolbar, "field 'collapsingToolbar'", CollapsingToolbarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    EREventDetail target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.eventDate = null;
    target.eventTime = null;
    target.eventDescription = null;
    target.eventLocation = null;
    target.imageNavigate = null;
    target.appBarLayout = null;
    target.collapsingToolbar = null;
    target.toolbar = null;
  }
}
