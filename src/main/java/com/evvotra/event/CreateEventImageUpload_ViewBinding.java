/*
 * Binds the views of CreateEventImageUpload to its annotated fields and clears those fields again
 * on unbind.
 */
package com.evvotra.event;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotra.core.R;

public class CreateEventImageUpload_ViewBinding implements Unbinder {
    private CreateEventImageUpload target;

    /**
     * Each lookup is required: if an id is missing from the layout or names a view of another
     * type, it throws with the field name in the message.
     */
    public CreateEventImageUpload_ViewBinding(CreateEventImageUpload target, View source) {
        this.target = target;

        target.imageToUpload = Utils.findRequiredViewAsType(source, R.id.imageToUpload, "field 'imageToUpload'", TextView.class);
        target.change = Utils.findRequiredViewAsType(source, R.id.change, "field 'change'", TextView.class);
        target.accept = Utils.findRequiredViewAsType(source, R.id.accept, "field 'accept'", TextView.class);
        target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", ImageView.class);
        target.btn_nextselection = Utils.findRequiredViewAsType(source, R.id.btn_nextselection, "field 'btn_nextselection'", Button.class);
        target.privacy_policy = Utils.findRequiredViewAsType(source, R.id.privacy_policy, "field 'privacy_policy'", CheckBox.class);
    }

    @Override
    public void unbind() {
        CreateEventImageUpload target = this.target;
        this.target = null;
        if (target != null) {
            target.imageToUpload = null;
            target.change = null;
            target.accept = null;
            target.preview = null;
            target.btn_nextselection = null;
            target.privacy_policy = null;
        }
    }
}
