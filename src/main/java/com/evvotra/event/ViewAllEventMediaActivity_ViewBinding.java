/*
 * Assigns the toolbar and grid views of ViewAllEventMediaActivity from its inflated layout,
 * failing if either id is missing or has another type, and clears both in unbind. unbind can run
 * only once; a second call throws because the target is already null.
 */
package com.evvotra.event;

import android.support.annotation.CallSuper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotra.core.R;

public class ViewAllEventMediaActivity_ViewBinding implements Unbinder {
  private ViewAllEventMediaActivity target;

  public ViewAllEventMediaActivity_ViewBinding(ViewAllEventMediaActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.eventMediaGridView = Utils.findRequiredViewAsType(source, R.id.eventMediaGridView, "field 'eventMediaGridView'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewAllEventMediaActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.eventMediaGridView = null;
  }
}
