/*
 * Binds the views of CreateEventNumberOfVolunteersRequired to its annotated fields and clears them
 * on unbind.
 */
package com.evvotra.event;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotra.core.R;

public class CreateEventNumberOfVolunteersRequired_ViewBinding implements Unbinder {
    private CreateEventNumberOfVolunteersRequired target;

    /**
     * Each lookup throws, naming the field, if its id is missing or names a view of another type.
     */
    public CreateEventNumberOfVolunteersRequired_ViewBinding(CreateEventNumberOfVolunteersRequired target, View source) {
        this.target = target;

        target.numberOfVolunteers = Utils.findRequiredViewAsType(source, R.id.numberOfVolunteers, "field 'numberOfVolunteers'", EditText.class);
        target.clear_description = Utils.findRequiredViewAsType(source, R.id.clear_description, "field 'clear_description'", ImageView.class);
        target.btn_nextselection = Utils.findRequiredViewAsType(source, R.id.btn_nextselection, "field 'btn_nextselection'", Button.class);
    }

    @Override
    public void unbind() {
        CreateEventNumberOfVolunteersRequired target = this.target;
        this.target = null;
        if (target != null) {
            target.numberOfVolunteers = null;
            target.clear_description = null;
            target.btn_nextselection = null;
        }
    }
}
