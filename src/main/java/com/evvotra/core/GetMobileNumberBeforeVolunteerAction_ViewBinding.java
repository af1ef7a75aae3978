/*
 * Generated ButterKnife binding: the constructor looks up each of the seven @BindView views by id
 * in source, checks its type, and stores it in the matching field of the activity. unbind clears
 * those fields and its own target reference. The binding can be unbound only once.
 */
package com.evvotra.core;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andexert.library.RippleView;

public class GetMobileNumberBeforeVolunteerAction_ViewBinding implements Unbinder {
    /**
     * Null after unbind; that null is what makes a second unbind fail.
     */
    private GetMobileNumberBeforeVolunteerAction target;

    /**
     * The quoted description names the field in the error raised when a required view is missing
     * or has the wrong type.
     */
    public GetMobileNumberBeforeVolunteerAction_ViewBinding(GetMobileNumberBeforeVolunteerAction target, View source) {
        this.target = target;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.mobileNumber = Utils.findRequiredViewAsType(source, R.id.mobileNumber, "field 'mobileNumber'", EditText.class);
        target.phonenumber = Utils.findRequiredViewAsType(source, R.id.phonenumber, "field 'phonenumber'", TextInputLayout.class);
        target.locationText = Utils.findRequiredViewAsType(source, R.id.locationText, "field 'locationText'", RelativeLayout.class);
        target.done = Utils.findRequiredViewAsType(source, R.id.done, "field 'done'", Button.class);
        target.rippleView1 = Utils.findRequiredViewAsType(source, R.id.rippleView1, "field 'rippleView1'", RippleView.class);
        target.containerWrapper = Utils.findRequiredViewAsType(source, R.id.container_wrapper, "field 'containerWrapper'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        GetMobileNumberBeforeVolunteerAction target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so a repeated call hits the check above instead
        // of touching the activity.
        this.target = null;

        target.toolbar = null;
        target.mobileNumber = null;
        target.phonenumber = null;
        target.locationText = null;
        target.done = null;
        target.rippleView1 = null;
        target.containerWrapper = null;
    }
}
