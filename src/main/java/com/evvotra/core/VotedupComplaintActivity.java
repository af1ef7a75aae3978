/*
 * Lists complaints fetched page by page from a URL passed in the intent, with pull-to-refresh and
 * endless scrolling. loadComplaints appends a page number to url and sends the request.
 * LoadComplaintsTask parses a successful answer off the main thread, and its onPostExecute appends
 * the page to the static complaints list and updates the RecyclerView. A reset, from onCreate or
 * from each pull, restarts at page 1, clears the list and bumps resets, so that late answers to
 * older requests are dropped. The scroll listener added by a reset load enables pull-to-refresh
 * only at the top and asks for the next page near the end.
 */
package com.evvotra.core;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;
import android.widget.TextView;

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
import org.json.JSONObject;

public class VotedupComplaintActivity extends PermissionActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in onCreate and used as the context by the listeners and tasks; it is also published as
     * PermissionActivity.currentActivity.
     */
    public static Activity activity;
    /**
     * Static, so it is shared by every instance. It is cleared only when page 1 is requested;
     * otherwise it is only appended to, on the main thread.
     */
    public static final ArrayList<Complaint> complaints = new ArrayList<>();
    private static EasyRecyclerView recyclerView;
    private String tag = getClass().getSimpleName();
    /**
     * Written by doInBackground and cleared by the scroll listener just before it asks for a page.
     * Only one next-page request is outstanding until that page's parse sets the flag again.
     */
    private boolean hasMore;
    private int page;
    /** Counts the resets: an answer to a request made before the latest one is not added. */
    private int resets;
    private String pendingText1 = "";
    private String pendingText2 = "";
    private String pendingText3 = "";
    private int childCount;
    private int totalItemCount;
    private int firstVisiblePosition;
    private String subTitle = "";
    private SwipeRefreshLayout swipeContainer;
    /**
     * Prefix to which the page number is appended; a url ending in "?page=" becomes "...?page=3"
     * for page 3.
     */
    private String url = "";
    private RecyclerView.LayoutManager layoutManager;

    private void setupToolbar(Toolbar toolbar, String title, String subTitle) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setSubtitle(subTitle);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        Drawable backIcon = getResources().getDrawable(R.mipmap.back);
        backIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
    }

    /**
     * Worked trace: after pages 1 and 2, page is 2 and resets is 1. A pull calls
     * loadComplaints(true), so page becomes 1 and resets 2, the list is cleared and a new adapter
     * is set. If the page-2 answer arrives later, its task carries resetAsked 1 and is discarded.
     * Without reset, page just increments.
     */
    private void loadComplaints(final boolean reset) {

        if (reset) {
            page = 0;
            resets++;
        }
        final int resetAsked = resets;

        page++;
        // Only a reset load reaches page 1, so a next-page load never clears the list.
        if (page == 1) {
            complaints.clear();
            recyclerView.setAdapter(new ComplaintAdapter(activity, 205));
        }
        final String pageUrl = url + page;


        new ApiRequest(activity, 1, pageUrl, null, new JsonResponseListener() {
            @Override
            public void onError(JSONObject responseString) {
                recyclerView.setVisibility(View.VISIBLE);
                stopRefreshing();
                try {
                    AppController.showEmptyIcon(activity, recyclerView, R.mipmap.no_voteups);
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuccess(final JSONObject response) {
                AppController.logEvent("home", pageUrl + " ---> " + response);

                // Parsing runs off the main thread in LoadComplaintsTask, which sets hasMore and
                // adds the page to complaints on the main thread.
                new LoadComplaintsTask(response, reset, resetAsked).execute();
            }
        }, reset, 0);
    }

    private void setupSwipeRefresh() {
        // Pulling the list calls onRefresh on this activity, which reloads from page 1.
        swipeContainer.setOnRefreshListener(this);
        setRefreshColors();
        swipeContainer.setEnabled(true);

    }

    private void setRefreshColors() {
        swipeContainer.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R
                .color.holo_blue_bright);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(this);
        setContentView(R.layout.posted_voted_complaint_listing);

        activity = this;
        PermissionActivity.currentActivity = activity;

        AppController.trackEvent("VOTEDUP COMPLAINTS", "VOTEDUP COMPLAINTS LANDED", "VOTEDUP COMPLAINTS LANDED");

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The launching intent must carry extras with title, subTitle and url; every load needs
        // url.
        String title = getIntent().getExtras().getString("title");
        subTitle = getIntent().getExtras().getString("subTitle");
        url = getIntent().getExtras().getString("url");
        setupToolbar(toolbar, title, subTitle);

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        setupSwipeRefresh();

        // Must be assigned before onRefresh below, which hides it and whose loads set adapters on
        // it.
        recyclerView = (EasyRecyclerView) findViewById(R.id.mRecyclerview);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        layoutManager = new LinearLayoutManager(activity);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new ComplaintAdapter(activity, 205));
        // Starts the first load as a reset.
        onRefresh();

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Puts back the subtitle without the count that the scroll listener appends; the count
            // returns on the next scroll.
            getSupportActionBar().setSubtitle(subTitle);
        } catch (Exception ignore) {
        }

    }

    @Override
    public void onRefresh() {
        // The list stays hidden until the answer, LoadComplaintsTask's onPostExecute or onError,
        // shows it again.
        recyclerView.setVisibility(View.GONE);
        loadComplaints(true);
    }

    /**
     * Parses one answer in the background into its own page list and merges it on the main thread,
     * so complaints is never modified off the main thread.
     */
    private class LoadComplaintsTask extends AsyncTask<Void, Void, Void> {

        final boolean reset;
        final int resetAsked;
        JSONObject response = new JSONObject();
        final ArrayList<Complaint> page = new ArrayList<>();

        LoadComplaintsTask(JSONObject response, boolean reset, int resetAsked) {
            this.response = response;
            this.reset = reset;
            this.resetAsked = resetAsked;
        }

        @Override
        protected Void doInBackground(final Void... params) {
            JSONArray pendingResponse;
            try {
                // A missing data object or complaints array makes a call on null throw. The catch
                // treats that like an empty page and ends paging.
                pendingResponse = response.optJSONObject("data").optJSONArray("complaints");
                if (pendingResponse.length() == 0) {
                    hasMore = false;

                } else {
                    page.addAll(ComplaintHelper.parseComplaints(pendingResponse));
                    hasMore = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                hasMore = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            if (resetAsked != resets) // asked for before the latest reset, which emptied the list
                return;
            complaints.addAll(page);

            recyclerView.setVisibility(View.VISIBLE);
            stopRefreshing();

            if (complaints.size() > 0) {
            }
            // Only a reset load attaches a new scroll listener; other loads just notify the
            // current adapter.
            if (reset) {

                // A reset hides loading and sets a fresh ComplaintAdapter in place of the one set
                // in loadComplaints. It also refreshes the empty icon and its no_complaints text.
                AppController.hideLoading(activity);
                recyclerView.setAdapter(new ComplaintAdapter(activity, 205));

                AppController.showEmptyIcon(activity, recyclerView, R.mipmap.no_voteups);
                TextView textView = ((TextView) activity.findViewById(R.id.viewEmpty));
                textView.setText(getResources().getString(R.string.no_complaints));


                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                        super.onScrolled(recyclerView, dx, dy);


                        try {
                            // The subtitle shows the loaded count; for example, subTitle "Mine"
                            // with 12 complaints becomes "Mine(12)".
                            getSupportActionBar().setSubtitle(subTitle
                                    + "(" + complaints.size() + ")");
                        } catch (Exception ignore) {
                        }
                        childCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        // pull-to-refresh is only allowed while the list is scrolled to the top
                        boolean enable = false;
                        if (childCount > 0) {
                            if (VotedupComplaintActivity.recyclerView != null) {
                                boolean onTop = firstVisiblePosition == 0;
                                boolean firstFullyVisible = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0;
                                if (onTop && firstFullyVisible) {
                                    enable = true;
                                }
                            }
                        }
                        swipeContainer.setEnabled(enable);

                        // load the next page once the list is within five items of its end
                        if (hasMore) {
                            // Example: 10 rows shown from position 8 of 22 gives 18 >= 17, so the
                            // next page is requested. From position 6 the sum is 16, and nothing
                            // happens.
                            if ((childCount + firstVisiblePosition) >= (totalItemCount - 5)) {
                                hasMore = false;
                                try {

                                    loadComplaints(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });


            } else {
                // A next-page load keeps the current adapter and only signals that complaints
                // grew.
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Called after both outcomes of a request. It stops the refresh spinner and lets showEmptyIcon
     * re-check the list, ignoring any exception that call throws.
     */
    private void stopRefreshing() {
        swipeContainer.setRefreshing(false);
        try {
            AppController.showEmptyIcon(activity, recyclerView, R.mipmap.no_voteups);
        } catch (Exception e) {
        }
    }
}
