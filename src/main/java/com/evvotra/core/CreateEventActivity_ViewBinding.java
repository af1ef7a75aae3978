/*
 * Binds CreateEventActivity's indicator and close fields: the constructor looks both up in the
 * source view, and unbind clears them.
 */
package com.evvotra.core;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.relex.circleindicator.CircleIndicator;

public class CreateEventActivity_ViewBinding implements Unbinder {
  private CreateEventActivity target;

  public CreateEventActivity_ViewBinding(CreateEventActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the field description when a view is missing or of another
    // type.
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CircleIndicator.class);
    target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", ImageView.class);
  }

  @Override
  public void unbind() {
    CreateEventActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.indicator = null;
    target.close = null;
  }
}
