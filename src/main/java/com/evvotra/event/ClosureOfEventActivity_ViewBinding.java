/*
 * Binds the four annotated views of the closing screen to the activity's fields. Each lookup is
 * optional, so a view missing from the layout leaves its field null instead of throwing. unbind
 * only drops this object's reference to the activity and leaves the fields set.
 */
package com.evvotra.event;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotra.core.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ClosureOfEventActivity_ViewBinding implements Unbinder {
  private ClosureOfEventActivity target;

  public ClosureOfEventActivity_ViewBinding(ClosureOfEventActivity target, View source) {
    this.target = target;

    target.temp1 = Utils.findOptionalViewAsType(source, R.id.temp1, "field 'temp1'", CircleImageView.class);
    target.temp3 = Utils.findOptionalViewAsType(source, R.id.temp3, "field 'temp3'", CircleImageView.class);
    target.notifyLater = Utils.findOptionalViewAsType(source, R.id.notifyLater, "field 'notifyLater'", Button.class);
    target.markAsClosed = Utils.findOptionalViewAsType(source, R.id.markAsClosed, "field 'markAsClosed'", Button.class);
  }

  @Override
  public void unbind() {
    this.target = null;
  }

}
