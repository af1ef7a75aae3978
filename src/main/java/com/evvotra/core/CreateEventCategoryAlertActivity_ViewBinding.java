/*
 * Connects CreateEventCategoryAlertActivity's list, submit button, close icon and prompt text to
 * views in a layout, and disconnects them later. The constructor looks up each view by id with
 * Butter Knife's required lookup, which throws when a view is absent or of another type. unbind
 * nulls the four fields and the stored target.
 */
package com.evvotra.core;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CreateEventCategoryAlertActivity_ViewBinding implements Unbinder {
  private CreateEventCategoryAlertActivity target;

  public CreateEventCategoryAlertActivity_ViewBinding(CreateEventCategoryAlertActivity target,
      View source) {
    this.target = target;

    target.recipientList = Utils.findRequiredViewAsType(source, R.id.recipientList, "field 'recipientList'", ListView.class);
    target.submit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submit'", Button.class);
    target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", ImageView.class);
    target.selecteRecipientsdesc = Utils.findRequiredViewAsType(source, R.id.selecteRecipientsdesc, "field 'selecteRecipientsdesc'", TextView.class);
  }

  @Override
  public void unbind() {
    CreateEventCategoryAlertActivity target = this.target;
    // The target is cleared just below, so a second unbind fails here instead of touching the
    // activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recipientList = null;
    target.submit = null;
    target.close = null;
    target.selecteRecipientsdesc = null;
  }
}
