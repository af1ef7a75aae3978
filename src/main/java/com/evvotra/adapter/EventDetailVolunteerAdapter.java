/*
 * Shows each additional detail of the event as a row with its title and its descriptions joined on
 * one line. onCreateViewHolder inflates a row whose holder binds its views, and onBindViewHolder
 * passes the detail at the same position to that holder.
 */
package com.evvotra.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotra.appdata.AppState;
import com.evvotra.core.R;
import com.evvotra.model.AdditionalDetail;

/**
 * Lists the additional details of AppState.selectedEvent. Every count and bind reads that
 * shared field, so it must be set before this adapter is attached.
 */
public class EventDetailVolunteerAdapter extends RecyclerView.Adapter {

    /**
     * When true, at most the first five details are listed.
     */
    private boolean showLimited;

    @Override
    public int getItemCount() {
        // With eight details and the limit on, five rows show; with three, all three.
        if (!showLimited) return AppState.selectedEvent.getAdditionalDetails().size();
        else
            return (AppState.selectedEvent.getAdditionalDetails().size() > 5 ? 5 : AppState.selectedEvent.getAdditionalDetails().size());
    }

    public AddRemarkViewHolder createAddRemarkViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inflate_additional_details, parent, false);
        return new AddRemarkViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds AddRemarkViewHolder.
        bindRemark((AddRemarkViewHolder) holder, position);
    }

    public void bindRemark(final AddRemarkViewHolder holder, final int position) {
        holder.bind(AppState.selectedEvent.getAdditionalDetails().get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAddRemarkViewHolder(parent, viewType);
    }

    class AddRemarkViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView mName;
        @BindView(R.id.description)
        TextView description;

        AddRemarkViewHolder(View itemView, int viewType) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }

        void bind(AdditionalDetail additionalDetail) {

            mName.setText(additionalDetail.getTitle());

            // Joining the pieces ["Food"] and "Water" gives ["Food"], "Water"; removing [" then "]
            // then any remaining quote leaves Food, Water, so bracket pairs go before lone quotes.
            description.setText(TextUtils.join(", ", additionalDetail.getDescriptions())
                    .replace("[\"", "")
                    .replace("\"]", "")
                    .replace("\"", ""));

        }
    }
}
