/*
 * Posts a comment with a status change for the selected complaint, uploading a picked image first
 * when there is one. onCreate stores the screen in the static field, drops any earlier image pick
 * and styles the status label from AppController.currentMenuOption. The send button checks the
 * comment, shows a loader and runs CommentPostTask, whose onPostExecute calls uploadImage when
 * AppController.pickedImage has a file path and submitComment otherwise. uploadImage passes the
 * server's file id to submitComment through the "commentUploadedImageFile" preference, so the
 * upload must finish before the comment request is built. Results reach the user through Toasts,
 * the post bar's visibility and ComplaintDetail.refresh.
 */
package com.evvotra.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.model.Complaint;
import com.evvotra.model.GalleryImage;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.ImageEncoder;
import com.evvotra.helpers.MultipartRequest;
import com.evvotra.helpers.RequestHeaders;
import com.evvotra.helpers.RequestManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that posts a comment and status change for AppController.selectedComplaint, optionally
 * with one image uploaded first. All callbacks act through the static activity, not
 * through this.
 */
public class ChangeStatusActivity extends PermissionActivity {
    /**
     * Set in onCreate and used by the toolbar, the request callbacks and the AppController helpers
     * in place of this; it holds the most recently created instance of this screen.
     */
    public static Activity activity;

    /**
     * Replaced in onCreate by AppController.selectedComplaint; its id is sent as complaint_id.
     */
    private Complaint complaint = new Complaint();
    /**
     * Name of the chosen menu option, shown upper-cased in the status label.
     */
    private String statusName = "";

    private TextView statusTitleView;
    private ImageView uploadImageView;
    /**
     * Holds the loader returned by AppController.showLoading on submit and on upload; the loader
     * is hidden through AppController.hideLoading(activity), not through this reference.
     */
    private ProgressBar progressBar;

    private Toolbar toolbar;

