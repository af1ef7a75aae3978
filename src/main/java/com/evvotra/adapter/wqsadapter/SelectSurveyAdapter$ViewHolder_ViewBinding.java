/*
 * Connects a SelectSurveyAdapter.ViewHolder to its row views: the constructor looks up surveyName,
 * categoryImage and parent in source, typed as TextView, CircleImageView and RelativeLayout, and
 * unbind nulls those fields. All three lookups are required, so an absent id throws when the
 * binding is created.
 */
package com.evvotra.adapter.wqsadapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotra.core.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class SelectSurveyAdapter$ViewHolder_ViewBinding implements Unbinder {
  private com.evvotra.adapter.wqsadapter.SelectSurveyAdapter.ViewHolder target;

  public SelectSurveyAdapter$ViewHolder_ViewBinding(SelectSurveyAdapter.ViewHolder target, View source) {
    this.target = target;

    target.surveyName = Utils.findRequiredViewAsType(source, R.id.surveyName, "field 'surveyName'", TextView.class);
    target.categoryImage = Utils.findRequiredViewAsType(source, R.id.categoryImage, "field 'categoryImage'", CircleImageView.class);
    target.parent = Utils.findRequiredViewAsType(source, R.id.parent, "field 'parent'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SelectSurveyAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.surveyName = null;
    target.categoryImage = null;
    target.parent = null;
  }
}
