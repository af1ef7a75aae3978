/*
 * Shows a paged list of events fetched from a JSON API, with pull-to-refresh and loading of
 * further pages while scrolling. onCreate sets up the toolbar, the refresh layout and the recycler
 * view, then calls onRefresh, which calls loadEvents(true). loadEvents sends the request for the
 * next page, and on success it hands the response to LoadEventsTask. That task parses the "data"
 * array off the main thread into the shared events list and sets hasMoreData. Its onPostExecute
 * either installs the adapter and the scroll listener (reset) or only notifies the adapter
 * (load-more). The fields page, events and hasMoreData are shared by all of these steps.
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

import com.bumptech.glide.Glide;
import com.evvotra.adapter.EventListingAdapter;
import com.evvotra.appdata.AppController;
import com.evvotra.base.PermissionActivity;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.EventJsonParser;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.model.Event;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventsListingActivity extends PermissionActivity implements SwipeRefreshLayout.OnRefreshListener {
    private Activity activity;
    private EasyRecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Scroll metrics refreshed on each onScrolled call from the layout manager; they drive both
     * the refresh-enable rule and the load-more check.
     */
    private int visibleItemCount, totalItemCount, firstVisiblePosition;
    /**
     * 1-based number of the page last requested; loadEvents increments it before building the URL.
     */
    private int page;
    /**
     * Single list shared with the adapter; loads append to it, and a reset clears it, instead of
     * replacing it, so notifyDataSetChanged on the existing adapter shows the new items.
     */
    private final ArrayList<Event> events = new ArrayList<>();
    /**
     * Load-more gate: set true when a page returns items, and false when a page is empty, parsing
     * fails, or a load-more request has just been sent.
     */
    private boolean hasMoreData;
    String filter = "";
    int requestCount = 0;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Method to set the toolbar
     *
     * @param toolbar  The toolbar to use as the action bar
     * @param title    The title of the toolbar
     * @param subtitle The subtitle of the toolbar
     */
    private void setupToolbar(Toolbar toolbar, String title, String subtitle) {
        // Setting toolbar as the ActionBar with setSupportActionBar() call
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setSubtitle(subtitle);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        Drawable upArrow = getResources().getDrawable(R.mipmap.back);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    /**
     * A reset sets page to 0, so the increment requests page 1 and the list is cleared; otherwise
     * the next page is requested, e.g. page 3 becomes "?page=4". On failure only the spinner
     * stops, and hasMoreData stays as it was (false after a load-more), so scrolling does not
     * retry until a refresh.
     */
    private void loadEvents(final boolean reset) {
        if (reset) {
            page = 0;
        }
        page++;
        if (page == 1) {
            events.clear();
        }
        new ApiRequest(activity, 1, "https://events.example/api?page=" + page, null, new JsonResponseListener() {
            @Override
            public void onFailure(JSONObject error) {
                stopRefreshing();
            }

            @Override
            public void onSuccess(JSONObject response) {
                new LoadEventsTask(response, reset).execute();
            }
        }, false, 1);
    }

    /**
     * Registers this activity as the refresh listener, so a pull calls onRefresh and reloads from
     * page 1.
     */
    private void setupRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(this);
        setRefreshColors();
        swipeRefreshLayout.setEnabled(true);
    }

    private void setRefreshColors() {
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_bright);
    }

    private void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(this);
        setContentView(R.layout.posted_voted_complaint_listing);
        activity = this;
        setupToolbar((Toolbar) findViewById(R.id.toolbar), "My Events", "Your events");
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        setupRefreshLayout();
        recyclerView = (EasyRecyclerView) findViewById(R.id.mRecyclerview);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // The first load goes through the same reset path as a pull-to-refresh.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        loadEvents(true);
    }

    /**
     * Parses one API response on a background thread and then updates the list UI on the main
     * thread; clearExisting tells a reset from a load-more.
     */
    private class LoadEventsTask extends AsyncTask<Void, Void, Void> {
        JSONObject json = new JSONObject();
        final boolean clearExisting;

        /**
         * The constructor runs on the thread that creates the task, the response callback, so a
         * reset empties the list before the background parse appends the new page.
         */
        LoadEventsTask(JSONObject json, boolean clearExisting) {
            this.json = json;
            this.clearExisting = clearExisting;
            if (clearExisting) {
                events.clear();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // optJSONArray returns null when "data" is absent or not an array; length() then
                // throws, and the catch below sets hasMoreData to false.
                JSONArray jsonArray = json.optJSONArray("data");
                if (jsonArray.length() == 0) {
                    hasMoreData = false;
                } else {
                    events.addAll(EventJsonParser.parseEvents(jsonArray, false));
                    hasMoreData = true;
                }
                // Glide's clearDiskCache must run off the main thread, which is why it sits in
                // doInBackground.
                Glide.get(activity).clearDiskCache();
            } catch (Exception e) {
                e.printStackTrace();
                hasMoreData = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            stopRefreshing();
            // Only a reset sets up the adapter, the empty view and the scroll listener; a load-more
            // just notifies the adapter.
            if (clearExisting) {
                // Reset path: hides the loading indicator, attaches a new adapter over the events
                // list, and sets the empty-state icon and text.
                AppController.hideLoading(activity);
                recyclerView.setAdapter(new EventListingAdapter(activity, events));
                AppController.showEmptyIcon(activity, recyclerView, R.mipmap.no_complaints);
                TextView textView = (TextView) activity.findViewById(R.id.viewEmpty);
                textView.setText(getResources().getString(R.string.no_event));
                // The listener reads the page and hasMoreData fields directly, so it always sees
                // the latest values.
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        // Pull-to-refresh is only allowed while the list is scrolled to the top
                        if (visibleItemCount > 0 && EventsListingActivity.this.recyclerView != null) {
                            // Enables pull-to-refresh only when item 0 is both the first visible
                            // and the first completely visible item, so a pull in the middle of
                            // the list scrolls instead of refreshing.
                            boolean enable = (firstVisiblePosition == 0) && (((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0);
                            swipeRefreshLayout.setEnabled(enable);
                        } else {
                            swipeRefreshLayout.setEnabled(false);
                        }
                        // Load more when the end of the list is near
                        if (hasMoreData && visibleItemCount + firstVisiblePosition >= totalItemCount - 5) {
                            // Example: 6 visible items, first at 10 and 20 in total gives 16 >=
                            // 15, so the next page loads. The flag is cleared before the request
                            // so later scroll events do not send the same page again; the task
                            // sets it back to true only if the page had items.
                            hasMoreData = false;
                            try {
                                loadEvents(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                // Load-more path: the adapter already holds the events list, so a notify is enough
                // to show the appended items.
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }
}
