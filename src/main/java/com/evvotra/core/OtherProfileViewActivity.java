/*
 * Fetches another user's profile and shows the name, picture, location, and posted and voted-up
 * counts. onCreate looks up the views and wires pull-to-refresh. onStart and every pull call
 * onRefresh, which shows the spinner and starts fetchUserProfile. A successful answer fills the
 * string fields, and then bindProfile writes them into the views and attaches the location and
 * ripple listeners. The posted and voted-up rows open list screens whose request path carries the
 * selected complaint's user id.
 */
package com.evvotra.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.android.volley.toolbox.NetworkImageView;
import com.evvotra.appdata.AppController;
import com.evvotra.base.PermissionActivity;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.helpers.ComplaintHelper;
import com.evvotra.helpers.ApiRequest;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Shows another user's profile, loaded from the server each time the screen starts and on every
 * pull-to-refresh. The user shown is the author of AppController.selectedComplaint, so that must
 * be set before this activity opens.
 */
public class OtherProfileViewActivity extends PermissionActivity implements SwipeRefreshLayout.OnRefreshListener {
    String spareTextTwo = "";
    String spareTextOne = "";
    private TextView nameView, postedCountView, votedUpCountView, locationView;
    private NetworkImageView profileImageView;
    /**
     * Set in onCreate and used as the context for requests, image loading and navigation.
     */
    private Activity activity;
    /**
     * Filled from the latest successful response. They stay null or empty until a fetch succeeds.
     */
    private String votedUpCount, postedCount, locationName = "", profilePicture = "", complaintsShared,
            followingCount, followersCount, userId, city, ward;
    private String logTag = getClass().getSimpleName();
    private SwipeRefreshLayout swipeRefreshLayout;
    private Toolbar toolbar;
    private final String placeholderTitle = "";
    private final String placeholderText = "";
    private String fullName;
    private String email;
    private String followingStatus;
    /**
     * Re-derived from data.following on every successful fetch.
     */
    private boolean isFollowing = false;
    /**
     * Their completion listeners are attached only in bindProfile, so tapping the rows before a
     * fetch succeeds opens nothing.
     */
    private RippleView postedRipple, votedUpRipple;

