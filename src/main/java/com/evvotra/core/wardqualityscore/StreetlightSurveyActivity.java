/*
 * Runs a streetlight survey over one road segment. It guides the user to the segment's start with
 * a walking route from the Google Directions API, records light-sensor readings tagged with the
 * current position while the user walks toward the segment's end, then uploads them and offers the
 * next segment. Position comes from GPS fixes in startLocationUpdates or from map clicks in
 * setCurrentLocation. Both write the shared AppController coordinates and the start and end
 * distances that updateSurveyStatus uses to set buttons and messages. RouteUrlTask builds the
 * directions URL, fetchStartRoute or fetchEndRoute sends it, and RouteParseTask turns the reply
 * into routePoints and a drawn polyline, while the flags surveyStarted, calibrated, onPath and
 * endRouteFetched carry the phase between these asynchronous callbacks.
 */
package com.evvotra.core.wardqualityscore;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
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
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.roads.ApiUrlProvider;
import com.evvotra.helpers.common.LocationFetcher;
import com.evvotra.helpers.map.RoadSegment;
import com.evvotra.listener.ConnectivityListener;
import com.evvotra.listeners.DialogCallback;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.model.map.CircleOverlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the map through onMapReady and relies on PermissionActivity's requestPermissions before
 * any location updates start.
 */
public class StreetlightSurveyActivity extends PermissionActivity implements OnMapReadyCallback {