    /**
     * Makes the toolbar the action bar, with a white-tinted back icon that finishes the screen and
     * complaintId as the title; onCreate passes the complaint_id_ string followed by the display
     * id.
     */
    private void setupToolbar(String complaintId) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        Drawable drawable = getResources().getDrawable(R.mipmap.back);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setTitle(complaintId);
        toolbar.setTitleTextColor(Color.WHITE);
    }

    /**
     * Builds and sends the comment request. The status sent is whatever AppController.toggleStatus
     * returns for the complaint, not the menu option id used to style the label. With attachImage
     * true the stored upload id is sent as file_id[0]; with false no file field is sent.
     */
    private void submitComment(boolean attachImage) {
        AppController.hideKeyboard(activity, (EditText) findViewById(R.id.textComment));
        String complaintStatus = AppController.toggleStatus(complaint);
        // The user id comes from the "id" preference and is an empty string when none is stored,
        // both in this query and in user_id.
        String endpoint = "https://api.civicapp.example/api/v1/complaint-status?icmyc_user_id="
                + PrefsHelper.getPref(activity, "id", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", PrefsHelper.getPref(activity, "id", ""));
        params.put("complaint_id", complaint.getId());
        params.put("complaint_status_id", complaintStatus);
        params.put("comment_description", ((EditText) findViewById(R.id.textComment)).getText().toString());
        if (attachImage)
            params.put("file_id[0]", PrefsHelper.getPref(ChangeStatusActivity.this, "commentUploadedImageFile", ""));
        // In onResponse, httpCode 200 or 201 marks ComplaintDetail for refresh and closes this
        // screen, and the server's message is toasted for any code that parses; onError only shows
        // the post bar again.
        new ApiRequest(activity, 3, endpoint, params,
                new JsonResponseListener() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        AppController.hideLoading(activity);
                    }

                    @Override
                    public void onError(JSONObject response) {
                        findViewById(R.id.postComm).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            AppController.hideLoading(activity);
                            try {
                                // A missing or non-integer httpCode throws here, so neither the
                                // close nor the Toast happens.
                                int code = response.getInt("httpCode");
                                if (code == 200 || code == 201) {
                                    ComplaintDetail.refresh = true;
                                    activity.finish();
                                }
                                // Runs after finish() too, so a successful post still shows its
                                // message; any other code leaves the screen open.
                                Toast.makeText(activity, response.get("message").toString(), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, true, 0);
    }

    /**
     * Sets the label's colour and background by status id, then shows the upper-cased status name.
     * Ids 1 and 4 get the red open style, 2 the blue on-the-job style through the default
     * drawable, 3 green resolved, and 5 or any other positive id gray closed; an id of 0 or less
     * leaves the label untouched. For example, id 2 keeps complaint_status_onthejob and uses
     * blue_on_the_job.
     */
    private void applyStatusStyle(final int complaintStatusId) {
        if (complaintStatusId <= 0) return;
        int color = 0;
        int drawableResId = R.drawable.complaint_status_onthejob;
        switch (complaintStatusId) {
            case 1:
                color = activity.getResources().getColor(R.color.red_reopn_open);
                drawableResId = R.drawable.complaint_status_open;
                break;
            case 2:
                color = activity.getResources().getColor(R.color.blue_on_the_job);
                break;
            case 3:
                color = activity.getResources().getColor(R.color.green_resolved);
                drawableResId = R.drawable.complaint_status_resolved;
                break;
            case 4:
                color = activity.getResources().getColor(R.color.red_reopn_open);
                drawableResId = R.drawable.complaint_status_open;
                break;
            case 5:
                color = activity.getResources().getColor(R.color.gray_closed);
                drawableResId = R.drawable.complaint_status_closed;
                break;
            default:
                color = activity.getResources().getColor(R.color.gray_closed);
                drawableResId = R.drawable.complaint_status_closed;
                break;
        }
        statusTitleView.setBackgroundDrawable(getResources().getDrawable(drawableResId));
        statusTitleView.setTextColor(color);
        statusTitleView.setText(statusName.toUpperCase());
    }

    /**
     * Resets the shared pick and empties the stored file id, so the image and upload id from an
     * earlier visit are not reused here.
     */
    private void clearSelectedImage() {
        AppController.pickedImage = new GalleryImage();
        PrefsHelper.savePref(activity, "commentUploadedImageFile", "");
    }

    /**
     * Uploads the selected image as multipart. Only httpCode 200 or 201 goes on to post the
     * comment. Any other code just hides the loader and shows the post bar again, so no comment
     * is sent and no message is shown.
     */
    private void uploadImage() {
        // Replaces the loader hidden in CommentPostTask.onPostExecute; the success, non-JSON and
        // error paths below all hide it.
        progressBar = AppController.showLoading(activity, activity.getResources().getString(R.string.loading));
        MultipartRequest multipartRequest = new MultipartRequest(1,
                "https://api.civicapp.example/api/v1/upload/files",
                new Response.Listener<NetworkResponse>() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Decodes the body with the platform default charset before parsing it as
                        // JSON.
                        String resultResponse = new String(response.data);
                        JSONObject result;
                        try {
                            AppController.hideLoading(activity);
                            result = new JSONObject(resultResponse);
                            switch (result.optInt("httpCode")) {
                                case 200:
                                case 201:
                                    try {
                                        // The file id is the first entry of data.fid; optInt gives
                                        // 0 when that entry is missing or not a number. A missing
                                        // data object or fid array throws instead, and then no
                                        // comment is posted and the post bar stays hidden.
                                        int id = result.getJSONObject("data").getJSONArray("fid").optInt(0);
                                        // Stored as text so that submitComment(true) reads it back
                                        // from the same preference as file_id[0].
                                        PrefsHelper.savePref(ChangeStatusActivity.this, "commentUploadedImageFile", id + "");
                                        submitComment(true);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                default:
                                    findViewById(R.id.postComm).setVisibility(View.VISIBLE);
                            }
                            AppController.hideLoading(activity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppController.hideLoading(activity);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP failure, shows the post bar again and hands the
                        // error to handleVolleyError along with the parent layout.
                        findViewById(R.id.postComm).setVisibility(View.VISIBLE);
                        AppController.hideLoading(activity);
                        AppController.handleVolleyError(activity, (RelativeLayout) findViewById(R.id.parentLayout), error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return RequestHeaders.getHeaders(activity);
            }

            @Override
            protected Map<String, MultipartRequest.FilePart> getFileParts() {
                // One part, files[0], named "image" plus a random int plus ".jpg"; nextInt can be
                // negative, giving a name such as "image-42.jpg". The bytes come from
                // ImageEncoder.toJpegBytes on the shared picked image.
                Map<String, MultipartRequest.FilePart> params = new HashMap<>();
                params.put("files[0]", new MultipartRequest.FilePart("image" + new Random().nextInt() + ".jpg",
                        ImageEncoder.toJpegBytes(activity, AppController.pickedImage), "image/jpeg"));
                return params;
            }
        };

        // An 864000 ms initial timeout, that is 864 seconds, with one retry and a backoff
        // multiplier of 1.0.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(864000, 1, 1.0F));
        // Queued on the RequestManager queue obtained with the base context.
        RequestManager.getInstance(getBaseContext()).addToRequestQueue(multipartRequest);
    }

    /**
     * Loads the picked image's URI into the preview through Glide when the image has a file path,
     * and hides the preview otherwise; onResume calls it only in the first case.
     */
    private void showImagePreview() {
        if (!TextUtils.isEmpty(AppController.pickedImage.getFilePath())) {
            uploadImageView.setVisibility(View.VISIBLE);
            Glide.with(activity).load(AppController.pickedImage.getUri()).into(uploadImageView);
        } else {
            uploadImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the shared request source to 1 before opening SelectImageDialogActivity without
     * animation; when this screen resumes, onResume previews AppController.pickedImage if it has a
     * file path.
     */
    private void openImagePicker() {
        AppController.imageRequestSource = 1;
        startActivity(new Intent(activity, SelectImageDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(this);
        setContentView(R.layout.change_status_activity);
        // This must come before clearSelectedImage and every later call that passes
        // activity.
        activity = this;
        currentActivity = activity;
        clearSelectedImage();

        int complaintStatusId = 0;
        complaint = AppController.selectedComplaint;
        // The menu option chosen before this screen supplies both the label text and, below, the
        // id that styles it.
        statusName = AppController.currentMenuOption.getName();
        statusTitleView = (TextView) findViewById(R.id.statusTitleValue);
        uploadImageView = (ImageView) findViewById(R.id.imageToUpload);
        ImageView submitButton = (ImageView) findViewById(R.id.send);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        complaintStatusId = AppController.currentMenuOption.getId();

        findViewById(R.id.addImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();
            }
        });

        setupToolbar(getResources().getString(R.string.complaint_id_) + AppController.selectedComplaint.getDisplayId());

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses a whitespace-only comment here, before any loader or request.
                if (((EditText) findViewById(R.id.textComment)).getText().toString().trim().length() <= 0) {
                    Toast.makeText(activity, getResources().getString(R.string.write_a_comment), Toast.LENGTH_SHORT).show();
                    return;
                }
                progressBar = AppController.showLoading(activity, "");
                new CommentPostTask().execute();
            }
        });

        // The post bar starts visible; CommentPostTask hides it, and some failure paths show it
        // again.
        findViewById(R.id.postComm).setVisibility(View.VISIBLE);
        applyStatusStyle(complaintStatusId);
    }

    /**
     * Does no background work: it hides the post bar before and picks the upload or the direct
     * post after, both on the UI thread.
     */
    private class CommentPostTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.postComm).setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... srl) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Hides the submit loader; uploadImage then shows its own, while the direct post shows
            // none here.
            AppController.hideLoading(activity);
            // an attached image is uploaded first; the comment is posted once the upload succeeds
            if (!TextUtils.isEmpty(AppController.pickedImage.getFilePath())) {
                uploadImage();
            } else if (!TextUtils.isEmpty(((EditText) findViewById(R.id.textComment)).getText().toString())) {
                submitComment(false);
            } else {
                Toast.makeText(activity, getResources().getString(R.string.write_a_comment), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!TextUtils.isEmpty(AppController.pickedImage.getFilePath())) {
                showImagePreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
