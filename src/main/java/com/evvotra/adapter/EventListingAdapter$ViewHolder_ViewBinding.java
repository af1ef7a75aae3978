/*
 * Binds the fifteen views of an event card to the holder's fields by resource id when the holder
 * is created. Each lookup is required and typed, so a card layout lacking one of these ids, or
 * holding a different widget type there, throws at this point rather than when the field is first
 * used.
 */
package com.evvotra.adapter;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotra.core.R;

public class EventListingAdapter$ViewHolder_ViewBinding implements Unbinder {
    private EventListingAdapter.ViewHolder target;

    public EventListingAdapter$ViewHolder_ViewBinding(EventListingAdapter.ViewHolder target, View view) {
        this.target = target;
        // The field middle is filled from the id middle0; the other fields share their id's name.
        target.middle = Utils.findRequiredViewAsType(view, R.id.middle0, "field 'middle'", RelativeLayout.class);
        target.feedText = Utils.findRequiredViewAsType(view, R.id.feedText, "field 'feedText'", TextView.class);
        target.eventTitle = Utils.findRequiredViewAsType(view, R.id.eventTitle, "field 'eventTitle'", TextView.class);
        target.eventDuration = Utils.findRequiredViewAsType(view, R.id.eventDuration, "field 'eventDuration'", TextView.class);
        target.bookmark = Utils.findRequiredViewAsType(view, R.id.bookmark, "field 'bookmark'", ImageView.class);
        target.eventDescription = Utils.findRequiredViewAsType(view, R.id.eventDescription, "field 'eventDescription'", TextView.class);
        // The three action buttons are bound as Button, so the layout must hold a Button or a
        // subclass at those ids.
        target.volunteerbtn = Utils.findRequiredViewAsType(view, R.id.volunteerbtn, "field 'volunteerbtn'", Button.class);
        target.directionsbtn = Utils.findRequiredViewAsType(view, R.id.directionsbtn, "field 'directionsbtn'", Button.class);
        target.sharebtn = Utils.findRequiredViewAsType(view, R.id.sharebtn, "field 'sharebtn'", Button.class);
        target.Month = Utils.findRequiredViewAsType(view, R.id.Month, "field 'Month'", TextView.class);
        target.dateOfEvent = Utils.findRequiredViewAsType(view, R.id.dateOfEvent, "field 'dateOfEvent'", TextView.class);
        // card_view is the card root whose tag the adapter uses to carry the bound event.
        target.card_view = Utils.findRequiredViewAsType(view, R.id.card_view, "field 'card_view'", CardView.class);
        target.yearOfEvent = Utils.findRequiredViewAsType(view, R.id.yearOfEvent, "field 'yearOfEvent'", TextView.class);
        target.convertedFromComplaint = Utils.findRequiredViewAsType(view, R.id.convertedFromComplaint, "field 'convertedFromComplaint'", TextView.class);
        target.eventUserName = Utils.findRequiredViewAsType(view, R.id.eventUserName, "field 'eventUserName'", TextView.class);
    }

    @Override
    public void unbind() {
        // Only the holder reference is cleared; the views already assigned stay on the holder.
        target = null;
    }
}
