/*
 * Guides a surveyor from their position to the start of the selected road segment, lets them start
 * the survey there, checks they stay on the route and ends the segment near its far point. Each
 * GPS fix or map tap writes the position into AppController and recomputes the distances to the
 * segment's start and end. refreshStatus turns those distances, the GPS accuracy and surveyStarted
 * into the status message and the visible buttons. RouteUrlTask builds a walking Directions URL;
 * fetchStartRoute or fetchEndRoute requests it, and RouteParseTask parses the reply and passes the
 * points to drawRoute. Ending a segment posts to the survey server and then asks for the nearest
 * remaining segment; when one is returned, SegmentSaveTask stores it in AppState.selectedRoad and
 * the cycle restarts with surveyStarted false.
 */
package com.evvotra.core.wardqualityscore;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.AppUtils;
import com.evvotra.appdata.DirectionsParser;
import com.evvotra.appdata.PolylineDrawer;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.callbacks.Callback;
import com.evvotra.core.CheckConnectivity;
import com.evvotra.core.R;
import com.evvotra.core.SelectImageDialogActivity;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.roads.ApiUrlProvider;
import com.evvotra.helpers.common.LocationFetcher;
import com.evvotra.helpers.map.RoadSegment;
import com.evvotra.listener.ConnectivityListener;
import com.evvotra.listeners.DialogCallback;
import com.evvotra.listeners.JsonResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Inherits requestPermissions from PermissionActivity, and is registered as the map-ready callback
 * in initMap.
 */
