/*
 * Connects a RoadSurveyAdapter.ViewHolder to its row views: the constructor looks up five views by
 * id in source and assigns them to the holder's fields, and unbind sets those fields back to null.
 * Four of the lookups are required and throw when the id is absent. survey is optional and is left
 * null instead.
 */
package com.evvotra.adapter.wqsadapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotra.core.R;

public class RoadSurveyAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RoadSurveyAdapter.ViewHolder target;

  public RoadSurveyAdapter$ViewHolder_ViewBinding(RoadSurveyAdapter.ViewHolder target, View source) {
    this.target = target;

    target.roadName = Utils.findRequiredViewAsType(source, R.id.roadName, "field 'roadName'", TextView.class);
    target.away = Utils.findRequiredViewAsType(source, R.id.away, "field 'away'", TextView.class);
    target.roadNumber = Utils.findRequiredViewAsType(source, R.id.roadNumber, "field 'roadNumber'", TextView.class);
    target.survey = Utils.findOptionalViewAsType(source, R.id.survey, "field 'survey'", TextView.class);
    target.parent = Utils.findRequiredViewAsType(source, R.id.parent, "field 'parent'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    RoadSurveyAdapter.ViewHolder target = this.target;
    // Clearing target first makes any later unbind call throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.roadName = null;
    target.away = null;
    target.roadNumber = null;
    target.survey = null;
    target.parent = null;
  }
}
