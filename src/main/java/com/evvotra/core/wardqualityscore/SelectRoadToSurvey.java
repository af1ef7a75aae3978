/*
 * Shows a map and a list of roads near the user that can be surveyed. onCreate sets up the list,
 * the adapter and the connectivity receiver, then asks for the map. onMapReady requests location
 * permissions, and once they are granted startLocationUpdates passes each fix to loadNearbyRoads.
 * A fix with accuracy of 30 or less sets gpsAccurate, which lets loadNearbyRoads query
 * roads-near-me with max_distance=1000. LoadRoadsTask parses the reply into RouteInfo objects and
 * fills the roads list that the adapter shows. Selecting a road puts a marker at its segment start
 * and frames it together with the user's position, which is held in AppController.latitude and
 * longitude.
 */
package com.evvotra.core.wardqualityscore;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.evvotra.adapter.wqsadapter.RoadSurveyAdapter;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.AppUtils;
import com.evvotra.listener.ConnectivityListener;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.listeners.RoadClickListener;
import com.evvotra.base.PermissionActivity;
import com.evvotra.callbacks.Callback;
import com.evvotra.core.CheckConnectivity;
import com.evvotra.core.R;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.roads.ApiUrlProvider;
import com.evvotra.helpers.common.LocationFetcher;
import com.evvotra.helpers.map.RoadSegment;
import com.evvotra.model.map.RouteInfo;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The map reaches this class through onMapReady, after initMap registers it with the map fragment.
 */
