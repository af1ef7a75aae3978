/*
 * Lists the survey types a user can start: footpath, streetlight and public amenities, with survey
 * types 0, 1 and 2. onCreate binds the views and starts LoadSurveyItemsTask. The task hides the
 * list, builds the three IndexRange items in the background, then shows them through
 * SelectSurveyAdapter on the main thread.
 */
package com.evvotra.core.wardqualityscore;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotra.adapter.wqsadapter.SelectSurveyAdapter;
import com.evvotra.base.PermissionActivity;
import com.evvotra.core.R;
import com.evvotra.model.map.IndexRange;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.ArrayList;

public class SelectSurvey extends PermissionActivity {

    @BindView(R.id.mRecyclerview)
    EasyRecyclerView mRecyclerview;
    @BindView(R.id.viewEmpty)
    TextView viewEmpty;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private Activity activity;
    /**
     * Filled by LoadSurveyItemsTask and passed to the adapter as the same list instance.
     */
    private final ArrayList<IndexRange> surveyItems = new ArrayList<>();

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.finish();
            }
        });
        final Drawable upArrow = getResources().getDrawable(R.mipmap.back);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle("Start Survey");
        toolbar.setTitleTextColor(Color.WHITE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wqs_select_survey);
        ButterKnife.bind(this);
        activity = this;
        // The task's onPostExecute is posted to the main thread, so it runs after onCreate returns
        // and after setupToolbar has installed the toolbar.
        new LoadSurveyItemsTask().execute();
        setupToolbar();
    }

    class LoadSurveyItemsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list stays hidden until the items are ready.
            mRecyclerview.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... inputs) {
            // Cleared first so another run of the task replaces the items instead of adding
            // duplicates.
            surveyItems.clear();

            IndexRange footpath = new IndexRange();
            footpath.setIconResId(R.mipmap.ic_launcher_round);
            footpath.setTitle(getString(R.string.footpath));
            // The survey type number is what distinguishes each item; all three items use the same
            // icon.
            footpath.setSurveyType(0);
            surveyItems.add(footpath);

            IndexRange streetlight = new IndexRange();
            streetlight.setIconResId(R.mipmap.ic_launcher_round);
            streetlight.setTitle(getString(R.string.streetlight));
            streetlight.setSurveyType(1);
            surveyItems.add(streetlight);

            IndexRange publicAmenities = new IndexRange();
            publicAmenities.setIconResId(R.mipmap.ic_launcher_round);
            publicAmenities.setTitle(getString(R.string.public_amenities));
            publicAmenities.setSurveyType(2);
            surveyItems.add(publicAmenities);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The layout manager and adapter are attached only when there are items; otherwise the
            // empty text is set.
            if (surveyItems.size() > 0) {
                mRecyclerview.setVisibility(View.VISIBLE);
                mRecyclerview.setLayoutManager(new LinearLayoutManager(activity));
                mRecyclerview.setAdapter(new SelectSurveyAdapter(activity, surveyItems));
            } else {
                mRecyclerview.setVisibility(View.GONE);
                // The text changes but the empty view's visibility is left as the layout defines
                // it.
                viewEmpty.setText("No Survey Can Be Taken Now");
            }
        }
    }
}
