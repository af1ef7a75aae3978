/*
 * Shows the location page of the event-creation pager: the user picks a place in a separate search
 * activity and types a landmark. The picked place comes back through AppController
 * (eventPlacePicked, currentCity, latitude, longitude), and onResume copies the city into
 * selectedLocation. updateNextButton shows the button only while both fields are filled. The
 * button saves landmark, coordinates and location to AppPreferences and then moves the pager to
 * page 4.
 */
package com.evvotra.event;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppPreferences;
import com.evvotra.core.CreateEventActivity;
import com.evvotra.core.LocationSearchAutoCompleteActivity;
import com.evvotra.core.R;
import com.evvotra.listeners.DialogCallback;

public class CreateEventLocationLandmark extends Fragment {
    @BindView(R.id.landmark)
    EditText landmark;
    @BindView(R.id.clear_description)
    ImageView clear_description;
    @BindView(R.id.changeLocation)
    ImageView changeLocation;
    @BindView(R.id.selectedLocation)
    TextView selectedLocation;
    @BindView(R.id.btn_nextselection)
    Button btn_nextselection;
    private Activity activity;

    public static Fragment newInstance() {
        return new CreateEventLocationLandmark();
    }

    /**
     * Shows the button when the trimmed landmark has at least 3 characters and the place text is
     * not blank. "ab" hides it, while "abc" shows it once a location is set.
     */
    private void updateNextButton() {
        if ((landmark.getText().toString().trim().length() > 2) && (selectedLocation.getText().toString().trim().length() > 0)) {
            btn_nextselection.setVisibility(View.VISIBLE);
        } else {
            btn_nextselection.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_event_location, null);
        ButterKnife.bind(this, view);
        // Sets the first state from whatever the views hold after inflation, before any place is
        // picked here.
        updateNextButton();
        activity = getActivity();
        btn_nextselection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(landmark.getText().toString())) {
                    AppPreferences.savePref(activity, "selectedEventDescription", landmark.getText().toString());
                    CreateEventActivity.viewPager.setCurrentItem(3);
                } else {
                    AppController.showAlertDialog(activity, "", getString(R.string.please_enter_description), false, new DialogCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {

                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
                }
            }
        });

        clear_description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A single space counts as cleared: it trims to length 0, so the watcher's
                // updateNextButton hides the button. The space is also what gets saved as the
                // landmark.
                landmark.setText(" ");
                AppPreferences.savePref(activity, "selectedEventLandmark", landmark.getText().toString());
            }
        });

        changeLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked place is not returned as an activity result; it comes back through
                // AppController and is read in onResume.
                activity.startActivity(new Intent(activity, LocationSearchAutoCompleteActivity.class));
            }
        });
        selectedLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the place text behaves like tapping the change icon.
                changeLocation.performClick();

            }
        });


        landmark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change shows or hides the button, so a landmark cut below 3 characters
                // hides it.
                updateNextButton();
            }
        });

        btn_nextselection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Saves the fields that submitEvent reads. The coordinates are stored as "" + a
                // double, so an unpicked place is saved as "0.0", which validateForm rejects.
                AppPreferences.savePref(activity, "selectedEventLandmark", landmark.getText().toString());
                AppPreferences.savePref(activity, "selectedEventLatitude", "" + AppController.latitude);
                AppPreferences.savePref(activity, "selectedEventLongitude", "" + AppController.longitude);
                AppPreferences.savePref(activity, "selectedEventLocation", AppController.currentCity);
                CreateEventActivity.viewPager.setCurrentItem(4);
                AppController.trackEvent("createEventLocationLandmark", "Success", "Success");
            }
        });


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The place text is updated only while eventPlacePicked is set and a coordinate is non-zero.
            // Clearing the flag stops later resumes from overwriting it.
            if (AppController.eventPlacePicked) {
                if (AppController.latitude != 0.0 || AppController.longitude != 0.0) {
                    AppController.eventPlacePicked = false;
                    selectedLocation.setText(AppController.currentCity);
                }
                // Runs while the flag is set even if both coordinates are still zero; the flag
                // then stays set for a later resume.
                updateNextButton();
            }
        } catch (Exception e) {
            // Any exception while refreshing the place text is only logged.
            e.printStackTrace();
        }
    }


}
