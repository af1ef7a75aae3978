/*
 * Shows the volunteers of the selected event, loaded one page at a time from a URL built from
 * AppState.selectedEvent's id. onRefresh resets pageNumber to 0 and calls loadAttendees, which
 * moves to the next page and, on page 1, clears the list. Each response is parsed by
 * LoadAttendeesTask into the shared attendees list, and hasMore records whether that page had
 * entries. After the first page the task adds a scroll listener. That listener enables
 * pull-to-refresh only while the list is at its top, and it requests the next page when the view
 * comes within five items of the end.
 */
package com.evvotra.core;

import android.app.Activity;
import android.graphics.Color;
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
import com.evvotra.adapter.AttendanceVolunteerAdapter;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.base.PermissionActivity;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.EventJsonParser;
import com.evvotra.model.Event;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the volunteers of AppState.selectedEvent's event, with pull-to-refresh and paging as
 * the end of the list nears.
 */
public class AttendeesListingActivity extends PermissionActivity implements SwipeRefreshLayout.OnRefreshListener {

    int scrollOffset = 0;
    private String tag = getClass().getSimpleName();
    private SwipeRefreshLayout refreshLayout;
    /**
     * Filled page after page; it is cleared only when a request for page 1 starts.
     */
    private final ArrayList<Event> attendees = new ArrayList<>();
    private AttendanceVolunteerAdapter adapter;
    /**
     * These counts are written by the scroll listener on each scroll and read right away to decide
     * on paging.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private RecyclerView.LayoutManager layoutManager;
    private int totalItemCount;
    private Activity activity;
    private String url = "";
    /**
     * True after a non-empty page; the scroll listener clears it before each page request so only
     * one request runs at a time.
     */
    private boolean hasMore;
    /**
     * Stays 0 until a load starts; loadAttendees increments it before each request, so the first
     * page is 1.
     */
    private int pageNumber;
    private EasyRecyclerView recyclerView;

    private void setupToolbar(Toolbar toolbar, String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(title);
        toolbar.setTitleTextColor(Color.WHITE);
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
     * Makes this activity the swipe listener, so a pull calls onRefresh and reloads from page 1.
     */
    private void setupRefreshLayout() {
        refreshLayout.setOnRefreshListener(this);
        setRefreshColors();
        refreshLayout.setEnabled(true);
    }

    private void setRefreshColors() {
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_blue_bright);
    }

