/*
 * Binds the views of ProfileViewActivity: the constructor looks up each id in the given root view
 * and assigns it to the matching field, and unbind clears them again. findRequiredViewAsType
 * throws when an id is missing or has another type, naming the field in its message. unbind works
 * once; a second call throws IllegalStateException because target is already null.
 */
package com.evvotra.core;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileViewActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private ProfileViewActivity target;

  public ProfileViewActivity_ViewBinding(ProfileViewActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.user_image = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'user_image'", CircleImageView.class);
    target.camera = Utils.findRequiredViewAsType(source, R.id.camera, "field 'camera'", ImageView.class);
    target.userDetails = Utils.findRequiredViewAsType(source, R.id.userDetails, "field 'userDetails'", TextView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.userLocation = Utils.findRequiredViewAsType(source, R.id.userLocation, "field 'userLocation'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", TextView.class);
    target.mobileNumber = Utils.findRequiredViewAsType(source, R.id.mobileNumber, "field 'mobileNumber'", TextView.class);
    target.complaintsPosted = Utils.findRequiredViewAsType(source, R.id.complaintsPosted, "field 'complaintsPosted'", TextView.class);
    target.complaintsVotedup = Utils.findRequiredViewAsType(source, R.id.complaintsVotedup, "field 'complaintsVotedup'", TextView.class);
    target.logout = Utils.findRequiredViewAsType(source, R.id.logout, "field 'logout'", TextView.class);
  }

  @Override
  public void unbind() {
    ProfileViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the check above fails on any later call.
    this.target = null;

    // Dropping the view references lets the views be released along with the activity.
    target.toolbar = null;
    target.user_image = null;
    target.camera = null;
    target.userDetails = null;
    target.userName = null;
    target.userLocation = null;
    target.email = null;
    target.mobileNumber = null;
    target.complaintsPosted = null;
    target.complaintsVotedup = null;
    target.logout = null;
  }
}
