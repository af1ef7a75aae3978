/*
 * Displays a paged list of events fetched from a URL passed in the fragment arguments, with
 * pull-to-refresh and loading of further pages on scroll. loadEvents bumps a page counter and
 * requests url plus that number. A successful response goes to LoadEventsTask, which parses the
 * "data" array on a background thread and merges the result into the shared events list on the
 * main thread before notifying the adapter. The hasMore flag, written by the task and read by the
 * scroll listener, gates whether another page may be requested. Swipe, view creation and onStart
 * all restart from page one.
 */
package com.evvotra.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvotra.adapter.EventListingAdapter;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppUtils;
import com.evvotra.core.R;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.EventJsonParser;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.model.Event;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventListingFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The same list object the adapter displays; being final, the adapter's reference stays valid
     * across refreshes.
     */
    private final ArrayList<Event> events = new ArrayList<>();
    private String tag = getClass().getSimpleName();
    /**
     * True after a non-empty page was parsed. False after an empty page, a parse failure, or once
     * the scroll listener fires a request, so scrolling cannot fire a second request before the
     * current page is handled.
     */
    private boolean hasMore;
    private SwipeRefreshLayout swipeRefresh;
    private EasyRecyclerView recyclerView;
    private EventListingAdapter eventAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Number of the last page requested; zero after a reset, so the first request asks for page 1.
     */
    private int page;
    private View rootView;
    /**
     * Base address from the "url" argument; the page number is appended directly as text.
     */
    private String url = "";
    private Activity activity;

    // Requests the next page; reset starts again from the first page
    private void loadEvents(final boolean reset) {
        if (reset) {
            // Reset shows the loading text in the empty view and hides the list until the first
            // page arrives.
            page = 0;
            events.clear();
            recyclerView.setVisibility(View.GONE);
            AppUtils.updateEmptyView(activity, recyclerView, (TextView) rootView.findViewById(R.id.viewEmpty));
            try {
                ((TextView) rootView.findViewById(R.id.viewEmpty)).setText(getResources().getString(R.string.loading));
            } catch (Exception e) {
            }
        }
        // Example: after a reset, page goes from 0 to 1 and the request is url+"1"; the next
        // scroll-triggered call asks for url+"2".
        page++;
        new ApiRequest(activity, 1, url + page, null, new JsonResponseListener() {
            @Override
            public void onError(JSONObject response) {
                // On failure the refresh spinner and loading indicator stop, and the empty view
                // switches to the no-events text.
                stopRefreshing();
                AppController.hideLoading(activity);
                try {
                    AppUtils.updateEmptyView(activity, recyclerView, (TextView) rootView.findViewById(R.id.viewEmpty));
                    ((TextView) rootView.findViewById(R.id.viewEmpty)).setText(getResources().getString(R.string.no_event));
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The task carries the reset flag so it knows whether to replace the list or
                // append to it.
                new LoadEventsTask(response, reset, eventAdapter).execute();
            }
        }, false, 1);
    }

    private void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    private void setupRefresh() {
        swipeRefresh.setOnRefreshListener(this);
        setRefreshColors();
        swipeRefresh.setEnabled(true);
    }

    private void setRefreshColors() {
        swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_bright);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_events_tab_content, null);
        activity = getActivity();
        // A fragment created without arguments throws here, since getArguments returns null.
        url = getArguments().getString("url");
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        setupRefresh();
        recyclerView = (EasyRecyclerView) rootView.findViewById(R.id.mRecyclerview);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        eventAdapter = new EventListingAdapter(activity, events);
        recyclerView.setAdapter(eventAdapter);
        AppUtils.updateEmptyView(activity, recyclerView, (TextView) rootView.findViewById(R.id.viewEmpty));
        try {
            ((TextView) rootView.findViewById(R.id.viewEmpty)).setText(getResources().getString(R.string.loading));
        } catch (Exception e) {
        }
        // The first load starts as soon as the views exist; onStart triggers another reset load as
        // well.
        onRefresh();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Every start of the fragment reloads from page 1; any exception from the reload is
            // ignored.
            onRefresh();
        } catch (Exception e) {
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        try {
            // Redraws the list from the events already held once view state is restored; errors,
            // such as no adapter yet, are ignored.
            eventAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public void onRefresh() {
        loadEvents(true);
    }

    /**
     * Parses one page response off the main thread and merges it into events on the main thread.
     */
    private class LoadEventsTask extends AsyncTask<Void, Void, Void> {

        final boolean reset;
        final EventListingAdapter adapter;
        JSONObject response = new JSONObject();
        /**
         * Holds this page's events until onPostExecute; filled only in the background step.
         */
        final List<Event> parsed = new ArrayList<>();

        LoadEventsTask(JSONObject response, boolean reset, EventListingAdapter adapter) {
            this.response = response;
            this.reset = reset;
            this.adapter = adapter;
            // A reset task empties the list as soon as it is created, before parsing starts.
            if (reset) {
                events.clear();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONArray jsonArray = this.response.optJSONArray("data");
                // A missing "data" key gives null and throws here, handled by the catch like a
                // parse error; an empty array means no further pages.
                if (jsonArray.length() == 0) {
                    hasMore = false;
                } else {
                    List<Event> eventList = EventJsonParser.parseEvents(jsonArray, false);
                    // The adapter holds the events list, so the page is added to it only in
                    // onPostExecute, on the main thread.
                    parsed.addAll(eventList);
                    hasMore = true;
                }
                // Glide's disk cache is cleared after each page; this call must run off the main
                // thread, which doInBackground provides.
                Glide.get(activity).clearDiskCache();
            } catch (Exception e) {
                e.printStackTrace();
                hasMore = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // For a reset the list is emptied again, so it ends up holding exactly the parsed
            // first page.
            if (reset) {
                events.clear();
            }
            events.addAll(parsed);
            stopRefreshing();
            adapter.notifyDataSetChanged();
            if (reset) {
                AppController.hideLoading(activity);
                // On reset only, the list is shown again, the adapter reattached and a scroll
                // listener registered.
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setAdapter(adapter);
                AppUtils.updateEmptyView(activity, recyclerView, (TextView) rootView.findViewById(R.id.viewEmpty));
                try {
                    ((TextView) rootView.findViewById(R.id.viewEmpty)).setText(getResources().getString(R.string.no_event));
                } catch (Exception e) {
                }
                // Pull-to-refresh only at the very top; next page loads near the end of the list
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    private int visibleCount;
                    private int totalCount;
                    private int firstVisible;

                    @Override
                    public void onScrolled(RecyclerView view, int dx, int dy) {
                        super.onScrolled(view, dx, dy);
                        visibleCount = layoutManager.getChildCount();
                        totalCount = layoutManager.getItemCount();
                        firstVisible = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        // Example: first item at position 0 but only partly on screen gives false,
                        // so a downward swipe scrolls the list instead of refreshing.
                        boolean enableRefresh = visibleCount > 0 && null != recyclerView && (firstVisible == 0) && ((((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition()) == 0);
                        swipeRefresh.setEnabled(enableRefresh);
                        if (hasMore) {
                            // Example: 6 rows on screen starting at row 10 of 20 gives 16 >= 15,
                            // so the next page is requested; starting at row 8 gives 14 and waits.
                            if ((visibleCount + firstVisible) >= (totalCount - 5)) {
                                // Cleared before the request so further scroll events do nothing
                                // until the new page sets it true again.
                                hasMore = false;
                                try {
                                    loadEvents(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            } else {
                // Appended page: only the empty view is checked again against the longer list.
                AppUtils.updateEmptyView(activity, recyclerView, (TextView) rootView.findViewById(R.id.viewEmpty));
                try {
                    ((TextView) rootView.findViewById(R.id.viewEmpty)).setText(getResources().getString(R.string.no_event));
                } catch (Exception e) {
                }
            }
        }
    }
}
