/*
 * Loads complaints page by page from the server for the stored "id" preference and shows them in a
 * swipe-to-refresh list. A refresh resets the page counter and clears the shared static list
 * before asking for page 1. LoadComplaintsTask parses each network reply off the main thread, then
 * merges it into that list on the main thread. A first page installs a fresh adapter and a scroll
 * listener, which toggles pull-to-refresh and asks for the next page near the end of the list. The
 * hasMore flag gates that paging: each parse sets it, and the listener clears it before every
 * next-page request.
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

public class MyComplaintsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private Activity activity;
    private ViewGroup rootView;
    private EasyRecyclerView recyclerView;
    /**
     * Static, so the list is shared across instances. Only page-1 loads clear it.
     */
    public static final ArrayList<Complaint> complaints = new ArrayList<>();
    /**
     * Static, so once any instance's onStart() clears it, later instances skip that extra refresh
     * for the rest of the process.
     */
    public static boolean firstLoad = true;
    private String tag = getClass().getSimpleName();
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Number of the last page requested; a refresh sets it to 0 so that the increment in
     * loadComplaints() makes the request ask for page 1.
     */
    private int page;
    private SwipeRefreshLayout refreshLayout;

    /**
     * True after a parse finds complaints, false after an empty page or a parse failure; the
     * scroll listener reads it to decide whether another page may be requested.
     */
    private boolean hasMore;
    /**
     * Refreshed on every scroll event from the layout manager and read right away by the next-page
     * test.
     */
    private int firstVisiblePosition, visibleCount, totalCount;

    public MyComplaintsFragment() {
    }

    /**
     * With refresh true this starts over from page 1, otherwise it asks for the page after the
     * last one. For page 1 the list is cleared and an empty adapter with the loading text goes in
     * before the request, so old rows disappear at once. The reply goes to LoadComplaintsTask,
     * which gets refresh as its reset flag.
     */
    private void loadComplaints(boolean refresh) {
        if (refresh) {
            page = 0;
            showRefreshing();
        }
        // Example: after a refresh page is 0, so this makes it 1; a later scroll-triggered call
        // makes it 2 and leaves the list as it is.
        page++;
        if (page == 1) {
            complaints.clear();
            recyclerView.setAdapter(new ComplaintAdapter(activity, 203));
            AppController.updateEmptyText(activity, recyclerView, (TextView) rootView.findViewById(R.id.viewEmpty));
            ((TextView) rootView.findViewById(R.id.viewEmpty)).setText(activity.getResources().getString(R.string.loading));
        }

        // The page number rides in the query string, so each call asks the server for the page
        // after the previous request.
        String url = "https://api.civic-reports.example/api/v1/complaints/" + PrefsHelper.getPref(getActivity(), "id", "") + "?type=user" + "&page=" + page;

        new ApiRequest(activity, 1, url, null, new JsonResponseListener() {
            @Override
            public void onError(JSONObject response) {
                // On error page keeps its increment and hasMore is not touched; after a failed
                // next-page call the listener has already set it false, so paging stops until a
                // refresh.
                hideRefreshing();
                AppController.updateEmptyText(activity, recyclerView, (TextView) rootView.findViewById(R.id.viewEmpty));
                ((TextView) rootView.findViewById(R.id.viewEmpty)).setText(activity.getResources().getString(R.string.no_commplaint));
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideRefreshing();
                // Parsing moves to a background task, and refresh becomes that task's reset flag.
                new LoadComplaintsTask(response, refresh).execute();
            }
        }, false, 0);
    }

    /**
     * Parses one reply into its own parsed list in doInBackground, and only in onPostExecute, on
     * the main thread, merges that list into the static one.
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
                // optJSONObject and optJSONArray return null for an absent key, so a reply without
                // data or complaints throws a NullPointerException here, which the catch below
                // treats as the end of data.
                JSONArray complaintsJsonArray = response.optJSONObject("data").optJSONArray("complaints");

                // An empty page ends paging: with hasMore false the scroll listener requests
                // nothing more.
                if(complaintsJsonArray.length()==0)
                    hasMore = false;
                else {
                    parsed.addAll(ComplaintHelper.parseComplaints(complaintsJsonArray));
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
            // Both first and later pages make the list visible and stop the refresh spinner.
            recyclerView.setVisibility(View.VISIBLE);
            hideRefreshing();
            AppController.hideLoading(activity);
            if(complaints.size()<=0){
                AppController.updateEmptyText(activity, recyclerView, (TextView) rootView.findViewById(R.id.viewEmpty));
            }
            // A first page gets a new adapter, the no-complaints empty text and a scroll listener;
            // a later page only tells the existing adapter its data changed.
            if (reset) {
                AppController.hideLoading(activity);
                recyclerView.setAdapter(new ComplaintAdapter(activity, 203));
                AppController.updateEmptyText(activity, recyclerView, (TextView) rootView.findViewById(R.id.viewEmpty));
                ((TextView) rootView.findViewById(R.id.viewEmpty)).setText(activity.getResources().getString(R.string.no_complaints));
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView view, int dx, int dy) {
                        super.onScrolled(view, dx, dy);
                        visibleCount = layoutManager.getChildCount();
                        totalCount = layoutManager.getItemCount();
                        firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        // Pull-to-refresh is only enabled while the list is scrolled to the top
                        if ((visibleCount > 0) && (recyclerView != null)) {
                            boolean firstFullyVisibleAtTop = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0;
                            if (firstFullyVisibleAtTop) {
                                refreshLayout.setEnabled(true);
                            } else {
                                refreshLayout.setEnabled(false);
                            }
                        }
                        // Load the next page when the end of the list is near
                        if ((hasMore) && (visibleCount + firstVisiblePosition >= totalCount - 5)) {
                            // Cleared before the call so further scroll events do nothing until
                            // the next reply's parse sets it again.
                            hasMore = false;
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
        }
    }

    /**
     * Makes this fragment the refresh listener, so a pull-down calls onRefresh().
     */
    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(this);
        setRefreshColors();
        refreshLayout.setEnabled(true);
    }

    private void setRefreshColors() {
        refreshLayout.setColorSchemeResources(R.color.holo_red_light, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_blue_bright);
    }

    private void showRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    private void hideRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    public static MyComplaintsFragment newInstance() {
        MyComplaintsFragment fragment = new MyComplaintsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        // The layout is shared with the nearby list; its parentLayout section is hidden below.
        rootView = (ViewGroup) inflater.inflate(R.layout.frag_nearby, container, false);

        activity = getActivity();

        RelativeLayout mParentLayout = (RelativeLayout) rootView.findViewById(R.id.parentLayout);
        mParentLayout.setVisibility(View.GONE);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        setupRefresh();

        recyclerView = (EasyRecyclerView)rootView.findViewById(R.id.mRecyclerview);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // This second LinearLayoutManager replaces the first, and the field keeps it; the scroll
        // listener reads positions from it and casts it to LinearLayoutManager.
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Page 1 loads as soon as the view is built. onStart() refreshes again only while the static
        // firstLoad is still true.
        onRefresh();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(getActivity());
        AppController.trackEvent("POSTED COMPLAINTS", "Nearby", "Nearby");
    }


    @Override
    public void onStart() {
        super.onStart();
        try {
            if (firstLoad) {
                firstLoad = false;
                onRefresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Asks the adapter to rebind its first row on each resume; any exception here is
            // dropped.
            recyclerView.getAdapter().notifyItemRangeChanged(0,1);
        } catch (Exception e) {}
    }

    @Override
    public void onRefresh() {
        try {
            // Only NumberFormatException is caught; any other exception from the load reaches the
            // caller.
            loadComplaints(true);
        } catch (NumberFormatException e) {

        }
    }

}
