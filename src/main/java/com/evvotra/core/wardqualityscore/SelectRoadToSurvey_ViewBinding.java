/*
 * Binds SelectRoadToSurvey's toolbar, list, empty text and accuracy text from a root view, and
 * clears them on unbind. Every lookup is required, so a missing id or a wrong view type fails at
 * bind time with the quoted field name.
 */
package com.evvotra.core.wardqualityscore;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotra.core.R;
import com.jude.easyrecyclerview.EasyRecyclerView;

public class SelectRoadToSurvey_ViewBinding implements Unbinder {
  private SelectRoadToSurvey target;

  public SelectRoadToSurvey_ViewBinding(SelectRoadToSurvey target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerview, "field 'mRecyclerView'", EasyRecyclerView.class);
    target.viewEmpty = Utils.findRequiredViewAsType(source, R.id.viewEmpty, "field 'viewEmpty'", TextView.class);
    target.displayAccuracy = Utils.findRequiredViewAsType(source, R.id.displayAccuracy, "field 'displayAccuracy'", TextView.class);
  }

  @Override
  public void unbind() {
    SelectRoadToSurvey target = this.target;
    // unbind works once; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views.
    target.toolbar = null;
    target.mRecyclerView = null;
    target.viewEmpty = null;
    target.displayAccuracy = null;
  }
}
