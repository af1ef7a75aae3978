/*
 * Copies view references from an inflated EventDetail layout into the EventDetail's fields and
 * later clears them. The constructor looks up each id under the source view through ButterKnife's
 * Utils, checks its type and assigns it straight to the target's field, so those fields must be
 * visible from this package. unbind nulls every one of those fields and drops the link to the
 * target; it may be called once, after the constructor, and a second call throws.
 */
package com.evvotra.event;

import android.support.annotation.CallSuper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotra.core.R;
import com.evvotra.customui.WrapContentViewPager;

import de.hdodenhof.circleimageview.CircleImageView;

public class EventDetail_ViewBinding implements Unbinder {
  /**
   * The object whose fields are filled; it is set in the constructor and set to null by unbind,
   * which uses null to tell that the bindings were already cleared.
   */
  private EventDetail target;

  /**
   * Each required lookup fails with an exception that names the field, using the quoted
   * description, when the id is missing under source or the view there has another type; bindings
   * made before the failing one stay assigned.
   */
  public EventDetail_ViewBinding(EventDetail target, View source) {
    this.target = target;

    target.imageLinear = Utils.findRequiredViewAsType(source, R.id.imageLinear, "field 'imageLinear'", LinearLayout.class);
    target.imageLayout = Utils.findRequiredViewAsType(source, R.id.imageLayout, "field 'imageLayout'", HorizontalScrollView.class);
    // Field and id names differ here: tabLayout is bound to R.id.tabs, so renaming either side
    // needs the other checked.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.eventImage = Utils.findRequiredViewAsType(source, R.id.eventImage, "field 'eventImage'", ImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.collapsingToolbar = Utils.findRequiredViewAsType(source, R.id.collapsingToolbar, "field 'collapsingToolbar'", CollapsingToolbarLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbarlayout, "field 'appBarLayout'", AppBarLayout.class);
    target.frameLoading = Utils.findRequiredViewAsType(source, R.id.frameLoading, "field 'frameLoading'", FrameLayout.class);
    // The view under this id must be a WrapContentViewPager; a plain ViewPager in the layout fails
    // the type check.
    target.viewpagerEventDetail = Utils.findRequiredViewAsType(source, R.id.viewpagerEventDetail, "field 'viewpagerEventDetail'", WrapContentViewPager.class);
    // The view under this id must be a CircleImageView from the circleimageview library, since the
    // type check uses that class.
    target.user_imageView = Utils.findRequiredViewAsType(source, R.id.user_imageView, "field 'user_imageView'", CircleImageView.class);
    target.tv_username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_username'", TextView.class);
    target.created_on = Utils.findRequiredViewAsType(source, R.id.created_on, "field 'created_on'", TextView.class);
    // The field mMonth maps to the id Month, in the same way appBarLayout above maps to
    // appbarlayout.
    target.mMonth = Utils.findRequiredViewAsType(source, R.id.Month, "field 'mMonth'", TextView.class);
    target.dateOfEvent = Utils.findRequiredViewAsType(source, R.id.dateOfEvent, "field 'dateOfEvent'", TextView.class);
    target.eventTitle = Utils.findRequiredViewAsType(source, R.id.eventTitle, "field 'eventTitle'", TextView.class);
    target.locationOfEvent = Utils.findRequiredViewAsType(source, R.id.locationOfEvent, "field 'locationOfEvent'", TextView.class);
    target.eventDuration = Utils.findRequiredViewAsType(source, R.id.eventDuration, "field 'eventDuration'", TextView.class);
    target.eventDescription = Utils.findRequiredViewAsType(source, R.id.eventDescription, "field 'eventDescription'", TextView.class);
    target.eventTag = Utils.findRequiredViewAsType(source, R.id.eventTag, "field 'eventTag'", TextView.class);
    target.mapViewOfEvent = Utils.findRequiredViewAsType(source, R.id.mapViewOfEvent, "field 'mapViewOfEvent'", ImageView.class);
    target.locateEvent = Utils.findRequiredViewAsType(source, R.id.locateEvent, "field 'locateEvent'", ImageView.class);
    target.bookmarkLayout = Utils.findRequiredViewAsType(source, R.id.bookmarkLayout, "field 'bookmarkLayout'", LinearLayout.class);
    target.bookmark = Utils.findRequiredViewAsType(source, R.id.bookmark, "field 'bookmark'", ImageView.class);
    target.phoneCall = Utils.findRequiredViewAsType(source, R.id.phoneCall, "field 'phoneCall'", ImageView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", ImageView.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", ImageView.class);
    target.directions = Utils.findRequiredViewAsType(source, R.id.directions, "field 'directions'", ImageView.class);
    target.invite_friends = Utils.findRequiredViewAsType(source, R.id.invite_friends, "field 'invite_friends'", ImageView.class);
    target.feedText = Utils.findRequiredViewAsType(source, R.id.feedText, "field 'feedText'", TextView.class);
    target.addMediaText = Utils.findRequiredViewAsType(source, R.id.addMediaText, "field 'addMediaText'", TextView.class);
    target.rl_top_cc = Utils.findRequiredViewAsType(source, R.id.rl_top_cc, "field 'rl_top_cc'", RelativeLayout.class);
    target.middle = Utils.findRequiredViewAsType(source, R.id.middle, "field 'middle'", RelativeLayout.class);
    target.rl_cc_bottom = Utils.findRequiredViewAsType(source, R.id.rl_cc_bottom, "field 'rl_cc_bottom'", RelativeLayout.class);
    target.volunteerbtn = Utils.findRequiredViewAsType(source, R.id.volunteerbtn, "field 'volunteerbtn'", Button.class);
    target.editEvent = Utils.findRequiredViewAsType(source, R.id.editEvent, "field 'editEvent'", ImageView.class);
    target.convertedFromComplaint = Utils.findRequiredViewAsType(source, R.id.convertedFromComplaint, "field 'convertedFromComplaint'", TextView.class);
    // This is the only binding that goes through findOptionalViewAsType instead of findRequiredViewAsType.
    target.parentLayout = Utils.findOptionalViewAsType(source, R.id.parentLayout, "field 'parentLayout'", RelativeLayout.class);
    target.yearOfEvent = Utils.findRequiredViewAsType(source, R.id.yearOfEvent, "field 'yearOfEvent'", TextView.class);
    target.volunteeredHours = Utils.findRequiredViewAsType(source, R.id.volunteeredHours, "field 'volunteeredHours'", TextView.class);
    target.addMediaCTA = Utils.findRequiredViewAsType(source, R.id.addMediaCTA, "field 'addMediaCTA'", TextView.class);
    target.eventMediaRelativeLayout = Utils.findRequiredViewAsType(source, R.id.eventMediaRelativeLayout, "field 'eventMediaRelativeLayout'", RelativeLayout.class);
  }

