/*
 * Connects FootpathSurveyActivity's toolbar, three buttons and accuracy label to views found under
 * a source view, and routes clicks on the start, mark and end buttons to one onViewClicked method.
 * Every lookup here is required, so a layout missing any of these ids fails at bind time. unbind
 * clears the fields and detaches the listeners, and only one call is allowed.
 */
package com.evvotra.core.wardqualityscore;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotra.core.R;

public class FootpathSurveyActivity_ViewBinding implements Unbinder {
  private FootpathSurveyActivity target;

  /**
   * The three button views are kept so unbind can detach their listeners after the target's fields
   * are cleared.
   */
  private View startSurveyView;

  private View markObstructionView;

  private View endSurveyView;

  public FootpathSurveyActivity_ViewBinding(final FootpathSurveyActivity target, View source) {
    this.target = target;

    View view;
    // Unlike the optional toolbar lookup in FootpathMarkObstruction_ViewBinding, this one fails
    // when the toolbar id is missing.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.startSurvey, "field 'startSurvey' and method 'onViewClicked'");
    target.startSurvey = Utils.castView(view, R.id.startSurvey, "field 'startSurvey'", Button.class);
    startSurveyView = view;
    // Debouncing means rapid repeated taps on start, mark or end reach onViewClicked only once per
    // handled click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.markObstruction, "field 'markObstruction' and method 'onViewClicked'");
    target.markObstruction = Utils.castView(view, R.id.markObstruction, "field 'markObstruction'", Button.class);
    markObstructionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.endSurvey, "field 'endSurvey' and method 'onViewClicked'");
    target.endSurvey = Utils.castView(view, R.id.endSurvey, "field 'endSurvey'", Button.class);
    endSurveyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The accuracy label is bound without a click listener, so unbind only nulls it.
    target.displayAccuracy = Utils.findRequiredViewAsType(source, R.id.displayAccuracy, "field 'displayAccuracy'", TextView.class);
  }

  @Override
  public void unbind() {
    FootpathSurveyActivity target = this.target;
    // A second unbind call throws here because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.startSurvey = null;
    target.markObstruction = null;
    target.endSurvey = null;
    target.displayAccuracy = null;

    // Listeners are removed from the stored views rather than the target's fields, which are
    // already null at this point.
    startSurveyView.setOnClickListener(null);
    startSurveyView = null;
    markObstructionView.setOnClickListener(null);
    markObstructionView = null;
    endSurveyView.setOnClickListener(null);
    endSurveyView = null;
  }
}