public class SelectRoadToSurvey extends PermissionActivity implements OnMapReadyCallback {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.mRecyclerview)
    EasyRecyclerView mRecyclerView;
    @BindView(R.id.viewEmpty)
    TextView viewEmpty;
    @BindView(R.id.displayAccuracy)
    TextView displayAccuracy;

    /**
     * Set to this in onCreate and used as the Context by the listeners and callbacks below.
     */
    private Activity activity;
    private RoadSurveyAdapter roadAdapter;
    private LocationFetcher locationHelper;
    private CheckConnectivity connectivityReceiver;
    /**
     * The timer handed back with each location result, kept so onDestroy can cancel it; it stays
     * null until the first result arrives.
     */
    private Timer refreshTimer;
    /**
     * Rebuilt when a road is selected and when a road request fails; moveCameraToBounds frames
     * every point that has been included.
     */
    private LatLngBounds.Builder boundsBuilder;
    /**
     * Static, so onCreate and onMapReady overwrite these for whichever instance ran last.
     */
    private static TextView connectionStatusView;
    private static GoogleMap googleMap;
    /**
     * Gates the network request in loadNearbyRoads; each non-null fix resets it from that fix's
     * accuracy.
     */
    private boolean gpsAccurate = false;
    /**
     * True after a successful road request, false after a failed one.
     */
    private boolean hasRoads = false;
    private final List<String> permissions = new ArrayList<>();
    /**
     * The same list instance backs RoadSurveyAdapter. It is cleared before each load and filled
     * only in LoadRoadsTask.onPostExecute, on the UI thread.
     */
    private final ArrayList<RouteInfo> roads = new ArrayList<>();

    /**
     * Sends a request only when the last fix was accurate enough. Otherwise it shows the
     * calibration text and leaves the list as it is.
     */
    private void loadNearbyRoads(double latitude, double longitude) {

        if (gpsAccurate) {
            // Method calls bind tighter than +, so the two replace calls act only on the query
            // literal before it is concatenated. For example, latitude 12.97 yields
            // "latitude=12.97" in the query. The path prefix depends on AppState.selectedSurvey.
            String url = "https://dev.survey-api.example/api/" + ApiUrlProvider.getInstance()
                    .getPathPrefix(AppState.selectedSurvey.getValue())
                    + "roads-near-me?latitude=<LATITUDE>&longitude=<LONGITUDE>&max_distance=1000"
                    .replace("<LATITUDE>", "" + latitude)
                    .replace("<LONGITUDE>", "" + longitude);
            // The listener's two callbacks run the failure path and the success path below.
            new ApiRequest(activity, 1, url, null,
                    new JsonResponseListener() {
                        @Override
                        public void onFailure(JSONObject response) {
                            hasRoads = false;
                            // On failure the camera is framed on the stored user position alone.
                            // The no-roads text appears only if the list is already empty.
                            boundsBuilder = new LatLngBounds.Builder();
                            boundsBuilder.include(new LatLng(AppController.latitude, AppController.longitude));
                            moveCameraToBounds(activity, googleMap, boundsBuilder);
                            showEmptyMessage("No roads to survey near you for now");
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            // The list is cleared here and again in the LoadRoadsTask constructor,
                            // so stale roads never mix with the new response.
                            roads.clear();
                            hasRoads = true;
                            // Parsing moves off the UI thread into the task, which receives the
                            // raw response object.
                            new LoadRoadsTask(response).execute();
                        }
                    },
                    false, 0);
        } else {
            // Any exception while setting the accuracy text is dropped, and the calibration
            // message below is still shown.
            try {
                displayAccuracy.setVisibility(View.VISIBLE);
                // Appends the fixed text "30 metre(s)" after the string resource and renders the
                // result as HTML.
                displayAccuracy.setText(Html.fromHtml(getString(R.string.please_wait_until_your_gps_accuracy_reaches_15metres_your_current_gps_accuracy_is) + "30 metre(s)"));
            } catch (Exception e) {
            }
            showEmptyMessage("Please wait until we calibrate your GPS accuracy");
        }
    }

    /**
     * Does nothing when either the map or the builder is null, for example before onMapReady has
     * run.
     */
    private void moveCameraToBounds(Activity activity, GoogleMap googleMap, LatLngBounds.Builder boundsBuilder) {

        if (googleMap != null && boundsBuilder != null) {
            try {
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);

                // LatLngBounds.Builder.build throws IllegalStateException when no point was
                // included; the catch below absorbs it and leaves the camera where it is.
                LatLngBounds bounds = boundsBuilder.build();
                // Padding is 20% of the screen width; on a 1080-pixel-wide screen that is 216
                // pixels on each side.
                int padding = (int) ((activity.getResources().getDisplayMetrics().widthPixels) * 0.20);

                // This overload takes explicit width and height, here the full screen size,
                // instead of waiting for the map view's layout size.
                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds,
                        activity.getResources().getDisplayMetrics().widthPixels,
                        activity.getResources().getDisplayMetrics().heightPixels,
                        padding));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Installs the toolbar as the action bar, with a white back arrow that finishes the activity
     * and the given title.
     */
    private void setupToolbar(String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Calls the overridden finish below, so leaving through the back arrow also stops
                // location updates.
                activity.finish();
            }
        });
        // The back icon is tinted white with SRC_ATOP before it becomes the home indicator.
        final Drawable upArrow = getResources().getDrawable(R.mipmap.back);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(title);
        toolbar.setTitleTextColor(Color.WHITE);
    }

    /**
     * The text shows only while roads is empty. Once roads are loaded the view is hidden and the
     * argument is ignored.
     */
    private void showEmptyMessage(String text) {
        if (roads.size() > 0) {
            viewEmpty.setVisibility(View.GONE);
        } else {
            viewEmpty.setVisibility(View.VISIBLE);
            // The empty view is made non-interactive so it takes neither touches nor focus over
            // the list.
            viewEmpty.setClickable(false);
            viewEmpty.setLongClickable(false);
            viewEmpty.setFocusable(false);
            viewEmpty.setFocusableInTouchMode(false);
            viewEmpty.setText(text);
        }
    }

    private void initMap() {
        // Expects a SupportMapFragment with id map in the layout; onMapReady is called back
        // asynchronously.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Runs from onMapReady, so googleMap is already set when onGranted uses it.
     */
    private void requestLocationPermissions() {
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        requestPermissions(activity, permissions, new Callback() {
            @Override
            @SuppressLint("MissingPermission")
            public void onGranted() {
                // Enabling the my-location layer needs the location permission, which is why it
                // runs only in the grant callback; the annotation silences lint about it.
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                // Location updates start only on this path, so nothing is fetched before the
                // permission is granted.
                startLocationUpdates();
            }

            @Override
            public void onDenied() {
                // On denial only a toast appears, no fixes arrive, and the list keeps its
                // calibration message.
                Toast.makeText(activity, "We suggest to allow permissions to make app work as expected",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    private void startLocationUpdates() {
        try {
            // When loadLocation returns false nothing is started and no message is shown.
            final boolean gpsActive = AppController.loadLocation(activity);
            if (gpsActive) {
                LocationFetcher.LocationCallback callback = new LocationFetcher.LocationCallback() {
                    @Override
                    public void onLocationResult(Location location, Timer timer, LocationManager locationManager) {
                        // Stored on every callback so the most recent timer is the one that gets
                        // cancelled.
                        refreshTimer = timer;
                        if (location != null) {
                            triggerGarbageCollection();
                            AppController.latitude = location.getLatitude();
                            AppController.longitude = location.getLongitude();
                            // This local builder shadows the field and holds only the current
                            // position, so the camera centres on the user at each fix.
                            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder().include(new LatLng(AppController.latitude, AppController.longitude));
                            moveCameraToBounds(activity, googleMap, boundsBuilder);
                            // Worked case: accuracy 12 sets gpsAccurate and the request goes out,
                            // while accuracy 45 clears it and the calibration text is shown
                            // instead.
                            if (location.getAccuracy() <= 30) {
                                gpsAccurate = true;
                            } else {
                                gpsAccurate = false;
                            }
                            // Runs for every non-null fix, so roads are requested again on each
                            // accurate fix until updates are stopped in
                            // LoadRoadsTask.onPostExecute.
                            loadNearbyRoads(location.getLatitude(), location.getLongitude());
                        }
                    }
                };
                locationHelper = new LocationFetcher();
                locationHelper.fetchLocation(activity, callback, 5);
            }
        } catch (Exception ex) {
            // Any exception while starting updates produces this toast instead of a crash.
            Toast.makeText(activity, activity.getResources().getString(R.string.location_capture_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void registerConnectivityReceiver() {
        // Registered in onCreate and paired with unregisterConnectivityReceiver in onDestroy.
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    private void unregisterConnectivityReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; the exception is caught and logged.
            unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored in the static field, which later callbacks and moveCameraToBounds read.
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setZoomGesturesEnabled(true);
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);
        this.googleMap.getUiSettings().setRotateGesturesEnabled(true);
        // Permissions are requested only after the map exists, because the grant callback
        // configures googleMap.
        requestLocationPermissions();
    }

    /**
     * Hides the banner when connected. Otherwise it shows it with white text on red.
     */
    public void showConnectionStatus(boolean isConnected) {
        if (isConnected) {
            connectionStatusView.setVisibility(View.GONE);
        } else {
            connectionStatusView.setVisibility(View.VISIBLE);
            connectionStatusView.setText("Could not connect to internet");
            connectionStatusView.setBackgroundColor(Color.RED);
            connectionStatusView.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Stops updates through a newly created LocationFetcher, not the locationHelper instance.
        new LocationFetcher().stopUpdates();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wqs_display_nearest_unsurveyed_segment);
        ButterKnife.bind(this);
        // Zeroes the shared coordinates, so the failure path and the distance checks use 0,0 until
        // the first fix arrives.
        AppController.latitude = 0;
        AppController.longitude = 0;

        activity = this;

        // Looked up by hand rather than bound, and stored in the static field used by
        // showConnectionStatus.
        connectionStatusView = (TextView) findViewById(R.id.tv_check_connection);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL);
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // The adapter gets the shared roads list, so notifyDataSetChanged in LoadRoadsTask is
        // enough to refresh it.
        roadAdapter = new RoadSurveyAdapter(activity, roads, new RoadClickListener() {
            @Override
            public void onRoadSelected(RouteInfo road) {
                List<Marker> markerList = new ArrayList<>();
                boundsBuilder = new LatLngBounds.Builder();

                if (googleMap != null) {
                    if (googleMap != null && markerList.size() > 0) {
                        for (int i = 0; i < markerList.size(); i++) {
                            markerList.remove(i);
                        }
                    }
                    // Clearing the map removes every earlier marker, so only the new start marker
                    // remains after a selection.
                    googleMap.clear();
                    markerList.clear();

                    // The marker goes at the segment's start point, which LoadRoadsTask set to the
                    // segment end nearer the user. Its snippet is the segment's distance_away.
                    markerList.add(AppUtils.getInstance().addMarker(
                            googleMap,
                            road.getSegment().getStartPoint(),
                            "Start point of " + road.getName(),
                            road.getSegment().getDistanceAway() + " away",
                            120.0F));
                    // Including both the user and the marker makes the camera frame the walk to
                    // the segment start.
                    boundsBuilder.include(new LatLng(AppController.latitude, AppController.longitude));
                    boundsBuilder.include(markerList.get(0).getPosition());
                    moveCameraToBounds(activity, googleMap, boundsBuilder);
                }
            }
        });

        // Shown before any fix arrives, since roads is still empty.
        showEmptyMessage("Please wait until we calibrate your GPS accuracy");
        // connectivityListener is a field initializer, so it is already non-null when onCreate
        // runs.
        connectivityReceiver = new CheckConnectivity(connectivityListener);
        registerConnectivityReceiver();
        initMap();
        setupToolbar("Select Road");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The steps run in order inside one try. An exception at any step, such as a null
        // refreshTimer when no fix ever arrived, skips the steps after it.
        try {
            unregisterConnectivityReceiver();
            refreshTimer.cancel();
            new LocationFetcher().stopUpdates();
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        triggerGarbageCollection();
    }

    /**
     * Both callbacks are empty, so connectivity broadcasts change nothing on this screen.
     */
    private final ConnectivityListener connectivityListener = new ConnectivityListener() {
        @Override
        public void onConnectionChanged(boolean isConnected) {
        }

        @Override
        public void onConnectionResult(boolean success) {
        }
    };

    /**
     * Parses one roads response. The constructor touches views and so must run on the main thread;
     * doInBackground fills loaded, and onPostExecute publishes it.
     */
    private class LoadRoadsTask extends AsyncTask<Void, Void, Void> {
        JSONObject response;
        Location location;
        /**
         * Written only by doInBackground and read only by onPostExecute, which AsyncTask runs
         * after doInBackground finishes.
         */
        final ArrayList<RouteInfo> loaded = new ArrayList<>();

        LoadRoadsTask(JSONObject response) {
            this.response = response;
            this.location = location;
            // The roads are parsed into loaded off the UI thread in doInBackground. The shared
            // list takes them, and the adapter is notified, only in onPostExecute.
            roads.clear();
            // The adapter is set again on each load, with "Loading" shown and the accuracy text
            // hidden until parsing ends.
            mRecyclerView.setAdapter(roadAdapter);
            viewEmpty.setVisibility(View.VISIBLE);
            viewEmpty.setText("Loading");
            displayAccuracy.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Each element is an object with id, road_no, name, length, distance_away, a nested
            // segment object, and start and end coordinate arrays.
            JSONArray response = this.response.optJSONArray("roads");
            List<String> ignoreSegmentIDs = new ArrayList<>();
            ignoreSegmentIDs.add("1233");
            ignoreSegmentIDs.add("1228");
            ignoreSegmentIDs.add("1290");
            ignoreSegmentIDs.add("1335");
            ignoreSegmentIDs.add("1136");
            ignoreSegmentIDs.add("1138");
            ignoreSegmentIDs.add("1113");
            ignoreSegmentIDs.add("1109");
            ignoreSegmentIDs.add("1035");
            for (int index = 0; index < response.length(); index++) {
                JSONObject responseRoad = response.optJSONObject(index);
                RouteInfo routeInfo = new RouteInfo();
                routeInfo.setId(responseRoad.optString("id"));
                routeInfo.setRoadNo(responseRoad.optString("road_no"));
                routeInfo.setName(responseRoad.optString("name"));
                routeInfo.setLength(responseRoad.optDouble("length"));
                routeInfo.setDistanceAway(responseRoad.optString("distance_away"));
                RoadSegment segment = new RoadSegment();
                // The nested segment object supplies side_id, id, segment_no, distance_away,
                // length and its own two coordinate arrays.
                segment.setSideId(responseRoad.optJSONObject("segment").optInt("side_id"));
                segment.setId(responseRoad.optJSONObject("segment").optString("id"));
                segment.setSegmentNo(responseRoad.optJSONObject("segment").optString("segment_no"));
                segment.setDistanceAway(responseRoad.optJSONObject("segment").optString("distance_away"));
                segment.setLength(responseRoad.optJSONObject("segment").optDouble("length"));
                // Coordinate arrays are read as index 0 latitude and index 1 longitude, matching
                // the LatLng(latitude, longitude) calls below.
                JSONArray segmentSource = responseRoad.optJSONObject("segment").optJSONArray("start_coordinates");
                JSONArray segmentDestination = responseRoad.optJSONObject("segment").optJSONArray("end_coordinates");
                // Distances are measured from the position stored in AppController at the time of
                // parsing.
                double segmentDifference1 = AppUtils.getInstance().distanceBetween(
                        AppController.latitude, AppController.longitude,
                        segmentSource.optDouble(0), segmentSource.optDouble(1));
                double segmentDifference2 = AppUtils.getInstance().distanceBetween(
                        AppController.latitude, AppController.longitude,
                        segmentDestination.optDouble(0), segmentDestination.optDouble(1));
                // The endpoint nearer to the user becomes the start point.
                if (segmentDifference1 > segmentDifference2) {
                    // For example, distances of 300 to start_coordinates and 120 to
                    // end_coordinates take this branch, so end_coordinates becomes the start
                    // point.
                    segment.setEndPoint(new LatLng(segmentSource.optDouble(0), segmentSource.optDouble(1)));
                    segment.setStartPoint(new LatLng(segmentDestination.optDouble(0), segmentDestination.optDouble(1)));
                } else {
                    // On equal distances the array order is kept.
                    segment.setStartPoint(new LatLng(segmentSource.optDouble(0), segmentSource.optDouble(1)));
                    segment.setEndPoint(new LatLng(segmentDestination.optDouble(0), segmentDestination.optDouble(1)));
                }
                routeInfo.setSegment(segment);
                // The road's own endpoints are oriented by the same nearer-end rule, independently
                // of its segment.
                JSONArray source = responseRoad.optJSONArray("start_coordinates");
                JSONArray destination = responseRoad.optJSONArray("end_coordinates");

                double difference1 = AppUtils.distanceBetween(
                        AppController.latitude, AppController.longitude,
                        source.optDouble(0), source.optDouble(1));
                double difference2 = AppUtils.distanceBetween(
                        AppController.latitude, AppController.longitude,
                        destination.optDouble(0), destination.optDouble(1));
                if (difference1 > difference2) {
                    routeInfo.setEndPoint(new LatLng(source.optDouble(0), source.optDouble(1)));
                    routeInfo.setStartPoint(new LatLng(destination.optDouble(0), destination.optDouble(1)));
                } else {
                    routeInfo.setStartPoint(new LatLng(source.optDouble(0), source.optDouble(1)));
                    routeInfo.setEndPoint(new LatLng(destination.optDouble(0), destination.optDouble(1)));
                }
                loaded.add(routeInfo);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so the list the adapter reads changes only here.
            roads.addAll(loaded);
            // An empty response leaves the list empty and shows the no-roads text instead of
            // "Loading". Loaded roads hide "Loading".
            if (roads.size() <= 0) {
                showEmptyMessage("No Roads To Survey...");
            } else {
                viewEmpty.setVisibility(View.GONE);
            }
            // Called after the list changes so the adapter redraws with the new roads.
            roadAdapter.notifyDataSetChanged();
            // Updates are stopped once roads load, through a new LocationFetcher and through the
            // instance started in startLocationUpdates, so further fixes no longer trigger
            // requests.
            new LocationFetcher().stopUpdates();
            locationHelper.stopUpdates();
        }
    }
}
