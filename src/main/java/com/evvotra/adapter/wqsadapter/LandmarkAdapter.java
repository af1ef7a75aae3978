/*
 * Lists PlaceMarker landmarks as tappable rows. A tap stores the tapped marker in
 * AppState.selectedRoadLandmark and opens FootpathSurveyActivity. Each row's parent view carries
 * its marker as a tag, and the click handler reads the marker back from that tag rather than from
 * the bound variable.
 */
package com.evvotra.adapter.wqsadapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotra.appdata.AppState;
import com.evvotra.model.map.PlaceMarker;
import com.evvotra.core.R;
import com.evvotra.core.wardqualityscore.FootpathSurveyActivity;

import java.util.ArrayList;

public class LandmarkAdapter extends RecyclerView.Adapter<LandmarkAdapter.ViewHolder> {
    private Activity activity;
    private ArrayList<PlaceMarker> landmarks;

    public LandmarkAdapter(Activity activity, ArrayList<PlaceMarker> landmarks) {
        this.activity = activity;
        this.landmarks = landmarks;
    }

    @Override
    public int getItemCount() {
        return landmarks.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wqs_inflate_landmark, parent, false);
        // getItemViewType returns the position, so viewType here is already a position and this
        // call returns it unchanged; the holder ignores it.
        return new ViewHolder(v, getItemViewType(viewType));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindLandmark(holder, landmarks.get(position));
    }

    private void bindLandmark(ViewHolder holder, final PlaceMarker landmark) {
        // The tag is replaced on every bind, so a recycled row always reports the landmark it now
        // shows.
        holder.parent.setTag(landmark);
        holder.landmarkName.setText(landmark.getTitle().trim());
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared field is set before startActivity is called.
                AppState.selectedRoadLandmark = (PlaceMarker) v.getTag();
                activity.startActivity(new Intent(activity, FootpathSurveyActivity.class));
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a holder is never reused for a different
        // position.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.landmarkName)
        TextView landmarkName;
        @BindView(R.id.parent)
        RelativeLayout parent;

        ViewHolder(View view, int viewType) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
