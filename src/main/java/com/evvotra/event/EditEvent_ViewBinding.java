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
  private EditEvent target;

  public EditEvent_ViewBinding(EditEvent target, View source) {
    this.target = target;

    target.change_pic = Utils.a(source, R.id.change_pic, "field 'change_pic'", TextView.class);
    target.dateAndTime = Utils.a(source, R.id.dateAndTime, "field 'dateAndTime'", TextView.class);
    target.eventTag = Utils.a(source, R.id.eventTag, "field 'eventTag'", TextView.class);
    target.event_image = Utils.a(source, R.id.event_image, "field 'event_image'", ImageView.class);
    target.toolbar = Utils.a(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.title = Utils.a(source, R.id.title, "field 'title'", EditText.class);
    target.landmark = Utils.a(source, R.id.landmark, "field 'landmark'", EditText.class);
    target.description = Utils.a(source, R.id.description, "field 'description'", EditText.class);
    target.submitButton = Utils.a(source, R.id.submitButton, "field 'submitButton'", Button.class);
    target.submit = Utils.a(source, R.id.submit, "field 'submit'", RippleView.class);
    target.clear_title = Utils.a(source, R.id.clear_title, "field 'clear_title'", ImageView.class);
    target.clear_description = Utils.a(source, R.id.clear_description, "field 'clear_description'", ImageView.class);
    target.clear_landmark = Utils.a(source, R.id.clear_landmark, "field 'clear_landmark'", ImageView.class);
    target.selectedLocation = Utils.a(source, R.id.selectedLocation, "field 'selectedLocation'", TextView.class);
    target.locationFrame = Utils.a(source, R.id.locationFrame, "field 'locationFrame'", FrameLayout.class);
  }

}
