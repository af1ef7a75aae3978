/*
 * Connects EventAddCommentActivity's comment field to the eventdescription view and clears it on
 * unbind. The lookup throws if the id is missing or the view is not an EditText, and a second
 * unbind throws.
 */
package com.evvotra.core;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotra.R;

public class EventAddCommentActivity_ViewBinding implements Unbinder {
  private EventAddCommentActivity target;

  public EventAddCommentActivity_ViewBinding(EventAddCommentActivity target, View source) {
    this.target = target;

    target.eventdescription = Utils.findRequiredViewAsType(source, R.id.eventdescription, "field 'eventdescription'", EditText.class);
  }

  @Override
  public void unbind() {
    EventAddCommentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.eventdescription = null;
  }
}
