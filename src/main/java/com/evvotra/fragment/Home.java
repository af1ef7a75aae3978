/*
 * Shows a paged home feed of complaints in a list with pull-to-refresh. loadFeed counts pages and
 * requests one page per call. It hands a successful response to FeedLoadTask, which parses it off
 * the main thread, appends the result to the static feedItems list and updates the adapter. A load
 * that starts at page 1 installs a fresh adapter and a scroll listener. That listener allows
 * pull-to-refresh only at the top and asks for the next page near the end while hasMore is set.
 * Creating the view, the first onStart in the process and each swipe all restart from page 1.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotra.adapter.HomeTabLocalFeedAdapter;
import com.evvotra.appdata.AppController;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.core.R;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.ComplaintHelper;
import com.evvotra.model.Complaint;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Home extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so its contents are shared by every Home instance in the process and outlive
     * recreation of the fragment.
     */
    public static final ArrayList<Complaint> feedItems = new ArrayList<>();
    /**
     * Static, so only the first onStart() call in the process triggers the extra reload.
     */
    private static boolean firstLoad = true;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.mRecyclerview)
    EasyRecyclerView mRecyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private String tag = getClass().getSimpleName();
    /**
     * Written by FeedLoadTask on a background thread and read by the scroll listener; it becomes
     * true only after a non-empty page and is set false before each next-page request, so
     * scrolling does not ask for the same page twice.
     */
    private boolean hasMore;
    private int visibleCount;
    private int totalCount;
    private int firstVisible;
    /**
     * Number of the last page requested: loadFeed(true) resets it to 0 before the increment, so a
     * refresh asks for page 1, and the following loadFeed(false) calls ask for 2, then 3.
     */
    private int page;
    /**
     * These hold this instance's activity and root view, and its response callbacks use them.
     */
    private Activity activity;
    private ViewGroup rootView;

    public Home() {
    }

    private void loadFeed(boolean clear) {

        if (clear) {
            page = 0;
            showRefreshing();
        }

        page++;

        // Only the first page clears feedItems, sets a new adapter and shows the loading text;
        // later pages keep the list and add to it.
        if (page == 1) {
            feedItems.clear();
            // The new adapter gets only the activity, and it replaces any earlier adapter before
            // the request is sent.
            mRecyclerView.setAdapter(new HomeTabLocalFeedAdapter(activity));
            AppController.updateEmptyText(activity, mRecyclerView, (TextView) rootView.findViewById(R.id.viewEmpty));

            ((TextView) rootView.findViewById(R.id.viewEmpty)).setText(activity.getResources().getString(R.string.loading));
        }

        String url = "https://api.civicportal.example/api/v1/user-home-feed?page=" + page;



        new ApiRequest(activity, 1, url, null, new JsonResponseListener() {
            @Override
            public void onError(JSONObject response) {

                hideRefreshing();
                AppController.updateEmptyText(activity, mRecyclerView, (TextView) rootView.findViewById(R.id.viewEmpty));

                ((TextView) rootView.findViewById(R.id.viewEmpty)).setText(activity.getResources().getString(R.string.no_commplaint));

                AppController.hideLoading(activity);
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideRefreshing();
                // clear is passed on so the task knows whether this response is a first page that
                // replaces the list.
                new FeedLoadTask(response, clear).execute();
            }
        }, false, 0);
    }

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

    public static Home newInstance() {
        Home fragment = new Home();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.frag_home, container, false);
        activity = getActivity();
        ButterKnife.bind(this, rootView);

        // The bound fields are looked up again by the same ids before they are used.
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        setupRefresh();

        mRecyclerView = (EasyRecyclerView) rootView.findViewById(R.id.mRecyclerview);
        layoutManager = new LinearLayoutManager(activity);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        layoutManager = new LinearLayoutManager(activity);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());


        // onRefresh calls loadFeed(true), so building the view always starts again from page 1.
        onRefresh();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(getActivity());
        // Records an analytics event every time the fragment is created, before any view exists.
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
            // Redraws only the first list item; any exception, such as the one raised when no
            // adapter is set yet, is ignored.
            mRecyclerView.getAdapter().notifyItemRangeChanged(0, 1);
        } catch (Exception e) {
        }

    }

    @Override
    public void onRefresh() {
        // Only NumberFormatException is caught; any other exception from loadFeed reaches the
        // caller.
        try {
            loadFeed(true);
        } catch (NumberFormatException e) {

        }

    }

    /**
     * Parses one page in the background, then appends it to feedItems and updates the list on the
     * main thread.
     */
    private class FeedLoadTask extends AsyncTask<Void, Void, Void> {

        final boolean clearFirst;
        JSONObject response = new JSONObject();
        final ArrayList<Complaint> parsed = new ArrayList<>();

        FeedLoadTask(JSONObject response, boolean clearFirst) {
            this.response = response;
            this.clearFirst = clearFirst;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // optJSONObject and optJSONArray return null when a key is missing, so the
                // dereference throws, the catch below runs and paging stops with hasMore false.
                JSONObject data = response.optJSONObject("data");

                JSONArray feeds = data.optJSONArray("feeds");
                if (feeds.length() == 0) hasMore = false;
                else {
                    // parsed holds the items until onPostExecute adds them on the main thread, so
                    // feedItems is never touched from this background thread.
                    parsed.addAll(ComplaintHelper.parseFeed(feeds));
                    hasMore = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                hasMore = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if (clearFirst) feedItems.clear(); // a first page replaces the list, also when two page-1 loads overlap
            feedItems.addAll(parsed);

            mRecyclerView.setVisibility(View.VISIBLE);
            hideRefreshing();
            AppController.hideLoading(activity);
            // The empty-state view is updated only when nothing at all has been loaded.
            if (feedItems.size() <= 0) {
                AppController.updateEmptyText(activity, mRecyclerView, (TextView) rootView.findViewById(R.id.viewEmpty));
            }
            // A cleared load installs a new adapter and a new scroll listener. Later pages only
            // call notifyDataSetChanged() on the existing adapter.
            if (clearFirst) {
                AppController.hideLoading(activity);
                mRecyclerView.setAdapter(new HomeTabLocalFeedAdapter(activity));
                AppController.updateEmptyText(activity, mRecyclerView, (TextView) rootView.findViewById(R.id.viewEmpty));

                ((TextView) rootView.findViewById(R.id.viewEmpty)).setText(activity.getResources().getString(R.string.no_complaints));

                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        visibleCount = layoutManager.getChildCount();
                        totalCount = layoutManager.getItemCount();
                        // Example: with 8 visible children, the first at position 12 and 25 items
                        // in total, 8 + 12 = 20 reaches 25 - 5, so the next page is requested.
                        firstVisible = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

                        // Pull-to-refresh is enabled only while findFirstCompletelyVisibleItemPosition() on the layout manager returns
                        // 0.
                        if (visibleCount > 0 && mRecyclerView != null) {
                            boolean enable = (((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0);
                            // Enabling refresh only at the top keeps a downward swipe in the
                            // middle of the list from starting a reload.
                            if (enable)
                                refreshLayout.setEnabled(true);
                            else
                                refreshLayout.setEnabled(false);
                        }

                        // load the next page when the list nears its end
                        if (hasMore && (visibleCount + firstVisible) >= totalCount - 5) {
                            // Cleared before the request, so later scroll events wait until
                            // FeedLoadTask sets it again after a non-empty page.
                            hasMore = false;
                            try {
                                loadFeed(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

}
