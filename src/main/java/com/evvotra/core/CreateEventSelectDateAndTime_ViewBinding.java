/*
 * Connects CreateEventSelectDateAndTime's toolbar, four date and time text views and submit button
 * to views in a layout, and disconnects them later. Each lookup uses Butter Knife's required
 * lookup, which throws when the id is missing or the view has another type. unbind nulls all six
 * fields and the stored target.
 */
package com.evvotra.core;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CreateEventSelectDateAndTime_ViewBinding implements Unbinder {
  private CreateEventSelectDateAndTime target;

  public CreateEventSelectDateAndTime_ViewBinding(CreateEventSelectDateAndTime target,
      View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.startTime = Utils.findRequiredViewAsType(source, R.id.startTime, "field 'startTime'", TextView.class);
    target.startDate = Utils.findRequiredViewAsType(source, R.id.startDate, "field 'startDate'", TextView.class);
    target.endDate = Utils.findRequiredViewAsType(source, R.id.endDate, "field 'endDate'", TextView.class);
    target.endTime = Utils.findRequiredViewAsType(source, R.id.endTime, "field 'endTime'", TextView.class);
    target.submit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submit'", Button.class);
  }

  @Override
  public void unbind() {
    CreateEventSelectDateAndTime target = this.target;
    // The target is cleared just below, so calling unbind twice throws IllegalStateException here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.startTime = null;
    target.startDate = null;
    target.endDate = null;
    target.endTime = null;
    target.submit = null;
  }
}
