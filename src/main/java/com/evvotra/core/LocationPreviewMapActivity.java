/*
 * Finds and shows the user's location during onboarding, then saves it to the server. Once the map
 * is ready, location permissions are requested and the device is located. The fix goes into
 * AppController.latitude/longitude, is reverse-geocoded into address and city, and is marked on
 * the map. Tapping the address opens the place search; its pick is taken in onResume and replaces
 * the address and coordinates. Confirming sends the address, coordinates and city, copies the
 * server's answer into preferences, and opens MainActivity, closing this screen.
 */
package com.evvotra.core;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.callbacks.Callback;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.LocationFinder;
import com.evvotra.listeners.JsonResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONObject;

/**
 * Location onboarding after login (pref "location" empty): shows the user's current location on a
 * map, lets it be replaced through LocationSearchAutoCompleteActivity, and on confirm stores it as
 * the user's location and opens the main screen.
 */
public class LocationPreviewMapActivity extends PermissionActivity implements OnMapReadyCallback {

    /**
     * Static so the anonymous listeners, callbacks and runnable can reach the running screen. It
     * is also the context handed to AppController helpers and ApiRequest.
     */
    private static Activity activity;
    /**
     * Both location permissions are requested together in onMapReady.
     */
    private final ArrayList<String> permissions = new ArrayList<>();
    private GoogleMap map;
    private TextView addressText;
    /**
     * address and city are what confirmLocation sends. Both start empty, so confirming before any
     * location is found or picked is refused by the empty check.
     */
    private String address = "";
    private String city = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(this);
        setContentView(R.layout.activity_location_preview_map);

        activity = this;
        currentActivity = activity;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.location));

        addressText = (TextView) findViewById(R.id.selectedLocation);
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen reports back through AppController fields, which onResume
                // below reads.
                startActivity(new Intent(activity, LocationSearchAutoCompleteActivity.class));
            }
        });
        findViewById(R.id.confirmLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLocation();
            }
        });

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept so that markLocation, which does nothing while map is null, can draw once the map
        // exists.
        map = googleMap;
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        requestPermissions(activity, permissions, new Callback() {
            @Override
            public void onComplete() {
                // Locating starts only after permissions are granted. On refusal the screen has no
                // location, and confirming is refused while address is empty.
                findCurrentLocation();
            }

            @Override
            public void onFailure() {
                Toast.makeText(activity, getString(R.string.allow_permissions), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A place picked in LocationSearchAutoCompleteActivity replaces the shown location once.
        if (AppController.locationSelected) {
            AppController.locationSelected = false;
            address = AppController.address;
            // A picked place supplies only its text and coordinates, so city is blanked and
            // confirmLocation then sends an empty city.
            city = "";
            addressText.setText(address);
            markLocation();
        }
    }

    private void findCurrentLocation() {
        // Locating starts only when loadLocation returns true; otherwise the user sees only the
        // empty-location message.
        if (AppController.loadLocation(activity)) {
            AppController.showLoading(activity, getString(R.string.loading));
            new LocationFinder().startLocating(activity, new LocationFinder.LocationCallback() {
                @Override
                public void onLocationFound(final Location location, Timer timer, LocationManager locationManager) {
                    // Stops the timer's pending tasks once a result has arrived.
                    timer.cancel();
                    // The timeout path reports on the timer's thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppController.hideLoading(activity);
                            // A null location means no fix was found. The earlier coordinates and
                            // address are kept, and the map is left unchanged.
                            if (location != null) {
                                AppController.latitude = location.getLatitude();
                                AppController.longitude = location.getLongitude();
                                showLocation();
                            } else {
                                Toast.makeText(activity, R.string.location_capture_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        } else {
            Toast.makeText(activity, R.string.location_address_cannot_be_empty, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resolves AppController.latitude/longitude to an address and city and marks the point on the
     * map.
     */
    private void showLocation() {
        List<Address> addressList = null;
        try {
            // Asks for at most one match. An IOException leaves addressList null, which leads to
            // the failure toast below.
            addressList = new Geocoder(activity, Locale.getDefault()).getFromLocation(AppController.latitude, AppController.longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (addressList != null && !addressList.isEmpty()) {
            address = addressList.get(0).getAddressLine(0);
            // getLocality can return null; confirmLocation sends an empty string in that case.
            city = addressList.get(0).getLocality();
            addressText.setText(address);
        } else {
            Toast.makeText(activity, R.string.location_capture_failed, Toast.LENGTH_SHORT).show();
        }
        // The point is marked even when geocoding failed, because the coordinates were already
        // set. The marker title is then the earlier address.
        markLocation();
    }

    private void markLocation() {
        if (map != null) {
            LatLng latLng = new LatLng(AppController.latitude, AppController.longitude);
            // Clearing first keeps only one marker on the map.
            map.clear();
            map.addMarker(new MarkerOptions().position(latLng).title(address));
            // moveCamera centres on the point at once, and animateCamera then zooms to level 16
            // from there.
            map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            map.animateCamera(CameraUpdateFactory.zoomTo(16f));
        }
    }

    /**
     * Saves the shown location as the user's location. The answer carries the user's location
     * with the ward and city the server matched it to, stored under the same keys as at login.
     */
    private void confirmLocation() {
        // For example, after a failed geocode with no earlier pick, address is still empty and
        // nothing is sent.
        if (address == null || address.trim().length() == 0) {
            Toast.makeText(activity, R.string.location_address_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("location", address);
        // Coordinates are sent as decimal strings built by concatenation; for example, 12.97 is
        // sent as "12.97".
        params.put("latitude", "" + AppController.latitude);
        params.put("longitude", "" + AppController.longitude);
        params.put("city", city == null ? "" : city);

        // The request path carries the logged-in user's id from the pref "id".
        new ApiRequest(activity, 3, "https://api.civicapp.example/api/v1/user/" + PrefsHelper.getPref(activity, "id", "") + "/location", params, new JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // Only data.location is read. A missing data or location object gives null here,
                // and the prefs below are then not written.
                JSONObject location = response.optJSONObject("data").optJSONObject("location");

                PrefsHelper.savePref(activity, "location", location.optString("location"));
                PrefsHelper.savePref(activity, "longitude", location.optString("longitude"));
                PrefsHelper.savePref(activity, "latitude", location.optString("latitude"));
                PrefsHelper.savePref(activity, "ward", location.optString("ward"));
                PrefsHelper.savePref(activity, "wardid", location.optString("wardId"));
                PrefsHelper.savePref(activity, "city", location.optString("city"));
                PrefsHelper.savePref(activity, "cityid", location.optString("cityId"));
                // isLoggedIn is set only here, after the server has answered with the saved
                // location.
                PrefsHelper.savePref(activity, "isLoggedIn", "1");

                Intent main = new Intent(activity, MainActivity.class);
                // This screen is finished before MainActivity starts, so pressing back there does
                // not return to onboarding.
                main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.finish();
                startActivity(main);
            }
        }, true, 0);
    }
}