    /**
     * Shows the latest lux value against the sensor's maximum range. updateSurveyStatus makes it
     * visible only once the survey has started.
     */
    @BindView(R.id.Luxreading)
    TextView Luxreading;
    /**
     * Static and assigned only in onMapReady, so drawRoute, setCurrentLocation and NextSegmentTask
     * need the map to be ready before they run.
     */
    private static GoogleMap map;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private Activity activity;
    @BindView(R.id.displayAccuracy)
    TextView displayAccuracy;
    @BindView(R.id.startSurvey)
    Button startSurvey;
    @BindView(R.id.endSurvey)
    Button endSurvey;
    /**
     * Static and looked up in onCreate. showConnectionStatus writes to it.
     */
    private static TextView connectionStatusView;
    /**
     * Set by beginSurvey and cleared by NextSegmentTask. RouteUrlTask reads it when it runs, to
     * pick which route to build, and updateSurveyStatus reads it to pick its branch.
     */
    private boolean surveyStarted;
    /**
     * Recomputed from the shared position on every GPS fix and map click. updateSurveyStatus and
     * stopSurvey compare it and endDistance against 10.
     */
    private double startDistance;
    private double endDistance;
    /**
     * Holds Location.getAccuracy from the last GPS fix, in metres. It stays 0 until the first fix,
     * which passes the 30 m gate.
     */
    private float gpsAccuracy;
    private final List<String> permissions = new ArrayList<>();
    /**
     * Starts true. startLocationUpdates sets it from each fix, and setCurrentLocation forces
     * it back to true.
     */
    private boolean calibrated = true;
    private boolean startRouteDrawn = false;
    /**
     * Gates fetchEndRoute. It is set once the end route has been parsed and cleared by
     * NextSegmentTask. Requests sent before the first parse completes are not blocked by it.
     */
    private boolean endRouteFetched = false;
    private Marker startMarker;
    private Marker endMarker;
    /**
     * The current route task. Each new position or phase change cancels it, if it is not already
     * cancelled, and replaces it.
     */
    private StreetlightSurveyActivity.RouteUrlTask routeTask;
    /**
     * Stays null until a route has been parsed. checkRoutePosition treats null as being on the
     * path.
     */
    ArrayList<LatLng> routePoints = null;
    /**
     * Written only by checkRoutePosition and read by the light listener to decide whether a
     * reading is kept.
     */
    private boolean onPath = false;
    /**
     * Each CircleOverlay stores a reading's position as its centre and the lux value as its
     * radius. UploadSurveyTask serialises this list, and NextSegmentTask empties it.
     */
    ArrayList<CircleOverlay> luxReadings = new ArrayList<>();
    /**
     * Set true by each calibrated GPS fix and flipped by each kept light reading.
     */
    boolean recording = false;
    /**
     * The marker for the last map-clicked or injected position. setCurrentLocation removes it
     * before adding a new one.
     */
    Marker currentMarker;
    /**
     * Created in startLocationUpdates, only when GPS is enabled. onDestroy stops it.
     */
    LocationFetcher locationHelper;
    LocationFetcher.LocationCallback locationListener;
    SensorManager sensorManager;
    Sensor lightSensor;
    /**
     * Taken from the sensor's getMaximumRange in onCreate and shown as the denominator in the lux
     * label.
     */
    float maxLightRange;
    /**
     * Registered in onCreate at SENSOR_DELAY_NORMAL and unregistered in onDestroy.
     */
    SensorEventListener lightListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                // For a TYPE_LIGHT sensor, values[0] is the ambient illuminance in lux.
                float value = event.values[0];
                // Lux is recorded only while calibrated, after Start Survey, and while
                // checkRoutePosition last found the position within 15 m of the route (or no route
                // parsed yet).
                if (calibrated) {
                    if(surveyStarted && onPath) {
                        recording = !recording;
                        // The position comes from the shared AppController coordinates as they
                        // stand when the sensor event arrives, not from a fix taken at that
                        // moment. Several readings can therefore share one position.
                        CircleOverlay reading = new CircleOverlay();
                        reading.setCenter(new LatLng(AppController.latitude, AppController.longitude));
                        reading.setRadius(value);
                        luxReadings.add(reading);
                    }
                }
                // The label is updated whether or not the reading was kept, but only once
                // updateSurveyStatus has made it visible.
                if (Luxreading.getVisibility() == View.VISIBLE)
                    Luxreading.setText("Lux value : " + value + " / " + maxLightRange);
            }
        }
    };
    /**
     * Cleared by the first fix within 30 m, which requests the route.
     */
    boolean waitingForFirstFix = true;
    /**
     * Passed to RouteParseTask and drawRoute to tell the route to the segment start apart from the
     * route from start to end.
     */
    private final int startRequestType = 1;
    private final int endRequestType = 2;
    /**
     * buildDirectionsUrl keeps this list holding exactly one element, the most recent origin.
     */
    private final ArrayList<LatLng> originPoints = new ArrayList<>();

    /**
     * The navigation icon finishes the activity. The back arrow is tinted white with SRC_ATOP, so
     * it keeps its shape and only its colour changes.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        final Drawable upArrow = getResources().getDrawable(R.mipmap.back);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle("Start Survey");
        toolbar.setTitleTextColor(Color.WHITE);
    }

    /**
     * Sets the message and button visibility from gpsAccuracy, surveyStarted and the distances.
     * Example: with accuracy 12 and the survey not started, a startDistance of 6 makes Start call
     * beginSurvey, while 25 makes Start only vibrate and show a red hint. Once the survey has
     * started, End and the lux label appear and checkRoutePosition may replace the green message.
     */
    private void updateSurveyStatus() {
        AppController.logEvent("distance between current location and start point", "" + startDistance);
        AppController.logEvent("location accuracy", "" + gpsAccuracy + " metre(s)");
        if (gpsAccuracy <= 30) {
            if (!surveyStarted) {
                showAccuracyMessage(View.VISIBLE, new SpannableString("Please move to start point of your survey"), activity.getResources().getColor(R.color.blue_fab_bg));
                // The accepted range is (0, 10]. A startDistance of exactly 0 falls to the else
                // branch, as it does before any position is known.
                if (startDistance > 0 && startDistance <= 10) {
                    startSurvey.setVisibility(View.VISIBLE);
                    // Setting a click listener replaces the one ButterKnife bound to
                    // onViewClicked. From here on, the Start button follows whichever branch last
                    // ran.
                    startSurvey.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            beginSurvey();
                        }
                    });
                    endSurvey.setVisibility(View.GONE);
                    Luxreading.setVisibility(View.GONE);
                } else {
                    startSurvey.setVisibility(View.VISIBLE);
                    startSurvey.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.getInstance().vibrate(activity);
                            showAccuracyMessage(View.VISIBLE, new SpannedString("Please move to start point of survey, then click Start Survey button."), Color.RED);
                        }
                    });
                    endSurvey.setVisibility(View.GONE);
                    Luxreading.setVisibility(View.GONE);
                }
            } else {
                // checkRoutePosition runs right after and may replace this message with the
                // off-path alert.
                showAccuracyMessage(View.VISIBLE, new SpannableString(getString(R.string.survey_started)), activity.getResources().getColor(R.color.green_resolved));
                checkRoutePosition();
                startSurvey.setVisibility(View.GONE);
                Luxreading.setVisibility(View.VISIBLE);
                endSurvey.setVisibility(View.VISIBLE);
                if (endDistance <= 10)
                    endSurvey.setVisibility(View.VISIBLE);
            }
        } else {
            // Math.round can show a value at the limit while the gate still fails. An accuracy of
            // 30.4 shows "30 metre(s)" here.
            showAccuracyMessage(View.VISIBLE, new SpannedString("Please wait until we calibrate your GPS accuracy to 30 metre(s), your current GPS accuracy is " + Math.round(gpsAccuracy) + " metre(s)"), activity.getResources().getColor(R.color.blue_fab_bg));
        }
    }

    /**
     * Builds a walking Directions URL with origin and destination as "lat,lng" and records the
     * origin in originPoints. Example: origin (12.9, 77.6) and destination (12.91, 77.61) give
     * .../directions/json?origin=12.9,77.6&destination=12.91,77.61&sensor=true&mode=walking. The
     * caller appends the key parameter.
     */
    private String buildDirectionsUrl(LatLng origin, LatLng dest) {
        if (originPoints.size() == 1)
            originPoints.remove(0);
        originPoints.clear();
        originPoints.add(origin);
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String sensor = "sensor=true";
        String mode = "mode=walking";
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&" + mode;
        String output = "json";
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
        return url;
    }

    /**
     * Posts the change to the UI thread, so background callbacks can call it. The blink animation
     * restarts on every call. With any visibility other than VISIBLE, message and colour are
     * ignored, which is why finishSurvey can pass null and 0.
     */
    private void showAccuracyMessage(final int visibility, final Spanned message, final int color) {
        final Animation blink = AnimationUtils.loadAnimation(activity, R.anim.blink);
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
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
            // This fallback runs on the calling thread, not through runOnUiThread.
            e.printStackTrace();
            displayAccuracy.setText("");
            displayAccuracy.setVisibility(View.GONE);
        }
    }

    /**
     * Map clicks and NextSegmentTask reach this method. It writes the shared AppController
     * position, which the light listener and route URLs read. calibrated is forced to true here,
     * while gpsAccuracy keeps the value from the last GPS fix.
     */
    private void setCurrentLocation(LatLng location) {
        AppController.latitude = location.latitude;
        AppController.longitude = location.longitude;
        if (currentMarker != null) {
            currentMarker.remove();
        }
        currentMarker = AppUtils.getInstance().addMarker(map, location, "Current Location", "Fake Location", 240.0f);
        // Both distances are measured to the segment currently held in AppState.selectedRoad, so
        // that road and its segment must already be set.
        startDistance = AppUtils.distanceBetween(AppController.latitude, AppController.longitude,
                AppState.selectedRoad.getSegment().getStartPoint().latitude, AppState.selectedRoad.getSegment().getStartPoint().longitude);
        endDistance = AppUtils.distanceBetween(AppController.latitude, AppController.longitude,
                AppState.selectedRoad.getSegment().getEndPoint().latitude, AppState.selectedRoad.getSegment().getEndPoint().longitude);
        calibrated = true;
        if (calibrated) {
            // routeTask is never null here because onCreate creates one. A pending task is
            // cancelled so that only the task for this position starts a route request.
            if (!routeTask.isCancelled()) {
                routeTask.cancel(true);
            }
            routeTask = new StreetlightSurveyActivity.RouteUrlTask();
            routeTask.execute();
            // refreshStatus only calls updateSurveyStatus, so together with the last line the
            // status is refreshed twice for each call.
            refreshStatus();
        } else
            showAccuracyMessage(View.VISIBLE, new SpannedString("Please wait until we calibrate your GPS accuracy to 30 metre(s), your current GPS accuracy is " + Math.round(gpsAccuracy) + " metre(s)"), activity.getResources().getColor(R.color.blue_fab_bg));
        updateSurveyStatus();
    }

    /**
     * Fits the camera to the builder's points with padding of 20% of the screen width. Example:
     * 1080 px wide gives 216 px padding. Passing width and height lets newLatLngBounds work before
     * the map is laid out, and an empty builder throws on build, which the catch absorbs.
     */
    private void zoomToBounds(LatLngBounds.Builder builder) {
        try {
            LatLngBounds bounds = builder.build();
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            int padding = (int) (width * 0.20);
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            map.animateCamera(cu);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The background step only builds the URL string. The request starts from onPostExecute on the
     * UI thread.
     */
    private class RouteUrlTask extends AsyncTask<Void, Void, Void> {
        String directionsUrl = "";

        @Override
        protected Void doInBackground(Void... params) {
            // surveyStarted is read when the task runs, not when it is created. A task created
            // just before beginSurvey can therefore still build the start-to-end route.
            if(!surveyStarted) {
                directionsUrl = buildDirectionsUrl(new LatLng(AppController.latitude, AppController.longitude),
                        AppState.selectedRoad.getSegment().getStartPoint()) + "&key=" + "YOUR_GOOGLE_MAPS_API_KEY";
            } else {
                directionsUrl = buildDirectionsUrl(AppState.selectedRoad.getSegment().getStartPoint(),
                        AppState.selectedRoad.getSegment().getEndPoint()) + "&key=" + "YOUR_GOOGLE_MAPS_API_KEY";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Before the survey, a calibrated position requests the route to the segment start.
            // Every other case goes to fetchEndRoute, which sends nothing once endRouteFetched is
            // true.
            if (!surveyStarted && calibrated) {
                fetchStartRoute(directionsUrl);
            } else {
                fetchEndRoute(directionsUrl);
            }
            updateSurveyStatus();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute already runs on the UI thread, so this Runnable executes immediately.
            // It removes the previously drawn route line from the map.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (routePolyline != null) {
                        routePolyline.remove();
                    } else {
                        routePolyline = null;
                    }
                }
            });
        }
    }

    /**
     * Sends the directions request through ApiRequest. A reply without error_message is handed as
     * a string to RouteParseTask for parsing off the UI thread.
     */
    private void fetchStartRoute(String directionsUrl) {
        new ApiRequest(activity, 1, directionsUrl, null, new JsonResponseListener() {
            @Override
            public void onError(JSONObject obj) {

            }

            @Override
            public void onResponse(JSONObject obj) {
                if (!obj.has("error_message")) {
                    new StreetlightSurveyActivity.RouteParseTask(startRequestType).execute(String.valueOf(obj));
                } else {
                    // The toast text is read from the reply's message field, not from
                    // error_message.
                    AppUtils.showToast(activity, 100, obj.optString("message"));
                }
            }
        }, true, 0);
    }

    /**
     * The single route line drawn by drawRoute. Each new draw removes the previous one first.
     */
    private Polyline routePolyline = null;

    /**
     * Parses the directions JSON in the background with DirectionsParser. Its onPostExecute, on
     * the UI thread, sets the phase flag for its mode and draws the route.
     */
    private class RouteParseTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        int routeMode = -1;

        RouteParseTask(int routeMode) {
            this.routeMode = routeMode;
        }

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;
            try {
                // A malformed reply is caught, so routes stays null and no new points are
                // produced.
                jObject = new JSONObject(jsonData[0]);
                DirectionsParser parser = new DirectionsParser();
                routes = parser.parseRoutes(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points;
            // Flags are set before drawing. startRequestType is the route to the segment start, and
            // endRequestType is the route from start to end.
            if (routeMode == startRequestType) {
                startRouteDrawn = true;
                updateSurveyStatus();
            } else if (routeMode == endRequestType) {
                endRouteFetched = true;
            }
            // Each route replaces routePoints, so only the last parsed route is drawn and used for
            // the on-path check. A failed parse gives no routes.
            for (int i = 0; result != null && i < result.size(); i++) {
                points = new ArrayList<LatLng>();
                List<HashMap<String, String>> path = result.get(i);
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);
                    // Each point map carries its coordinates as strings under "lat" and "lng".
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);
                    points.add(position);
                }
                routePoints = new ArrayList<>();
                routePoints.addAll(points);
            }
            // When the result is null or empty, routePoints still holds any earlier route, and
            // that route is redrawn with this request's mode.
            if (routePoints != null) {
                drawRoute(routePoints, routeMode);
            }
        }
    }

    /**
     * Draws the route 10 px wide, replaces routePolyline, adds a start or end marker by mode, and
     * fits the camera to that marker plus every route point. The end mode also passes the points
     * to PolylineDrawer for a second drawing.
     */
    private void drawRoute(List<LatLng> points, int mode) {
        PolylineOptions lineOptions = new PolylineOptions();
        lineOptions.width(10.0f);
        lineOptions.addAll(points);
        if (routePolyline != null) {
            routePolyline.remove();
        }
        routePolyline = map.addPolyline(lineOptions);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (mode == startRequestType) {
            // A new marker is added on every draw. Only map.clear in NextSegmentTask removes
            // earlier start and end markers.
            startMarker = AppUtils.getInstance().addMarker(map, AppState.selectedRoad.getSegment().getStartPoint(),
                    "Start point to survey " + AppState.selectedRoad.getRoadName(), "", 120.0f);
            builder.include(startMarker.getPosition());

        } else {
            endMarker = AppUtils.getInstance().addMarker(map, AppState.selectedRoad.getSegment().getEndPoint(),
                    "End point to survey " + AppState.selectedRoad.getRoadName(), "", 0.0f);
            builder.include(endMarker.getPosition());
            PolylineDrawer.getInstance().drawPolyline(map, points);
        }
        for (LatLng latLng : points) {
            builder.include(latLng);
        }
        zoomToBounds(builder);
    }

    /**
     * Sends the start-to-end directions request unless that route has already been parsed for this
     * segment. A reply without error_message is parsed as the end route.
     */
    private void fetchEndRoute(String directionsUrl) {
        if (!endRouteFetched) {
            new ApiRequest(activity, 1, directionsUrl, null, new JsonResponseListener() {
                @Override
                public void onError(JSONObject obj) {

                }

                @Override
                public void onResponse(JSONObject obj) {
                    if (!obj.has("error_message")) {
                        new StreetlightSurveyActivity.RouteParseTask(endRequestType).execute(String.valueOf(obj));
                    } else {
                        AppUtils.showToast(activity, 100, obj.optString("message"));
                    }
                }
            }, true, 0);
        }
    }

    /**
     * Serialises luxReadings into a payload shaped like {"user_id":…, "road_id":…, "segment_id":…,
     * "data":[{"coordinates":[12.97, 77.59], "lux":"42.0"}]}. The lux value is sent as a string
     * built by concatenation. A loading indicator spans the build, and the upload starts in
     * onPostExecute.
     */
    private class UploadSurveyTask extends AsyncTask<Void, Void, Void> {

        JSONObject payload = new JSONObject();

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // The user id is read from preferences under "id", with "" as the default.
                payload.put("user_id", PrefsHelper.getPref(activity, "id", ""));
                payload.put("road_id", AppState.selectedRoad.getRoadId());
                payload.put("segment_id", AppState.selectedRoad.getSegment().getId());
                JSONArray surveyArray = new JSONArray();
                // Coordinates are written latitude first, matching the order NextSegmentTask reads
                // from segment responses.
                for (int i = 0; i < luxReadings.size(); i++) {
                    CircleOverlay circle = luxReadings.get(i);
                    JSONObject surveyObj = new JSONObject();
                    JSONArray coordinates = new JSONArray();
                    coordinates.put(circle.getCenter().latitude);
                    coordinates.put(circle.getCenter().longitude);
                    surveyObj.put("coordinates", coordinates);
                    surveyObj.put("lux", "" + circle.getRadius());
                    surveyArray.put(surveyObj);
                }
                payload.put("data", surveyArray);
            } catch (Exception e) {
            }
            // An exception stops the build early. Whatever fields were put before it are still
            // uploaded.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            AppController.hideLoading(activity);
            uploadSurveyData(payload);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppController.showLoading(activity, "");
        }
    }

    /**
     * Confirming builds the next segment from the nearest-segment reply. Cancelling returns to
     * SelectRoadToSurvey with FLAG_ACTIVITY_CLEAR_TOP and finishes. The length is rounded, so
     * 152.6 shows as 153 metre(s).
     */
    private void showSurveyEnded(final JSONObject summary) {
        AppController.showAlertDialog(activity, "Survey ended successfully", "Thank you for surveying " + Math.round(AppState.selectedRoad.getSegment().getLength()) + " metre(s) of " + AppState.selectedRoad.getRoadName() + ". Would you like to continue surveying other segments of the road?", true, new DialogCallback() {
            @Override
            public void onConfirm(DialogInterface dialogInterface) {
                new NextSegmentTask(summary).execute();
            }

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                startActivity(new Intent(activity, SelectRoadToSurvey.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                activity.finish();
            }
        });
    }

    /**
     * Builds a RoadSegment from the reply's "segment" object and orients it so its start is the
     * endpoint nearer to the current position. It then stores the segment in AppState before the
     * UI resets for the new segment.
     */
    private class NextSegmentTask extends AsyncTask<Void, Void, Void> {

        JSONObject segmentData;

        NextSegmentTask(JSONObject obj) {
            segmentData = obj;
            AppUtils.showToast(activity, 101, "Gearing up to survey next segment...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            RoadSegment segment = new RoadSegment();
            segment.setSideId(segmentData.optJSONObject("segment").optInt("side_id"));
            segment.setId(segmentData.optJSONObject("segment").optString("id"));
            segment.setSegmentNo(segmentData.optJSONObject("segment").optString("segment_no"));
            segment.setDistanceAway(segmentData.optJSONObject("segment").optString("distance_away"));
            segment.setLength(segmentData.optJSONObject("segment").optDouble("length"));
            // Coordinate arrays are read as [latitude, longitude].
            JSONArray startCoordinates = segmentData.optJSONObject("segment").optJSONArray("start_coordinates");
            JSONArray endCoordinates = segmentData.optJSONObject("segment").optJSONArray("end_coordinates");
            double distanceFromStart = AppUtils.distanceBetween(AppController.latitude, AppController.longitude, startCoordinates.optDouble(0), startCoordinates.optDouble(1));
            double distanceFromEnd = AppUtils.distanceBetween(AppController.latitude, AppController.longitude, endCoordinates.optDouble(0), endCoordinates.optDouble(1));
            // Example: 80 from the listed start and 20 from the listed end swaps them, so the
            // survey begins at the nearer end.
            if (distanceFromStart > distanceFromEnd) {
                segment.setEndPoint(new LatLng(startCoordinates.optDouble(0), startCoordinates.optDouble(1)));
                segment.setStartPoint(new LatLng(endCoordinates.optDouble(0), endCoordinates.optDouble(1)));
            } else {
                segment.setStartPoint(new LatLng(startCoordinates.optDouble(0), startCoordinates.optDouble(1)));
                segment.setEndPoint(new LatLng(endCoordinates.optDouble(0), endCoordinates.optDouble(1)));
            }
            // This shared segment is what every later distance, route and marker reads. It is
            // written in the background, before onPostExecute runs.
            AppState.selectedRoad.setSegment(segment);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            AppUtils.showToast(activity, 200, "Gearing up to survey next segment...");
            // Clears every marker and polyline, including the old route and readings' context,
            // before the new segment's markers are drawn.
            map.clear();
            // Offsetting both coordinates by 0.00001 degrees puts the injected position roughly 1
            // to 1.6 m from the new start. That is inside (0, 10], so the Start button becomes
            // usable, whereas an exact 0 would fall outside that range.
            setCurrentLocation(new LatLng(AppState.selectedRoad.getSegment().getStartPoint().latitude + 0.00001, AppState.selectedRoad.getSegment().getStartPoint().longitude + 0.00001));
            // These flags are reset only after setCurrentLocation has already started a route task
            // that saw surveyStarted as true. That task is cancelled and replaced below so the new
            // one builds the route to the next segment's start. The next segment starts without
            // the readings already uploaded.
            surveyStarted = false;
            endRouteFetched = false;
            luxReadings.clear();
            if (!routeTask.isCancelled()) {
                routeTask.cancel(true);
            }
            routeTask = new StreetlightSurveyActivity.RouteUrlTask();
            routeTask.execute();
        }
    }

    /**
     * A JsonObjectRequest with a non-null body is sent by Volley as POST. Success shows the
     * server's message, vibrates and asks for the nearest segment. A 400 error returns to road
     * selection, and other errors are only logged.
     */
    private void uploadSurveyData(JSONObject requestParameters) {
        AppController.logEvent("requestParam", "" + requestParameters);
        // The path prefix depends on the selected survey's module, followed by "survey-data".
        String surveyDataUrl = "https://dev-api.example/api/" + ApiUrlProvider.getInstance().getPathPrefix(AppState.selectedSurvey.getModule()) + "survey-data";
        JsonObjectRequest uploadDataRequest = new JsonObjectRequest(surveyDataUrl, requestParameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    AppUtils.showToast(activity, 200, response.optString("message"));
                    AppUtils.vibrate(activity);
                    fetchNearestSegment();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                    startActivity(new Intent(activity, SelectRoadToSurvey.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    activity.finish();
                }
            }
        });
        AppController.getInstance().addToRequestQueue(uploadDataRequest);
    }

    private CheckConnectivity connectivityReceiver;

    private final ConnectivityListener connectivityCallback = new ConnectivityListener() {
        @Override
        public void onNetworkChange(boolean connected) {

        }

        @Override
        public void onConnectionCheck(boolean connected) {

        }
    };

    /**
     * Hides the banner when connected and otherwise shows a red "Could not connect to internet"
     * banner with white text.
     */
    public void showConnectionStatus(boolean connected) {
        if (connected) {
            connectionStatusView.setVisibility(View.GONE);
        } else {
            connectionStatusView.setVisibility(View.VISIBLE);
            connectionStatusView.setText("Could not connect to internet");
            connectionStatusView.setBackgroundColor(Color.RED);
            connectionStatusView.setTextColor(Color.WHITE);
        }
    }


    private void registerConnectivityReceiver() {
        // Listens for ConnectivityManager.CONNECTIVITY_ACTION broadcasts until
        // unregisterConnectivityReceiver runs.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void unregisterConnectivityReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so a repeated call is absorbed here.
            unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound by ButterKnife in onCreate. For the Start button, a listener set later in
     * updateSurveyStatus takes over from this binding.
     */
    @OnClick({R.id.startSurvey, R.id.endSurvey})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.startSurvey:
                beginSurvey();
                break;
            case R.id.endSurvey:
                stopSurvey();
                break;
            default:
                break;
        }
    }

    /**
     * The flag is set first, so that both updateSurveyStatus and the replacement RouteUrlTask take
     * the started branch and request the start-to-end route.
     */
    private void beginSurvey() {
        surveyStarted = true;
        updateSurveyStatus();
        showAccuracyMessage(View.VISIBLE, new SpannableString(getString(R.string.survey_started)), activity.getResources().getColor(R.color.green_resolved));
        if (!routeTask.isCancelled()) {
            routeTask.cancel(true);
        }
        routeTask = new StreetlightSurveyActivity.RouteUrlTask();
        routeTask.execute();
    }

    /**
     * Example: an endDistance of 14 only vibrates and shows the warning, leaving the readings in
     * place. An endDistance of 8 uploads them.
     */
    private void stopSurvey() {
        if (endDistance > 10) {
            AppUtils.getInstance().vibrate(activity);
            showAccuracyMessage(View.VISIBLE, new SpannedString("You haven't reached the end point of your survey yet. If you choose to end your current survey, the data captured till now to survey " + AppState.selectedRoad.getRoadName() + " would be lost. Click back to cancel the survey"), Color.RED);
        } else {
            finishSurvey();
        }
    }

    private void finishSurvey() {
        // Hides the message. The GONE path ignores the null message and the 0 colour.
        showAccuracyMessage(View.GONE, null, 0);
        new UploadSurveyTask().execute();
    }

    /**
     * Fills the URL placeholders with the road id, the current coordinates and the segment's side
     * id, with a fixed max_distance of 1000. An httpCode of 404 in the reply ends the whole
     * survey. Any other value, including the 0 that optInt returns when the field is absent,
     * offers the next segment.
     */
    private void fetchNearestSegment() {
        String nearestSegmentUrl = "https://dev-api.example/api/" + ApiUrlProvider.getInstance().getPathPrefix(AppState.selectedSurvey.getModule()) + "<ROAD_ID>/nearest-segment?latitude=<LATITUDE>&longitude=<LONGITUDE>&max_distance=1000&side_id=<SIDE_ID>";
        nearestSegmentUrl = nearestSegmentUrl.replace("<ROAD_ID>", AppState.selectedRoad.getRoadId()).replace("<LATITUDE>", "" + AppController.latitude)
                .replace("<LONGITUDE>", "" + AppController.longitude).replace("<SIDE_ID>", "" + AppState.selectedRoad.getSegment().getSideId());

        new ApiRequest(activity, 1, nearestSegmentUrl, null, new JsonResponseListener() {

            @Override
            public void onError(JSONObject obj) {
            }

            @Override
            public void onResponse(JSONObject obj) {
                int statusCode = obj.optInt("httpCode");
                if (statusCode == 404) {
                    showSurveyCompleted();
                } else {
                    showSurveyEnded(obj);
                }
            }
        }, true, 0);
    }

    /**
     * Offers a single confirm that returns to SelectRoadToSurvey with FLAG_ACTIVITY_CLEAR_TOP. The
     * cancel callback does nothing.
     */
    private void showSurveyCompleted() {
        AppController.showAlertDialog(activity, "Survey ended successfully", "Thank you for surveying " + Math.round(AppState.selectedRoad.getSegment().getLength()) + " metre(s) of " + AppState.selectedRoad.getRoadName(), false, new DialogCallback() {
            @Override
            public void onConfirm(DialogInterface dialogInterface) {
                startActivity(new Intent(activity, SelectRoadToSurvey.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                activity.finish();
            }

            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });
    }

    private void checkRoutePosition() {
        // true when the current position lies within 15 metres of the route, or no route is parsed
        // yet
        boolean isOnPath = routePoints == null || PolyUtil.isLocationOnPath(new LatLng(AppController.latitude, AppController.longitude), routePoints, true, 15);
        if (isOnPath) {
            onPath = true;
        } else {
            onPath = false;
        }
        // While off the path, every status refresh vibrates again, so the alert repeats with each
        // GPS fix or map click.
        if (onPath) {
            showAccuracyMessage(View.VISIBLE, new SpannableString(getString(R.string.survey_started)), activity.getResources().getColor(R.color.green_resolved));
        } else {
            AppUtils.getInstance().vibrate(activity);
            showAccuracyMessage(View.VISIBLE, new SpannableString("Alert ! You are moving out of survey path. Please move along the survey path."), activity.getResources().getColor(R.color.red));
        }
    }

    /**
     * getMapAsync calls onMapReady on the main thread once the map in R.id.map is ready.
     */
    private void initMap() {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    /**
     * Each call appends to permissions again.
     */
    private void requestLocationPermissions() {
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        requestPermissions(activity, permissions, new Callback() {
            @Override
            @SuppressLint("MissingPermission")
            public void onComplete() {
                // map is set here because this method runs from onMapReady. Location updates start
                // only after both permissions are granted.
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
     * Every fix updates the position, distances and accuracy. Map clicks reach setCurrentLocation
     * instead.
     */
    private void startLocationUpdates() {
        try {
            // When loadLocation reports GPS as disabled, no listener is created and locationHelper
            // stays null.
            boolean gpsEnabled = AppController.loadLocation(activity);
            if (gpsEnabled) {
                locationListener = new LocationFetcher.LocationCallback() {
                    @Override
                    public void onLocationReceived(Location location, Timer timer, LocationManager locationManager) {
                        if (location != null) {
                            triggerGarbageCollection();
                            // Each fix overwrites the shared position, including one injected by a
                            // map click.
                            AppController.latitude = location.getLatitude();
                            AppController.longitude = location.getLongitude();
                            startDistance = AppUtils.distanceBetween(AppController.latitude, AppController.longitude,
                                    AppState.selectedRoad.getSegment().getStartPoint().latitude,
                                    AppState.selectedRoad.getSegment().getStartPoint().longitude);
                            endDistance = AppUtils.distanceBetween(AppController.latitude, AppController.longitude,
                                    AppState.selectedRoad.getSegment().getEndPoint().latitude,
                                    AppState.selectedRoad.getSegment().getEndPoint().longitude);
                            gpsAccuracy = location.getAccuracy();
                            // Same 30 m gate as updateSurveyStatus. The route task runs only for the
                            // first fix that passes it.
                            calibrated = gpsAccuracy <= 30;
                            if (calibrated) {
                                recording = true;
                                // Cleared by the first calibrated fix, so later calibrated fixes
                                // only refresh the status and only map clicks or phase changes
                                // start further route tasks.
                                if (waitingForFirstFix) {
                                    waitingForFirstFix = false;
                                    routeTask = new StreetlightSurveyActivity.RouteUrlTask();
                                    routeTask.execute();
                                }
                                updateSurveyStatus();
                            } else {
                                showAccuracyMessage(View.VISIBLE, new SpannedString("Please wait until we calibrate your GPS accuracy to 30 metre(s). Your current GPS accuracy is : " + Math.round(gpsAccuracy) + " metre(s)"), activity.getResources().getColor(R.color.blue_fab_bg));
                            }
                        }
                    }
                };
                locationHelper = new LocationFetcher();
                locationHelper.requestLocation(activity, locationListener, 10);
            }
        } catch (Exception e) {
            // Any exception while setting up updates is reported with this toast instead of being
            // thrown.
            Toast.makeText(activity, activity.getResources().getString(R.string.location_capture_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void refreshStatus() {
        updateSurveyStatus();
    }

    /**
     * Stores the map and enables zoom and rotate gestures. It then requests location permission
     * and routes map clicks into setCurrentLocation, which lets a tapped point stand in for the
     * GPS position.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setRotateGesturesEnabled(true);
        requestLocationPermissions();
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                setCurrentLocation(latLng);
            }
        });
        updateSurveyStatus();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wqs_navigate_and_start_streetlight_survey);
        // Views must be bound before updateSurveyStatus below touches the buttons and labels.
        ButterKnife.bind(this);
        activity = this;
        connectionStatusView = (TextView) findViewById(R.id.tv_check_connection);
        connectivityReceiver = new CheckConnectivity(connectivityCallback);
        registerConnectivityReceiver();
        initMap();
        setupToolbar();
        // This first refresh sees gpsAccuracy 0 and startDistance 0. It passes the accuracy gate
        // but misses the (0, 10] range, so Start only shows the move-to-start hint.
        updateSurveyStatus();
        // Created but not executed, so that setCurrentLocation and beginSurvey can call
        // isCancelled on it before any GPS fix arrives.
        routeTask = new StreetlightSurveyActivity.RouteUrlTask();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        luxReadings.clear();
        // A device without a light sensor shows a toast and finishes. The rest of onCreate has
        // already run by then.
        if (lightSensor == null) {
            AppUtils.showToast(activity, 100, "No Light Sensor Found !");
            activity.finish();
        } else {
            maxLightRange = lightSensor.getMaximumRange();
            sensorManager.registerListener(lightListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onDestroy() {
        // The release steps share one try block, so an exception from one of them skips the steps
        // after it.
        super.onDestroy();
        try {
            unregisterConnectivityReceiver();
            new LocationFetcher().stopLocationUpdates();
            locationHelper.stopLocationUpdates();
            sensorManager.unregisterListener(lightListener);
        } catch (Exception ignore) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        triggerGarbageCollection();
    }
}
