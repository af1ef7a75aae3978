/*
 * Shows a page that asks roughly how many volunteers or attendees are needed. A value above zero
 * is saved to AppPreferences under numberOfVolunteers and moves the pager to page 4; anything else
 * shows an alert. The clear icon empties the field and saves that state.
 */
package com.evvotra.event;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppPreferences;
import com.evvotra.core.CreateEventActivity;
import com.evvotra.core.R;
import com.evvotra.listeners.DialogCallback;

public class CreateEventNumberOfVolunteersRequired extends Fragment {
    @BindView(R.id.numberOfVolunteers)
    EditText numberOfVolunteers;
    @BindView(R.id.clear_description)
    ImageView clear_description;
    @BindView(R.id.btn_nextselection)
    Button btn_nextselection;

    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, as on the other pages of the pager.
        View view = inflater.inflate(R.layout.create_event_number_of_volunteers, null);
        ButterKnife.bind(this, view);
        activity = getActivity();
        btn_nextselection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or space-only input counts as 0, so "" and " " fail while "5" passes. The
                // untrimmed text is what gets saved.
                if ((TextUtils.isEmpty(numberOfVolunteers.getText().toString().trim()) ? 0 : Integer.parseInt(numberOfVolunteers.getText().toString().trim())) > 0) {
                    AppPreferences.savePref(activity, "numberOfVolunteers", numberOfVolunteers.getText().toString());
                    CreateEventActivity.viewPager.setCurrentItem(4);
                    AppController.trackEvent("createEventNumberOfVolunteers", "Success", "Success");
                } else {
                    AppController.showAlertDialog(activity, "", getString(R.string.please_enter_approximate_volunteers_attendees_required), false, new DialogCallback() {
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
                // A single space trims to empty, so after clearing, the check above reads 0 and
                // the button shows the alert.
                numberOfVolunteers.setText(" ");
                AppPreferences.savePref(activity, "numberOfVolunteers", numberOfVolunteers.getText().toString());
            }
        });

        return view;
    }
}
