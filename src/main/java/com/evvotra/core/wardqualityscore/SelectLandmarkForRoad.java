/*
 * Shows the landmarks on the road side being surveyed on a map and holds back the survey screen
 * until they are loaded. Control runs from onCreate to initMap and onMapReady, then the location
 * permission request, a single location fix, fetchLandmarks, and finally LandmarkLoadTask. That
 * task parses the response off the UI thread, then draws markers and notes on it. If the response
 * reports no recorded road side, a dialog asks for the footpath sides and posts the choice through
 * submitSideSelection. State is shared through AppState and AppController statics, and isPaused
 * both tracks onPause/onResume and blocks repeat landmark requests after a successful fetch.
 */
package com.evvotra.core.wardqualityscore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.AppUtils;
import com.evvotra.base.PermissionActivity;
import com.evvotra.callbacks.Callback;
import com.evvotra.core.CheckConnectivity;
import com.evvotra.core.R;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.roads.ApiUrlProvider;
import com.evvotra.helpers.common.LocationFetcher;
import com.evvotra.listener.ConnectivityListener;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.model.map.MarkerGroup;
import com.evvotra.model.map.PlaceMarker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectLandmarkForRoad extends PermissionActivity implements OnMapReadyCallback {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.viewEmpty)
    TextView viewEmpty;
    @BindView(R.id.landmark_note)
    TextView landmark_note;
    @BindView(R.id.understood)
    Button understood;
    private Button cancelButton;
    private Activity activity;
    private CheckConnectivity connectivityChecker;
    private LocationFetcher.LocationCallback locationCallback;
    /**
     * These are static, so the status view, the map and the location helper below are shared by
     * every instance of this activity, and a newer instance overwrites them.
     */
    private static TextView connectionStatusView;
    /**
     * These are the markers drawn for the latest response. moveCameraTo fits the bounds only while
     * this list is non-empty.
     */
    private final ArrayList<Marker> markers = new ArrayList<>();
    private static GoogleMap map;
    /**
     * applyLandmarks rebuilds this from the user's position and each marker. moveCameraTo reads it
     * only when markers is non-empty, so it has been built by then.
     */
    private LatLngBounds.Builder boundsBuilder;
    private static LocationFetcher locationHelper;
    private final List<String> permissions = new ArrayList<>();
    private MarkerGroup landmarkList = new MarkerGroup();
    /**
     * onCreate fills this with five values, and applyLandmarks draws one of indices 0 to 3 at
     * random for each marker.
     */
    private final ArrayList<Float> bearings = new ArrayList<>();
    private final Random random = new Random();
    private final ConnectivityListener connectivityCallback = new ConnectivityListener() {
        @Override
        public void onConnected(boolean hasConnection) {
        }

        @Override
        public void onDisconnected(boolean hasConnection) {
        }
    };
    private boolean isAccurate = true;
    /**
     * This is true while paused and also after a successful landmark response. In either case
     * fetchLandmarks only recentres the camera.
     */
    private boolean isPaused = false;
    /**
     * The side dialog resets both flags when it opens, and its dismiss listener keeps reopening it
     * until one of them is set.
     */
    private boolean isCancelled = false;
    private boolean hasConfirmed = false;
    /**
     * Holds the side choice from the dialog: 2 for both sides, 1 for one side, 0 for not present,
     * -1 for nothing chosen.
     */
    private int selectedSide = -1;

    /**
     * Posts the chosen footpath side for the selected road. With no choice (-1) it only dismisses,
     * and because neither flag is set, the dismiss listener reopens the dialog with a reminder
     * toast.
     */
    private void submitSideSelection(final Dialog dialog) {
        if (selectedSide == -1) {
            dialog.dismiss();
            return;
        }
        // The placeholder is replaced only within the path suffix, so road id 42 yields base +
        // prefix + "42/user-road-side".
        String url = "https://api.survey.example/api/"
                + ApiUrlProvider.getInstance()
                .getPathPrefix(AppState.selectedSurvey.getSurveyType())
                + "<ROAD_ID>/user-road-side".replace("<ROAD_ID>", AppState.selectedRoad.getRoadId());
        HashMap<String, String> params = new HashMap<>();
        params.put("side_id", "" + selectedSide);
        new ApiRequest(activity, 2, url, params, new JsonResponseListener() {
            @Override
            public void onError(JSONObject response) {
                // On failure hasConfirmed stays false, so this dismiss makes the listener reopen
                // the dialog for another try.
                dialog.dismiss();
            }

            @Override
            public void onSuccess(JSONObject json) {
                // This must be set before dismiss, otherwise the dismiss listener would reopen the
                // dialog.
                hasConfirmed = true;
                AppUtils.showToast(activity, 200, json.optString("message"));
                // Choosing "not present" (0) ends the screen: the cancel click sets isCancelled
                // and dismisses, so the listener finishes the activity.
                if (selectedSide == 0) {
                    cancelButton.performClick();
                }
                dialog.dismiss();
            }
        }, true, 10);
    }

    /**
     * Runs on the UI thread whichever thread calls it. The try covers only posting the runnable,
     * not its body.
     */
    private void moveCameraTo(final LatLng latLng) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Fit all landmark markers on screen, otherwise centre on the given point
                    if (markers.size() > 0 && map != null) {
                        LatLngBounds bounds = boundsBuilder.build();
                        int width = getResources().getDisplayMetrics().widthPixels;
                        // The padding is 20% of screen width, e.g. 216 px on a 1080 px wide
                        // screen, which keeps edge markers inside the view.
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, getResources().getDisplayMetrics().heightPixels, (int) (width * 0.2d));
                        map.animateCamera(cameraUpdate);
                        return;
                    }
                    // Without markers, it centres on the point and then animates to zoom 18.
                    map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    map.animateCamera(CameraUpdateFactory.zoomTo(18f));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When there are any markers, the message is ignored: the empty view is hidden and the note is
     * shown. Otherwise the message appears in a non-interactive empty view.
     */
    private void showLandmarkMessage(String message) {
        if (landmarkList.getMarkers().size() > 0) {
            viewEmpty.setVisibility(View.GONE);
            landmark_note.setVisibility(View.VISIBLE);
            return;
        }
        landmark_note.setVisibility(View.GONE);
        viewEmpty.setVisibility(View.VISIBLE);
        viewEmpty.setClickable(false);
        viewEmpty.setLongClickable(false);
        viewEmpty.setFocusable(false);
        viewEmpty.setFocusableInTouchMode(false);
        // Only this exact text (case-insensitive) lets understood go on to the survey. "Loading"
        // keeps the wait toast set in onCreate.
        if (message.equalsIgnoreCase("No landmarks to show nearby")) {
            understood.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSurveyActivity();
                }
            });
        }
        viewEmpty.setText(message);
    }

    /**
     * The navigation button finishes the activity. The back icon is tinted white with SRC_ATOP to
     * match the white title and subtitle.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        Drawable navDrawable = getResources().getDrawable(R.mipmap.back);
        navDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(navDrawable);
        getSupportActionBar().setTitle("Confirm Landmark");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        getSupportActionBar().setSubtitle("Confirm your landmark before survey");
    }

    /**
     * Requests the road details only while not paused. Once a response succeeds, isPaused is set,
     * so later calls, such as from a new location fix, only recentre on the stored position.
     */
    private void fetchLandmarks() {
        if (!isPaused) {
            String url = "https://api.survey.example/api/"
                    + ApiUrlProvider.getInstance()
                    .getPathPrefix(AppState.selectedSurvey.getSurveyType())
                    + "<ROAD_ID>/details".replace("<ROAD_ID>", AppState.selectedRoad.getRoadId());
            new ApiRequest(activity, 1, url, null, new JsonResponseListener() {
                @Override
                public void onError(JSONObject response) {
                    // On error the list is emptied, so showLandmarkMessage shows the no-landmarks
                    // text whose button still opens the survey. Clearing isPaused lets a later
                    // call retry.
                    landmarkList = new MarkerGroup();
                    showLandmarkMessage("No landmarks to show nearby");
                    isPaused = false;
                    moveCameraTo(new LatLng(AppController.latitude, AppController.longitude));
                }

                @Override
                public void onSuccess(JSONObject json) {
                    landmarkList = new MarkerGroup();
                    // This is set before parsing starts, so no second request goes out while this
                    // response is processed.
                    isPaused = true;
                    new LandmarkLoadTask(json).execute(new Void[0]);
                }
            }, false, 0);
            return;
        }
        moveCameraTo(new LatLng(AppController.latitude, AppController.longitude));
    }

    /**
     * Parses a details response in doInBackground and applies it on the UI thread in
     * onPostExecute. Casts bridge the raw AsyncTask type to the Void-typed helpers.
     */
    private class LandmarkLoadTask extends AsyncTask {

        final JSONObject response;

        /**
         * Resets the shared list and shows the empty view when the task is created, before execute
         * is called.
         */
        LandmarkLoadTask(JSONObject response) {
            this.response = response;
            landmarkList = new MarkerGroup();
            viewEmpty.setVisibility(View.VISIBLE);
        }

        protected Void parseLandmarks(Void... voidArr) {
            // Each landmark carries title, side, surveyed and coordinates. The coordinates are
            // read as [latitude, longitude].
            JSONArray landmarksJson = response.optJSONArray("landmarks");
            ArrayList<PlaceMarker> sideLandmarks = new ArrayList<>();
            int i = 0;
            while (i < landmarksJson.length()) {
                JSONObject landmarkJson = landmarksJson.optJSONObject(i);
                PlaceMarker markerModel = new PlaceMarker();
                markerModel.setTitle(landmarkJson.optString("title"));
                markerModel.setIndex(landmarkJson.optInt("side"));
                markerModel.setSelected(landmarkJson.optBoolean("surveyed"));
                JSONArray coordinates = landmarkJson.optJSONArray("coordinates");
                markerModel.setPosition(new LatLng(coordinates.optDouble(0), coordinates.optDouble(1)));
                // Only keep landmarks on the road side being surveyed
                if (AppState.selectedRoad.getRoadSide().getSideId() == markerModel.getIndex()) {
                    // For a selected side id of 1, a landmark with side 1 is kept here and one
                    // with side 2 is skipped.
                    sideLandmarks.add(markerModel);
                }
                i++;
            }
            // The response flags go onto the MarkerGroup through its own setters: side recorded
            // into enabled, side one surveyed into expanded, side two surveyed into loading, and
            // the side id into label.
            landmarkList.setEnabled(response.optBoolean("user_road_side_id_exists"));
            landmarkList.setExpanded(response.optBoolean("user_surveyed_side_one"));
            landmarkList.setLoading(response.optBoolean("user_surveyed_side_two"));
            landmarkList.setLabel(response.optString("user_road_side_id"));
            landmarkList.setMarkers(sideLandmarks);

            AppState.selectedRoad.setLandmarks(landmarkList);
            AppState.selectedRoad.setLandmarks(landmarkList);
            // The first landmark on the surveyed side, if any, becomes the cached volunteer marker
            // and supplies the note's title.
            if (landmarkList.getMarkers().size() > 0)
                AppState.selectedRoadLandmark = landmarkList.getMarkers().get(0);
            return null;
        }

        /**
         * Runs on the UI thread after parsing. It updates the note and button, redraws the markers
         * if the map is ready, and opens the side dialog when no side was recorded.
         */
        protected void applyLandmarks(Void aVoid) {
            super.onPostExecute(aVoid);
            // With markers this call only swaps the empty view for the note. Without any, it shows
            // the no-landmark message, whose "understood" goes on to the survey.
            showLandmarkMessage("No landmarks to show nearby");
            if (landmarkList.getMarkers().size() > 0)
                landmark_note.setVisibility(View.VISIBLE);
            // The button becomes visible and fully enabled whether or not any landmark survived
            // the side filter.
            understood.setVisibility(View.VISIBLE);
            understood.setEnabled(true);
            understood.setClickable(true);
            understood.setLongClickable(true);
            // Replaces the "please wait" listener set in onCreate now that the landmarks are known.
            understood.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSurveyActivity();
                }
            });
            // The ###LANDMARK### placeholder in the note string is replaced by the first marker's
            // title.
            if (landmarkList.getMarkers().size() > 0)
                landmark_note.setText(activity.getResources().getString(R.string.please_ensure_that_you_and_landmark_to_be_chosen_from_below_are_on_same_side_of_the_road_you_re_about_to_survey).replace("###LANDMARK###", landmarkList.getMarkers().get(0).getTitle()));
            if (map != null) {
                // The list is cleared and the bounds restart from the user's position, so the
                // camera fit covers the user plus this response's markers.
                markers.clear();
                boundsBuilder = new LatLngBounds.Builder();
                boundsBuilder.include(new LatLng(AppController.latitude, AppController.longitude));
                for (int i = 0; i < landmarkList.getMarkers().size(); i++) {
                    PlaceMarker markerModel = landmarkList.getMarkers().get(i);
                    // The bearing is one of the first four values added in onCreate, picked at
                    // random for each marker.
                    Marker marker = AppUtils.getInstance().addMarker(map, markerModel.getPosition(), markerModel.getTitle(), "Landmark to survey " + AppState.selectedRoad.getName(), bearings.get(random.nextInt(4)));
                    markers.add(marker);
                    boundsBuilder.include(marker.getPosition());
                }
                moveCameraTo(new LatLng(AppController.latitude, AppController.longitude));
            }
            // enabled holds user_road_side_id_exists. When it is false, the user must first pick
            // the footpath sides.
            if (!landmarkList.isEnabled()) {
                showSideConfirmDialog();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return parseLandmarks((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyLandmarks((Void) result);
        }
    }

    /**
     * Stops location updates as the activity closes, both on the shared helper when one exists and
     * on a fresh LocationFetcher.
     */
    @Override
    public void finish() {
        super.finish();
        if (locationHelper != null) {
            locationHelper.stopUpdates();
        }
        new LocationFetcher().stopUpdates();
    }

    /**
     * onMapReady fires once the fragment's map is available, and all the location and landmark
     * work waits for it.
     */
    private void initMap() {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    /**
     * Only onMapReady calls this, so map is already set when onComplete enables the my-location
     * layer and button.
     */
    private void requestLocationPermission() {
        permissions.add("android.permission.ACCESS_FINE_LOCATION");
        permissions.add("android.permission.ACCESS_COARSE_LOCATION");
        requestPermissions(activity, permissions, new Callback() {
            @SuppressLint("MissingPermission")
            @Override
            public void onComplete() {
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
                startLocationUpdates();
            }

            @Override
            public void onFailure() {
                Toast.makeText(activity, "We suggest to allow permissions to make app work as expected", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Starts only if AppController.loadLocation returns true. Any exception while starting shows
     * the capture-failed toast instead.
     */
    private void startLocationUpdates() {
        try {
            if (AppController.loadLocation(activity)) {
                locationCallback = new LocationFetcher.LocationCallback() {
                    @Override
                    public void onLocation(Location location, Timer timer, LocationManager locationManager) {
                        // Updates stop on the first callback, so each startUpdates run leads to at
                        // most one fetchLandmarks call.
                        locationHelper.stopUpdates();
                        if (location != null) {
                            triggerGarbageCollection();
                            AppController.latitude = location.getLatitude();
                            AppController.longitude = location.getLongitude();
                            // An accuracy of up to 30 m counts as accurate: 25 m sets true, and 45
                            // m sets false.
                            if (location.getAccuracy() <= 30.0f) {
                                isAccurate = true;
                            } else {
                                isAccurate = false;
                            }
                            fetchLandmarks();
                        }
                    }
                };
                locationHelper = new LocationFetcher();
                locationHelper.startUpdates(activity, locationCallback, 5);
            }
        } catch (Exception e) {
            Toast.makeText(activity, activity.getResources().getString(R.string.location_capture_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the banner when connected. Otherwise it shows a red banner with white text.
     */
    public void showConnectionStatus(boolean hasConnection) {
        if (hasConnection) {
            connectionStatusView.setVisibility(View.GONE);
            return;
        }
        connectionStatusView.setVisibility(View.VISIBLE);
        connectionStatusView.setText("Could not connect to internet");
        connectionStatusView.setBackgroundColor(Color.RED);
        connectionStatusView.setTextColor(Color.WHITE);
    }

    /**
     * Stores the map in the static field and turns on zoom and rotate before asking for location
     * permission.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setRotateGesturesEnabled(true);
        requestLocationPermission();
    }

    private void registerConnectivityReceiver() {
        registerReceiver(connectivityChecker, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * unregisterReceiver throws IllegalArgumentException if the receiver is not registered. That
     * exception is logged here rather than rethrown.
     */
    private void unregisterConnectivityReceiver() {
        try {
            unregisterReceiver(connectivityChecker);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Survey type 0 opens the footpath survey and type 1 the streetlight survey. Any other type
     * does nothing.
     */
    private void openSurveyActivity() {
        switch (AppState.selectedSurvey.getSurveyType()) {
            case 0:
                activity.startActivity(new Intent(activity, FootpathSurveyActivity.class));
                break;
            case 1:
                activity.startActivity(new Intent(activity, StreetlightSurveyActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * cancelButton is kept in a field so that submitSideSelection can click it after a "not
     * present" answer.
     */
    private void showSideConfirmDialog() {
        final Dialog dialog = new Dialog(activity);
        // The no-title feature must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.wqs_popup_confirm_sides_of_road);
        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radio_group);
        cancelButton = (Button) dialog.findViewById(R.id.cancel);
        Button confirmButton = (Button) dialog.findViewById(R.id.confirm);
        // Resetting the flags on each open stops an earlier answer from ending this dialog.
        isCancelled = false;
        hasConfirmed = false;
        dialog.show();
        // Runs on every dismiss. With no answer yet it reopens the dialog with a toast, a cancel
        // finishes the activity, and a confirmed answer lets the dialog close.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Reopen the dialog until the user either confirms or cancels
                if (!hasConfirmed && !isCancelled) {
                    AppUtils.showToast(activity, 101, "Please confirm the footpath sides present on your current road");
                    dialog.show();
                } else if (isCancelled) {
                    dialogInterface.dismiss();
                    activity.finish();
                }
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.bothSides:
                        selectedSide = 2;
                        return;
                    case R.id.notPresent:
                        selectedSide = 0;
                        return;
                    case R.id.oneSide:
                        selectedSide = 1;
                        return;
                    default:
                        // Any other id clears the choice, so confirm then behaves as if nothing
                        // were chosen.
                        selectedSide = -1;
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCancelled = true;
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSideSelection(dialog);
            }
        });
    }

    /**
     * The understood button starts with a wait toast that applyLandmarks later replaces, and the
     * empty view shows "Loading" until landmarks arrive. initMap starts the chain that leads
     * through location to the landmark request.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.wqs_display_landmark_for_road_segment);
        ButterKnife.bind(this);
        activity = this;
        landmark_note.setVisibility(View.GONE);
        understood.setVisibility(View.VISIBLE);
        understood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showToast(activity, 101, "Please wait until we fetch your landmark, then proceed");
            }
        });
        connectionStatusView = (TextView) findViewById(R.id.tv_check_connection);
        // An empty list comes first, so the size check in showLandmarkMessage finds no markers and
        // "Loading" is displayed.
        landmarkList.setMarkers(new ArrayList<PlaceMarker>());
        showLandmarkMessage("Loading");
        connectivityChecker = new CheckConnectivity(connectivityCallback);
        registerConnectivityReceiver();
        initMap();
        setupToolbar();
        bearings.clear();
        bearings.add(30.0f);
        bearings.add(330.0f);
        bearings.add(270.0f);
        bearings.add(60.0f);
        bearings.add(210.0f);
        viewEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered before the location calls, so an exception from a null
        // locationHelper, swallowed below, cannot skip the unregistration.
        try {
            unregisterConnectivityReceiver();
            locationHelper.stopUpdates();
            new LocationFetcher().stopUpdates();
        } catch (Exception unused) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        triggerGarbageCollection();
        try {
            // While paused, fetchLandmarks sends no request and only moves the camera.
            isPaused = true;
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Clearing isPaused lets the next fetchLandmarks send a request again, even after an
            // earlier successful one.
            isPaused = false;
        } catch (Exception ignored) {
        }
    }
}
