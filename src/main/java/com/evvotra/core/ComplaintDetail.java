/*
 * Shows one complaint in detail. It fetches the complaint named by AppController.selectedComplaint
 * from the API, parses the reply on a background thread, then fills the header, the picture pager,
 * the status and vote controls, and a two-tab pager of comments and vote-ups. Data flows from
 * loadComplaint to LoadComplaintTask.doInBackground, which calls parseComplaintResponse, and then
 * to onPostExecute, which calls populateViews and then updateChangeStatusButton. The parse writes
 * the complaint field, the static images list and the shared AppController.comments and
 * votedUpUsers lists. A connectivity receiver and the static refresh flag, checked in onResume,
 * both start the same reload. Static fields hold the activity, the dialog and several views, and
 * each onCreate overwrites them, so callbacks always address the latest instance.
 */
package com.evvotra.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.evvotra.adapter.ComplaintStatusAdapter;
import com.evvotra.adapter.ImageDetailFragment;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.customui.CirclePageIndicator;
import com.evvotra.customui.WrapContentViewPager;
import com.evvotra.fragment.CommentsFragment;
import com.evvotra.fragment.MyComplaintsFragment;
import com.evvotra.fragment.NearbyFragment;
import com.evvotra.fragment.NearbyFragment2;
import com.evvotra.fragment.VoteupsFragment;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.ComplaintHelper;
import com.evvotra.listener.ConnectivityListener;
import com.evvotra.listeners.DialogCallback;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.listeners.ResultListener;
import com.evvotra.model.Comment;
import com.evvotra.model.Complaint;
import com.evvotra.model.ComplaintStatus;
import com.evvotra.model.ThemeColors;
import com.evvotra.model.UserProfile;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplaintDetail extends PermissionActivity {

    /**
     * Reused for the status picker. It is created once in onCreate, refilled by showStatusDialog
     * and dismissed by onResume when it is still showing.
     */
    public static Dialog dialog;
    /**
     * Set to the current instance in onCreate. Click handlers, network callbacks and tasks use it
     * as their Context, so it must be set before loadComplaint runs.
     */
    public static Activity activity;
    /**
     * When true, the next onResume resets it to false and reloads the complaint.
     */
    public static boolean refresh = false;
    /**
     * Picture URLs shared by the picture pager and the parse. onCreate points it at the selected
     * complaint's picture list, and each successful parse clears it and refills it with the
     * response's "url" values.
     */
    private static List<String> images = new ArrayList<>();
    /**
     * Backing lists for TabPagerAdapter. addPage keeps them index-aligned, and each adapter
     * constructor empties both.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> mTabPagerTitle = new ArrayList<>();
    private ListView listView;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private FragmentManager fragmentManager;
    private CircleImageView profile;
    private TextView time, name, address, category, category1, comments, volups, statusTextView, not_desatisfyed, u_r_statisfie, verify_resolve;
    private LinearLayout linearLayout_resolve, linearLayout_verify_resolve;
    /**
     * Holds the last parsed complaint. parseComplaintResponse replaces it with a new object on
     * every parse, and populateViews and the click handlers read from it.
     */
    private Complaint complaint = new Complaint();
    private TabPagerAdapter mTabPagerAdapter;
    private View view;
    private ImageView imageresolve, navigation, locate;
    private Toolbar toolbar;
    /**
     * Filled on a worker thread by LoadStatusesTask and then bound to the dialog's list on the
     * main thread.
     */
    private ArrayList<ComplaintStatus> complaintStatuses;
    private CheckConnectivity mBroadcastReceiver;
    /**
     * Static views are reassigned by each onCreate and read by callbacks and tasks that have no
     * other reference to the activity.
     */
    private static AppBarLayout mAppbarlayout;
    private static RelativeLayout relativeLayout;
    private static TextView connectionMessage;
    private static FrameLayout frameLayout;
    private static WrapContentViewPager viewPager;
    /**
     * receiver listener
     */
    private final ConnectivityListener connectivityListener = new ConnectivityListener() {
        @Override
        public void onConnected(boolean connected) {
            // Each reported reconnection runs a full reload, which shows the loading frame again.
            loadComplaint();
        }

        @Override
        public void onDisconnected(boolean connected) {
        }
    };

    private void unregisterConnectivityReceiver() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // That case is only logged, so onDestroy does not crash here.
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void setupToolbar(Toolbar toolbar, String titleName) {
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(titleName);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the static activity, which is this instance once onCreate has run.
                activity.finish();
            }
        });
        toolbar.setTitleTextColor(Color.WHITE);
        // The back arrow is tinted white with SRC_ATOP, so only its opaque pixels take the color.
        Drawable upArrow = getResources().getDrawable(R.mipmap.back);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    /**
     * Fills complaint, AppController.comments and AppController.votedUpUsers from the response. It
     * runs on the LoadComplaintTask worker thread, so it must not touch views. The two shared
     * lists are cleared first so a reload does not append duplicates. A missing "data",
     * "complaint", "pictures", "user" or "counts" key throws JSONException, and the catch below
     * stops the parse at that point. Optional keys read with optString come back as "" instead.
     */
    private void parseComplaintResponse(JSONObject complaintObj) {

        if (complaintObj != null) {
            try {

                AppController.comments.clear();
                AppController.votedUpUsers.clear();
                JSONObject jsonObject = complaintObj.getJSONObject("data").getJSONObject("complaint");
                JSONArray complaintImages = jsonObject.getJSONArray("pictures");
                JSONObject user = jsonObject.getJSONObject("user");
                complaint = new Complaint();
                complaint.setId(jsonObject.optString("id"));
                complaint.setWId(jsonObject.optString("wId"));
                complaint.setTitle(jsonObject.optString("title"));
                complaint.setDescription(jsonObject.optString("description"));
                complaint.setCategory(jsonObject.optString("category"));
                complaint.setSubCategory(jsonObject.optString("subCategory"));
                complaint.setLocation(jsonObject.optString("location"));
                complaint.setLatitude(jsonObject.optString("latitude"));
                complaint.setLongitude(jsonObject.optString("longitude"));
                complaint.setStatusTitle(jsonObject.optString("statusTitle"));
                // The status id goes through ComplaintHelper.normalizeStatus, the same call
                // updateChangeStatusButton makes before comparing it.
                complaint.setStatusId(ComplaintHelper.normalizeStatus(jsonObject.optString("statusId")));
                complaint.setPostedOn(jsonObject.optString("postedOn"));
                complaint.setVoteupStatus(jsonObject.optString("voteupStatus"));

                // Maps the text flag to the voted value. "yes" in any letter case gives "1" and
                // "no" gives "0"; any other value leaves voted unset on the new Complaint.
                if (jsonObject.optString("voteupStatus").equalsIgnoreCase("Yes")) {
                    complaint.setVoted("1");
                } else if (jsonObject.optString("voteupStatus").equalsIgnoreCase("No")) {
                    complaint.setVoted("0");
                }

                complaint.setPriority(jsonObject.optString("priority"));
                complaint.setSlug(jsonObject.optString("slug"));


                // Counts come from a separate object. A missing "counts" key ends the parse here,
                // after the fields above are set but before the user fields below.
                JSONObject counts = jsonObject.getJSONObject("counts");

                complaint.setVoteUps(counts.optString("voteups"));

                complaint.setComments(counts.optString("comments"));
                complaint.setUserId(user.optString("id"));
                complaint.setUserFullName(user.optString("fullName"));
                complaint.setUserPicture(user.optString("picture"));
                complaint.setFollowingStatus(user.optString("followingStatus"));

                // Comments are optional. Without this key, AppController.comments stays empty
                // after the clear above.
                if (jsonObject.has("comments")) {
                    JSONArray commentsJsonArray = jsonObject.getJSONArray("comments");

                    for (int i = 0; i < commentsJsonArray.length(); i++) {
                        Comment comment = new Comment();
                        JSONObject obj = commentsJsonArray.getJSONObject(i);

                        comment.setId(obj.optString("id"));
                        comment.setUserId(obj.optString("userId"));
                        comment.setUserFullName(obj.optString("userFullName"));
                        comment.setDescription(obj.optString("description"));
                        comment.setComplaintStatusTitle(obj.optString("complaintStatusTitle"));
                        comment.setStatusId(ComplaintHelper.normalizeStatus(obj.optString("complaintStatusId")));
                        comment.setPostedOn(obj.optString("postedOn"));
                        comment.setUserPicture(obj.optString("userPicture"));
                        // The color lookup uses the comment's userId parsed as an int. A
                        // non-numeric or empty id throws NumberFormatException, and the comment
                        // then gets the fully transparent color.
                        try {
                            comment.setStatusColor(Color.parseColor(ComplaintHelper.getStatusColor(activity, Integer.parseInt(comment.getUserId()))));
                        } catch (NumberFormatException nfe) {
                            comment.setStatusColor(Color.parseColor("#00000000"));
                        }
                        // Comment pictures arrive as text holding a JSON array. Each element
                        // yields a thumbnail "url" and a "large" url, stored in two parallel lists
                        // at the same index. Text that is not a JSON array makes the constructor
                        // throw JSONException, which ends the whole parse in the outer catch.
                        String jObjectCImages = obj.optString("pictures");
                        JSONArray cImages = new JSONArray(jObjectCImages);
                        ArrayList<String> listOfCImages = new ArrayList<>();
                        ArrayList<String> largeImages = new ArrayList<>();
                        for (int j = 0; j < cImages.length(); j++) {
                            JSONObject obj1 = cImages.getJSONObject(j);
                            listOfCImages.add(obj1.optString("url"));
                            largeImages.add(obj1.optString("large"));
                        }
                        comment.setPictureUrls(listOfCImages);
                        comment.setLargePictureUrls(largeImages);
                        AppController.comments.add(comment);
                    }
                    AppController.selectedComplaint.setCommentList(AppController.comments);
                }

                // Complaint pictures are read after the comments, so a failure inside the comment
                // loop leaves images as it was before this parse.
                ArrayList<String> listOfImages = new ArrayList<>();
                for (int i = 0; i < complaintImages.length(); i++) {
                    JSONObject obj = complaintImages.getJSONObject(i);
                    listOfImages.add(obj.optString("url"));
                }
                // images is cleared and refilled in place rather than reassigned, so anything
                // holding this same list object sees the new URLs.
                images.clear();
                images.addAll(listOfImages);

                if (jsonObject.has("votedupUsers")) {
                    JSONArray voteupUsers = jsonObject.getJSONArray("votedupUsers");
                    // setPictureUrls is called only inside this branch, so a response without
                    // "votedupUsers" leaves the new complaint's picture list unset.
                    complaint.setPictureUrls(listOfImages);
                    for (int i = 0; i < voteupUsers.length(); i++) {
                        // The UserProfile setters do not match the JSON keys. For example,
                        // "fullName" goes to setToken, "votedupOn" to setDateOfBirth and
                        // "followers" to setAvatarUrl. Any reader of AppController.votedUpUsers has
                        // to use this same mapping.
                        UserProfile categories = new UserProfile();
                        JSONObject cat = voteupUsers.getJSONObject(i);
                        // Each voted-up user needs a "counts" object. Without it, getJSONObject
                        // throws and the parse stops partway through the list, keeping the users
                        // already added.
                        JSONObject category = cat.getJSONObject("counts");
                        categories.setUserId(cat.optString("id"));
                        categories.setToken(cat.optString("fullName"));
                        categories.setGender(cat.optString("userFullName"));
                        categories.setFullName(cat.optString("picture"));
                        categories.setMobile(cat.optString("followingStatus"));
                        categories.setDateOfBirth(cat.optString("votedupOn"));
                        categories.setEmail(category.optString("postedComplaints"));
                        categories.setCountry(category.optString("voteups"));
                        categories.setPincode(category.optString("complaintsShared"));
                        categories.setCity(category.optString("following"));
                        categories.setAvatarUrl(category.optString("followers"));
                        AppController.votedUpUsers.add(categories);
                    }
                    AppController.selectedComplaint.setVotedUpUsers(AppController.votedUpUsers);
                }

                // This assignment comes last, so a parse that throws earlier leaves
                // selectedComplaint unchanged here. LoadComplaintTask still assigns complaint
                // afterwards.
                AppController.selectedComplaint = complaint;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Starts a fetch of the selected complaint. It shows the loading frame, hides the content and
     * requests the complaint by AppController.selectedComplaint's id. A reply with httpCode 200 is
     * passed whole to LoadComplaintTask. Any other code shows the server's message in a dialog
     * whose confirm only dismisses it.
     */
    private void loadComplaint() {
        frameLayout.setVisibility(View.VISIBLE);
        relativeLayout.setVisibility(View.GONE);

        String url = "https://api.civic-reports.example/api/v1/complaint/" + AppController.selectedComplaint.getId();
        new ApiRequest(activity, 1, url, null, new JsonResponseListener() {
            @Override
            public void onError(JSONObject object) {
                // On error only the loading frame is hidden. relativeLayout stays GONE from the
                // start of this method.
                frameLayout.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(JSONObject result) {
                // A missing httpCode reads as 0, so the reply takes the alert branch.
                int httpCode = result.optInt("httpCode");
                if (httpCode == 200) {
                    new LoadComplaintTask(result).execute();
                } else {
                    AppController.showAlertDialog(activity, "", result.optString("message"), false, new DialogCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                        }

                        @Override
                        public void onCancel(DialogInterface dialogInterface) {

                        }
                    });
                }
            }
        }, false, 0);
    }

    /**
     * Sets the change-status icon from the selected complaint's vote count, parsed as an int. A
     * count of 0 makes the icon invisible. A count of 1 shows it with a status-dialog handler
     * unless the normalized status is "5"; with "5" it is shown only when the inner test passes
     * and is hidden otherwise. Any other count leaves the icon as populateViews and onCreate left
     * it.
     */
    private void updateChangeStatusButton() {
        String currentStatusId = ComplaintHelper.normalizeStatus("" + AppController.selectedComplaint.getStatusId());
        int votes =  Integer.parseInt(AppController.selectedComplaint.getVoteUps());
        switch (votes) {
            case 0:
                imageresolve.setVisibility(View.INVISIBLE);
                break;
            case 1:
                if (currentStatusId.equalsIgnoreCase("5")) {
                    if ((currentStatusId.equalsIgnoreCase("1") || currentStatusId.equalsIgnoreCase("4")) && (AppController.selectedComplaint.getUserId().trim()).equalsIgnoreCase(PrefsHelper.getPref(activity, "id", ""))) {
                        imageresolve.setVisibility(View.VISIBLE);
                        imageresolve.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showStatusDialog();
                            }
                        });
                    } else {
                        imageresolve.setVisibility(View.INVISIBLE);
                    }
                } else {
                    imageresolve.setVisibility(View.VISIBLE);
                    imageresolve.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showStatusDialog();
                        }
                    });
                }
            // Case 1 falls through to default, which only breaks, so the fall-through changes
            // nothing.
            default:
                break;
        }

    }
    /**
     * Runs on the main thread from LoadComplaintTask.onPostExecute after the parse. It binds the
     * complaint field to the header views and wires the click handlers, and each reload calls it
     * again and replaces those listeners. setupViewPager runs first so the tab titles carry the
     * fresh counts.
     */
    private void populateViews() {
        AppController.hideLoading(activity);

        setupViewPager();

        // With pictures, the app bar opens expanded so the picture pager is visible. Without them,
        // the toolbar title shows the complaint id directly.
        if (images.size() > 0) {
            mAppbarlayout.setExpanded(true);
            setupCollapsingTitle();
        } else {
             setupCollapsingTitle();
        	setupToolbar(toolbar, getString(R.string.complaint_id_) + AppController.selectedComplaint.getWId());
        }
        // name is bound here and also used by the time label's click handler below, which forwards
        // taps to it.
        name = (TextView) findViewById(R.id.tv_username);
        name.setText(complaint.getUserFullName());
        time.setText(complaint.getSubCategory());
        ComplaintHelper.loadGlideImage(activity, profile, null, complaint.getUserPicture(), true);
        category1.setText(complaint.getCategory());
        // The description is rendered as HTML, not as plain text.
        address.setText(Html.fromHtml(complaint.getDescription()));
        volups.setText(complaint.getVoteUpCount() + " " + getString(R.string.vote_up));
        comments.setText(complaint.getCommentCount() + " " + getString(R.string.comment));
        category.setText(complaint.getAddress());
        locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a geo URI that queries the complaint's latitude and longitude at zoom 12,
                // with the address in parentheses as the label, and targets the Google Maps
                // package. startActivity throws ActivityNotFoundException when no activity in that
                // package can handle the intent.
                String mapsUrl = String.format(Locale.ENGLISH, "geo:0,0?q=" + complaint.getLatitude() + "," + complaint.getLongitude() + "&z=12 (" + complaint.getAddress() + ")");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapsUrl));
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
        });

        navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A google.navigation:q= URI asks for turn-by-turn navigation to the coordinates.
                // The intent is pinned to the Maps activity by both its component and its package.
                String u = "google.navigation:q=" + complaint.getLatitude() + "," + complaint.getLongitude();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.ENGLISH, u)));
                i.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
                i.setPackage("com.google.android.apps.maps");
                startActivity(i);

            }
        });

        ComplaintHelper.applyStatusStyle(activity, complaint, statusTextView);
        // updateVoteButtons sets the voted_up label, among other views. The click handler below
        // reads that label back to decide what to do.
        AppController.updateVoteButtons(activity, complaint, (TextView) findViewById(R.id.voted_up),
                linearLayout_resolve, linearLayout_verify_resolve, verify_resolve, u_r_statisfie, not_desatisfyed, view, null, null, null, false);
        findViewById(R.id.voted_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label decides the action. The vote-up string sends a vote, the resolve
                // string opens the status dialog, and any other label does nothing.
                if (((TextView) findViewById(R.id.voted_up)).getText().toString().equalsIgnoreCase(activity.getResources().getString(R.string.vote_up))) {
                        AppController.voteUp(activity, complaint.getId(), new ResultListener() {
                            @Override
                            public void onError(VolleyError error) {
                                AppController.handleVolleyError(activity, relativeLayout, error);
                            }

                            @Override
                            public void onSuccess(JSONObject result) {

                                // Updates the entry in the list the user came from so that list
                                // shows the new vote state. indexOf relies on Complaint.equals.
                                // The result is -1 when sourceListType is not a known source or the
                                // complaint is absent, and then no list is touched.
                                int index = findCurrentIndex();
                                if (index >= 0) {
                                    Complaint c = currentList().get(index);
                                    c.setVoted("1");
                                    c.setVoteUps("" + (Integer.parseInt(complaint.getVoteUpCount()) + 1));
                                    currentList().set(index, c);
                                    complaint.setVoted("1");
                                    complaint.setVoteUps("" + (Integer.parseInt(complaint.getVoteUpCount()) + 1));
                                }
                                // The reload runs even when no source list matched, so this screen
                                // always refreshes after a successful vote.
                                loadComplaint();
                                Toast.makeText(activity, result.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        });


                } else if (((TextView) findViewById(R.id.voted_up)).getText().toString().equalsIgnoreCase(activity.getResources().getString(R.string.resolve))) {
                    showStatusDialog();
                }
            }
        });
        AppController.setComplaintActions(activity, AppController.selectedComplaint);

        // This handler is set whatever the vote count is. updateChangeStatusButton runs after this
        // method and decides whether the icon is visible.
        imageresolve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStatusDialog();
            }
        });


        // The rating prompt appears only for the complaint's owner, when the status parses to 3
        // and the stored "isResolved" flag is "1". The flag is reset to "0" before the AppRate
        // dialog shows, so each time the flag is set to "1" gives at most one prompt. The default
        // "-1", used when the flag was never stored, never prompts.
        String userId = PrefsHelper.getPref(activity, "id", "");
        if (complaint.getUserId().equalsIgnoreCase(userId)) {
            int complaintStatus = Integer.parseInt(complaint.getStatusId());

            String isResolved = PrefsHelper.getPref(activity, "isResolved", "-1");

            if (complaintStatus == 3) {

                if (isResolved.equalsIgnoreCase("1")) {
                    PrefsHelper.savePref(activity, "isResolved", "0");
                    hotchemi.android.rate.AppRate.with((Context) this).showRateDialog(this);
                }
            }
        }
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user's own profile when the poster's id equals the logged-in id, and
                // otherwise the other-profile screen. startActivity returns before the new
                // activity is created, so "otherprofileid" is saved before that screen's onCreate
                // runs.
                String id = PrefsHelper.getPref(activity, "id", "");
                if (id.equalsIgnoreCase(complaint.getUserId())) {
                    try {
                        activity.startActivity(new Intent(activity, ProfileViewActivity.class));
                    } catch (Exception e) {

                    }
                } else {
                    Intent i2 = new Intent(activity, OtherProfileViewActivity.class);
                    activity.startActivity(i2);
                    PrefsHelper.savePref(activity, "otherprofileid", "" + complaint.getUserId());
                }

            }
        });

        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the time label behaves exactly like tapping the user name.
                name.performClick();
            }
        });

    }

    /**
     * Reuses the static dialog. Its content is reset to the status-list layout, listView is taken
     * from the new content, and LoadStatusesTask then fills the list and shows the dialog.
     */
    private void showStatusDialog() {

        dialog.setContentView(R.layout.inflate_listview_change_status);
        complaintStatuses = new ArrayList<>();
        listView = (ListView) dialog.findViewById(R.id.listView);
        new LoadStatusesTask(dialog).execute();

    }

    /**
     * Adds a listener that tracks when the app bar is fully collapsed. scrollRange is measured on
     * the first offset event and cached. The bar counts as collapsed when scrollRange +
     * verticalOffset is 0, for example a range of 300 and an offset of -300. isShow records the
     * collapsed state, so the leaving branch runs once per collapse, and both branches set the
     * complaint-id title.
     */
    private void setupCollapsingTitle() {
        mAppbarlayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbarLayout.setTitle(getString(R.string.complaint_id_) + AppController.selectedComplaint.getWId());
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbarLayout.setTitle(getString(R.string.complaint_id_) + AppController.selectedComplaint.getWId());
                    isShow = false;
                }
            }

        });
    }

    /**
     * Builds a new adapter with two tabs, comments first and vote-ups second. Each tab title is a
     * string resource followed by its count in parentheses; for example, 3 comments gives
     * "<comment text> (3)".
     */
    private void setupViewPager() {
        mTabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mTabPagerAdapter.addPage(new CommentsFragment(), activity.getResources().getString(R.string.comment) + " (" + complaint.getCommentCount() + ")");
        mTabPagerAdapter.addPage(new VoteupsFragment(), activity.getResources().getString(R.string.vote_up) + " (" + complaint.getVoteUpCount() + ")");
        setupCollapsingTitle();


        viewPager.setAdapter(mTabPagerAdapter);

        // A limit of 2 keeps both tab fragments alive while the user switches between them.
        viewPager.setOffscreenPageLimit(2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewPager.setNestedScrollingEnabled(true);
        }
        mTabPagerAdapter.notifyDataSetChanged();
        viewPager.invalidate();

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {


            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                viewPager.reMeasureCurrentPage(position);
            }
        });
    }

    /**
     * Find the index of current complaint in the list of complaint
     *
     * @return the index of current complaint
     */
    private int findCurrentIndex() {
        // Maps AppController.sourceListType to the static list this screen was opened from. Only 201–205
        // and 208 are known; any other value gives -1. The codes must stay in step with
        // currentList().
        int index = -1;
        switch (AppController.sourceListType) {
            case 201:
                index = NearbyFragment2.complaints.indexOf(AppController.selectedComplaint);
                break;
            case 202:
                index = NearbyFragment.complaints.indexOf(AppController.selectedComplaint);
                break;
            case 203:
                index = MyComplaintsFragment.complaints.indexOf(AppController.selectedComplaint);
                break;
            case 204:
                index = PostedComplaintActivity.complaints.indexOf(AppController.selectedComplaint);
                break;
            case 205:
                index = VotedupComplaintActivity.complaints.indexOf(AppController.selectedComplaint);
                break;
            case 208:
                index = SharedComplaintsActivity.complaints.indexOf(AppController.selectedComplaint);
                break;
        }
        return index;
    }

    /**
     * Get the list from which current complaint belongs
     *
     * @return the currentList
     */
    private ArrayList<Complaint> currentList() {
        // Returns null for an unknown sourceListType. Callers use it only after findCurrentIndex()
        // returned 0 or more for the same sourceListType, which guarantees a list.
        ArrayList<Complaint> currentList = null;
        switch (AppController.sourceListType) {
            case 201:
                currentList = NearbyFragment2.complaints;
                break;
            case 202:
                currentList = NearbyFragment.complaints;
                break;
            case 203:
                currentList = MyComplaintsFragment.complaints;
                break;
            case 204:
                currentList = PostedComplaintActivity.complaints;
                break;
            case 205:
                currentList = VotedupComplaintActivity.complaints;
                break;
            case 208:
                currentList = SharedComplaintsActivity.complaints;
                break;
        }
        return currentList;
    }

    // Listens for and propagates changes in connection state.
    private void registerConnectivityReceiver() {
        // The receiver gets CONNECTIVITY_ACTION broadcasts. unregisterConnectivityReceiver in
        // onDestroy undoes this registration.
        registerReceiver(
                mBroadcastReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        );
    }

    // Hides and shows the error message based on connectivity state.
    public void onConnectivityChanged(boolean connected) {
        if (connected) {
            connectionMessage.setVisibility(View.GONE);
        } else {
            connectionMessage.setVisibility(View.VISIBLE);
            connectionMessage.setText("Could not connect to internet");
            connectionMessage.setBackgroundColor(Color.RED);
            connectionMessage.setTextColor(Color.WHITE);
        }
    }

    /**
     * Loads the status options off the main thread and shows the dialog once they are bound. The
     * constructor stores the given dialog in the static field, which onPostExecute then shows.
     */
    private class LoadStatusesTask extends AsyncTask<Void, Void, Void> {
        LoadStatusesTask(Dialog dialog) {
            ComplaintDetail.dialog = dialog;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // buildMenuOptions runs on the worker thread. complaintStatuses is read only after it
            // returns, in onPostExecute on the main thread.
            complaintStatuses = AppController.buildMenuOptions(ComplaintDetail.this, true);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ComplaintStatusAdapter complaintAdapter = new ComplaintStatusAdapter(ComplaintDetail.this, complaintStatuses);
            listView.setAdapter(complaintAdapter);
            dialog.show();
        }
    }
    /**
     * Holds the raw response and parses it off the main thread. onPostExecute then swaps the
     * loading frame for the content and binds the views.
     */
    private class LoadComplaintTask extends AsyncTask<Void, Void, Void> {
        private final JSONObject obj;

        LoadComplaintTask(JSONObject obj) {
            this.obj = obj;
        }

        @Override
        protected Void doInBackground(Void... params) {
            parseComplaintResponse(obj);
            // This assignment runs even when the parse threw before its own assignment, so
            // selectedComplaint becomes whatever complaint holds at that point.
            AppController.selectedComplaint = complaint;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            frameLayout.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.VISIBLE);

            AppController.hideLoading(activity);

            populateViews();
            // Runs after populateViews, so its visibility choice wins over the handler that
            // populateViews sets on the icon.
            updateChangeStatusButton();
        }
    }

    /**
     * Pages live in the outer fields fragments and mTabPagerTitle, not in the adapter. getItem returns
     * fragments.get(num), getCount returns the page count, and getPageTitle returns the matching
     * title, so both lists must stay the same length.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            // Clearing in the constructor means each new adapter starts with no pages. onCreate
            // and setupViewPager each build one.
            fragments.clear();
            mTabPagerTitle.clear();
        }

        @Override
        public Fragment getItem(int num) {
            return fragments.get(num);

        }

        void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            mTabPagerTitle.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabPagerTitle.get(position);
        }
    }

    /**
     * Pages over images with a count fixed when the adapter is constructed. Each page gets its
     * position, the shared images list and the activity's fragment manager.
     */
    private class PicturePagerAdapter extends FragmentStatePagerAdapter {
        private final int pictureCount;

        PicturePagerAdapter(FragmentManager fm, int count) {
            super(fm);
            pictureCount = count;
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(position, images, fragmentManager);
        }

        @Override
        public int getCount() {
            return pictureCount;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerConnectivityReceiver, which runs at the end of onCreate.
        unregisterConnectivityReceiver();
    }

    /**
     * setLocale runs before setContentView, so the layout is inflated after the locale is set. The
     * static activity and dialog are assigned before loadComplaint, because the request and its
     * callbacks use activity. images is taken from the selected complaint's pictures before the
     * fetch, so the picture pager is built from the pictures the caller already had.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(this);
        setContentView(R.layout.complaint_detail);
        fragmentManager = getSupportFragmentManager();
        activity = ComplaintDetail.this;
        PermissionActivity.currentActivity= activity;
        dialog = new Dialog(activity);
        viewPager = (WrapContentViewPager) findViewById(R.id.viewpager);
        relativeLayout = (RelativeLayout) findViewById(R.id.parentLayout);
        category = (TextView) findViewById(R.id.address);
        locate = (ImageView) findViewById(R.id.locateComplaint);
        navigation = (ImageView) findViewById(R.id.navigateComplaint);
        navigation.setColorFilter(ThemeColors.iconColor);
        locate.setColorFilter(ThemeColors.iconColor);
        images = AppController.selectedComplaint.getPictureUrls();
        imageresolve = (ImageView) findViewById(R.id.change_status);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
        toolbar = (Toolbar) findViewById(R.id.maintoolbar);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        frameLayout = (FrameLayout) findViewById(R.id.frameLoading);
        frameLayout.setVisibility(View.VISIBLE);
        viewPager = (WrapContentViewPager) findViewById(R.id.viewpager);
        ViewPager view_pager = (ViewPager) findViewById(R.id.view_pager);
        // This adapter has no pages. setupViewPager later sets a new adapter with the two tabs on
        // viewPager.
        mTabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // The tabs are tied to viewPager before it has a real adapter. TabLayout rebuilds its tabs
        // when setupViewPager sets the new adapter.
        tabLayout.setupWithViewPager(viewPager);
        time = (TextView) findViewById(R.id.hours_ago);
        profile = (CircleImageView) findViewById(R.id.user_image);
        address = (TextView) findViewById(R.id.complaintLocation);
        category1 = (TextView) findViewById(R.id.complaint_category);
        volups = (TextView) findViewById(R.id.voteup);
        comments = (TextView) findViewById(R.id.comments);
        mAppbarlayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        statusTextView = (TextView) findViewById(R.id.complaint_status);
        linearLayout_resolve = (LinearLayout) findViewById(R.id.not_resolved);
        linearLayout_verify_resolve = (LinearLayout) findViewById(R.id.resolved);
        u_r_statisfie = (TextView) findViewById(R.id.satisfaction);
        not_desatisfyed = (TextView) findViewById(R.id.un_satisfied);
        verify_resolve = (TextView) findViewById(R.id.neutral);
        view = (View) findViewById(R.id.view);
        // The change-status icon starts hidden until updateChangeStatusButton runs after the first
        // load.
        imageresolve.setVisibility(View.GONE);

        setupToolbar(toolbar, " ");

        // The first load starts before connectionMessage and the receiver are set up. Later
        // connectivity reports can trigger further reloads.
        loadComplaint();

        view_pager = (ViewPager) findViewById(R.id.view_pager);
        CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // The picture pager and its indicator are shown only when there is at least one picture.
        if (images.size() <= 0) {
            view_pager.setVisibility(View.GONE);
            mIndicator.setVisibility(View.GONE);

        } else {
            view_pager.setVisibility(View.VISIBLE);
            mIndicator.setVisibility(View.VISIBLE);
            view_pager.setAdapter(new PicturePagerAdapter(getSupportFragmentManager(), images.size()));
            mIndicator.setViewPager(view_pager);
            viewPager.setOffscreenPageLimit(2);
        }
        connectionMessage = (TextView) findViewById(R.id.tv_check_connection);
        // The receiver reports to connectivityListener, whose onConnected reloads the complaint.
        mBroadcastReceiver = new CheckConnectivity(connectivityListener);
        registerConnectivityReceiver();

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // refresh is cleared before the reload, so one request gives one reload. Any status
            // dialog still open is then dismissed, and exceptions thrown in this block are
            // discarded.
            if (refresh) {
                refresh = false;
                loadComplaint();
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {

        }
    }
}
