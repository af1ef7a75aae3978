/*
 * Copies the three entry views of CreateFragment from the inflated view into its fields, and
 * clears them again on unbind. The constructor looks up each id as a RelativeLayout and fails if
 * any of them is missing.
 */
package com.evvotra.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.evvotra.core.R;

public class CreateFragment_ViewBinding implements Unbinder {
    private CreateFragment target;

    public CreateFragment_ViewBinding(CreateFragment target, View source) {
        this.target = target;

        target.rippleViewEvent = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rippleViewEvent, "field 'rippleViewEvent'", RelativeLayout.class);
        target.rippleViewComplaint = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rippleViewComplaint, "field 'rippleViewComplaint'", RelativeLayout.class);
        target.rippleViewSurvey = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rippleViewSurvey, "field 'rippleViewSurvey'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        CreateFragment target = this.target;
        // A second unbind finds target already null and throws, so each binding may be unbound at
        // most once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rippleViewEvent = null;
        target.rippleViewComplaint = null;
        target.rippleViewSurvey = null;
    }
}
