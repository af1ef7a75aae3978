/*
 * Lists, page by page, the users who voted up the complaint whose id is stored in the
 * complaintviewid preference. onCreate builds baseUrl and the adapter, then setupToolbar starts
 * the first load. loadPage requests a page, and LoadUsersTask parses it in the background, then on
 * the main thread appends it to the shared AppController.votedUpUsers and calls refreshList. The
 * scroll listener added by the first page requests each further page. hasMore keeps requests to
 * one at a time and stops paging after an empty page.
 */
package com.evvotra.core;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotra.adapter.CommentAdapter2;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.model.UserProfile;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoteupsActivity extends PermissionActivity {

    private EasyRecyclerView recyclerView;
    private Activity activity;
    private Toolbar toolbar;
    private int childCount;
    private int totalItemCount;
    private int firstVisiblePosition;
    /**
     * Must be set before the first answer is handled, since refreshList and the scroll listener
     * read it.
     */
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The adapter that refreshList keeps on the list, built over AppController.votedUpUsers.
     */
    private CommentAdapter2 adapter;
    private int page = 0;
    /**
     * Read only by the scroll listener, which clears it before each next-page request; parseUsers
     * sets it again from the answer.
     */
    private boolean hasMore = true;
    /**
     * Static and set on each onCreate. It ends in "?page=" so the page number can be appended; for
     * example, id 42 and page 2 give "...voteups/42?page=2".
     */
    private static String baseUrl;

    private void setupToolbar(final String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        Drawable backIcon = getResources().getDrawable(R.mipmap.back);
        backIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        getSupportActionBar().setTitle(title);
        toolbar.setTitleTextColor(Color.WHITE);
        // Starts the first page here, so recyclerView and adapter must already be assigned when
        // setupToolbar is called.
        loadPage(true);

    }

    /**
     * Users are collected into users, which LoadUsersTask appends to the shared
     * AppController.votedUpUsers on the main thread, and an empty array ends paging. A user without
     * a "counts" object throws in the inner try and skips the rest of that page.
     */
    private void parseUsers(final JSONObject result, final ArrayList<UserProfile> users) {
        try {
            JSONArray resultsArray;
            resultsArray = result.optJSONObject("data").optJSONArray("users");
            if (resultsArray.length() == 0) {
                hasMore = false;
            } else {
                hasMore = true;
                try {
                    for (int i = 0; i < resultsArray.length(); i++) {
                        JSONObject jsonObject2 = resultsArray.getJSONObject(i);
                        UserProfile userProfile = new UserProfile();
                        // optInt gives 0 for a missing id, so such a user gets the id "0".
                        userProfile.setUserId("" + jsonObject2.optInt("id"));
                        // Each key lands in a UserProfile setter of another name: fullName in
                        // setToken, picture in setFullName (replacing userPicture, set just
                        // before), followingStatus in setMobile and votedupOn in setDateOfBirth.
                        // Code reading these profiles must use the matching getters.
                        userProfile.setToken(jsonObject2.optString("fullName"));
                        userProfile.setFullName(jsonObject2.optString("userPicture"));
                        userProfile.setFullName(jsonObject2.optString("picture"));
                        userProfile.setMobile(jsonObject2.optString("followingStatus"));
                        userProfile.setDateOfBirth(jsonObject2.optString("votedupOn"));
                        JSONObject counts = jsonObject2.getJSONObject("counts");
                        // The counts follow the same pattern: postedComplaints goes to setEmail,
                        // voteups to setCountry, complaintsShared to setPincode, following to
                        // setCity and followers to setAvatarUrl.
                        userProfile.setEmail(counts.optString("postedComplaints"));
                        userProfile.setCountry(counts.optString("voteups"));
                        userProfile.setPincode(counts.optString("complaintsShared"));
                        userProfile.setCity(counts.optString("following"));
                        userProfile.setAvatarUrl(counts.optString("followers"));
                        users.add(userProfile);

                    }
                    // Passes the shared votedUpUsers list, not this page's users. This runs in the
                    // background, before onPostExecute appends the page.
                    AppController.selectedComplaint.setVotedUpUsers(AppController.votedUpUsers);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Reached when data or users is absent; hasMore keeps whatever value it had.
            AppController.hideLoading(activity);
        }

    }

    private class LoadUsersTask extends AsyncTask<Void, Void, Void> {
        private final JSONObject response;
        private final boolean reset;
        private final ArrayList<UserProfile> users = new ArrayList<>();

        LoadUsersTask(final JSONObject response, final boolean reset) {
            this.response = response;
            this.reset = reset;
        }

        @Override
        protected Void doInBackground(final Void... params) {
            parseUsers(response, users);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Appending happens here on the main thread, after the background parse.
            AppController.votedUpUsers.addAll(users);
            AppController.hideLoading(activity);
            // refreshList re-sets the layout manager and notifies the adapter of the grown list.
            refreshList();

            AppController.showEmptyIcon(activity, recyclerView, R.mipmap.no_voteups);
            // Only the first page adds the scroll listener; later pages are loaded through it.
            if (reset) recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    childCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    boolean enable = false;
                    if (childCount > 0) {
                        if (VoteupsActivity.this.recyclerView != null) {
                            boolean onTop = firstVisiblePosition == 0;
                            boolean firstFullyVisible = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0;
                            if (onTop && firstFullyVisible) {
                                enable = true;
                            }
                        }
                    }

                    // While hasMore is true, a scroll event requests the next page. There is no
                    // position threshold here. hasMore is cleared before the request, so further
                    // scroll events wait for that page, which sets it again when it is not empty.
                    if (hasMore) {
                        hasMore = false;
                        try {
                            loadPage(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With no further page pending, each scroll just hides the loading
                        // indicator.
                        AppController.hideLoading(activity);
                    }
                }
            });

        }
    }

    /**
     * Worked trace: loadPage(true) sets page to 0 and shows loading. page then becomes 1, so the
     * shared list is cleared and a new CommentAdapter2 is set before page 1 is requested. Each
     * loadPage(false) from the scroll listener hides loading and asks for page 2, 3 and so on.
     */
    private void loadPage(final boolean reset) {

        if (reset) {
            page = 0;
            AppController.showLoading(activity, getResources().getString(R.string.loading));
        } else {
            AppController.hideLoading(activity);
        }

        page++;
        if (page == 1) {
            AppController.votedUpUsers.clear();
            // refreshList replaces this adapter with the adapter field, because it finds the
            // list's adapter differs; both wrap the same votedUpUsers.
            recyclerView.setAdapter(new CommentAdapter2(activity, AppController.votedUpUsers, false));
        }
        final String pageUrl = baseUrl + page;

        new ApiRequest(activity, 1, pageUrl, null, new JsonResponseListener() {
            @Override
            public void onError(JSONObject responseString) {
                AppController.hideLoading(activity);
                try {
                    AppController.showEmptyIcon(activity, recyclerView, R.mipmap.no_voteups);
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuccess(final JSONObject response) {
                try {
                    AppController.hideLoading(activity);
                    // Parsing and appending happen in the task. The request's reset flag decides
                    // whether the task's onPostExecute adds the scroll listener.
                    new LoadUsersTask(response, reset).execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, false, 0);
    }

    /**
     * Runs after every page. It keeps the list on the layoutManager field and on adapter, over the
     * whole categories list, so a later page is appended where the list was scrolled to.
     */
    private void refreshList() {
        recyclerView.setLayoutManager(layoutManager);
        // After a reset, the list holds the adapter created in loadPage, so it is switched back to
        // the field. On later pages the two match and only notifyDataSetChanged runs.
        if (recyclerView.getAdapter() != adapter)
            recyclerView.setAdapter(adapter);
        TextView textView = ((TextView) activity.findViewById(R.id.viewEmpty));
        textView.setText(getResources().getString(R.string.no_complaints));
        adapter.notifyDataSetChanged();
        AppController.hideLoading(activity);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppController.setLocale(this);
        setContentView(R.layout.comments_activity);
        activity = this;
        PermissionActivity.currentActivity = activity;
        ImageView send = (ImageView) findViewById(R.id.send);
        // An absent complaintviewid preference leaves the id part of the URL empty.
        baseUrl = "https://api.civicportal.example/api/v1/voteups/" + PrefsHelper.getPref(activity, "complaintviewid", "") + "?page=";
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        adapter = new CommentAdapter2(activity, AppController.votedUpUsers, false);
        // Hides the postComm part of the comments_activity layout, which this list of users does
        // not use.
        findViewById(R.id.postComm).setVisibility(View.GONE);
        ImageView image = (ImageView) findViewById(R.id.addImage);

        // Assigned before setupToolbar, whose first load sets an adapter on it.
        recyclerView = (EasyRecyclerView) findViewById(R.id.mRecyclerview);
        // The title is the vote_up text followed by getVoteupCount() in brackets, for example "(8)".
        setupToolbar(getResources().getString(R.string.vote_up) + "(" + AppController.selectedComplaint.getVoteupCount() + ")");
        layoutManager = new LinearLayoutManager(activity);

        recyclerView.setLayoutManager(layoutManager);
    }


}
