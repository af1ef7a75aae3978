/*
 * Shows a paged list of shared complaints for the user id stored in preferences, with
 * pull-to-refresh at the top and the next page loaded as the user nears the end. onCreate builds
 * the toolbar, refresh layout and list, then calls onRefresh, which calls loadComplaints(true).
 * Each loadComplaints call sends an ApiRequest for the next page, and its success hands the JSON
 * to a ComplaintsLoadTask. That task parses off the main thread and appends to the static
 * complaints list in onPostExecute. The fields page, reloads and hasMorePages are shared by the
 * request path, the task and the scroll listener.
 */
package com.evvotra.core;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.evvotra.adapter.ComplaintAdapter;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.ComplaintHelper;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.model.Complaint;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedComplaintsActivity extends PermissionActivity
        implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so it outlives a single screen instance; it is cleared whenever page 1 is requested
     * and grows by each page that the task accepts.
     */
    public static final ArrayList<Complaint> complaints = new ArrayList<Complaint>();
    /**
     * Set in onCreate; the scroll listener checks this static field for null before it enables
     * pull-to-refresh.
     */
    private static EasyRecyclerView recyclerView;
    private static Activity activity;
    private RecyclerView.LayoutManager layoutManager;
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisiblePosition;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Written by doInBackground on a worker thread and read by the scroll listener on the main
     * thread; when false, scrolling never fetches another page.
     */
    private boolean hasMorePages;
    /**
     * Holds the number of the last page requested; 0 only after a reload and before loadComplaints
     * increments it, so the first request is always page 1.
     */
    private int page;
    /** Counts the reloads: an answer to a request made before the latest one is not added. */
    private int reloads;
    private String title = "";
    private String tag = getClass().getSimpleName();
    /**
     * Ends with "page=" so loadComplaints only has to append the page number.
     */
    private String baseUrl = "";


    /**
     * Method for setting and initializing toolbar
     */

    private void setupToolbar(Toolbar mToolbar, String title, String title1) {

        // The first string becomes the title and the second the subtitle; onCreate passes the
        // "you" string and the shared-complaints title, and a reload later rewrites the subtitle
        // with a count.
        setSupportActionBar(mToolbar);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setSubtitle(title1);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Uses the static activity field, which onCreate sets before this listener can
                // fire.
                activity.finish();
            }


        });

        Drawable drawable = getResources().getDrawable(R.mipmap.back);
        // SRC_ATOP paints white only where the icon has pixels, so the arrow keeps its shape.
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);


        getSupportActionBar().setHomeAsUpIndicator(drawable);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(this);
        setContentView(R.layout.posted_voted_complaint_listing);


        // Both references are set before setupToolbar and the first load, which read them.
        activity = this;
        currentActivity = this;


        final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);


        String my_txt_you = getResources().getString(R.string.you);

        title = activity.getResources().getString(R.string.sharecomplaints);

        // The stored user id defaults to "", in which case the path has no id segment.
        baseUrl = "https://api.civic-app.example/api/v1/complaints/"
                + PrefsHelper.getPref(activity, "id", "") + "?type=shared&page=";

        setupToolbar(mToolbar, my_txt_you, title);


        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        setupSwipeRefresh();


        recyclerView = (EasyRecyclerView) findViewById(R.id.mRecyclerview);


        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // This second manager replaces the first, so the field refers to the manager the list
        // really uses, which the scroll listener casts to LinearLayoutManager.
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new ComplaintAdapter(activity, 204));


        // The first load goes through the same path as a user swipe.
        onRefresh();


    }

    /**
     * Callback method to be invoked when a swipe to refresh gesture is complete.
     */
    @Override
    public void onRefresh() {
        loadComplaints(true);
    }

    /**
     * Method to define the swipe-to-refresh style and colors
     */
    private void setSwipeForRecyclerView() {


        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_bright);
    }


    private void setupSwipeRefresh() {
        refreshLayout.setOnRefreshListener(this);

        setSwipeForRecyclerView();

        // Enabled here so the first pull works; afterwards the scroll listener turns it on only at
        // the top of the list.
        refreshLayout.setEnabled(true);

    }

    private void finishLoading() {
        // The empty-icon call is wrapped so any exception from it is ignored and loading still
        // ends.
        refreshLayout.setRefreshing(false);

        try {
            AppController.showEmptyIcon(activity, recyclerView, R.mipmap.no_complaints);
        } catch (final Exception e) {

        }
    }


    /**
     * Method to load complaints from server
     *
     * @param isReloading true to start again from the first page
     */
    private void loadComplaints(final boolean isReloading) {

        // Example: with reloads at 2, a reload sets page 0 and reloads 3, and the request is for
        // page 1 with reloadAsked 3; a later non-reload call moves page from 1 to 2 and keeps
        // reloadAsked at 3.
        if (isReloading) {
            page = 0;
            reloads++;
        }
        final int reloadAsked = reloads;
        page++;

        // A new adapter is set at once, so the old items vanish while page 1 is fetched.
        if (page == 1) {
            complaints.clear();
            recyclerView.setAdapter(new ComplaintAdapter(activity, 208));
        }
        final String url = baseUrl + page;

        new ApiRequest(activity, 1, url, null, new JsonResponseListener() {
            @Override
            public void onError(JSONObject error) {
                // On error hasMorePages is not set back to true, so after a failed next-page
                // request scrolling loads nothing more until a refresh.
                finishLoading();
                AppController.hideLoading(activity);
            }

            @Override
            public void onSuccess(JSONObject response) {

                AppController.logEvent("home", url + " ---> " + response);
                // The reload count captured at request time travels with the response, so the task
                // can tell whether a newer reload has started since.
                new ComplaintsLoadTask(response, isReloading, reloadAsked).execute();

            }
        }, false, 0);
    }


    /**
     * Parses one page of the response in the background, then adds it to the list and refreshes
     * the list on the main thread.
     */
    private class ComplaintsLoadTask extends AsyncTask<Void, Void, Void> {

        final boolean reload;
        final int reloadAsked;
        JSONObject response = new JSONObject();
        /**
         * Holds only this response's parsed complaints; it shadows the outer page counter.
         */
        final ArrayList<Complaint> page = new ArrayList<>();

        ComplaintsLoadTask(JSONObject response, boolean reload, int reloadAsked) {
            this.response = response;
            this.reload = reload;
            this.reloadAsked = reloadAsked;

        }

        @Override
        protected Void doInBackground(Void... voids) {


            JSONArray data = null;
            try {
                JSONObject json = response.getJSONObject("data");
                data = json.getJSONArray("complaints");

                // An empty complaints array marks the end of the data, so no more pages are
                // requested.
                if (data.length() == 0) {
                    hasMorePages = false;

                } else {
                    page.addAll(ComplaintHelper.parseComplaints(data));
                    hasMorePages = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A missing data or complaints key also ends paging, and this task adds nothing.
                hasMorePages = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Example: page 2 is requested with reloadAsked 3, then a swipe raises reloads to 4;
            // when page 2 arrives, 3 differs from 4, so it is dropped.
            if (reloadAsked != reloads) // asked for before the latest reload, which emptied the list
                return;
            complaints.addAll(page);
            finishLoading();

            // Only the first page of a reload installs a new adapter, sets the count and adds a
            // scroll listener; later pages just notify the adapter.
            if (reload) {
                AppController.hideLoading(activity);
                recyclerView.setAdapter(new ComplaintAdapter(activity, 208));
                AppController.showEmptyIcon(activity, recyclerView, R.mipmap.no_complaints);
                final TextView emptyAnnouncements = (TextView) activity.findViewById(R.id.viewEmpty);

                emptyAnnouncements.setText(getResources().getString(R.string.no_complaints));

                try {
                    // Example: with a title "Shared" and 12 items the subtitle reads "Shared(12)";
                    // it is set only on reload, so it shows the count after the first page.
                    getSupportActionBar().setSubtitle(title + "("+complaints.size()+")");
                } catch (Exception e) {

                }
                // Enables pull-to-refresh only at the top and loads the next page near the end of the list
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisiblePosition = ((LinearLayoutManager)
                                layoutManager).findFirstVisibleItemPosition();
                        // Refresh is allowed only when items are shown and the first item is fully
                        // visible, so a pull inside the list scrolls instead of reloading.
                        refreshLayout.setEnabled(visibleItemCount > 0 && SharedComplaintsActivity.recyclerView != null
                                && firstVisiblePosition == 0
                                && ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0);
                        // Example: 10 children on screen, first visible at 15 and 30 items in
                        // total give 25 >= 25, so the next page is requested.
                        if (hasMorePages && ((visibleItemCount + firstVisiblePosition) >= (totalItemCount - 5))) {
                            // Cleared before the request so further scroll events do not send
                            // duplicate requests; the task sets it again when the page arrives.
                            hasMorePages = false;
                            try {
                                loadComplaints(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            } else {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            AppController.showEmptyIcon(activity, recyclerView, R.mipmap.no_complaints);

        }
    }
}
