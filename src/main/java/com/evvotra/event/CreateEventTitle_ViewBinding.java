/*
 * Binds CreateEventTitle's three view fields from an inflated view and clears them again on
 * unbind.
 */
package com.evvotra.event;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotra.core.R;

public class CreateEventTitle_ViewBinding implements Unbinder {
  private CreateEventTitle target;

  public CreateEventTitle_ViewBinding(CreateEventTitle target, View source) {
    // The target is kept only so that unbind can null its fields later.
    this.target = target;

    // Each lookup is by id and type; the quoted field name labels the error when the view is
    // absent.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", EditText.class);
    target.btn_nextselection = Utils.findRequiredViewAsType(source, R.id.btn_nextselection, "field 'btn_nextselection'",
        Button.class);
    target.clear_title = Utils.findRequiredViewAsType(source, R.id.clear_title, "field 'clear_title'", ImageView.class);
  }

  @Override
  public void unbind() {
    CreateEventTitle target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.btn_nextselection = null;
    target.clear_title = null;
  }
}
