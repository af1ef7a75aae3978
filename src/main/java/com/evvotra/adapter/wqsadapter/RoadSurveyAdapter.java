/*
 * Lists RouteInfo roads, highlights the row tapped last, and routes taps two ways. A tap on the
 * row, its name or its number stores the road in AppState.selectedRoad and reports it through the
 * RoadClickListener. A tap on the survey view stores it the same way and opens
 * SelectLandmarkForRoad. selectedPosition is the only selection state, and each change to it is
 * followed by notifyDataSetChanged so all rows repaint their background.
 */
package com.evvotra.adapter.wqsadapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotra.appdata.AppState;
import com.evvotra.listeners.RoadClickListener;
import com.evvotra.model.map.RouteInfo;
import com.evvotra.core.R;
import com.evvotra.core.wardqualityscore.SelectLandmarkForRoad;

import java.util.ArrayList;

public class RoadSurveyAdapter extends RecyclerView.Adapter<RoadSurveyAdapter.ViewHolder> {
    private final Activity activity;
    private final ArrayList<RouteInfo> roads;
    private final com.evvotra.listeners.RoadClickListener listener;

    public RoadSurveyAdapter(Activity activity, ArrayList<RouteInfo> roads, RoadClickListener listener) {
        this.activity = activity;
        this.roads = roads;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return roads.size();
    }

    /**
     * Index in roads of the highlighted row; -1 means none, which leaves every row white.
     */
    private int selectedPosition = -1;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wqs_inflate_select_road, parent, false);
        return new ViewHolder(v, getItemViewType(viewType));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindRoad(holder, roads.get(position));
        // This runs after bindRoad, which always paints white, so the grey set here wins for the
        // selected row; e.g. with selectedPosition 2, only position 2 is grey.
        if (selectedPosition == position) {
            holder.parent.setBackgroundColor(Color.LTGRAY);
        } else {
            holder.parent.setBackgroundColor(Color.WHITE);
        }
    }

    private void bindRoad(final ViewHolder holder, final RouteInfo road) {
        holder.roadName.setText(road.getRoadName());
        // The distance is wrapped in a bold tag and rendered as HTML.
        holder.away.setText(Html.fromHtml("Nearest start point is <b>" + road.getSegment().getDistanceAway() + "</b> away from you"));
        holder.roadNumber.setText("Road No : " + road.getStartAddress());
        holder.parent.setTag(road);
        holder.survey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOf matches by equals and returns the first match, so when the list holds
                // equal roads the first of them is highlighted.
                selectedPosition = roads.indexOf(road);
                notifyDataSetChanged();
                // The road is read from the parent's tag, which bindRoad set to this same road.
                AppState.selectedRoad = (RouteInfo) holder.parent.getTag();
                activity.startActivity(new Intent(activity, SelectLandmarkForRoad.class));
            }
        });
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = roads.indexOf(road);
                AppState.selectedRoad = (RouteInfo) v.getTag();
                // The listener gets the road before the list repaints.
                listener.onRoadSelected(AppState.selectedRoad);
                notifyDataSetChanged();
            }
        });
        holder.roadNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwarding to the parent makes a tap on the number or the name act exactly like
                // a row tap.
                holder.parent.performClick();
            }
        });
        holder.roadName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.parent.performClick();
            }
        });
        holder.parent.setBackgroundColor(Color.WHITE);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.roadName)
        TextView roadName;
        @BindView(R.id.away)
        TextView away;
        @BindView(R.id.roadNumber)
        TextView roadNumber;
        @BindView(R.id.survey)
        TextView survey;
        @BindView(R.id.parent)
        RelativeLayout parent;

        ViewHolder(View view, int viewType) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so onCreateViewHolder receives a position and
        // holders are not shared across positions.
        return position;
    }
}