  /**
   * Reads the target into a local, clears this.target first and then nulls each bound field, so
   * the screen no longer holds its views through these fields.
   */
  @Override
  @CallSuper
  public void unbind() {
    EventDetail target = this.target;
    // Calling unbind twice throws here because the first call already set this.target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields nulled below match one for one those assigned in the constructor, parentLayout
    // included; a view added to the binding must be added to both lists.
    target.imageLinear = null;
    target.imageLayout = null;
    target.tabLayout = null;
    target.eventImage = null;
    target.toolbar = null;
    target.collapsingToolbar = null;
    target.appBarLayout = null;
    target.frameLoading = null;
    target.viewpagerEventDetail = null;
    target.user_imageView = null;
    target.tv_username = null;
    target.created_on = null;
    target.mMonth = null;
    target.dateOfEvent = null;
    target.eventTitle = null;
    target.locationOfEvent = null;
    target.eventDuration = null;
    target.eventDescription = null;
    target.eventTag = null;
    target.mapViewOfEvent = null;
    target.locateEvent = null;
    target.bookmarkLayout = null;
    target.bookmark = null;
    target.phoneCall = null;
    target.email = null;
    target.delete = null;
    target.directions = null;
    target.invite_friends = null;
    target.feedText = null;
    target.addMediaText = null;
    target.rl_top_cc = null;
    target.middle = null;
    target.rl_cc_bottom = null;
    target.volunteerbtn = null;
    target.editEvent = null;
    target.convertedFromComplaint = null;
    target.parentLayout = null;
    target.yearOfEvent = null;
    target.volunteeredHours = null;
    target.addMediaCTA = null;
    target.eventMediaRelativeLayout = null;
  }
}
