/*
 * Shows one announcement in full, fetched again from the server by the id held in the shared
 * AppState.notificationAnnouncement. onCreate points the announcement field at that shared object,
 * hides the content behind a loader and starts the request. A successful response goes to
 * LoadAnnouncementTask, whose background step copies the JSON fields into the shared object. Its
 * onPostExecute then sets up the toolbar and the collapsing title, swaps the loader for the
 * content and fills the views. The toolbar and title setup wait until then because both read the
 * announcement's data.
 */
package com.evvotra.core;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotra.appdata.AppState;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.base.PermissionActivity;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.ComplaintHelper;
import com.evvotra.firebase.MyFirebaseMessagingService;
import com.evvotra.model.AnnouncementData;
import com.evvotra.model.UserRole;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import android.support.design.widget.CollapsingToolbarLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one announcement; its views are bound by ButterKnife in onCreate, so none of the
 * bound fields may be touched before ButterKnife.bind runs.
 */
public class AnnouncementDetail extends PermissionActivity {

    /**
     * Set to this in onCreate so that anonymous listeners and the inner task can reach the
     * activity.
     */
    private Activity activity;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.nestedScroll)
    NestedScrollView nestedScroll;

    @BindView(R.id.announcementDescription)
    TextView announcementDescription;
    @BindView(R.id.tv_username)
    TextView tv_username;
    @BindView(R.id.hours_ago)
    TextView hours_ago;
    @BindView(R.id.announcementRecipients)
    TextView announcementRecipients;
    @BindView(R.id.user_image)
    CircleImageView user_image;
    @BindView(R.id.collapsingToolbar)
    CollapsingToolbarLayout collapsingToolbar;
    @BindView(R.id.appbarlayout)
    AppBarLayout appBarLayout;
    @BindView(R.id.loader)
    TextView loader;

    /**
     * Enables the up button, makes it finish the activity, and tints the back icon and the title
     * white.
     */
    private void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        toolbar.setTitleTextColor(Color.WHITE);

        Drawable upArrow = getResources().getDrawable(R.mipmap.back);
        // SRC_ATOP keeps the icon's shape and replaces its colour with white.
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    private void fetchAnnouncement() {
        // Strip the API path to reach the site root
        String url = "https://api.civic-app.example/api/er/v1/".replace("api/er/v1/", "") + "announcements/"
                + AppState.notificationAnnouncement.getAnnouncementId();
        // Only onSuccess does any work: it hands the whole response to LoadAnnouncementTask, which
        // parses it and then shows it.
        new ApiRequest(activity, 1, url, null, new JsonResponseListener() {
            @Override
            public void onFailure(JSONObject response) {
            }

            @Override
            public void onSuccess(JSONObject response) {
                new LoadAnnouncementTask(response).execute();
            }
        }, true, 3);
    }

    /**
     * Copies the parsed fields into the views; it runs from onPostExecute, after the task has
     * filled the shared announcement object.
     */
    private void showAnnouncement() {
        announcementDescription.setText(announcement.getDescription());
        announcementRecipients.setText(announcement.getRecipients());
        hours_ago.setText(announcement.getTimestamp());
        tv_username.setText(announcement.getUserFullName());

        // The avatar is loaded into the circular image through the helper, which is given the
        // avatar value from the response.
        ComplaintHelper.loadGlideImage(activity, user_image, null, announcement.getAvatar(), true);
    }

    /**
     * Keeps the collapsing toolbar's title set to the announcement title as the app bar scrolls.
     */
    private void setupCollapsingTitle() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Holds -1 until the first callback, which then caches the app bar's total scroll
            // range.
            int totalScrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                // The bar is fully collapsed when the offset equals minus the range, e.g. range
                // 300 and offset -300 sum to 0.
                if (totalScrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(announcement.getTitle());
                }
                // Runs on every offset change, so the title is set whether or not the bar is
                // collapsed.
                collapsingToolbar.setTitle(announcement.getTitle());
            }
        });
    }

    /**
     * Replaced in onCreate by AppState.notificationAnnouncement, so the task's setters write into that shared
     * object.
     */
    private AnnouncementData announcement = new AnnouncementData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.announcement_detail);
        ButterKnife.bind(this);
        activity = this;
        // Must come before fetchAnnouncement, which reads the announcement id from this same
        // object.
        announcement = AppState.notificationAnnouncement;
        // The content stays hidden and the loader stays shown until onPostExecute swaps them.
        nestedScroll.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);
        fetchAnnouncement();
        // Clears the flag that marks the screen as opened from a notification, once the screen has
        // started.
        if (MyFirebaseMessagingService.announcementOpenedFromNotification) {
            MyFirebaseMessagingService.announcementOpenedFromNotification = false;
        }
    }

    /**
     * Parses the response off the main thread into the shared announcement object, then shows it
     * on the main thread.
     */
    class LoadAnnouncementTask extends AsyncTask<Void, Void, Void> {

        JSONObject json = new JSONObject();

        LoadAnnouncementTask(JSONObject response) {
            json = response;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // All fields come from the "data" object; the opt getters give 0 or an empty string
            // for absent keys.
            JSONObject data = json.optJSONObject("data");
            announcement.setUserId(data.optInt("user_id"));
            announcement.setTitle(data.optString("title"));
            announcement.setUserFullName(data.optString("user_full_name"));
            announcement.setAnnouncementId(data.optInt("announcement_id"));
            announcement.setTimestamp(data.optString("timestamp"));
            // This value lasts only until the role loop's result replaces it below.
            announcement.setRecipients(data.optString("user_full_name"));
            announcement.setAvatar(data.optString("avatar"));
            announcement.setCreatedAt(data.optString("created_at"));
            announcement.setDescription(data.optString("description"));

            // Each role in "userRoles" becomes a UserRole, and its title is added to a
            // newline-separated list, e.g. "Admin\nVolunteer\n".
            ArrayList<UserRole> userRoles = new ArrayList<>();
            String roles = "";
            for (int x = 0; x < data.optJSONArray("userRoles").length(); x++) {
                try {
                    JSONObject roleJson = data.optJSONArray("userRoles").getJSONObject(x);
                    UserRole userRole = new UserRole(roleJson.optString("title"), roleJson.optInt("id"));
                    userRoles.add(userRole);
                    roles += userRole.getTitle() + "\n";
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            announcement.setUserRoles(userRoles);
            // The role titles, not the user's name, end up as the recipients shown in
            // announcementRecipients.
            announcement.setRecipients(roles);
            return null;
        }

        @Override
        protected void onPostExecute(Void theVoid) {
            super.onPostExecute(theVoid);
            // The toolbar and collapsing-title setup happen here, after the data has loaded,
            // because the title listener reads the announcement title.
            setupToolbar(toolbar);
            setupCollapsingTitle();
            loader.setVisibility(View.GONE);
            nestedScroll.setVisibility(View.VISIBLE);
            showAnnouncement();
        }
    }
}
