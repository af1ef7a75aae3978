/*
 * Binds SelectSurvey's views. The list and empty text are optional and stay null if missing from
 * the layout, while the toolbar is required and fails at bind time if absent. unbind nulls all
 * three and throws on a second call.
 */
package com.evvotra.core.wardqualityscore;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotra.core.R;
import com.jude.easyrecyclerview.EasyRecyclerView;

public class SelectSurvey_ViewBinding implements Unbinder {
  private SelectSurvey target;

  public SelectSurvey_ViewBinding(SelectSurvey target, View source) {
    this.target = target;

    target.mRecyclerview = Utils.findOptionalViewAsType(source, R.id.mRecyclerview, "field 'mRecyclerview'", EasyRecyclerView.class);
    target.viewEmpty = Utils.findOptionalViewAsType(source, R.id.viewEmpty, "field 'viewEmpty'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    SelectSurvey target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerview = null;
    target.viewEmpty = null;
    target.toolbar = null;
  }
}
