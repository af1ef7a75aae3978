/*
 * Collects a text description and an optional photo for a complaint, then moves on to the location
 * and mobile-number screen. The shared AppController.pickedImage decides which way submit goes.
 * With no file path, the description is saved to preferences and the next screen starts at once.
 * With a photo, uploadImage sends it and FileIdParseTask fills the static fileIds list from the
 * reply before saving the same preferences and starting the same screen. The activity clears
 * pickedImage on create and on finish, so every visit starts without a photo.
 */
package com.evvotra.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.listeners.DialogCallback;
import com.evvotra.model.GalleryImage;
import com.evvotra.helpers.ImageEncoder;
import com.evvotra.helpers.RequestHeaders;
import com.evvotra.helpers.MultipartRequest;
import com.evvotra.helpers.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostComplaintDescription extends PermissionActivity {
    /**
     * Set in onCreate and used by every listener and the upload callbacks as their Context, so
     * they act on the most recently created instance.
     */
    public static Activity activity;
    /**
     * Static so the upload's file ids outlive this screen; onCreate first clears the old list and
     * then replaces it with a new empty one.
     */
    public static ArrayList<String> fileIds = new ArrayList<String>();
    private EditText descriptionField;
    private CheckBox clearTextCheckBox;

    private ImageView imagePreview;
    private ImageView clearImageButton;

    /**
     * Clicking navigation finishes the activity, which also resets pickedImage through the finish
     * override; the back icon is tinted white with SRC_ATOP so only its drawn pixels change
     * colour.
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
        toolbar.setTitleTextColor(Color.WHITE);
    }


    /**
     * Drops both the chosen photo and any ids from an earlier upload, so submit takes the no-image
     * path until a new photo is picked.
     */
    private void resetSelection() {
        AppController.pickedImage = new GalleryImage();
        fileIds.clear();
    }

    private void showEmptyPhoto() {
        clearImageButton.setVisibility(View.GONE);
        imagePreview.setBackgroundColor(Color.GRAY);
        imagePreview.setImageResource(R.mipmap.ic_add_a_photo_white_48dp);
        imagePreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // This listener stays attached after a photo is shown, so tapping the preview always
        // reopens the picker.
        imagePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, SelectImageDialogActivity.class));
            }
        });
    }

    private void showSelectedImage() {
        // Does nothing without a file path; the caller in onResume already checks this, so the
        // guard matters only for other callers.
        if (AppController.pickedImage.getFilePath() != null) {
            clearImageButton.setVisibility(View.VISIBLE);
            imagePreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A ready thumbnail is shown directly; otherwise Glide loads the image from its Uri,
            // asynchronously, into the same view.
            if (AppController.pickedImage.getThumbnail() != null) {
                imagePreview.setImageBitmap(AppController.pickedImage.getThumbnail());
            } else {
                Glide.with(activity).load(AppController.pickedImage.getUri()).into(imagePreview);
            }
        }
    }

    /**
     * Uploads AppController.pickedImage as a single multipart file. The loading dialog stays up
     * until the error listener or FileIdParseTask.onPostExecute hides it.
     */
    private void uploadImage() {
        AppController.showLoading(activity, "Uploading Image...");
        MultipartRequest multipartRequest = new MultipartRequest(1,
                "https://api.civicdesk.example/api/v1/upload/files",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Decodes the body bytes with the platform default charset before
                        // FileIdParseTask parses them as JSON.
                        String response_json = new String(response.data);
                        try {
                            AppController.trackEvent("Post a Complaint", "Upload image(take photo/gallery)", "Upload image(take photo/gallery)");
                            new FileIdParseTask(response_json).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppController.hideLoading(activity);
                AppController.handleVolleyError(activity, (RelativeLayout) findViewById(R.id.parentLayout), error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return RequestHeaders.getHeaders(activity);
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            protected Map<String, MultipartRequest.FilePart> getFileParts() {
                Map<String, MultipartRequest.FilePart> params = new HashMap<String, MultipartRequest.FilePart>();
                // nextInt can be negative, so -42 names the file "image-42.jpg".
                //in this method we get our image data in bytearray
                params.put("files[0]", new MultipartRequest.FilePart("image" + new Random().nextInt() + ".jpg", ImageEncoder.toJpegBytes(activity, AppController.pickedImage), "image/jpeg"));
                return params;
            }
        };

        // Volley reads these as an initial timeout of 864000 ms, one retry and a backoff
        // multiplier of 1.0, so a slow upload is allowed a long wait before the error listener
        // runs.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(864000, 1, 1.0F));
        RequestManager.getInstance(getBaseContext()).addToRequestQueue(multipartRequest);
    }

    @Override
    public void finish() {
        super.finish();
        try {
            // Resetting here means a later visit or the clear check in onResume sees no photo; the
            // empty catch keeps finish from failing on this step.
            AppController.pickedImage = new GalleryImage();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(this);
        setContentView(R.layout.activity_complaint_description);
        activity = this;
        imagePreview = (ImageView) findViewById(R.id.imageToUpload);
        clearImageButton = (ImageView) findViewById(R.id.clear);
        clearImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the photo is cleared here; fileIds keeps whatever an earlier upload added.
                AppController.pickedImage = new GalleryImage();
                showEmptyPhoto();
            }
        });
        // Runs before showEmptyPhoto so the preview matches the reset state even if a photo was
        // left over from a previous screen.
        resetSelection();
        showEmptyPhoto();
        fileIds = new ArrayList<String>();
        Button b = (Button) findViewById(R.id.submit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.maintoolbar);
        descriptionField = (EditText) findViewById(R.id.complaintdescription);
        clearTextCheckBox = (CheckBox) findViewById(R.id.username_clear);
        setSupportActionBar(toolbar);
        setupToolbar(toolbar, PrefsHelper.getPref(activity, "choosecageorytitle", ""));
        descriptionField.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

            }

            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

            }

            // Shows and checks the clear box only while the trimmed text is non-empty; a
            // description of just spaces keeps it hidden.
            public void afterTextChanged(Editable cs) {
                if (cs.toString().trim().length() > 0) {
                    clearTextCheckBox.setChecked(true);
                    clearTextCheckBox.setVisibility(View.VISIBLE);
                    clearTextCheckBox.setClickable(true);
                } else {
                    clearTextCheckBox.setChecked(false);
                    clearTextCheckBox.setVisibility(View.GONE);
                    clearTextCheckBox.setClickable(false);
                }
            }
        });
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks use the trimmed text: "  hello  " trims to 5 characters, passes the
                // empty check and fails the 10-character check.
                if (descriptionField.getText().toString().trim().length() == 0) {
                    AppController.showAlertDialog(activity, "Validation Failed", "Complete the sentences", false, new DialogCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialogInterface) {
                        }

                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                        }
                    });
                } else if (descriptionField.getText().toString().trim().length() < 10) {
                    AppController.showAlertDialog(activity, "Validation Failed", "Description must be at least 10 characters", false, new DialogCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialogInterface) {
                        }

                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                        }
                    });
                } else if (AppController.pickedImage.getFilePath() == null) {
                    PrefsHelper.savePref(activity, "descripti", descriptionField.getText().toString().trim());
                    PrefsHelper.savePref(activity, "postacomaplint_location", "Yes");
                    PrefsHelper.savePref(activity, "onborading_location", "No");
                    startActivity(new Intent(activity, PostComplaintLocationMobileNumber.class));
                } else
                    uploadImage();
            }
        });
        clearTextCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires afterTextChanged, which unchecks and hides this box
                // again.
                descriptionField.setText("");
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on return from SelectImageDialogActivity, so a newly picked photo appears;
        // hideLoading also dismisses any loading dialog still showing.
        super.onResume();
        try {
            if (AppController.pickedImage.getFilePath() != null)
                showSelectedImage();
            else
                showEmptyPhoto();
            AppController.hideLoading(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Collects the uploaded file ids from the server response, then moves on to the location step
    class FileIdParseTask extends AsyncTask<String, String, String> {
        private final String response_json;
        private JSONObject json;

        FileIdParseTask(String response_json) {
            this.response_json = response_json;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Expects the ids under data.fid; optInt turns a non-numeric entry into 0, so it
                // is stored as "0".
                json = new JSONObject(response_json);
                JSONArray fid_jArray = json.getJSONObject("data").getJSONArray("fid");
                for (int i = 0; i < fid_jArray.length(); i++) {
                    String fileid = "" + fid_jArray.optInt(i);
                    // Ids are appended to the shared list from the background thread; if parsing
                    // throws partway, the ids already added stay and the rest are skipped.
                    fileIds.add(fileid);
                }
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * Runs on the UI thread whether or not parsing succeeded, so the flow reaches the location
         * screen even with an empty fileIds list.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            AppController.hideLoading(activity);
            // Reads the description field again at this point, so an edit made while the upload
            // ran is the text that gets saved.
            PrefsHelper.savePref(activity, "descripti", descriptionField.getText().toString().trim());
            PrefsHelper.savePref(activity, "postacomaplint_location", "Yes");
            PrefsHelper.savePref(activity, "onborading_location", "No");
            startActivity(new Intent(activity, PostComplaintLocationMobileNumber.class));
            AppController.trackEvent("Post a Complaint", "Describe complaint", "Describe complaint");
        }
    }


}
