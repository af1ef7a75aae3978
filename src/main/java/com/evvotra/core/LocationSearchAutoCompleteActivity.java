/*
 * Lets the user type a place, shows autocomplete predictions from PlacesAutocompleteAdapter, and
 * geocodes the tapped prediction's text into coordinates. A successful lookup writes the result
 * into AppController for every kind of caller at once and closes the screen. A failed lookup shows
 * a toast and keeps the screen open for another try.
 */
package com.evvotra.core;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.evvotra.adapter.PlacesAutocompleteAdapter;
import com.evvotra.appdata.AppController;
import com.evvotra.base.PermissionActivity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Place search with Google Places autocomplete. The picked place is geocoded and handed back
 * through AppController: latitude/longitude, plus the place text and "picked" flag each caller
 * reads on resume (address + locationSelected for the complaint and onboarding screens,
 * currentAddress + locationChanged for the nearby list, currentCity + eventPlacePicked for the event
 * screens).
 */
public class LocationSearchAutoCompleteActivity extends PermissionActivity {

    /**
     * Static so the toolbar listener and selectPlace can reach the running screen.
     */
    private static Activity activity;

    private void setupToolbar(Toolbar toolbar, String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);

        // The back arrow only closes the screen and sets no AppController field, so the caller
        // keeps its earlier location.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        Drawable drawable = getResources().getDrawable(R.mipmap.back);
        // SRC_ATOP tints the back icon's visible pixels white.
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(this);
        setContentView(R.layout.activity_location_search);

        activity = this;
        currentActivity = activity;

        setupToolbar((Toolbar) findViewById(R.id.toolbar), getString(R.string.typeyourlocation));

        final PlacesAutocompleteAdapter adapter = new PlacesAutocompleteAdapter(activity, android.R.layout.simple_dropdown_item_1line);
        AutoCompleteTextView searchField = (AutoCompleteTextView) findViewById(R.id.searchLocation);
        searchField.setAdapter(adapter);
        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The prediction's description text, not the row view, is what gets geocoded.
                selectPlace(adapter.getPredictionAt(position));
            }
        });
    }

    private void selectPlace(String description) {
        List<Address> addressList = null;
        try {
            // Asks for at most one match. An IOException leaves addressList null, and the user
            // sees the failure toast.
            addressList = new Geocoder(activity, Locale.getDefault()).getFromLocationName(description, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (addressList != null && !addressList.isEmpty()) {
            AppController.latitude = addressList.get(0).getLatitude();
            AppController.longitude = addressList.get(0).getLongitude();
            AppController.address = description;
            // The three flags are all set together, because nothing here records which screen
            // opened the search.
            AppController.locationSelected = true;
            AppController.currentAddress = description;
            AppController.locationChanged = true;
            AppController.currentCity = description;
            AppController.eventPlacePicked = true;
            // The screen closes only on success, so control returns to the caller's onResume with
            // the fields set.
            finish();
        } else {
            Toast.makeText(activity, R.string.location_capture_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
