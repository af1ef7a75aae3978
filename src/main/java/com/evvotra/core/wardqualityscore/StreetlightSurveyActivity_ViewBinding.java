package com.evvotra.core.wardqualityscore;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotra.core.R;

/**
 * Binds StreetlightSurveyActivity's toolbar, start and end buttons, lux reading and accuracy text.
 * Clicks on both buttons go to onViewClicked through debouncing listeners. The button root views
 * are kept in fields so unbind can detach their listeners after it nulls the activity's fields.
 */
public class StreetlightSurveyActivity_ViewBinding implements Unbinder {
  private StreetlightSurveyActivity target;

  /**
   * Kept so unbind can remove the click listener.
   */
  private View viewStartSurvey;

  private View viewEndSurvey;

  public StreetlightSurveyActivity_ViewBinding(final StreetlightSurveyActivity target,
      View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The view is found first and cast afterwards, so a missing view's error message names both
    // the field and the click method.
    view = Utils.findRequiredView(source, R.id.startSurvey, "field 'startSurvey' and method 'onViewClicked'");
    target.startSurvey = Utils.castView(view, R.id.startSurvey, "field 'startSurvey'", Button.class);
    viewStartSurvey = view;
    // Debouncing stops a rapid second tap from reaching onViewClicked again before the first has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Optional, so Luxreading stays null when the layout has no such view.
    target.Luxreading = Utils.findOptionalViewAsType(source, R.id.Luxreading, "field 'Luxreading'", TextView.class);
    view = Utils.findRequiredView(source, R.id.endSurvey, "field 'endSurvey' and method 'onViewClicked'");
    target.endSurvey = Utils.castView(view, R.id.endSurvey, "field 'endSurvey'", Button.class);
    viewEndSurvey = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.displayAccuracy = Utils.findRequiredViewAsType(source, R.id.displayAccuracy, "field 'displayAccuracy'", TextView.class);
  }

  @Override
  public void unbind() {
    StreetlightSurveyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.startSurvey = null;
    target.Luxreading = null;
    target.endSurvey = null;
    target.displayAccuracy = null;

    // Removing the listeners drops the views' references to the activity along with the binding's
    // own view fields.
    viewStartSurvey.setOnClickListener(null);
    viewStartSurvey = null;
    viewEndSurvey.setOnClickListener(null);
    viewEndSurvey = null;
  }
}
