/*
 * Connects a LandmarkAdapter.ViewHolder to its row views: the constructor looks up parent and
 * landmarkName in source and stores them in the holder, and unbind drops those references. Both
 * lookups are required, so a missing id throws an exception that names the field.
 */
package com.evvotra.adapter.wqsadapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotra.core.R;

public class LandmarkAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LandmarkAdapter.ViewHolder target;

  public LandmarkAdapter$ViewHolder_ViewBinding(LandmarkAdapter.ViewHolder target, View source) {
    this.target = target;

    target.parent = Utils.findRequiredViewAsType(source, R.id.parent, "field 'parent'", RelativeLayout.class);
    target.landmarkName = Utils.findRequiredViewAsType(source, R.id.landmarkName, "field 'landmarkName'", TextView.class);
  }

  @Override
  public void unbind() {
    LandmarkAdapter.ViewHolder target = this.target;
    // unbind works once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parent = null;
    target.landmarkName = null;
  }
}
