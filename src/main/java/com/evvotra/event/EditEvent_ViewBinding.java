/*
 * Wires EditEvent's fifteen view fields to the views of an inflated layout by id and type, and
 * clears them all on unbind. The constructor must run before any of these fields is used, and
 * unbind may run only once per binding, since the cleared target is how a repeat call is detected.
 */
package com.evvotra.event;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andexert.library.RippleView;
import com.evvotra.core.R;

public class EditEvent_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private EditEvent target;

  public EditEvent_ViewBinding(EditEvent target, View source) {
    this.target = target;

    // Each lookup requires the view to exist with the given type; the quoted field name labels the
    // error when it does not.
    target.change_pic = Utils.findRequiredViewAsType(source, R.id.change_pic, "field 'change_pic'", TextView.class);
    target.dateAndTime = Utils.findRequiredViewAsType(source, R.id.dateAndTime, "field 'dateAndTime'", TextView.class);
    target.eventTag = Utils.findRequiredViewAsType(source, R.id.eventTag, "field 'eventTag'", TextView.class);
    target.event_image = Utils.findRequiredViewAsType(source, R.id.event_image, "field 'event_image'", ImageView.class);
    // The toolbar is bound here, before EditEvent hands it to setupToolbar.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", EditText.class);
    target.landmark = Utils.findRequiredViewAsType(source, R.id.landmark, "field 'landmark'", EditText.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", EditText.class);
    // Both the Button and the RippleView are bound; EditEvent attaches its submit listener to the
    // RippleView, not to this Button.
    target.submitButton = Utils.findRequiredViewAsType(source, R.id.submitButton, "field 'submitButton'", Button.class);
    target.submit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submit'", RippleView.class);
    target.clear_title = Utils.findRequiredViewAsType(source, R.id.clear_title, "field 'clear_title'", ImageView.class);
    target.clear_description = Utils.findRequiredViewAsType(source, R.id.clear_description, "field 'clear_description'", ImageView.class);
    target.clear_landmark = Utils.findRequiredViewAsType(source, R.id.clear_landmark, "field 'clear_landmark'", ImageView.class);
    target.selectedLocation = Utils.findRequiredViewAsType(source, R.id.selectedLocation, "field 'selectedLocation'", TextView.class);
    target.locationFrame = Utils.findRequiredViewAsType(source, R.id.locationFrame, "field 'locationFrame'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    EditEvent target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks the binding as used up, so a second unbind throws above.
    this.target = null;

    // Nulling the fields drops the references to views; any EditEvent code that runs later and
    // touches them will see null.
    target.change_pic = null;
    target.dateAndTime = null;
    target.eventTag = null;
    target.event_image = null;
    target.toolbar = null;
    target.title = null;
    target.landmark = null;
    target.description = null;
    target.submitButton = null;
    target.submit = null;
    target.clear_title = null;
    target.clear_description = null;
    target.clear_landmark = null;
    target.selectedLocation = null;
    target.locationFrame = null;
  }
}
