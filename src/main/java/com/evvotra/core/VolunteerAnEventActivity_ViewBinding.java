/*
 * Connects VolunteerAnEventActivity's indicator, imageJoyRide and close fields to the views with
 * those ids under the given root view, and clears the fields again on unbind.
 * findRequiredViewAsType fails at bind time when an id is absent or the view has another type.
 */
package com.evvotra.core;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.relex.circleindicator.CircleIndicator;

public class VolunteerAnEventActivity_ViewBinding implements Unbinder {
    private VolunteerAnEventActivity target;

    public VolunteerAnEventActivity_ViewBinding(VolunteerAnEventActivity target, View source) {
        this.target = target;

        target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CircleIndicator.class);
        target.imageJoyRide = Utils.findRequiredViewAsType(source, R.id.imageJoyRide, "field 'imageJoyRide'", ImageView.class);
        target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", ImageView.class);
    }

    @Override
    public void unbind() {
        VolunteerAnEventActivity target = this.target;
        // A second unbind throws, because target was nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.indicator = null;
        target.imageJoyRide = null;
        target.close = null;
    }
}
