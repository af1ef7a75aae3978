/*
 * Runs a text search against the complaints endpoint and shows the matches in a paged list. The
 * keyboard's search action starts again from page 1, clearing the shared list; scrolling near the
 * end requests the next page. ComplaintsLoadTask parses each page off the main thread, then
 * appends it to complaints and refreshes the adapter. hasMorePages acts as a one-request gate: it
 * is cleared before a page is requested and set again only when a non-empty page arrives.
 */
package com.evvotra.core;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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

/**
 * Text search over complaints, opened from the main screen's search menu. Results are fetched page
 * by page into the static list that ComplaintAdapter reads for list type 200.
 */
public class SearchComplaintsActivity extends PermissionActivity {

    /**
     * Cleared each time page 1 of a search is requested.
     */
    public static final ArrayList<Complaint> complaints = new ArrayList<Complaint>();
    /**
     * Static so the request listener and the load task can reach the list view.
     */
    private static EasyRecyclerView recyclerView;
    private static Activity activity;
    private LinearLayoutManager layoutManager;
    private EditText searchText;
    /**
     * Starts false, so scrolling requests nothing until a search has returned a non-empty page.
     */
    private boolean hasMorePages;
    /**
     * Number of the last page requested; 0 before the first search.
     */
    private int page;

    private void setupToolbar(Toolbar toolbar, String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        Drawable drawable = getResources().getDrawable(R.mipmap.back);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(this);
        setContentView(R.layout.activity_search_complaints);

        activity = this;
        currentActivity = this;

        setupToolbar((Toolbar) findViewById(R.id.toolbar), getString(R.string.search_complaints));

        recyclerView = (EasyRecyclerView) findViewById(R.id.mRecyclerview);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The list is static and outlives the screen, so it is emptied before the adapter is
        // attached.
        complaints.clear();
        recyclerView.setAdapter(new ComplaintAdapter(activity, 200));

        // Loads the next page once the last visible row is within 5 of the end.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Example: with 10 rows shown from position 15 of 30 items, 10 + 15 = 25 and 30 -
                // 5 = 25, so 25 >= 25 and the next page is requested.
                if (hasMorePages && (layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition()
                        >= layoutManager.getItemCount() - 5)) {
                    // Cleared before the request, so further scroll events do not ask for the same
                    // page again.
                    hasMorePages = false;
                    loadComplaints(false);
                }
            }
        });

        searchText = (EditText) findViewById(R.id.searchText);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false leaves other
                // actions to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppController.hideKeyboard(activity, searchText);
                    loadComplaints(true);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * @param isReloading true for a new search, starting again from the first page
     */
    private void loadComplaints(final boolean isReloading) {
        if (isReloading) {
            // Reset to 0 so that the increment below makes a new search start at page 1.
            page = 0;
        }
        page++;

        // Clearing at page 1 removes the previous results before the new first page arrives.
        if (page == 1) {
            complaints.clear();
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        // The query is trimmed and Uri-encoded; for example, "street light" is sent as
        // street%20light.
        final String url = "https://api.civic-app.example/api/v1/complaints/" + PrefsHelper.getPref(activity, "id", "")
                + "?type=search&search=" + Uri.encode(searchText.getText().toString().trim()) + "&page=" + page;

        new ApiRequest(activity, 1, url, null, new JsonResponseListener() {
            @Override
            public void onError(JSONObject error) {
                // On error the list keeps its items. After a failed scroll load, hasMorePages
                // stays false, so paging stops until the next search.
                AppController.showEmptyIcon(activity, recyclerView, R.mipmap.no_complaints);
            }

            @Override
            public void onSuccess(JSONObject response) {
                new ComplaintsLoadTask(response).execute();
            }
        }, isReloading, 0);
    }

    /**
     * Parses one page in the background, then refreshes the list on the main thread.
     */
    private class ComplaintsLoadTask extends AsyncTask<Void, Void, ArrayList<Complaint>> {

        final JSONObject response;

        ComplaintsLoadTask(JSONObject response) {
            this.response = response;
        }

        @Override
        protected ArrayList<Complaint> doInBackground(Void... voids) {
            try {
                // getJSONArray throws JSONException when complaints is missing or is not an array.
                // The catch below then returns an empty page and ends paging.
                JSONArray data = response.optJSONObject("data").getJSONArray("complaints");
                // An empty page ends paging.
                hasMorePages = data.length() > 0;
                return ComplaintHelper.parseComplaints(data);
            } catch (JSONException e) {
                e.printStackTrace();
                hasMorePages = false;
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Complaint> result) {
            super.onPostExecute(result);
            // Added on the main thread, where the adapter reads the list.
            complaints.addAll(result);
            // All rows are refreshed after the page is appended.
            recyclerView.getAdapter().notifyDataSetChanged();
            AppController.showEmptyIcon(activity, recyclerView, R.mipmap.no_complaints);
            ((TextView) findViewById(R.id.viewEmpty)).setText(getString(R.string.no_complaints));
        }
    }
}
