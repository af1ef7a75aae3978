/*
 * Lists city complaints page by page from the API for the user id stored in preferences, with
 * pull-to-refresh and loading of the next page while scrolling. loadPage advances the page
 * counter, clears the list and installs a fresh adapter on page 1, then sends the request. A
 * successful response goes to LoadComplaintsTask, which parses in the background and, back on the
 * main thread, appends to the static complaints list and refreshes or replaces the adapter. page
 * and hasMore are shared between loadPage, the task and the scroll listener; hasMore gates when
 * scrolling may request another page.
 */
package com.evvotra.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvotra.adapter.ComplaintAdapter;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.core.R;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.ComplaintHelper;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.model.Complaint;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearbyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private String tag = getClass().getSimpleName();

    /**
     * This instance's own views and activity, so its callbacks touch only its own views.
     */
    private ViewGroup rootView;
    private Activity activity;
    private EasyRecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Static, so every instance and any other class reading NearbyFragment.complaints share one
     * list; it is cleared on page 1 and again when a reset result arrives.
     */
    public static final ArrayList<Complaint> complaints = new ArrayList<>();
    /**
     * This is static, so only the first start in the process triggers an extra refresh on top of
     * the one in onCreateView.
     */
    private static boolean firstStart = true;
    /**
     * Set by LoadComplaintsTask after each response and cleared by the scroll listener before it
     * asks for a page, so a burst of scroll events sends one request.
     */
    private boolean hasMore;
    /**
     * Holds the last requested page, 1-based once loadPage has incremented it.
     */
    private int page;
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;

    /**
     * With reset true the counter goes 0 then 1, giving a fresh first page; with reset false, a
     * counter at 2 requests page 3.
     */
    private void loadPage(final boolean reset) {
        if (reset) {
            page = 0;
            showRefreshing();
        }
        page++;

        // Only a first page wipes the list and swaps in a new adapter, and the empty view reads
        // "loading" until the response arrives.
        if (page == 1) {
            NearbyFragment.complaints.clear();
            recyclerView.setAdapter(new ComplaintAdapter(activity, 202));
            AppController.updateEmptyText(activity,
                    recyclerView, (TextView) rootView.findViewById(R.id.viewEmpty));
            ((TextView) rootView.findViewById(R.id.viewEmpty)).setText(activity.getResources().getString(R.string.loading));
        }

        String url = "https://api.civicapp.example/api/v1/complaints/"
                + PrefsHelper.getPref(getActivity(), "id", "") + "?type=" + "city"
                +"&page=" + page;
        new ApiRequest(activity, 1, url,
                null,
                new JsonResponseListener() {

                    @Override
                    public void onError(JSONObject response) {
                        // On error hasMore is left as is; if the scroll listener had already
                        // cleared it, only a refresh will request pages again.
                        hideRefreshing();
                        AppController.updateEmptyText(activity,
                                recyclerView, (TextView) rootView.findViewById(R.id.viewEmpty));
                        ((TextView) rootView
                                .findViewById(R.id.viewEmpty)).setText(activity.getResources().getString(R.string.no_commplaint));
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        hideRefreshing();
                        (new LoadComplaintsTask(response, reset)).execute();
                    }
                }, false, 0);
    }

    private void setupRefresh () {
        // Registering this fragment means a swipe calls onRefresh, which reloads from page 1.
        swipeRefresh.setOnRefreshListener (this);
        setRefreshColors ();
        swipeRefresh.setEnabled(true);
    }

    private void setRefreshColors() {
        swipeRefresh.setColorSchemeResources (
                R.color.holo_red_light, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_blue_bright);
    }

    private void showRefreshing (){
        swipeRefresh.setRefreshing(true);
    }

    private void hideRefreshing (){
        swipeRefresh.setRefreshing(false);
    }

    public static NearbyFragment newInstance() {
        return new NearbyFragment();
    }

    /**
     * Binds this instance's views into its fields and starts the first load.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated against the container without attaching, leaving the fragment manager to add
        // it.
        rootView = (ViewGroup) inflater.inflate(R.layout.frag_nearby, container, false);
        activity = getActivity();

        ((RelativeLayout) rootView.findViewById(R.id.parentLayout))
                .setVisibility(View.GONE);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        setupRefresh();

        recyclerView = (EasyRecyclerView)rootView.findViewById(R.id.mRecyclerview);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // This second manager replaces the first one, so the field refers to the manager actually
        // installed, which the scroll listener casts to LinearLayoutManager.
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        // Starts the first page load as soon as the views are bound.
        onRefresh();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(getActivity());
        AppController.trackEvent("POSTED COMPLAINTS",
                "Nearby", "Nearby");
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Because the flag is static, only the first onStart in the process adds this refresh
            // on top of the one from onCreateView.
            if (firstStart) {
                firstStart = false;
                onRefresh ();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * doInBackground only parses into its own list; all changes to the shared list and the views
     * happen in onPostExecute on the main thread.
     */
    private class LoadComplaintsTask extends AsyncTask<Void, Void, Void> {
        JSONObject response = new JSONObject();
        final boolean reset;
        final ArrayList<Complaint> parsed = new ArrayList<>();
        LoadComplaintsTask(JSONObject response, boolean reset) {
            this.response = response;
            this.reset = reset;
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A response missing "data" or "complaints" throws here, and the catch marks
                // hasMore false so no further page is requested from scrolling.
                JSONArray complaintsArray = response.optJSONObject("data").optJSONArray("complaints");
                // An empty array marks the end of the results, so scrolling stops requesting
                // pages.
                if (complaintsArray.length() == 0) {
                    hasMore = false;
                } else {
                    parsed.addAll(ComplaintHelper.parseComplaints(complaintsArray));
                    hasMore = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                hasMore = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (reset) complaints.clear(); // a first page replaces the list, also when two page-1 loads overlap
            complaints.addAll(parsed);

            recyclerView.setVisibility(View.VISIBLE);
            hideRefreshing();

            if(complaints.size() > 0){

            } else{
                AppController.updateEmptyText(activity,
                        recyclerView, (TextView) rootView.findViewById(R.id.viewEmpty));
            }
            // For a reset the task installs a new adapter, sets the "no complaints" text for the
            // empty view and attaches a scroll listener for paging.
            if (reset) {
                AppController.hideLoading(activity);
                recyclerView.setAdapter(new ComplaintAdapter(activity, 202));
                AppController.updateEmptyText(activity,
                        recyclerView, (TextView) rootView.findViewById(R.id.viewEmpty));
                ((TextView) rootView
                        .findViewById(R.id.viewEmpty)).setText(activity.getResources().getString(R.string.no_complaints));
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        // Pull-to-refresh is enabled only while the first item is fully visible,
                        // so pulling down mid-list scrolls instead of reloading.
                        if (visibleItemCount > 0) {
                            if (NearbyFragment.this.recyclerView != null) {
                                boolean enabled = (((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0);
                                if (enabled) {
                                    swipeRefresh.setEnabled(true);
                                } else {
                                    swipeRefresh.setEnabled(false);
                                }
                            }
                        }
                        // Load the next page when within 5 items of the end
                        if ((hasMore) && (visibleItemCount + firstVisibleItem >= totalItemCount - 5)) {
                            hasMore = false;
                            try {
                                loadPage(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            } else {
                // An appended page keeps the existing adapter and only asks it to redraw.
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        try {
            loadPage(true);
        } catch (NumberFormatException nfe) {
            // could not parse arg
        }
    }// refresh
}
