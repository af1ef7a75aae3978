/*
 * Binds EventCategory items to rows of the layout passed to the constructor, setting each row's
 * description text and loading its image with Glide. The row layout need not contain both views,
 * because a missing text or image view is skipped.
 */
package com.evvotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvotra.core.R;
import com.evvotra.model.EventCategory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class TeamAdapter extends ArrayAdapter<EventCategory> {

    private final int itemLayout;
    private final Context context;
    private ArrayList<EventCategory> teams = new ArrayList<>();

    /**
     * textViewResourceId is used as a layout id: getView inflates it as each row.
     */
    public TeamAdapter(Context context, int textViewResourceId, ArrayList<EventCategory> teams) {
        super(context, textViewResourceId, teams);
        this.teams = teams;
        this.itemLayout = textViewResourceId;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Inflate the item layout if no view is recycled
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false so the parent's layout params apply while the list adds the
            // row itself.
            view = inflater.inflate(itemLayout, parent, false);
        }

        // Get the team's information
        EventCategory teamInfo = teams.get(position);

        // For a null entry the row is returned unchanged, so a recycled view keeps its old
        // contents.
        if (teamInfo != null) {

            TextView txtTeamDescription = (TextView) view.findViewById(R.id.listview_TeamDescription);
            CircleImageView teamCategoryImage = (CircleImageView) view.findViewById(R.id.categoryImage);


            if (txtTeamDescription != null) {
                txtTeamDescription.setText(teamInfo.getDescription());
            }

            if (teamCategoryImage != null) {

                // thumbnail(0.5f) makes Glide show a half-size version while the full image loads.
                Glide.with(context).load(teamInfo.getImageUrl()).thumbnail(0.5f).into(teamCategoryImage);
            }

        }

        return view;
    }

}
