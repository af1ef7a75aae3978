/*
 * Activity that shows a grid of popular complaint categories for the city saved in the
 * preferences, with a search entry that opens SearchCategory. Categories are kept in a static
 * list, so they outlive the activity, and a later visit shows them without a new request.
 * loadCategories downloads only when that list is empty. CategoryLoadTask parses the reply into
 * the list off the main thread, then shows the grid and notifies the adapter. Pull-to-refresh
 * calls loadCategories again.
 */
package com.evvotra.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvotra.adapter.ChooseCategoryAdapter;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.model.Category;
import com.evvotra.model.ThemeColors;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostComplaintSelectCategory extends PermissionActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shared and static. Once it holds entries, loadCategories shows it instead of downloading.
     */
    public static final ArrayList<Category> categories = new ArrayList<Category>();
    public static Activity activity;
    /**
     * Ids seen while parsing. It is cleared only in onCreate, so it covers every parse done by
     * this instance.
     */
    private final ArrayList<String> addedCategoryIds = new ArrayList<String>();
    private ChooseCategoryAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GridView gridView;
    private TextView noDataText;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(this);
        setContentView(R.layout.activity_post_complaint);

        // Published statically so that ComplaintPostTask can finish this screen after a complaint
        // is posted.
        activity = PostComplaintSelectCategory.this;

        noDataText = (TextView) findViewById(R.id.nodata);

        addedCategoryIds.clear();

        // This loading text stays until CategoryLoadTask hides it in onPostExecute.
        noDataText.setText(getResources().getString(R.string.loading) + " " + getResources().getString(R.string.please_wait) + "...");

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_followercontainer);
        gridView = (GridView) findViewById(R.id.choosecategory);
        RelativeLayout searchbuttonlayout = (RelativeLayout) findViewById(R.id.searchlayout);
        ImageView imageView = (ImageView) findViewById(R.id.mSearchicon);
        imageView.setColorFilter(ThemeColors.primaryColor);
        toolbar = (Toolbar) findViewById(R.id.maintoolbar);
        setSupportActionBar(toolbar);
        setupToolbar(getResources().getString(R.string.choosecategory));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        searchbuttonlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppController.
                        trackEvent("Post a Complaint","Search by category","Search by category");
                startActivity(new Intent(activity,
                        SearchCategory.class));
            }
        });
        setupSwipeRefresh();
        loadCategories();
        // Set after loadCategories is called. On the download path it exists before
        // CategoryLoadTask.onPostExecute calls notifyDataSetChanged. On the cached path it
        // replaces the adapter that loadCategories has just set.
        adapter = new ChooseCategoryAdapter(activity);
        gridView.setAdapter(adapter);

    }
    private void setupToolbar(String title) {

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.finish();
            }
        });
        Drawable drawable = getResources().getDrawable(R.mipmap.back);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setTitle(title);
        toolbar.setTitleTextColor(Color.WHITE);
    }
    /**
     * Downloads the popular categories of the chosen city, or shows the ones already loaded.
     */
    private void loadCategories() {
        // The city id comes from the "cityid" preference; when the preference is missing, an empty
        // value is appended to the URL.
        if (categories.size() <= 0) {
            String s = "https://api.civicreports.example/api/v1/categories?type=popular&cityId=" + PrefsHelper.getPref
                    (activity, "cityid", "");
            swipeRefreshLayout.setRefreshing(false);
            new ApiRequest(activity, 1, s, null,
                    new JsonResponseListener() {

                        @Override
                        public void onError(JSONObject response) {

                            AppController.hideLoading(activity);
                        }

                        @Override
                        public void onResponse(final JSONObject response) {
                            try {
                                AppController.hideLoading(activity);

                                // Only a 200 reply is parsed. Afterwards the swipe layout is
                                // disabled, so the list cannot be refreshed again by pulling.
                                if (response.optInt("httpCode") == 200) {

                                    swipeRefreshLayout.setEnabled(false);
                                    swipeRefreshLayout.setRefreshing(false);
                                    new CategoryLoadTask(response)
                                            .execute();
                                }

                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                        }
                    }, true, 0);
        } else {
            // Cached path: the grid is rebuilt from the static list with no request, and the
            // spinner is stopped.
            gridView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            adapter = new ChooseCategoryAdapter(activity);
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            stopRefreshing();
        }
    }

    @Override
    public void onRefresh() {
        try {
            gridView.setVisibility(View.GONE);
            loadCategories();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setupSwipeRefresh() {

        swipeRefreshLayout.setOnRefreshListener(this);

        setRefreshColors();
    }


    private void setRefreshColors() {
        // Colours that the refresh spinner cycles through.
        swipeRefreshLayout.setColorScheme(android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_blue_bright);


    }

    private void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Parses the downloaded categories into the shared category list, skipping repeated ids.
     */
    private class CategoryLoadTask extends AsyncTask<Void, Void, Void> {
        private final JSONObject response;

        /**
         * Runs on the creating thread before execute, hiding the grid and showing the loading text
         * while parsing runs.
         */
        CategoryLoadTask(final JSONObject mJsonObject) {
            this.response = mJsonObject;
            gridView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(final Void... arg0) {
            try {
                // The shared list is emptied before it is refilled. If "data" is missing, the loop
                // throws, the exception is swallowed and the list stays empty.
                categories.clear();
                JSONArray jsonArray = response.optJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    Category category = new Category();
                    category.setId(jsonObject.optString("id"));
                    category.setPicture(jsonObject.optString("picture"));
                    category.setTitle(jsonObject.optString("title"));


                    // Repeated ids are dropped. For example, ids 3, 5, 3 add only the first 3 and
                    // then 5.
                    if (!addedCategoryIds.contains(category.getId())) {

                        categories.add(category);
                    }
                    addedCategoryIds.add(category.getId());
                }
            } catch (Exception e) {
            }
            return null;
        }


        @Override
        protected void onPostExecute(final Void arg0) {
            super.onPostExecute(arg0);
            // Runs on the UI thread once parsing ends, showing the grid and refreshing the adapter
            // from the static list.
            gridView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            stopRefreshing();

        }
    }

}
