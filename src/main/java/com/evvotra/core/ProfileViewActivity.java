/*
 * Shows the user's profile from stored preferences and lets the user edit details, change the
 * avatar, open posted or voted-up complaints, or log out. onCreate binds the views with
 * ButterKnife and wires the click handlers. onResume refreshes the text from preferences and, when
 * AppController.pickedImage has a file path, uploads it as a multipart request. That shared
 * pickedImage is the hand-off: it is reset in onCreate and when the upload gets a reply, so a pick
 * is not sent again after the server answers.
 */
package com.evvotra.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.login.LoginManager;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.helpers.ComplaintHelper;
import com.evvotra.helpers.ImageEncoder;
import com.evvotra.helpers.MultipartRequest;
import com.evvotra.helpers.RequestHeaders;
import com.evvotra.helpers.RequestManager;
import com.evvotra.listeners.DialogCallback;
import com.evvotra.model.GalleryImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileViewActivity extends PermissionActivity {
    /**
     * Static reference to the latest instance, used by the callbacks as context.
     */
    private static Activity activity;

    /**
     * Assigned by ProfileViewActivity_ViewBinding when ButterKnife.bind runs, so the fields are
     * null before that and cannot be private.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.user_image)
    CircleImageView user_image;
    @BindView(R.id.camera)
    ImageView camera;
    @BindView(R.id.userDetails)
    TextView userDetails;
    @BindView(R.id.userName)
    TextView userName;
    @BindView(R.id.userLocation)
    TextView userLocation;
    @BindView(R.id.email)
    TextView email;
    @BindView(R.id.mobileNumber)
    TextView mobileNumber;
    @BindView(R.id.complaintsPosted)
    TextView complaintsPosted;
    @BindView(R.id.complaintsVotedup)
    TextView complaintsVotedup;
    @BindView(R.id.logout)
    TextView logout;

    /**
     * Same toolbar setup as the list screen, without a subtitle: back navigation finishes the
     * screen and the back icon is tinted white.
     */
    private void setupToolbar(Toolbar toolbar, String actionTitle) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(actionTitle);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        Drawable mDrawable = getResources().getDrawable(R.mipmap.back);
        mDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(mDrawable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);
        // Must follow setContentView, since binding looks the views up in the inflated layout; a
        // missing id throws.
        ButterKnife.bind(this);

        activity = this;
        setupToolbar(toolbar, getResources().getString(R.string.profile));

        // Appends the stored count to the label text, e.g. label (12), or (N/A) when no count is
        // stored; since it appends to the current text it runs once per creation.
        complaintsPosted.setText(complaintsPosted.getText().toString() + " (" + PrefsHelper.getPref(activity, "posted_complaint_count", "N/A") + ")");
        complaintsVotedup.setText(complaintsVotedup.getText().toString() + " (" + PrefsHelper.getPref(activity, "voteup_complaint_count", "N/A") + ")");

        // An empty GalleryImage means onResume uploads nothing until a new image with a file path
        // is picked.
        AppController.pickedImage = new GalleryImage();
        userDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, UpdateProfile.class));
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.showAlertDialog(activity, activity.getResources().getString(R.string.logout) + "?",
                        activity.getResources().getString(R.string.are_you_sure_to_logout),
                        true, new DialogCallback() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                // Signs out of Facebook login, wipes all stored preferences, then
                                // returns to Splashscreen; CLEAR_TOP removes activities above an
                                // existing Splashscreen in the task.
                                LoginManager.getInstance().logOut();
                                PrefsHelper.clearAll(activity);
                                activity.startActivity(new Intent(activity, Splashscreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                activity.finish();
                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
            }
        });

        // Loads the stored avatar URL, which is an empty string when none is stored.
        ComplaintHelper.loadGlideImage(activity, user_image, null, PrefsHelper.getPref(activity, "userProfileImage", ""), true);

        camera.setVisibility(View.VISIBLE);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared source value is set before the dialog opens; when this screen
                // resumes, a picked image with a file path is uploaded.
                AppController.imageRequestSource = 3;
                activity.startActivity(new Intent(activity, SelectImageDialogActivity.class));
            }
        });

        user_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the stored avatar URL in whichever app handles ACTION_VIEW for it; nothing
                // happens when no URL is stored.
                String profileImageUrl = PrefsHelper.getPref(activity, "userProfileImage", "");

                if (!TextUtils.isEmpty(profileImageUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse(profileImageUrl));
                    activity.startActivity(intent);
                }
            }
        });

        complaintsPosted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The url extra ends in page= because PostedComplaintActivity appends the page
                // number to it; the user id comes from the id preference.
                activity.startActivity(new Intent(activity, PostedComplaintActivity.class)
                        .putExtra("title", getResources().getString(R.string.you))
                        .putExtra("subTitle", getResources().getString(R.string.posted_complaints))
                        .putExtra("url", "https://api.civicportal.example/api/v1/complaints/" +
                                PrefsHelper.getPref(activity, "id", "") + "?type=posted&page="));
            }
        });

        complaintsVotedup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same contract for the voted-up list, with type=votedUp.
                activity.startActivity(new Intent(activity, VotedupComplaintActivity.class)
                        .putExtra("title", getResources().getString(R.string.you))
                        .putExtra("subTitle", getResources().getString(R.string.voted_up_complaints))
                        .putExtra("url", "https://api.civicportal.example/api/v1/complaints/" +
                                PrefsHelper.getPref(activity, "id", "") + "?type=votedUp&page="));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, so profile edits and a new pick show up; any
        // exception here is only logged.
        try {
            showProfile();

            // A non-empty file path marks an image that was picked and not yet sent.
            if (!TextUtils.isEmpty(AppController.pickedImage.getFilePath()))
                uploadProfileImage();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates widgets
     */
    private void showProfile() {
        // Name falls back to the you string and location to N/A.
        userName.setText(PrefsHelper.getPref(activity, "name", getResources().getString(R.string.you)));
        userLocation.setText(PrefsHelper.getPref(activity, "location", "N/A"));

        // Email is hidden when the stored value is null or blank after trimming, and shown
        // otherwise.
        if (PrefsHelper.getPref(activity, "Email", "") != null) {
            if (PrefsHelper.getPref(activity, "Email", "").trim().length() <= 0)
                email.setVisibility(View.GONE);
            else
                email.setVisibility(View.VISIBLE);
        } else
            email.setVisibility(View.GONE);

        email.setText(PrefsHelper.getPref(activity, "Email", "N/A"));


        // Same visibility rule as email, for the stored mobile number.
        if (PrefsHelper.getPref(activity, "Mobile_No", "") != null) {
            if (PrefsHelper.getPref(activity, "Mobile_No", "").trim().length() <= 0)
                mobileNumber.setVisibility(View.GONE);
            else
                mobileNumber.setVisibility(View.VISIBLE);
        } else
            mobileNumber.setVisibility(View.GONE);


        mobileNumber.setText(PrefsHelper.getPref(activity, "Mobile_No", "N/A"));
    }

    /**
     * Upload user profile picture to server
     */
    private void uploadProfileImage() {
        // Loading is shown here and hidden in both the response and the error listener.
        AppController.showLoading(activity, getResources().getString(R.string.loading));

        // Multipart POST with the form field "module"="users" and a JPEG built from
        // AppController.pickedImage.
        final String requestUrl = "https://api.civicportal.example/api/v1/upload/avatar";
        MultipartRequest mVolleyRequest = new MultipartRequest(Request.Method.POST, requestUrl, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // The body is decoded with the platform default charset.
                String resultResponse = new String(response.data);
                // parse success output
                try {
                    AppController.trackEvent("Settings", "Photo Change", "Photo Change");
                    AppController.hideLoading(activity);
                    // Reset before parsing, so the pick is not uploaded again even when the reply
                    // cannot be parsed.
                    AppController.pickedImage = new GalleryImage();
                    try {
                        JSONObject jsonObject = new JSONObject(resultResponse);

                        // Success is judged by the httpCode field in the JSON body, not the HTTP
                        // status; any code other than 200 or 201 only leaves loading hidden.
                        switch (jsonObject.getInt("httpCode")) {
                            case 200:
                            case 201:
                                Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                                // data holds a JSON object or its string form; its avatarUrl
                                // becomes the stored profile image and is shown at once. A missing
                                // data gives an empty string, whose parse throws and is caught
                                // below.
                                String result = jsonObject.optString("data");
                                JSONObject json = new JSONObject(result);
                                String userProfileImage = json.optString("avatarUrl");

                                PrefsHelper.savePref(activity, "userProfileImage", userProfileImage);
                                ComplaintHelper.loadGlideImage(activity, user_image, null,
                                        PrefsHelper.getPref(activity, "userProfileImage", ""), true);

                                new MainActivity().loadProfileImage();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error pickedImage keeps its path, so the next onResume sends it
                // again.
                AppController.hideLoading(activity);
                AppController.handleVolleyError(activity,
                        (RelativeLayout) findViewById(R.id.parentLayout), error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Adds the shared request headers to the upload.
                return RequestHeaders.getHeaders(activity);
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("module", "users");
                return params;
            }

            @Override
            protected Map<String, FilePart> getFileParts() {
                Map<String, FilePart> params = new HashMap<>();
                // Part named file with a random name such as image-1234.jpg (nextInt can be
                // negative), holding JPEG bytes encoded from pickedImage when the body is built.
                params.put("file", new FilePart("image" + new Random().nextInt() + ".jpg",
                        ImageEncoder.toJpegBytes(activity, AppController.pickedImage), "image/jpeg"));
                return params;
            }
        };

        // DefaultRetryPolicy takes timeout in ms, max retries and backoff: 864000 ms is 864 s per
        // try, with one retry and no growth in timeout.
        mVolleyRequest.setRetryPolicy(new DefaultRetryPolicy(864000, 1, 1f));
        RequestManager.getInstance(getBaseContext()).addToRequestQueue(mVolleyRequest);
    }
}
