/*
 * Connects CreateEventThankyouActivity's view fields to the views in its inflated layout, and
 * clears them again. The constructor looks up each id in source and casts the view to the field's
 * type. unbind drops the target and nulls every field, so it can run only once per binding.
 */
package com.evvotra.core;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotra.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class CreateEventThankyouActivity_ViewBinding implements Unbinder {
  private CreateEventThankyouActivity target;

  public CreateEventThankyouActivity_ViewBinding(CreateEventThankyouActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the layout or the view has a
    // different type, and names the field in the message. A layout that lacks any of these eleven
    // views therefore fails at bind time, not at first use.
    target.eventImage = Utils.findRequiredViewAsType(source, R.id.eventImage, "field 'eventImage'", ImageView.class);
    target.tv_username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_username'", TextView.class);
    target.created_on = Utils.findRequiredViewAsType(source, R.id.created_on, "field 'created_on'", TextView.class);
    target.mMonth = Utils.findRequiredViewAsType(source, R.id.Month, "field 'mMonth'", TextView.class);
    target.dateOfEvent = Utils.findRequiredViewAsType(source, R.id.dateOfEvent, "field 'dateOfEvent'", TextView.class);
    target.eventTitle = Utils.findRequiredViewAsType(source, R.id.eventTitle, "field 'eventTitle'", TextView.class);
    target.eventDuration = Utils.findRequiredViewAsType(source, R.id.eventDuration, "field 'eventDuration'", TextView.class);
    target.eventDescription = Utils.findRequiredViewAsType(source, R.id.eventDescription, "field 'eventDescription'", TextView.class);
    target.viewMyEvent = Utils.findRequiredViewAsType(source, R.id.viewMyEvent, "field 'viewMyEvent'", RelativeLayout.class);
    target.user_imageView = Utils.findRequiredViewAsType(source, R.id.user_imageView, "field 'user_imageView'", CircleImageView.class);
    target.shareButton = Utils.findRequiredViewAsType(source, R.id.shareButton, "field 'shareButton'", Button.class);
  }

  @Override
  public void unbind() {
    CreateEventThankyouActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later unbind call fails the check above.
    this.target = null;

    target.eventImage = null;
    target.tv_username = null;
    target.created_on = null;
    target.mMonth = null;
    target.dateOfEvent = null;
    target.eventTitle = null;
    target.eventDuration = null;
    target.eventDescription = null;
    target.viewMyEvent = null;
    target.user_imageView = null;
    target.shareButton = null;
  }
}
