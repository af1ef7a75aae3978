/*
 * Lets the user search categories by text and shows the matches in a list. Typing calls
 * searchCategories when the trimmed query length is a multiple of four, and the screen starts with
 * an empty query. LoadCategoriesTask parses each reply, then clears and refills the shared static
 * categories list and sets a new CategoryAdapter over it.
 */
package com.evvotra.core;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.android.volley.Request;
import com.evvotra.adapter.CategoryAdapter;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.model.Category;
import com.evvotra.model.ThemeColors;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchCategory extends PermissionActivity {
    /**
     * Static reference to the latest instance, used by the callbacks and the task as context.
     */
    public static Activity activity;

    private EasyRecyclerView resultsView;
    /**
     * Static and public, recreated in onCreate; only LoadCategoriesTask changes it, clearing it in
     * onPreExecute and refilling it in onPostExecute.
     */
    public static ArrayList<Category> categories;
    private AutoCompleteTextView searchInput;
    private Toolbar toolbar;

    /**
     * Runs after onCreate's own toolbar setup, so its title replaces the choosecategory title and
     * the title text turns white.
     */
    private void setupToolbar(String title) {
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        Drawable mDrawable = getResources().getDrawable(R.mipmap.back);
        mDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(mDrawable);
        getSupportActionBar().setTitle(title);

        toolbar.setTitleTextColor(Color.WHITE);
    }


    protected void searchCategories(String query) {
        // Uri.encode keeps spaces and & in the query from breaking the parameters, e.g. query road
        // gives search=road. The city id comes from the cityid preference and is empty when unset.
        final String requestUrl = "https://api.civicportal.example/api/v1/categories?searchIn=subCategory&search=" + Uri.encode(query)
                + "&cityId=" + PrefsHelper.getPref(activity, "cityid", "");

        new ApiRequest(activity, Request.Method.POST, requestUrl, null, new JsonResponseListener() {
            @Override
            public void onError(JSONObject response) {
                AppController.hideLoading(activity);
                try {
                    // On error the list shows the no-results icon, and failures while showing it
                    // are ignored.
                    AppController.showEmptyIcon(activity, resultsView, R.mipmap.no_search_result);
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    new LoadCategoriesTask(response).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, true, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(this);
        setContentView(R.layout.activity_choosecategorysearch);

        activity = this;
        // A new list per creation; showResults builds each adapter over this list.
        categories = new ArrayList<>();

        ((ImageView) findViewById(R.id.mSearchicon)).setColorFilter(ThemeColors.accentColor);
        toolbar = (Toolbar) findViewById(R.id.maintoolbar);

        searchInput = (AutoCompleteTextView) findViewById(R.id.mSearch);
        searchInput.requestFocus();

        resultsView = (EasyRecyclerView) findViewById(R.id.mRecyclerview);
        resultsView.setLayoutManager(new LinearLayoutManager(activity));
        resultsView.setItemAnimator(new DefaultItemAnimator());

        // Settings toolbar with title and icon
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.choosecategory);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        // Keep the soft keyboard hidden when the screen opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Search again whenever the trimmed query length is a multiple of 4
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String searchText = searchInput.getText().toString();
                // Examples: road (4) and road with surrounding spaces (trimmed 4) search, roa (3)
                // does not, and clearing the field gives 0 and searches again with an empty query.
                // The untrimmed text is what is sent.
                if (searchText.trim().length() % 4 == 0) {
                    searchCategories(searchText);
                }
            }
        });

        // Initial load with an empty query.
        searchCategories("");
        setupToolbar(getResources().getString(R.string.searchbycategory));
    }

    /**
     * onPreExecute clears the list on the main thread. doInBackground parses the result into page
     * and onPostExecute refills the list with it and shows it, so each result replaces the last one.
     */
    private class LoadCategoriesTask extends AsyncTask<Void, Void, Void> {
        private JSONObject response;
        private final ArrayList<Category> page = new ArrayList<>();

        public LoadCategoriesTask(JSONObject response) {
            this.response = response;
        }

        protected Void parseResponse(Void... params) {
            try {
                // optJSONArray returns null when data is missing or not an array. length() then
                // throws, and the catch below swallows it. page keeps whatever was parsed before
                // the failure, possibly nothing.
                JSONArray jsonArray = response.optJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Category mCategory = new Category();
                    // optString gives an empty string for a missing field, so incomplete entries
                    // are still listed.
                    mCategory.setId(jsonObject.optString("id"));
                    mCategory.setPicture(jsonObject.optString("picture"));
                    mCategory.setTitle(jsonObject.optString("title"));
                    page.add(mCategory);
                }

            } catch (Exception e) {

            }
            return null;
        }

        protected void showResults(Void result) {
            super.onPostExecute(result);
            categories.addAll(page);
            // A new adapter over the shared list is set on every result instead of reusing the old
            // one.
            CategoryAdapter adapter = new CategoryAdapter(activity, categories);
            resultsView.setAdapter(adapter);
            AppController.showEmptyIcon(activity, resultsView, R.mipmap.no_search_result);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread as soon as execute is called, before the background parse
            // starts.
            categories.clear();
        }

        @Override
        protected Void doInBackground(Void[] objects) {
            return parseResponse(objects);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showResults(aVoid);
        }
    }
}
