/*
 * Binds the date-and-time label and the next button to the fragment's fields through required
 * lookups, which throw if either id is missing from the layout. unbind only clears the fragment
 * reference.
 */
package com.evvotra.event;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotra.core.R;

public class CreateEventDateTime_ViewBinding implements Unbinder {
  private CreateEventDateTime target;

  public CreateEventDateTime_ViewBinding(CreateEventDateTime target, View source) {
    this.target = target;

    target.dateAndTime = Utils.findRequiredViewAsType(source, R.id.dateAndTime, "field 'dateAndTime'", TextView.class);
    target.btn_nextselection = Utils.findRequiredViewAsType(source, R.id.btn_nextselection, "field 'btn_nextselection'", Button.class);
  }

  @Override
  public void unbind() {
    this.target = null;
  }

}