    /**
     * Called from onCreate and again from bindProfile after each fetch. Each call sets the same
     * title again and replaces the navigation listener.
     */
    private void setupToolbar(Toolbar toolbar, String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();

            }
        });
        Drawable backButton = getResources().getDrawable(R.mipmap.back);
        backButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backButton);
    }


    /**
     * Opens the voted-up list for the same user id the profile fetch used, taken from
     * selectedComplaint rather than from the response.
     */
    private void openVotedUpComplaints() {
        // The title is the profile's fullName and the subtitle is the voted-up label. The url
        // carries type=votedUp and ends with an empty page= parameter.
        activity.startActivity(new Intent(activity, VotedupComplaintActivity.class)
                .putExtra("title", fullName)
                .putExtra("subTitle", getResources().getString(R.string.voted_up_complaints))
                .putExtra("url", "https://api.civicdesk.example/api/v1/complaints/" + AppController.selectedComplaint.getUserId() + "?type=votedUp&page="));
    }

    /**
     * Opens the posted-complaints list, with fullName as its title.
     */
    private void openPostedComplaints() {
        // Differs from the voted-up list only in the screen class, the subtitle, and type=user in
        // the url.
        activity.startActivity(new Intent(activity, PostedComplaintActivity.class)
                .putExtra("title", fullName)
                .putExtra("subTitle", getResources().getString(R.string.posted_complaints))
                .putExtra("url", "https://api.civicdesk.example/api/v1/complaints/" + AppController.selectedComplaint.getUserId() + "?type=user&page="));
    }

    /**
     * Wires pull-to-refresh to onRefresh. It must run after swipeRefreshLayout is looked up in
     * onCreate.
     */
    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(this);
        setRefreshColors();
        swipeRefreshLayout.setEnabled(true);
    }

    private void setRefreshColors() {
        // The spinner cycles through these four colours while refreshing.
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_red_light, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_blue_bright);
    }


    private void fetchUserProfile() {
        // The user id is read when the call is made, so each refresh follows whichever complaint
        // is selected at that moment.
        String url = "https://api.civicdesk.example/api/v1/user/" + AppController.selectedComplaint.getUserId();
        new ApiRequest(activity, 1, url, null, new JsonResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Stops the spinner before parsing, so it also stops when parsing throws.
                hideRefreshing();
                try {
                    // optJSONObject returns null for a missing object, and the next call on it
                    // then throws. The catch below swallows that and bindProfile is skipped, so
                    // the views keep their earlier values.
                    JSONObject data = response.optJSONObject("data");
                    userId = data.optString("id");
                    JSONObject profile = data.optJSONObject("profile");
                    fullName = profile.optString("fullName");
                    email = profile.optString("email");
                    profilePicture = profile.optString("picture");
                    // data.following is a status string. It is separate from counts.following,
                    // which is stored in followingCount.
                    followingStatus = data.optString("following");
                    JSONObject location = data.optJSONObject("location");
                    ward = location.optString("ward");
                    city = location.optString("city");
                    locationName = location.optString("location");
                    JSONObject counts = data.optJSONObject("counts");
                    // Counts are kept as the strings received, so they are shown exactly as the
                    // server formats them.
                    postedCount = counts.optString("postedComplaints");
                    votedUpCount = counts.optString("voteups");
                    complaintsShared = counts.optString("complaintsShared");
                    followingCount = counts.optString("following");
                    followersCount = counts.optString("followers");
                    // Any value but "No", ignoring case, counts as following. That includes the
                    // empty string optString returns for a missing key.
                    isFollowing = !followingStatus.equalsIgnoreCase("No");
                    bindProfile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject errorResponse) {
                hideRefreshing();
                // Also hides the shared loading dialog; the success path only stops the spinner.
                AppController.hideLoading(activity);
            }
        }, false, 0);
    }

    /**
     * Runs after every successful fetch, so each call replaces the click and ripple listeners
     * rather than adding more.
     */
    private void bindProfile() {
        // The picture url is loaded into profileImageView each time the profile is bound.
        ComplaintHelper.loadVolleyImage(activity, null, profileImageView, profilePicture, false);
        votedUpCountView.setText(votedUpCount);
        postedCountView.setText(postedCount);
        nameView.setText(fullName);
        locationView.setText(locationName);
        // The listener reads locationName when tapped, so it always uses the most recently fetched
        // name.
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the user's location in Google Maps
                String geoUri = String.format(Locale.ENGLISH, "geo:0,0?q=,&z=12 (" + locationName + ")");
                // setPackage limits the intent to the Maps app; when that app is absent,
                // startActivity throws ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                intent.setPackage("com.google.android.apps.maps");
                startActivity(intent);
            }
        });
        // Setting up the toolbar again after binding keeps the same title and back handling.
        setupToolbar(toolbar, getResources().getString(R.string.profile));

        // Navigation waits until the ripple animation completes. These listeners exist only after
        // a fetch succeeds, so fullName is set by the time either list opens.
        postedRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                openPostedComplaints();
            }
        });
        votedUpRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                openVotedUpComplaints();
            }
        });
    }

    private void showRefreshing() {
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Both response paths of fetchUserProfile call this, so the spinner stops on success and on
     * error.
     */
    private void hideRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(this);
        setContentView(R.layout.other_user_profile);
        activity = this;
        currentActivity = activity;
        // Kept in a field because bindProfile passes it to setupToolbar again.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        getIntent().getStringExtra("userId");
        ImageView postedIcon = (ImageView) findViewById(R.id.iconPosted);
        // Tints the posted icon with a fixed colour set in code.
        postedIcon.setColorFilter(Color.parseColor("#757575"));
        profileImageView = (NetworkImageView) findViewById(R.id.profileImage);
        postedCountView = (TextView) findViewById(R.id.postedCount);
        votedUpCountView = (TextView) findViewById(R.id.votedUpCount);
        nameView = (TextView) findViewById(R.id.profName);
        locationView = (TextView) findViewById(R.id.profLocation);
        RelativeLayout postedLayout = (RelativeLayout) findViewById(R.id.posted);
        RelativeLayout votedUpLayout = (RelativeLayout) findViewById(R.id.votedup);
        // Must be looked up before setupSwipeRefresh, which uses it.
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        postedRipple = (RippleView) findViewById(R.id.rippleView);
        votedUpRipple = (RippleView) findViewById(R.id.rippleView1);
        // Pull-to-refresh is wired before the first fetch, which onStart triggers right after
        // onCreate.
        setupSwipeRefresh();
        setupToolbar(toolbar, getResources().getString(R.string.profile));
    }

    /**
     * Refreshing in onStart reloads the counts whenever the user comes back from the posted or
     * voted-up lists.
     */
    @Override
    public void onStart() {
        super.onStart();
        // onRefresh shows the spinner and then fetches, so the first load looks the same as a
        // pull.
        onRefresh();
    }


    @Override
    public void onRefresh() {
        // The spinner is shown before the request starts, and the request's listeners hide it.
        showRefreshing();
        fetchUserProfile();
    }
}
