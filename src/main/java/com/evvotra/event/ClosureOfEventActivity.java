/*
 * Shows two fixed remote images and two buttons for the event held in AppState.selectedEvent. One
 * button closes the screen and leaves the event open. The other sends a close request for that
 * event to the events service. On success, the in-memory event is marked closed, the server
 * message is shown as a toast, an analytics event is recorded and the screen finishes. On error
 * nothing happens and the screen stays open.
 */
package com.evvotra.event;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.AppUtils;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.core.R;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.ComplaintHelper;
import com.evvotra.listeners.JsonResponseListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Screen that asks whether to close the selected event now or later. It reads the event from
 * AppState.selectedEvent, which must be set before launch.
 */
public class ClosureOfEventActivity extends PermissionActivity {

    @BindView(R.id.temp1)
    CircleImageView temp1;
    @BindView(R.id.temp3)
    CircleImageView temp3;
    @BindView(R.id.notifyLater)
    Button notifyLater;
    @BindView(R.id.markAsClosed)
    Button markAsClosed;
    /**
     * Set to this in onCreate so that the anonymous click listeners and the request callback can
     * refer back to the activity.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_closure_of_event);
        activity = this;
        // Binding must come after setContentView, because the views are looked up in the layout
        // that was just set.
        ButterKnife.bind(this);
        ComplaintHelper.loadGlideImage(activity, temp1, null, "https://www.app.example/android/images/attendees.png", true);
        ComplaintHelper.loadGlideImage(activity, temp3, null, "https://www.app.example/android/images/event_image.png", true);
        notifyLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the event open; this only ends the screen.
                activity.finish();
            }
        });
        markAsClosed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeEvent();
            }
        });
    }

    private void closeEvent() {

        // AppState.selectedEvent must be non-null here. The user id from prefs (an empty string if
        // none is saved) goes both into the query string and into the request params.
        String eventCloseUrl = "https://events.service.example/api/events/" + AppState.selectedEvent.getId() + "/close" + "?icmyc_user_id=" + PrefsHelper
                .getPref(activity, "id", "");
        HashMap<String, String> params = new HashMap<>();

        params.put("icmyc_user_id", PrefsHelper.getPref(activity, "id", ""));

        new ApiRequest(activity, 3, eventCloseUrl, params, new JsonResponseListener() {
            @Override
            public void onError(JSONObject error) {
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Only the local copy is updated, so screens that read AppState.selectedEvent see
                // the event as closed without reloading it.
                AppState.selectedEvent.setClosed(true);
                AppUtils.showToast(activity, 200, response.optString("message"));
                AppController.trackEvent("Event", "Event Closed", "Event Closed");
                activity.finish();
            }
        }, true, 1);
    }

}
