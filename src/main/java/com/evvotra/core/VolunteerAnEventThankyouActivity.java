/*
 * Shows the thank-you screen after volunteering for an event. It marks EventDetail.needsRefresh
 * and offers sharing of AppState.selectedEvent. The close button, which back also reaches,
 * finishes both this screen and VolunteerAnEventActivity. A result from the countdown finishes
 * only this screen.
 */
package com.evvotra.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.AppUtils;
import com.evvotra.base.PermissionActivity;
import com.evvotra.event.EventDetail;
import com.evvotra.listeners.ResultListener;

import java.util.Timer;

import org.json.JSONObject;

public class VolunteerAnEventThankyouActivity extends PermissionActivity {
    @BindView(R.id.close)
    ImageView close;
    private Activity activity;
    private String source;
    private Timer timer = new Timer();
    @BindView(R.id.share)
    RelativeLayout shareRelativeLayout;

    @Override
    public void onBackPressed() {

        // Back goes through the close handler, so it also finishes the volunteer flow and sets
        // needsRefresh.
        close.performClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.volunteer_event_thankyou);
        ButterKnife.bind(this);
        EventDetail.needsRefresh = true;
        activity = this;
        // The intent must carry extras with "from", because source is dereferenced in the close
        // handler after both finish() calls.
        source = getIntent().getExtras().getString("from");

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventDetail.needsRefresh = true;
                // Also finishes the volunteer flow activity, so closing returns past it. This
                // relies on VolunteerAnEventActivity.activity having been set there.
                VolunteerAnEventActivity.activity.finish();
                activity.finish();
                if (source.equalsIgnoreCase("eventListing")) {

                }
            }
        });
        shareRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AppUtils.shareEvent(activity, AppState.selectedEvent);
            }
        });
        // When the countdown reports a result, only this activity finishes and
        // VolunteerAnEventActivity stays open. An error from the countdown is ignored.
        AppUtils.getInstance().startCountdown(activity, 4, new ResultListener() {
            @Override
            public void onResult(JSONObject object) {
                activity.finish();

            }

            @Override
            public void onError(VolleyError error) {

            }
        });

    }

}
