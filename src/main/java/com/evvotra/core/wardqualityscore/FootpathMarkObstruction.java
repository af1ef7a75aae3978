/*
 * Records a footpath obstruction for the picked image, using the latest location fix as the
 * obstruction's end point. onCreate shows AppController.pickedImage and starts location updates.
 * Each fix refreshes the end point, its distance from AppState.currentLocation, and whether the
 * rounded accuracy is within 30 metres. Pressing the mark button uploads the image only if the fix
 * is accurate and the distance exceeds 0.5. The file name in the upload response is then sent by
 * submitObstruction in a PUT, together with road, segment, both coordinates and the comment.
 * finish stops location fetching.
 */
package com.evvotra.core.wardqualityscore;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.google.android.gms.maps.model.LatLng;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.AppUtils;
import com.evvotra.base.PermissionActivity;
import com.evvotra.core.R;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.ImageEncoder;
import com.evvotra.helpers.MultipartRequest;
import com.evvotra.helpers.RequestHeaders;
import com.evvotra.helpers.RequestManager;
import com.evvotra.helpers.roads.ApiUrlProvider;
import com.evvotra.helpers.common.LocationFetcher;
import com.evvotra.listeners.JsonResponseListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects AppController.pickedImage, AppState.selectedRoad, AppState.selectedSurvey and
 * AppState.currentLocation to be set before it starts, because onCreate, setupToolbar and the
 * request builders read them directly.
 */
public class FootpathMarkObstruction extends PermissionActivity {

    @BindView(R.id.markObstruction)
    Button markObstruction;
    @BindView(R.id.maintoolbar)
    Toolbar toolbar;
    @BindView(R.id.hint)
    TextView hint;
    @BindView(R.id.imageObstruction)
    ImageView imageObstruction;
    @BindView(R.id.comment)
    EditText comment;
    /**
     * Result of AppUtils.distanceBetween from the survey's current location to the latest fix;
     * validateAndUpload requires it to be strictly above 0.5.
     */
    double distance;
    /**
     * Until the first fix arrives, accuracy stays 0.0 and accurate stays false, so pressing the
     * button shows the calibration hint with 0.0.
     */
    double accuracy;
    boolean accurate;
    /**
     * End point of the obstruction, null until a fix arrives; submitObstruction is reached only
     * after accurate became true, which needs a fix.
     */
    LatLng location;
    LocationFetcher.LocationCallback locationListener;
    LocationFetcher locationFetcher;
    private Activity activity;
    ProgressBar progressBar;
    /**
     * Holds the server-side name of the uploaded image; the upload response may set it to null,
     * and submitObstruction refuses null or blank values.
     */
    private String pictureFileName = "";

