/*
 * Connects FootpathMarkObstruction's view fields to views found under a source view and routes
 * clicks on the image and the mark button to onViewClicked. unbind reverses this once, clearing
 * the fields and removing the listeners it attached.
 */
package com.evvotra.core.wardqualityscore;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotra.core.R;

public class FootpathMarkObstruction_ViewBinding implements Unbinder {
  private FootpathMarkObstruction target;

  /**
   * Kept so unbind can remove the click listeners attached here.
   */
  private View imageObstructionView;

  private View markObstructionView;

  public FootpathMarkObstruction_ViewBinding(final FootpathMarkObstruction target, View source) {
    this.target = target;

    View view;
    // Optional lookups yield null instead of failing when the id is absent, so toolbar, comment
    // and hint may stay null.
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.maintoolbar, "field 'toolbar'", Toolbar.class);
    // Required lookups fail with an error naming the field and method when the view is missing.
    view = Utils.findRequiredView(source, R.id.imageObstruction, "field 'imageObstruction' and method 'onViewClicked'");
    target.imageObstruction = Utils.castView(view, R.id.imageObstruction, "field 'imageObstruction'", ImageView.class);
    imageObstructionView = view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled, so a quick double tap starts one upload.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.comment = Utils.findOptionalViewAsType(source, R.id.comment, "field 'comment'", EditText.class);
    view = Utils.findRequiredView(source, R.id.markObstruction, "field 'markObstruction' and method 'onViewClicked'");
    target.markObstruction = Utils.castView(view, R.id.markObstruction, "field 'markObstruction'", Button.class);
    markObstructionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.hint = Utils.findOptionalViewAsType(source, R.id.hint, "field 'hint'", TextView.class);
  }

  @Override
  public void unbind() {
    FootpathMarkObstruction target = this.target;
    // Nulling target first makes a second unbind call fail instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.imageObstruction = null;
    target.comment = null;
    target.markObstruction = null;
    target.hint = null;

    imageObstructionView.setOnClickListener(null);
    imageObstructionView = null;
    markObstructionView.setOnClickListener(null);
    markObstructionView = null;
  }
}
