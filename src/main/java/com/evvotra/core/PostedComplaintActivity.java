/*
 * Shows a paged list of complaints fetched from a URL given by the caller. It supports
 * pull-to-refresh and loads the next page as the user scrolls near the end. loadComplaints builds
 * each request by appending a page number to that URL. LoadComplaintsTask parses each answer off
 * the main thread, and its main-thread step appends the result to the shared static complaints
 * list and updates the view. page, hasMore and refreshes are shared by the request path, the task
 * and the scroll listener. hasMore is the only one also written by the task's background step.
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

import com.android.volley.Request;
import com.evvotra.adapter.ComplaintAdapter;
import com.evvotra.appdata.AppController;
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

public class PostedComplaintActivity extends PermissionActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static reference to the latest created instance; the callbacks and the task use it as
     * context and to finish the screen.
     */
    public static Activity activity;
    private static EasyRecyclerView complaintList;
    /**
     * Static and public, so it outlives this screen; a page-1 load clears it and each accepted
     * page is appended to it.
     */
    public static final ArrayList<Complaint> complaints = new ArrayList<>();
    private String tag = getClass().getSimpleName();
    private SwipeRefreshLayout refreshLayout;
    /**
     * Number of the last page requested; a refresh resets it to 0 so the next request asks for
     * page 1.
     */
    private int page;
    private String url = "", subTitle = "";
    private int visibleItemCount, firstVisibleItem, totalItemCount;
    /**
     * Gates the scroll-triggered load and is true only after a non-empty page parsed. The listener
     * sets it false before asking, so a pending page is not requested twice. An empty page or a
     * parse error also sets it false, and a failed scroll load leaves it false until a later parse
     * sets it.
     */
    private boolean hasMore;
    /** Counts the refreshes: an answer to a request made before the latest one is not added. */
    private int refreshes;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Sets up the action bar with title, subtitle and back navigation that finishes the screen;
     * the back icon is tinted white with SRC_ATOP so only its opaque pixels take the colour.
     */
    private void setupToolbar(Toolbar toolbar, String actionTitle, String toolbarTitle) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(actionTitle);
        getSupportActionBar().setSubtitle(toolbarTitle);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        Drawable mDrawable = getResources().getDrawable(R.mipmap.back);
        mDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(mDrawable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(this);
        setContentView(R.layout.posted_voted_complaint_listing);

        activity = this;
        currentActivity = this; // Set the current activity instance to the variable from "PermissionActivity"

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The starting intent must carry the extras title, subTitle and url, with url ending where
        // the page number goes; without extras getExtras returns null and this throws.
        String actionTitle = getIntent().getExtras().getString("title");
        subTitle = getIntent().getExtras().getString("subTitle");
        url = getIntent().getExtras().getString("url");

        setupToolbar(toolbar, actionTitle, subTitle);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        setupSwipeRefresh();

        complaintList = (EasyRecyclerView) findViewById(R.id.mRecyclerview);
        layoutManager = new LinearLayoutManager(activity);
        complaintList.setLayoutManager(layoutManager);
        complaintList.setItemAnimator(new DefaultItemAnimator());

        layoutManager = new LinearLayoutManager(activity);
        complaintList.setLayoutManager(layoutManager);
        // An adapter is in place before the first request returns; page-1 loads and refresh
        // results replace it again.
        complaintList.setAdapter(new ComplaintAdapter(activity, 204));

        // Trigger API hit refresh of complaints
        onRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Restores the plain subtitle after the scroll listener has appended the item count;
            // errors such as a missing action bar are ignored.
            getSupportActionBar().setSubtitle(subTitle);
        } catch (Exception e) {
        }
    }

    /**
     * Load complaints from remote API
     */
    private void loadComplaints(final boolean refresh) {
        // A refresh restarts paging and bumps refreshes, so showResult drops answers to any
        // request made before it.
        if (refresh) {
            page = 0;
            refreshes++;
        }
        // Captured for every request, refresh or not, so a next-page request made before a later
        // refresh is dropped too.
        final int refreshAsked = refreshes;

        page++;

        // Example: after a refresh page goes from 0 to 1, the shared list is cleared, a new
        // adapter is set and the request asks for url + "1"; the next scroll load asks for url +
        // "2".
        if (page == 1) {
            complaints.clear();
            complaintList.setAdapter(new ComplaintAdapter(activity, 204));
        }

        final String requestUrl = url + page;

        // The request has no body, so the page travels only in the URL; onError stops the spinner
        // and hides loading but does not touch hasMore.
        new ApiRequest(activity, Request.Method.POST, requestUrl, null, new JsonResponseListener() {
            @Override
            public void onError(JSONObject response) {
                onLoadFinished();
                AppController.hideLoading(activity);
            }

            @Override
            public void onSuccess(JSONObject response) {
                AppController.logEvent("home", requestUrl + " ---> " + response);
                // The refresh flag and the captured token travel with the task so its result can
                // be checked against the latest refresh.
                new LoadComplaintsTask(response, refresh, refreshAsked).execute();
            }
        }, false, 0);
    }

    /**
     * Parses one page off the main thread into page, which is appended to complaints in
     * onPostExecute on the main thread, where the UI is updated.
     */
    private class LoadComplaintsTask extends AsyncTask<Void, Void, Void> {
        JSONObject response = new JSONObject();
        final boolean isRefresh;
        final int refreshAsked;
        final ArrayList<Complaint> page = new ArrayList<>();

        LoadComplaintsTask(JSONObject response, boolean isRefresh, int refreshAsked) {
            this.response = response;
            this.isRefresh = isRefresh;
            this.refreshAsked = refreshAsked;
        }

        protected Void parseResponse(Void... params) {
            try {
                // Expects data.complaints. An empty array ends paging. A missing key throws
                // JSONException, which also sets hasMore false and leaves page empty.
                JSONArray jsonArray = response.getJSONObject("data").getJSONArray("complaints");
                if (jsonArray.length() == 0) {
                    hasMore = false;
                } else {
                    page.addAll(ComplaintHelper.parseComplaints(jsonArray));
                    hasMore = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                hasMore = false;
            }
            return null;
        }

        protected void showResult(Void result) {
            super.onPostExecute(result);
            if (refreshAsked != refreshes) // asked for before the latest refresh, which emptied the list
                return;
            // Appending happens here, not in the background step, so the shared list is only
            // changed on the main thread.
            complaints.addAll(page);
            onLoadFinished();

            // A refresh result gets a fresh adapter and a scroll listener; a later page only
            // notifies the current adapter.
            if (isRefresh) {
                AppController.hideLoading(activity);
                complaintList.setAdapter(new ComplaintAdapter(activity, 204));
                AppController.showEmptyIcon(activity, complaintList, R.mipmap.no_complaints);
                ((TextView) activity.findViewById(R.id.viewEmpty)).setText(getResources().getString(R.string.no_complaints));
                complaintList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        try {
                            // Shows the loaded count after the subtitle, e.g. subTitle followed by
                            // (20) when 20 complaints are loaded.
                            getSupportActionBar().setSubtitle(subTitle + "(" + complaints.size() + ")");
                        } catch (Exception e) {
                        }

                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

                        // Swipe refresh is enabled only when the first item is at the top and
                        // fully visible, so a pull in mid-list scrolls instead of refreshing.
                        boolean enable = false;
                        if (visibleItemCount > 0 && complaintList != null) {
                            boolean isOnTop = firstVisibleItem == 0;
                            boolean isAtFirstItemVisible = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0;
                            enable = isOnTop && isAtFirstItemVisible;
                        }

                        refreshLayout.setEnabled(enable);

                        // Loads when within five items of the end: with 10 visible from position
                        // 40 of 55 items, 10 + 40 = 50 >= 55 - 5, so a load starts. hasMore is
                        // cleared first so further scroll events don't ask for the same page.
                        if (hasMore && (visibleItemCount + firstVisibleItem) >= totalItemCount - 5) {
                            hasMore = false;
                            try {
                                loadComplaints(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else
                complaintList.getAdapter().notifyDataSetChanged();

            AppController.showEmptyIcon(activity, complaintList, R.mipmap.no_complaints);
        }

        @Override
        protected Void doInBackground(Void[] objects) {
            return parseResponse(objects);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showResult(aVoid);
        }
    }

    /**
     * Updates widgets
     */
    private void setupSwipeRefresh() {
        // The activity itself is the listener, so a pull calls onRefresh.
        refreshLayout.setOnRefreshListener(this);
        setRefreshColors();
        refreshLayout.setEnabled(true);
    }

    private void setRefreshColors() {
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_bright);
    }

    /**
     * Shared end step for success and error: stops the spinner and updates the empty view,
     * ignoring failures while showing the icon.
     */
    private void onLoadFinished() {
        refreshLayout.setRefreshing(false);
        try {
            AppController.showEmptyIcon(activity, complaintList, R.mipmap.no_complaints);
        } catch (Exception e) {
        }
    }

    /**
     * Also called directly from onCreate for the first load.
     */
    @Override
    public void onRefresh() {
        loadComplaints(true);
    }
}