    /**
     * Registers a callback only when AppController.hasLocationAccess allows it; without access no
     * fix ever arrives, so accurate stays false and marking never proceeds. Any exception while
     * starting shows the capture-failed toast.
     */
    private void startLocationUpdates() {
        try {
            if (AppController.hasLocationAccess(activity)) {
                locationListener = new LocationFetcher.LocationCallback() {

                    @Override
                    public void onLocationReceived(Location location, Timer timer, LocationManager locationManager) {
                        // Null fixes are ignored, so the previous end point, distance and accuracy
                        // stay in force.
                        if (location != null) {
                            triggerGarbageCollection();
                            FootpathMarkObstruction.this.location = new LatLng(location.getLatitude(), location.getLongitude());
                            distance = AppUtils.distanceBetween(AppState.currentLocation.latitude, AppState.currentLocation.longitude, FootpathMarkObstruction.this.location.latitude, FootpathMarkObstruction.this.location.longitude);
                            // Location.getAccuracy is in metres and is rounded before the test, so
                            // 30.4 becomes 30 and passes, while 30.6 becomes 31 and fails.
                            accuracy = Math.round(location.getAccuracy());
                            accurate = accuracy <= 30;
                        }
                    }

                };
                locationFetcher = new LocationFetcher();
                locationFetcher.start(activity, locationListener, 5);
            }
        } catch (Exception e) {
            Toast.makeText(activity, activity.getResources().getString(R.string.location_capture_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the picked image as a multipart POST. Only the success callback calls
     * submitObstruction, so the PUT never starts before the upload has answered.
     */
    private void uploadObstructionImage() {
        progressBar = AppController.showLoading(activity, activity.getResources().getString(R.string.loading));

        // The path prefix depends on the selected survey's type, so the upload and the PUT in
        // submitObstruction go to the same prefix.
        MultipartRequest baseRequest = new MultipartRequest(Request.Method.POST, "https://service.example/rest/" + ApiUrlProvider.getInstance().getPathPrefix(AppState.selectedSurvey.getSurveyType()) + "upload-obstruction-image", response -> {
            String jsonResponse = new String(response.data);
            try {
                AppController.hideLoading(activity);
                JSONObject jsonObject = new JSONObject(jsonResponse);
                // An answer without data leaves no file name, which submitObstruction reports.
                pictureFileName = jsonObject.optJSONObject("data") == null ? null : jsonObject.optJSONObject("data").optString("file_name");
                AppUtils.showToast(activity, 200, jsonObject.optString("message"));
                submitObstruction();
            } catch (JSONException e) {
                e.printStackTrace();
                AppController.hideLoading(activity);
            }
        }, error -> {
            AppController.hideLoading(activity);
            // Network and HTTP errors are handed to handleVolleyError with the parent layout to
            // report.
            AppController.handleVolleyError(activity, (RelativeLayout) findViewById(R.id.parentLayout), error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return RequestHeaders.getHeaders(activity);
            }

            @Override
            protected Map<String, FilePart> getFileParts() {
                Map<String, FilePart> params = new HashMap<>();
                // The part is named "picture" with a random file name; nextInt can be negative,
                // giving names such as "image-42.jpg".
                params.put("picture", new FilePart("image" + new Random().nextInt() + ".jpg", ImageEncoder.toJpegBytes(activity, AppController.pickedImage), "image/jpeg"));
                return params;
            }
        };
        // Replaces the default timeout with a much longer initial one while keeping the default
        // retry count and backoff.
        baseRequest.setRetryPolicy(new DefaultRetryPolicy(864000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestManager.getInstance(getBaseContext()).addToRequestQueue(baseRequest);
    }

    /**
     * Checks accuracy first and then distance, so an inaccurate fix always shows the calibration
     * hint, whatever the distance.
     */
    private void validateAndUpload() {
        if (accurate) {
            hint.setTextColor(activity.getResources().getColor(R.color.green_resolved));
            hint.setText("* Your obstruction details are getting ready to submit...");
            // The comparison is strict: a distance of exactly 0.5 still shows the "reach the end"
            // hint.
            if (distance > 0.5) {
                uploadObstructionImage();
            } else {
                AppUtils.getInstance();
                AppUtils.vibrate(activity);
                hint.setTextColor(Color.RED);
                hint.setText("* Please ensure that you have reached the end of obstruction and then clicking submit button");
            }
        } else {
            AppUtils.getInstance();
            AppUtils.vibrate(activity);
            hint.setTextColor(Color.RED);
            // accuracy is a double, so it prints as a whole number with ".0", for example 42.0.
            hint.setText("* Please wait until we calbrate your GPS accuracy, your current GPS accuracy is " + accuracy + " metre(s)");
        }
    }

    /**
     * Needs a non-blank pictureFileName and a non-blank comment; otherwise it shows a toast and
     * sends nothing. On success it closes the screen.
     */
    private void submitObstruction() {
        boolean isValid = true;
        if (pictureFileName == null) {
            isValid = false;
        } else if (pictureFileName.trim().length() <= 0) {
            isValid = false;
        }
        if (!isValid) {
            AppUtils.showToast(activity, 100, "Upload image failed, please try submitting again");
        } else {
            if (!isCommentValid()) {
                AppUtils.showToast(activity, 100, "Please enter a valid comment");
            } else {
                String url = "https://service.example/rest/" + ApiUrlProvider.getInstance().getPathPrefix(AppState.selectedSurvey.getSurveyType()) + "foot-path-obstruction";
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("road_id", AppState.selectedRoad.getRoadId());
                params.put("segment_id", AppState.selectedRoad.getSegment().getSegmentId());
                // Start coordinates come from the shared survey location and end coordinates from
                // this screen's latest fix.
                params.put("start_latitude", AppState.currentLocation.latitude + "");
                params.put("start_longitude", AppState.currentLocation.longitude + "");
                params.put("end_latitude", location.latitude + "");
                params.put("end_longitude", location.longitude + "");
                params.put("picture", pictureFileName);
                params.put("category_id", "1");
                params.put("comment", comment.getText().toString());
                new ApiRequest(activity, Request.Method.PUT, url, params, new JsonResponseListener() {

                    @Override
                    public void onError(JSONObject object) {

                    }

                    @Override
                    public void onSuccess(JSONObject object) {
                        // finish also stops location updates.
                        AppUtils.showToast(activity, 200, "Obstruction marked successfully");
                        finish();
                    }
                }, true, 0);
            }
        }
    }

    /**
     * Whitespace-only text counts as empty.
     */
    private boolean isCommentValid() {
        return comment.getText().toString().trim().length() > 0;
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tints the back icon white with SRC_ATOP so it matches the white title and subtitle.
        Drawable upArrow = getResources().getDrawable(R.mipmap.back);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle("Mark Obstruction");
        getSupportActionBar().setSubtitle("While surveying on " + AppState.selectedRoad.getRoadName());
        toolbar.setSubtitleTextColor(Color.WHITE);
        toolbar.setTitleTextColor(Color.WHITE);
    }

    @Override
    public void finish() {
        // locationFetcher is null when location access was missing, hence the check.
        super.finish();
        if (locationFetcher != null) {
            locationFetcher.stop();
        }
        new LocationFetcher().stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wqs_mark_obstruction);
        activity = this;
        // Views must be bound before setupToolbar and Glide use the toolbar and image fields.
        ButterKnife.bind(this);
        setupToolbar();
        Glide.with(activity)
                .load(AppController.pickedImage.getPath())
                .into(imageObstruction);
        startLocationUpdates();
    }

    @OnClick({R.id.imageObstruction, R.id.markObstruction})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.markObstruction:
                validateAndUpload();
                break;
        }
    }
}
