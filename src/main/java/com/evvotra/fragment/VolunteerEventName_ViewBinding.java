/*
 * Binds three views of the VolunteerEventName layout, found by id in the source view, into the
 * target's fields. unbind nulls those fields and drops the target, so calling it twice throws
 * IllegalStateException.
 */
package com.evvotra.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotra.core.R;

public class VolunteerEventName_ViewBinding implements Unbinder {
  private VolunteerEventName target;

  public VolunteerEventName_ViewBinding(VolunteerEventName target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view has another type; the quoted
    // name appears in that error.
    target.title = Utils.findRequiredViewAsType(source, R.id.name, "field 'title'", EditText.class);
    target.btn_nextselection = Utils.findRequiredViewAsType(source, R.id.btn_nextselection, "field 'btn_nextselection'", Button.class);
    target.clear_title = Utils.findRequiredViewAsType(source, R.id.clear_title, "field 'clear_title'", ImageView.class);
  }

  @Override
  public void unbind() {
    VolunteerEventName target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.btn_nextselection = null;
    target.clear_title = null;
  }
}