    /**
     * Hides the spinner after success or failure, whether the load came from a pull or from
     * paging.
     */
    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Moves to the next page and requests it; call it with pageNumber 0 to start over.
     */
    private void loadAttendees() {

        pageNumber++;
        // A new first page empties the list and resets the adapter, so a refresh does not append
        // to old entries.
        if (pageNumber == 1) {
            attendees.clear();
            recyclerView.setAdapter(adapter);
            AppController.showEmptyIcon(activity, recyclerView, R.mipmap.no_complaints);
        }

        final String requestUrl = url + "?page=" + pageNumber;
        new ApiRequest(activity, 1, requestUrl, null, new JsonResponseListener() {

            @Override
            public void onFailure(JSONObject response) {
                stopRefreshing();
                AppController.showEmptyIcon(activity, recyclerView, R.mipmap.no_complaints);
            }

            @Override
            public void onSuccess(JSONObject response) {
                AppController.logEvent("home", requestUrl + " ---> " + response);
                AppController.trackEvent("Event", "Listed Attendees", "Listed Attendees");
                // Parsing and list updates are left to the task so the response callback returns
                // at once.
                new LoadAttendeesTask(response).execute();
            }

        }, false, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is set before the layout is inflated, so the string resources loaded below
        // use it.
        AppController.setLocale(this);
        setContentView(R.layout.attendees_listing);
        activity = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        String title = getResources().getString(R.string.attendees);
        // The event id from AppState.selectedEvent picks whose volunteers are listed.
        url = "https://events.civic-events.example/portal/" + AppState.selectedEvent.getEventId() + "/volunteers";

        setupToolbar(toolbar, title);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        TextView eventText = (TextView) findViewById(R.id.eventText);
        setupRefreshLayout();

        recyclerView = (EasyRecyclerView) findViewById(R.id.mRecyclerview);

        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // This second layout manager is the one left attached and kept in the field, so the scroll
        // listener's position queries use it.
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is given the organizer's id along with the activity.
        adapter = new AttendanceVolunteerAdapter(activity, false, AppState.selectedEvent.getOrganizer().getId());
        recyclerView.setAdapter(adapter);

        // Starts the first load at once, in the same way as a pull would.
        onRefresh();
        // The extra event text is shown only when the stored user id matches the organizer's id,
        // ignoring case.
        if (AppState.selectedEvent.getOrganizer().getId().equalsIgnoreCase(PrefsHelper.getPref(activity, "id", ""))) {
            eventText.setVisibility(View.VISIBLE);
        } else {
            eventText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        pageNumber = 0;
        loadAttendees();
    }

    /**
     * Parses one page off the main thread, then updates the list and spinner on the main thread.
     */
    private class LoadAttendeesTask extends AsyncTask<Void, Void, Void> {

        JSONObject json = new JSONObject();
        final boolean isFirstPage;

        LoadAttendeesTask(JSONObject response) {
            json = response;
            // The first page sets the list up and adds the paging listener; later pages only
            // notify.
            isFirstPage = pageNumber == 1;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONArray results = json.getJSONArray("complaints");
                // An empty page clears hasMore, which ends paging until the next refresh.
                if (results.length() == 0) {
                    hasMore = false;
                } else {
                    attendees.addAll(EventJsonParser.parseEvents(results, false));
                    hasMore = true;
                }
                // Glide requires its disk cache to be cleared off the main thread, which is why it
                // is done in doInBackground.
                Glide.get(activity).clearDiskCache();
            } catch (JSONException e) {
                e.printStackTrace();
                // A response without a "complaints" array stops paging rather than requesting
                // further pages.
                hasMore = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void theVoid) {
            super.onPostExecute(theVoid);
            stopRefreshing();

            // Page 1 resets the adapter, sets the empty-state text and adds the scroll listener;
            // later pages go to the else branch.
            if (isFirstPage) {
                AppController.hideLoading(activity);
                recyclerView.setAdapter(adapter);
                AppController.showEmptyIcon(activity, recyclerView, R.mipmap.no_complaints);
                TextView header = (TextView) activity.findViewById(R.id.viewEmpty);
                header.setText(getResources().getString(R.string.no_event));

                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView view, int dx, int dy) {
                        super.onScrolled(view, dx, dy);

                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        // Pull-to-refresh is on only when the first item is the top one and it is
                        // fully in view, so a pull in mid-list scrolls instead of reloading.
                        boolean hasChildren = (visibleItemCount > 0) && (recyclerView != null);
                        boolean atTop = firstVisibleItem == 0;
                        boolean firstFullyVisible = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0;
                        boolean enable = hasChildren && atTop && firstFullyVisible;
                        refreshLayout.setEnabled(enable);

                        // Load the next page when nearing the end of the list
                        if (hasMore) {
                            // With 6 visible items starting at 10 out of 20, 16 >= 15, so the next
                            // page loads.
                            if ((visibleItemCount + firstVisibleItem) >= totalItemCount - 5) {
                                // Cleared before the request so further scroll events cannot send
                                // duplicate requests; the task sets it again after parsing.
                                hasMore = false;
                                try {
                                    loadAttendees();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                });
            } else {
                // Later pages only notify the adapter that its data changed and refresh the
                // empty-state view.
                recyclerView.getAdapter().notifyDataSetChanged();
                AppController.showEmptyIcon(activity, recyclerView, R.mipmap.no_complaints);
                TextView header = (TextView) activity.findViewById(R.id.viewEmpty);
                header.setText(getResources().getString(R.string.no_event));
            }
        }
    }
}
