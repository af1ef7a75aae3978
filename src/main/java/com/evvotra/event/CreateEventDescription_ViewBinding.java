/*
 * Binds the description field, its clear icon and the next button to the fragment's fields. Each
 * lookup is required and throws if the view is missing or of another type. unbind only clears the
 * reference to the fragment, leaving the fields bound.
 */
package com.evvotra.event;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotra.core.R;

public class CreateEventDescription_ViewBinding implements Unbinder {
  private CreateEventDescription target;

  public CreateEventDescription_ViewBinding(CreateEventDescription target, View source) {
    this.target = target;

    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", EditText.class);
    target.clear_description = Utils.findRequiredViewAsType(source, R.id.clear_description, "field 'clear_description'", ImageView.class);
    target.btn_nextselection = Utils.findRequiredViewAsType(source, R.id.btn_nextselection, "field 'btn_nextselection'", Button.class);
  }

  @Override
  public void unbind() {
    this.target = null;
  }

}
