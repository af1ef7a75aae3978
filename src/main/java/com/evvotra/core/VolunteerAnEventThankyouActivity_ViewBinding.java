/*
 * Connects VolunteerAnEventThankyouActivity's close and shareRelativeLayout fields to the views
 * with ids close and share under the given root, and nulls them on unbind. A missing id or a wrong
 * view type fails at bind time.
 */
package com.evvotra.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VolunteerAnEventThankyouActivity_ViewBinding implements Unbinder {
    private VolunteerAnEventThankyouActivity target;

    public VolunteerAnEventThankyouActivity_ViewBinding(VolunteerAnEventThankyouActivity target, View source) {
        this.target = target;

        target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", ImageView.class);
        target.shareRelativeLayout = Utils.findRequiredViewAsType(source, R.id.share, "field 'shareRelativeLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        VolunteerAnEventThankyouActivity target = this.target;
        // Nulling target first makes a repeated unbind throw instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.close = null;
        target.shareRelativeLayout = null;
    }
}
