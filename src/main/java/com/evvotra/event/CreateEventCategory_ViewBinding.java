/*
 * Binds the selected-category label and the picker frame to the fragment's fields. Both lookups
 * are required, so a layout lacking either id makes binding throw. unbind only clears the
 * reference to the fragment.
 */
package com.evvotra.event;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotra.core.R;

public class CreateEventCategory_ViewBinding implements Unbinder {
  private CreateEventCategory target;

  public CreateEventCategory_ViewBinding(CreateEventCategory target, View source) {
    this.target = target;

    target.selectedCategory = Utils.findRequiredViewAsType(source, R.id.selectedCategory, "field 'selectedCategory'", TextView.class);
    target.categoryFrameLayout = Utils.findRequiredViewAsType(source, R.id.categoryFrameLayout, "field 'categoryFrameLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    this.target = null;
  }

}
