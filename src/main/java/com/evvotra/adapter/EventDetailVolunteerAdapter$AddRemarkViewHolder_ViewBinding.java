/*
 * Finds the title and description TextViews in the row view and stores them on the holder; a view
 * that is absent or of another type makes construction throw instead of failing later.
 */
package com.evvotra.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotra.core.R;

public class EventDetailVolunteerAdapter$AddRemarkViewHolder_ViewBinding implements Unbinder {
    private EventDetailVolunteerAdapter.AddRemarkViewHolder target;

    public EventDetailVolunteerAdapter$AddRemarkViewHolder_ViewBinding(EventDetailVolunteerAdapter.AddRemarkViewHolder target, View view) {
        this.target = target;
        target.mName = Utils.findRequiredViewAsType(view, R.id.title, "field 'mName'", TextView.class);
        target.description = Utils.findRequiredViewAsType(view, R.id.description, "field 'description'", TextView.class);
    }

    @Override
    public void unbind() {
        // Only the holder reference is dropped.
        target = null;
    }
}