public class FootpathSurveyActivity extends PermissionActivity implements OnMapReadyCallback {
    private Activity activity;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.displayAccuracy)
    TextView displayAccuracy;
    @BindView(R.id.startSurvey)
    Button startSurvey;
    @BindView(R.id.endSurvey)
    Button endSurvey;
    @BindView(R.id.markObstruction)
    Button markObstruction;
    Marker currentLocationMarker;
    private RouteUrlTask routeUrlTask;
    private Polyline routePolyline;
    private Marker startMarker, endMarker;
    /**
     * Static, so every instance of this activity shares it and it holds the last map passed to
     * onMapReady; drawRoute, zoomToBounds and SegmentSaveTask all draw on it.
     */
    private static GoogleMap map;
    private CheckConnectivity connectivityReceiver;
    private static TextView connectionStatusView;
    /**
     * Computed by AppUtils.distanceBetween from the shared position to the segment's start and
     * end. Both stay 0 until the first fix or tap, and refreshStatus requires distanceToStart to
     * be above 0, so 0 counts as not yet arrived.
     */
    private double distanceToStart, distanceToEnd;
    /**
     * Accuracy of the last fix. It is 0 until a fix arrives, so the 30 check in refreshStatus
     * passes before any fix.
     */
    private float gpsAccuracy;
    private boolean surveyStarted = false;
    private final List<String> requiredPermissions = new ArrayList<>();
    /**
     * Set from each fix (accuracy of 30 or less) and forced true by map taps; RouteUrlTask reads
     * it to choose between the start route and the end route.
     */
    private boolean accuracyOk = true;
    /**
     * The route types RouteParseTask is given: to the segment start, and from start to end.
     */
    private final int startRequestType = 1;
    private final int endRequestType = 2;
    /**
     * Set by RouteParseTask when a parse finishes, even if it produced no routes. endRouteReady
     * stops fetchEndRoute from requesting again until SegmentSaveTask resets it for the next
     * segment.
     */
    private boolean startRouteReady = false;
    private boolean endRouteReady = false;
    /**
     * Points of the last route parsed, whether start or end. checkSurveyPath tests the position
     * against it, and it stays null until the first parse.
     */
    ArrayList<LatLng> routePoints = null;
    /**
     * Holds at most one element: the origin of the last URL built by buildDirectionsUrl.
     */
    private final ArrayList<LatLng> originPoints = new ArrayList<>();
    private boolean onSurveyPath = false;
    LocationFetcher locationFetcher;
    LocationFetcher.LocationCallback locationCallback;
    /**
     * Makes only the first fix within 30 start RouteUrlTask on its own; later fixes only refresh
     * the status.
     */
    boolean firstFix = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wqs_navigate_and_start_survey);
        // Must follow setContentView, because the bound views are looked up in the layout it
        // inflates.
        ButterKnife.bind(this);
        activity = this;
        // Written to a static field so updateConnectionStatus can reach it.
        connectionStatusView = findViewById(R.id.tv_check_connection);
        // connectivityListener is a field initializer, so it already exists before onCreate runs.
        // The receiver must be built before registerConnectivityReceiver registers it.
        connectivityReceiver = new CheckConnectivity(connectivityListener);
        registerConnectivityReceiver();
        // The map arrives later in onMapReady, which requests permissions and starts location
        // updates, so fixes begin only after the map is set.
        initMap();
        setupToolbar();
        // Runs with accuracy 0 and distance 0: 0 passes the 30 check, but 0 is not above 0, so
        // Start Survey shows with the handler that only warns the user.
        refreshStatus();
        // Created but not executed, so the isCancelled checks in onMapClicked, startSurvey and
        // SegmentSaveTask always have a task to test.
        routeUrlTask = new RouteUrlTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception here is swallowed, and once one step throws, the remaining steps are
        // skipped.
        try {
            unregisterConnectivityReceiver();
            new LocationFetcher().stop();
            locationFetcher.stop();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        triggerGarbageCollection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marking an obstruction takes over the shared location updates, so they start again here.
        if (locationFetcher != null) locationFetcher.start(activity, locationCallback, 5);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /*Updates the status message and buttons for the current distance and GPS accuracy*/
    private void refreshStatus() {
        // Logs distance and accuracy on every call, and calls come from each accurate fix, each
        // tap and each route parse.
        AppController.logEvent("distance between current location and start point", distanceToStart + "");
        AppController.logEvent("location accuracy", this.gpsAccuracy + " metre(s)");
        // For example, accuracy 12 enters this branch, while 45.6 shows the waiting message with
        // 46 after Math.round.
        if (this.gpsAccuracy <= 30) {
            if (!surveyStarted) {
                showMessage(View.VISIBLE, new SpannableString("Please move to start point of your survey"), activity.getResources().getColor(R.color.blue_fab_bg));
                // For example, a distance of 7 gives the button the real start handler, and 15
                // gives it the warning handler.
                if (distanceToStart > 0 && distanceToStart <= 10) {
                    startSurvey.setVisibility(View.VISIBLE);
                    // The listener is replaced on each refresh, so the button's action follows the
                    // latest distance. This also replaces the click binding ButterKnife made for
                    // onViewClicked.
                    startSurvey.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startSurvey();
                        }
                    });
                    endSurvey.setVisibility(View.GONE);
                    markObstruction.setVisibility(View.GONE);
                } else {
                    startSurvey.setVisibility(View.VISIBLE);
                    startSurvey.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.getInstance().vibrate(activity);
                            showMessage(View.VISIBLE, new SpannedString("Please move to start point of survey, then click Start Survey button."), Color.RED);
                        }
                    });
                    endSurvey.setVisibility(View.GONE);
                    markObstruction.setVisibility(View.GONE);
                }
            } else {
                // checkSurveyPath runs next and may overwrite this green message with a red alert
                // if the position is off the route.
                showMessage(View.VISIBLE, new SpannableString(getString(R.string.survey_started)), activity.getResources().getColor(R.color.green_resolved));
                checkSurveyPath(false);
                startSurvey.setVisibility(View.GONE);
                markObstruction.setVisibility(View.VISIBLE);
                endSurvey.setVisibility(View.VISIBLE);
                if (distanceToEnd <= 10) {
                    endSurvey.setVisibility(View.VISIBLE);
                }
            }
        } else {
            showMessage(View.VISIBLE, new SpannedString("Please wait until we calibrate your GPS accuracy to 30 " +
                    "metre(s), your current GPS accuracy is " + Math.round(this.gpsAccuracy) + " metre(s)"), activity.getResources().getColor(R.color.blue_fab_bg));
        }
    }

    /*Build Directions URL between two Points*/
    private String buildDirectionsUrl(LatLng origin, LatLng dest) {
        String directionsUrl;
        if (originPoints.size() == 1) {
            originPoints.remove(0);
        }
        // Clearing leaves only the origin added below, so the list never holds more than one
        // point.
        originPoints.clear();
        originPoints.add(origin);
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        // Destination of route
        String str_destination = "destination=" + dest.latitude + "," + dest.longitude;
        // Sensor enabled
        String sensor = "sensor=true&mode=walking";
        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_destination + "&" + sensor;
        // Output format
        String output = "json";
        // For origin (12.9, 77.6) and destination (12.91, 77.61), the query becomes
        // origin=12.9,77.6&destination=12.91,77.61&sensor=true&mode=walking; RouteUrlTask appends
        // the key parameter.
        directionsUrl = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
        return directionsUrl;
    }

    /*Shows or hides the blinking status message*/
    private void showMessage(int visibility, final Spanned message, final int color) {
        // The animation is loaded on the caller's thread, while the view changes are posted with
        // runOnUiThread so any thread can call this.
        final Animation blink = AnimationUtils.loadAnimation(activity, R.anim.blink);
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // VISIBLE shows the message in the given color. Every other value clears and
                    // hides it.
                    if (visibility == View.VISIBLE) {
                        displayAccuracy.startAnimation(blink);
                        displayAccuracy.setVisibility(View.VISIBLE);
                        displayAccuracy.setText(message);
                        displayAccuracy.setTextColor(color);
                    } else {
                        displayAccuracy.startAnimation(blink);
                        displayAccuracy.setText("");
                        displayAccuracy.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            // Fallback if posting fails: the message is cleared and hidden directly.
            e.printStackTrace();
            displayAccuracy.setText("");
            displayAccuracy.setVisibility(View.GONE);
        }
    }

    /*Fetches and draws route on Map*/
    private void fetchStartRoute(String url) {
        // A reply without "error_message" is parsed off the main thread as a start route;
        // otherwise the reply's "message" field is shown as a toast. onError does nothing, so a
        // failed request leaves the map unchanged.
        new ApiRequest(activity, 1, url, null, new JsonResponseListener() {
            @Override
            public void onError(JSONObject response) {
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (!response.has("error_message"))
                    new RouteParseTask(startRequestType).execute(String.valueOf(response));
                else
                    AppUtils.showToast(activity, 100, response.optString("message"));
            }
        }, true, 0);
    }

    /*Parses JSON response of route and draws route on Map*/
    private class RouteParseTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        /**
         * Set by the constructor to startRequestType or endRequestType and read in onPostExecute
         * to pick the flag and the marker.
         */
        int routeType = -1;

        RouteParseTask(int type) {
            this.routeType = type;
        }

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... location) {
            // Stays null when JSON parsing throws, and onPostExecute then draws no new route.
            List<List<HashMap<String, String>>> routes = null;
            try {
                JSONObject json = new JSONObject(location[0]);
                DirectionsParser parser = new DirectionsParser();
                routes = parser.parseRoutes(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // The readiness flags are set before the result is checked, so they are set even for a
            // failed parse. Only the start case refreshes the status.
            if (routeType == startRequestType) {
                startRouteReady = true;
                refreshStatus();
            } else if (routeType == endRequestType) {
                endRouteReady = true;
            }
            // Traversing through all the routes (none when parsing failed)
            for (int i = 0; result != null && i < result.size(); i++) {
                // Replaced for each route, so with two routes in the reply only the second route's
                // points remain and are drawn.
                routePoints = new ArrayList<>();
                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);
                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);
                    // DirectionsParser gives each point as a map of strings keyed "lat" and "lng",
                    // which are parsed into doubles here.
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);
                    routePoints.add(position);
                }
            }
            // Skipped only while no route has ever been parsed; an empty or failed parse leaves
            // the previous points in routePoints.
            if (routePoints != null)
                drawRoute(routePoints, routeType);
        }
    }

    private void drawRoute(List<LatLng> points, int routeType) {
        PolylineOptions polyline = new PolylineOptions();
        polyline.width(10.0F);
        polyline.addAll(points);
        // Only one route line is tracked at a time: the previous one is removed before the new one
        // is added.
        if (routePolyline != null) routePolyline.remove();
        routePolyline = map.addPolyline(polyline);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The start route gets a marker at the segment start with 120f as the last argument; the
        // end route gets one at the segment end with 0f and is also drawn through PolylineDrawer.
        if (routeType == startRequestType) {
            startMarker = AppUtils.getInstance().addMarker(map, AppState.selectedRoad.getSegment().getStartPoint(), "Start point to survey" + " " + AppState.selectedRoad.getRoadName(), "", 120f);
            builder.include(startMarker.getPosition());
        } else {
            endMarker = AppUtils.getInstance().addMarker(map, AppState.selectedRoad.getSegment().getEndPoint(), "End point to survey" + " " + AppState.selectedRoad.getRoadName(), "", 0f);
            builder.include(endMarker.getPosition());
            PolylineDrawer.getInstance().drawPolyline(map, points);
        }
        // The bounds cover the marker and every route point, so the camera shows the whole route.
        for (LatLng latLng : points) {
            builder.include(latLng);
        }
        zoomToBounds(builder);
    }

    /*Task to get route URL*/
    private class RouteUrlTask extends AsyncTask<Void, Void, Void> {
        /**
         * Computed in doInBackground and used in onPostExecute on the main thread.
         */
        String routeUrl = "";

        @Override
        protected Void doInBackground(Void... voids) {
            // Before the start, the route runs from the shared position to the segment start;
            // after it, from the segment start to its end.
            if (!surveyStarted)
                routeUrl = buildDirectionsUrl(new LatLng(AppController.latitude, AppController.longitude), AppState.selectedRoad.getSegment().getStartPoint()) + "&key=YOUR_MAPS_API_KEY";
            else
                routeUrl = buildDirectionsUrl(AppState.selectedRoad.getSegment().getStartPoint(), AppState.selectedRoad.getSegment().getEndPoint()) + "&key=YOUR_MAPS_API_KEY";
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Only a task that is not started and has accuracyOk true fetches the start route.
            // Every other case fetches the end route, including a not-started task with accuracyOk
            // false.
            if (!surveyStarted && accuracyOk)
                fetchStartRoute(routeUrl);
            else
                fetchEndRoute(routeUrl);
            refreshStatus();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Removes the old route line before a new route is requested.
                    if (routePolyline != null) routePolyline.remove();
                    else routePolyline = null;
                }
            });
        }
    }

    /*Initiates map fragment*/
    private void initMap() {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    /*Called when the map is ready*/
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept in the static field that the drawing methods and SegmentSaveTask use.
        map = googleMap;
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setRotateGesturesEnabled(true);
        // When permission is granted, this leads to startLocationUpdates, which begins the fixes
        // that drive the survey.
        requestLocationPermissions();
        // A tap moves the shared position to the tapped point through onMapClicked.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                onMapClicked(point);
            }
        });
        refreshStatus();
    }

    /*Called when map is clicked for navigation*/
    private void onMapClicked(LatLng point) {
        // The tap overwrites the same shared coordinates that a GPS fix writes, so every later
        // distance and URL uses the tapped point.
        AppController.latitude = point.latitude;
        AppController.longitude = point.longitude;
        // Keeps a single position marker by removing the previous one.
        if (currentLocationMarker != null) currentLocationMarker.remove();
        currentLocationMarker = AppUtils.getInstance().addMarker(map, point, "Current Location", "Fake Location", 240f);
        // Recomputed here because the tap does not go through the location callback.
        distanceToStart = AppUtils.distanceBetween(AppController.latitude, AppController.longitude, AppState.selectedRoad.getSegment().getStartPoint().latitude, AppState.selectedRoad.getSegment().getStartPoint().longitude);
        distanceToEnd = AppUtils.distanceBetween(AppController.latitude, AppController.longitude, AppState.selectedRoad.getSegment().getEndPoint().latitude, AppState.selectedRoad.getSegment().getEndPoint().longitude);
        accuracyOk = true;
        if (accuracyOk) {
            // Cancels the previous task so that, if it has not finished, its onPostExecute does
            // not run and fetch a stale route.
            if (!routeUrlTask.isCancelled()) {
                routeUrlTask.cancel(true);
            }
            // A fresh instance is needed because an AsyncTask can be executed only once.
            routeUrlTask = new RouteUrlTask();
            routeUrlTask.execute();
            refreshStatusAfterRoute();
        } else {
            showMessage(View.VISIBLE, new SpannedString("Please wait until we calibrate your GPS accuracy to 30 " +
                    "metre(s), your current GPS accuracy is " + Math.round(this.gpsAccuracy) + " metre(s)")
                    , activity.getResources().getColor(R.color.blue_fab_bg));
        }
        refreshStatus();
    }

    /*Moves the camera so that the given bounds fit on screen*/
    private void zoomToBounds(LatLngBounds.Builder builder) {
        try {
            // build() throws when nothing was included; the catch then skips the camera move.
            LatLngBounds bounds = builder.build();
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            // For example, a screen 1080 pixels wide gives 216 pixels of padding.
            int padding = (int) (width * 0.20); // offset from edges of the map 20% of screen width
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            map.animateCamera(cu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Fetch route for ending survey*/
    private void fetchEndRoute(String url) {
        // Allows at most one end-route request per segment, until SegmentSaveTask resets the flag.
        if (!endRouteReady) {
            new ApiRequest(activity, 1, url, null, new JsonResponseListener() {
                @Override
                public void onError(JSONObject response) {
                }

                @Override
                public void onSuccess(JSONObject response) {
                    if (!response.has("error_message"))
                        new RouteParseTask(endRequestType).execute(String.valueOf(response));
                    else
                        AppUtils.showToast(activity, 100, response.optString("message"));
                }
            }, true, 0);
        }
    }

    /*Request location permissions*/
    private void requestLocationPermissions() {
        requiredPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        requiredPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        requestPermissions(activity, requiredPermissions, new Callback() {
            @SuppressLint("MissingPermission")
            @Override
            public void onComplete() {
                // Enabled only after the grant; the SuppressLint reflects that the permission
                // check happened in requestPermissions.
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

    /*Initiates location updates*/
    private void startLocationUpdates() {
        try {
            // Updates start only when AppController.loadLocation returns true; otherwise no fixes
            // arrive and the status keeps its initial state.
            if (AppController.loadLocation(activity)) {
                locationCallback = new LocationFetcher.LocationCallback() {
                    @Override
                    public void onLocationChanged(Location location, Timer timer, LocationManager locationManager) {
                        // Null fixes are ignored and change nothing.
                        if (location != null) {
                            // Every fix updates the position, distances and accuracy. The route is
                            // requested on the first fix within 30 m.
                            triggerGarbageCollection();
                            AppController.latitude = location.getLatitude();
                            AppController.longitude = location.getLongitude();
                            distanceToStart = AppUtils.distanceBetween(AppController.latitude, AppController.longitude, AppState.selectedRoad.getSegment().getStartPoint().latitude, AppState.selectedRoad.getSegment().getStartPoint().longitude);
                            distanceToEnd = AppUtils.distanceBetween(AppController.latitude, AppController.longitude, AppState.selectedRoad.getSegment().getEndPoint().latitude, AppState.selectedRoad.getSegment().getEndPoint().longitude);
                            gpsAccuracy = location.getAccuracy();
                            // For example, accuracy 18.4 passes; 42.7 fails and shows the waiting
                            // message with 43 after rounding.
                            accuracyOk = gpsAccuracy <= 30;
                            if (accuracyOk) {
                                // The first accurate fix requests the route on its own; later
                                // fixes rely on taps or buttons to request routes again.
                                if (firstFix) {
                                    firstFix = false;
                                    routeUrlTask = new RouteUrlTask();
                                    routeUrlTask.execute();
                                }
                                refreshStatus();
                            } else
                                showMessage(View.VISIBLE, new SpannedString("Please wait until we calibrate your GPS accuracy to 30 " +
                                        "metre(s). Your current GPS accuracy is : " + Math.round(gpsAccuracy) + " metre(s)"), activity.getResources().getColor(R.color.blue_fab_bg));
                        }
                    }
                };
                locationFetcher = new LocationFetcher();
                // Uses the same arguments that onResume passes when it restarts updates.
                locationFetcher.start(activity, locationCallback, 5);
            }
        } catch (Exception e) {
            // Any exception while setting up updates shows only this toast.
            Toast.makeText(activity, activity.getResources().getString(R.string.location_capture_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void refreshStatusAfterRoute() {
        refreshStatus();
    }

    /*Called on clicking start survey button*/
    private void startSurvey() {
        // Set before the task runs, so RouteUrlTask builds the start-to-end URL and, with
        // accuracyOk true, fetches the end route.
        surveyStarted = true;
        refreshStatus();
        showMessage(View.VISIBLE, new SpannableString(getString(R.string.survey_started)), activity.getResources().getColor(R.color.green_resolved));
        if (!routeUrlTask.isCancelled()) {
            routeUrlTask.cancel(true);
        }
        routeUrlTask = new RouteUrlTask();
        routeUrlTask.execute();
    }

    /*Called on updating connectivity status*/
    public void updateConnectionStatus(boolean connected) {
        // Writes to the static status view, so it uses whichever view the last onCreate found.
        if (connected) connectionStatusView.setVisibility(View.GONE);
        else {
            connectionStatusView.setVisibility(View.VISIBLE);
            connectionStatusView.setText("Could not connect to internet");
            connectionStatusView.setBackgroundColor(Color.RED);
            connectionStatusView.setTextColor(Color.WHITE);
        }
    }

    /*Connectivity listener*/
    private final ConnectivityListener connectivityListener = new ConnectivityListener() {
        // Both callbacks are empty, so connectivity changes received through CheckConnectivity
        // change nothing on screen through this listener.
        @Override
        public void onConnected(boolean firstTime) {
        }

        @Override
        public void onDisconnected(boolean firstTime) {
        }
    };

    /*Registers the connectivity receiver*/
    private void registerConnectivityReceiver() {
        // Registered in onCreate and unregistered in onDestroy.
        registerReceiver(connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /*Unregisters the connectivity receiver*/
    private void unregisterConnectivityReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so that case is only logged.
            unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /*Setup Toolbar*/
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        // setSupportActionBar must run first, or getSupportActionBar has no bar to return.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only finishes the screen; it does not end the segment on the server.
                activity.finish();
            }
        });
        final Drawable upArrow = getResources().getDrawable(R.mipmap.back);
        // Tints the back icon white with SRC_ATOP before using it as the up indicator.
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle("Start Survey");
        toolbar.setTitleTextColor(Color.WHITE);
    }

    /*Checks whether the current location lies on the survey path; opens obstruction marking if requested*/
    private void checkSurveyPath(boolean markObstruction) {
        // Until a route is parsed there is no path to leave.
        if (routePoints == null || PolyUtil.isLocationOnPath(new LatLng(AppController.latitude, AppController.longitude), routePoints, true, 15)) {
            // Uses a geodesic test with a 15 metre tolerance, so a point 10 m off the route counts
            // as on it and one 20 m off does not.
            onSurveyPath = true;
        } else {
            onSurveyPath = false;
        }
        if (onSurveyPath) {
            showMessage(View.VISIBLE, new SpannableString(getString(R.string.survey_started)), activity.getResources().getColor(R.color.green_resolved));
            if (markObstruction) {
                // Stores the request source and the current position in shared state before
                // opening SelectImageDialogActivity with the obstruction extra.
                AppController.imageRequestSource = 7;
                AppState.currentLocation = new LatLng(AppController.latitude, AppController.longitude);
                startActivity(new Intent(activity, SelectImageDialogActivity.class).putExtra("isFromWQSMarkObstruction", true));
            }
        } else{
            // Off the route, the phone vibrates and one of two red messages appears, depending on
            // whether the check came from the obstruction button.
            AppUtils.getInstance().vibrate(activity);
            if (markObstruction)
                showMessage(View.VISIBLE, new SpannableString("You are out of survey path. Please move along the survey path then click mark obstruction"), activity.getResources().getColor(R.color.red));
            else
                showMessage(View.VISIBLE, new SpannableString("Alert ! You are moving out of survey path. Please move along the survey path."), activity.getResources().getColor(R.color.red));
        }
    }

    /*Triggered on clicking end survey*/
    private void onEndSurveyClicked() {
        // For example, a distance of 25 only shows the warning and leaves the survey running,
        // while 8 submits the segment end.
        if (distanceToEnd > 10) {
            AppUtils.getInstance().vibrate(activity);
            showMessage(View.VISIBLE, new SpannedString("You haven't reached the end point of your survey yet. If you choose to end your current survey, the data " +
                            "captured till now to survey " + AppState.selectedRoad.getRoadName() + " would be lost. "+ "Click back to cancel the survey"),
                    Color.RED);
        } else
            submitSegmentEnd();
    }

    /*End an ongoing segment*/
    private void submitSegmentEnd() {
        // Any visibility other than VISIBLE hides the message. Message and color are ignored in
        // that case, so null and 0 are acceptable here.
        showMessage(View.GONE, null, 0);
        // The path prefix depends on the selected survey's type.
        String url = "https://survey-api.example/api/" + ApiUrlProvider.getInstance().getPathPrefix(AppState.selectedSurvey.getSurveyType()) + "end-segment-survey";
        HashMap<String, String> params = new HashMap<>();
        params.put("segment_id", AppState.selectedRoad.getSegment().getSegmentId());
        // The user id is read from preferences, with an empty string as the default.
        params.put("user_id", PrefsHelper.getPref(activity, "id", ""));
        // The side id sent here comes from selectedRoadLandmark. The nearest-segment query uses the side
        // id of the current segment instead.
        params.put("side_id", AppState.selectedRoadLandmark.getSideId() + "");
        // Only an error body with httpCode 400 sends the user back to road selection; every other
        // error is silent.
        new ApiRequest(activity, 2, url, params, new JsonResponseListener() {
            @Override
            public void onError(JSONObject response) {
                if (response.optInt("httpCode") == 400) {
                    startActivity(new Intent(activity, SelectRoadToSurvey.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    activity.finish();
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                AppUtils.showToast(activity, 200, response.optString("message"));
                AppUtils.vibrate(activity);
                // After a successful end, the server is asked for the next segment near the
                // current position.
                checkNearestSegment();
            }
        }, true, 0);
    }

    /*Check for other nearest segment to be surveyed*/
    private void checkNearestSegment() {
        // The replace calls run on the template literal before it is joined to the prefix. For
        // example, road 5 at (12.9, 77.6) on side 2 gives
        // 5/nearest-segment?latitude=12.9&longitude=77.6&max_distance=1000&side_id=2.
        String url = "https://survey-api.example/api/" + ApiUrlProvider.getInstance().getPathPrefix(AppState.selectedSurvey.getSurveyType()) +
                "<ROAD_ID>/nearest-segment?latitude=<LATITUDE>&longitude=<LONGITUDE>&max_distance=1000&side_id=<SIDE_ID>"
                        .replace("<ROAD_ID>", AppState.selectedRoad.getRoadId())
                        .replace("<LATITUDE>", AppController.latitude + "")
                        .replace("<LONGITUDE>", AppController.longitude + "")
                        .replace("<SIDE_ID>", AppState.selectedRoad.getSegment().getSideId() + "");
        new ApiRequest(activity, 1, url, null, new JsonResponseListener() {
            @Override
            public void onError(JSONObject response) {
            }

            @Override
            public void onSuccess(JSONObject response) {
                // An httpCode of 404 in the success body means no nearby segment is left, so the
                // survey is finished; any other reply is treated as a next segment.
                if (response.optInt("httpCode") == 404) {
                    showSurveyFinishedDialog();
                } else
                    showSegmentCompletedDialog(response);
            }
        }, true, 0);
    }

    /*Show survey finished dialog*/
    private void showSurveyFinishedDialog() {
        // The segment length is rounded for display, for example 152.6 becomes 153.
        AppController.showAlertDialog(activity, "Survey ended successfully", "Thank you for surveying " + Math.round(AppState.selectedRoad.getSegment().getLength()) + " metre(s) " +
                "of " + AppState.selectedRoad.getRoadName(), false, new DialogCallback() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing
                // SelectRoadToSurvey instead of stacking another one on top.
                startActivity(new Intent(activity, SelectRoadToSurvey.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                activity.finish();
            }

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    /*Show segment completed dialog*/
    private void showSegmentCompletedDialog(final JSONObject response) {
        // Confirming stores the returned segment and restarts the flow; cancelling returns to road
        // selection.
        AppController.showAlertDialog(activity, "Survey ended successfully", "Thank you for surveying " + Math.round(AppState.selectedRoad.getSegment().getLength()) + " metre(s) " +
                "of " + AppState.selectedRoad.getRoadName() + ". Would you like to continue " +
                "surveying other segments of the road?", true, new DialogCallback() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                new SegmentSaveTask(response).execute();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                startActivity(new Intent(activity, SelectRoadToSurvey.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                activity.finish();
            }
        });
    }

    /*Stores the next segment and restarts the survey for it*/
    private class SegmentSaveTask extends AsyncTask<Void, Void, Void> {
        JSONObject response = null;

        SegmentSaveTask(JSONObject segmentJson) {
            response = segmentJson;
            // Runs on the caller's thread when the dialog is confirmed, before the background work
            // starts.
            AppUtils.showToast(activity, 101, "Gearing up to survey next segment...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            RoadSegment roadSegment = new RoadSegment();
            // Every field is read from the "segment" object of the nearest-segment reply.
            roadSegment.setSideId(response.optJSONObject("segment").optInt("side_id"));
            roadSegment.setId(response.optJSONObject("segment").optString("id"));
            roadSegment.setSegmentNo(response.optJSONObject("segment").optString("segment_no"));
            roadSegment.setDistanceAway(response.optJSONObject("segment").optString("distance_away"));
            roadSegment.setLength(response.optJSONObject("segment").optDouble("length"));
            JSONArray startCoordinates = response.optJSONObject("segment").optJSONArray("start_coordinates");
            JSONArray endCoordinates = response.optJSONObject("segment").optJSONArray("end_coordinates");
            // Coordinate arrays are read as [latitude, longitude]. The end nearer the current
            // position becomes the start; for example, if start_coordinates is 300 away and
            // end_coordinates is 50 away, they are swapped so the 50 point becomes the start.
            if (AppUtils.distanceBetween(AppController.latitude, AppController.longitude, startCoordinates.optDouble(0), startCoordinates.optDouble(1))
                    > AppUtils.distanceBetween(AppController.latitude, AppController.longitude, endCoordinates.optDouble(0), endCoordinates.optDouble(1))) {
                roadSegment.setEnd(new LatLng(startCoordinates.optDouble(0), startCoordinates.optDouble(1)));
                roadSegment.setStart(new LatLng(endCoordinates.optDouble(0), endCoordinates.optDouble(1)));
            } else {
                roadSegment.setStart(new LatLng(startCoordinates.optDouble(0), startCoordinates.optDouble(1)));
                roadSegment.setEnd(new LatLng(endCoordinates.optDouble(0), endCoordinates.optDouble(1)));
            }
            // Replaces the segment in shared state, so every later distance, marker and URL uses
            // the new segment.
            AppState.selectedRoad.setSegment(roadSegment);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            AppUtils.showToast(activity, 200, "Gearing up to survey next segment...");
            // Removes all markers and lines from the previous segment.
            map.clear();
            // Reuses the tap path to put the position 0.00001 degrees north and east of the new
            // start, which recomputes both distances and refreshes the status.
            onMapClicked(new LatLng(AppState.selectedRoad.getSegment().getStartPoint().latitude + .00001, AppState.selectedRoad.getSegment().getStartPoint().longitude + .00001));
            // Reset so the next route is the start route and the end route can be fetched again
            // for the new segment.
            surveyStarted = false;
            endRouteReady = false;
            // Cancels the task that onMapClicked just started, so its result is dropped if it has
            // not finished and only the task below is used.
            if (!routeUrlTask.isCancelled()) {
                routeUrlTask.cancel(true);
            }
            routeUrlTask = new RouteUrlTask();
            routeUrlTask.execute();
        }
    }

    /**
     * refreshStatus sets its own listener on startSurvey, which replaces this binding for that
     * button.
     */
    @OnClick({R.id.markObstruction, R.id.startSurvey, R.id.endSurvey})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.startSurvey:
                startSurvey();
                break;
            case R.id.endSurvey:
                onEndSurveyClicked();
                break;
            case R.id.markObstruction:
                // true makes checkSurveyPath open obstruction marking when the position is on the
                // route.
                checkSurveyPath(true);
                break;
        }
    }
}
