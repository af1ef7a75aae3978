/*
 * Binds the views of CreateEventLocationLandmark to its annotated fields and clears those fields
 * again on unbind.
 */
package com.evvotra.event;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotra.core.R;

public class CreateEventLocationLandmark_ViewBinding implements Unbinder {
    private CreateEventLocationLandmark target;

    /**
     * Each lookup is required: if an id is missing or names a view of another type, it throws with
     * the field name in the message.
     */
    public CreateEventLocationLandmark_ViewBinding(CreateEventLocationLandmark target, View source) {
        this.target = target;

        target.landmark = Utils.findRequiredViewAsType(source, R.id.landmark, "field 'landmark'", EditText.class);
        target.clear_description = Utils.findRequiredViewAsType(source, R.id.clear_description, "field 'clear_description'", ImageView.class);
        target.changeLocation = Utils.findRequiredViewAsType(source, R.id.changeLocation, "field 'changeLocation'", ImageView.class);
        target.selectedLocation = Utils.findRequiredViewAsType(source, R.id.selectedLocation, "field 'selectedLocation'", TextView.class);
        target.btn_nextselection = Utils.findRequiredViewAsType(source, R.id.btn_nextselection, "field 'btn_nextselection'", Button.class);
    }

    @Override
    public void unbind() {
        CreateEventLocationLandmark target = this.target;
        this.target = null;
        if (target != null) {
            target.landmark = null;
            target.clear_description = null;
            target.changeLocation = null;
            target.selectedLocation = null;
            target.btn_nextselection = null;
        }
    }
}
