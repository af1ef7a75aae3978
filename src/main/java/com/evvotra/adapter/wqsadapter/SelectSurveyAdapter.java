/*
 * Lists IndexRange surveys as rows with a label and a fixed round icon. A tap on a row opens
 * SelectRoadToSurvey for that survey. The tapped IndexRange travels through the row's tag into
 * AppState.selectedSurvey, and the survey's label is also passed to the new screen as an intent
 * extra.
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
import com.evvotra.model.map.IndexRange;
import com.evvotra.core.R;
import com.evvotra.core.wardqualityscore.SelectRoadToSurvey;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SelectSurveyAdapter extends RecyclerView.Adapter<SelectSurveyAdapter.ViewHolder> {
    private final Activity activity;
    private final ArrayList<IndexRange> surveys;

    public SelectSurveyAdapter(Activity activity, ArrayList<IndexRange> surveys) {
        this.activity = activity;
        this.surveys = surveys;
    }

    @Override
    public int getItemCount() {
        return surveys.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wqs_inflate_select_survey, parent, false);
        // getItemViewType returns the position, so this passes the position on; the holder does
        // not use it.
        return new ViewHolder(v, getItemViewType(viewType));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindSurvey(holder, surveys.get(position));
    }

    private void bindSurvey(ViewHolder holder, final IndexRange survey) {
        holder.surveyName.setText(survey.getLabel());
        // Every row gets the same launcher icon, whatever the survey.
        holder.categoryImage.setImageResource(R.mipmap.ic_launcher_round);
        // Rebinding replaces the tag, so a recycled row hands the click handler the survey it
        // currently shows.
        holder.parent.setTag(survey);
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.selectedSurvey = (IndexRange) v.getTag();
                // The label goes both into AppState.selectedSurvey and into the "selectedSurvey"
                // extra. It is read from the cache just set.
                activity.startActivity(new Intent(activity, SelectRoadToSurvey.class).putExtra("selectedSurvey", AppState.selectedSurvey.getLabel()));
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so no holder is reused for another position.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.surveyName)
        TextView surveyName;
        @BindView(R.id.categoryImage)
        CircleImageView categoryImage;
        @BindView(R.id.parent)
        RelativeLayout parent;

        ViewHolder(View view, int viewType) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
