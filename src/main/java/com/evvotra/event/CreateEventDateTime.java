/*
 * Date-and-time step of the event-creation pager. Tapping the label opens
 * CreateEventSelectDateAndTime, which hands its result back through the static
 * CreateEventSelectDateAndTime.selectedDateTimeText. onResume copies that text into the label or
 * restores the placeholder. The next button moves the pager to page 5 only when the label holds
 * something other than the placeholder, and shows an alert otherwise.
 */
package com.evvotra.event;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotra.appdata.AppController;
import com.evvotra.core.CreateEventActivity;
import com.evvotra.core.CreateEventSelectDateAndTime;
import com.evvotra.core.R;
import com.evvotra.listeners.DialogCallback;

public class CreateEventDateTime extends Fragment {

    private Activity activity;
    @BindView(R.id.btn_nextselection)
    Button btn_nextselection;
    @BindView(R.id.dateAndTime)
    TextView dateAndTime;

    public CreateEventDateTime() {
    }

    public static Fragment newInstance() {
        return new CreateEventDateTime();
    }

    /**
     * Shows the next button when the trimmed label text is longer than two characters; for
     * example, a one-character label hides it. It runs once, against the text the layout starts
     * with.
     */
    private void updateNextButton() {
        if (dateAndTime.getText().toString().trim().length() > 2) {
            btn_nextselection.setVisibility(View.VISIBLE);
        } else {
            btn_nextselection.setVisibility(View.GONE);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_event_datetime, null);
        ButterKnife.bind(this, view);
        updateNextButton();
        activity = getActivity();
        // Cleared on each view creation so that a time chosen in an earlier pass is not shown; the
        // following onResume falls back to the placeholder.
        CreateEventSelectDateAndTime.selectedDateTimeText = "";
        btn_nextselection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The placeholder check here is an exact, case-sensitive match on the untrimmed
                // text, unlike the trimmed, case-insensitive check in onResume.
                if (!TextUtils.isEmpty(dateAndTime.getText().toString()) && !dateAndTime.getText().toString().equals(getString(R.string.date_and_time_of_the_event)))
                {
                    CreateEventActivity.viewPager.setCurrentItem(5);
                    AppController.trackEvent("CreateEventDateTime", "Success", "Success");
                } else
                    AppController.showAlertDialog(activity, "", activity.getResources().getString(R.string.please_select_date_and_time_of_event), false, new DialogCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {

                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
            }
        });
        dateAndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "from" extra carries this class's simple name so the picker knows which step
                // opened it.
                startActivity(new Intent(activity, CreateEventSelectDateAndTime.class).putExtra("from", CreateEventDateTime.class.getSimpleName()));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null static text leaves the label unchanged. Blank text, or text equal to the
        // placeholder, puts the placeholder back.
        if (CreateEventSelectDateAndTime.selectedDateTimeText != null) {
            if (!CreateEventSelectDateAndTime.selectedDateTimeText.trim().equalsIgnoreCase(getResources().getString(R.string.date_and_time_of_the_event)) && CreateEventSelectDateAndTime.selectedDateTimeText.trim().length() > 0) {
                dateAndTime.setText(CreateEventSelectDateAndTime.selectedDateTimeText);
            } else {
                dateAndTime.setText(getResources().getString(R.string.date_and_time_of_the_event));
            }
        }
    }
}
