/*
 * Collects a volunteer's name for the event in AppState.selectedEvent and sends it to the portal.
 * The name field starts with the saved "name" preference, and the clear button blanks it. The next
 * button calls submitName, which shows an alert for an empty or spaces-only name and otherwise
 * sends the name both in the URL query and as parameters. On success it opens the thank-you screen
 * with the screen name given to newInstance and finishes the volunteering activity.
 */
package com.evvotra.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.listeners.DialogCallback;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.core.R;
import com.evvotra.core.VolunteerAnEventActivity;
import com.evvotra.core.VolunteerAnEventThankyouActivity;
import com.evvotra.helpers.ApiRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class VolunteerEventName extends Fragment {
    @BindView(R.id.btn_nextselection)
    Button btn_nextselection;
    @BindView(R.id.clear_title)
    ImageView clear_title;
    @BindView(R.id.name)
    EditText title;
    private Activity activity;
    /**
     * Static, so every instance shares it; each newInstance call overwrites it, and the last value
     * given is the one passed on after a successful submit.
     */
    private static String fromScreen;

    public VolunteerEventName() {
    }

    public static VolunteerEventName newInstance(String from) {
        VolunteerEventName fragment = new VolunteerEventName();
        fromScreen = from;
        return fragment;
    }

    private void submitName() {
        if (title.getText().toString() != null) {
            // Trimming rejects a name made only of spaces, such as the single space the clear
            // button writes, and shows the alert instead.
            if (title.getText().toString().trim().length() > 0) {
                // Uri.encode keeps spaces and reserved characters intact in the query string,
                // while the params map carries the raw name together with the event id.
                String url = "https://events.civicportal.example/portal/" + AppState.selectedEvent.getId() + "/volunteer?user_name=" + Uri.encode(title.getText().toString());
                HashMap<String, String> params = new HashMap<>();
                params.put("id", AppState.selectedEvent.getId());
                params.put("user_name", title.getText().toString());
                // An error response does nothing here, so the user stays on this screen with no
                // message.
                new ApiRequest(activity, 3, url, params, new JsonResponseListener() {
                    @Override
                    public void onError(JSONObject response) {
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        AppController.trackEvent("VolunteeredOnEvent", "Success", "Success");
                        // The "from" extra hands the static fromScreen value to the thank-you
                        // screen.
                        startActivity(new Intent(activity, VolunteerAnEventThankyouActivity.class).putExtra("from", fromScreen));
                        // On success the thank-you screen opens and the activity held in
                        // VolunteerAnEventActivity.activity is finished.
                        VolunteerAnEventActivity.activity.finish();
                    }

                }, true, 1);
            } else {
                AppController.showAlertDialog(activity, "", getResources().getString(R.string.please_enter_your_name), false, new DialogCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {

                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
            }
        } else {
            AppController.showAlertDialog(activity, "", getResources().getString(R.string.please_enter_your_name), false, new DialogCallback() {
                @Override
                public void onConfirm(DialogInterface dialog) {

                }

                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.volunteer_an_event_name_frag, null);
        ButterKnife.bind(this, rootView);
        activity = getActivity();

        title.setText(PrefsHelper.getPref(activity, "name", ""));

        btn_nextselection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsHelper.savePref(activity, "selectedVolunteerName", title.getText().toString());
                if (!TextUtils.isEmpty(title.getText().toString())) {
                    submitName();
                } else {
                    AppController.showAlertDialog(activity, "", getString(R.string.please_enter_your_name), false, new DialogCallback() {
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


        clear_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes a single space rather than emptying the field, and saves that value as
                // the selected name.
                title.setText(" ");
                PrefsHelper.savePref(activity, "selectedVolunteerName", title.getText().toString());
            }
        });

        // A View holds one click listener, so this one replaces the listener set above, and taps
        // call submitName, which does its own blank check.
        btn_nextselection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitName();
            }
        });
        return rootView;
    }
}
