/*
 * Shows one event, fetched from the server by the id in AppState.notificationEvent. onCreate binds
 * the views and starts loadEvent, which passes the response to LoadEventTask. Its background step
 * copies the JSON into the shared eventModel and works out the start, end and duration. Its
 * main-thread step then fills the text views, the toolbar and the collapsing title from that
 * model. finish resets the shared notification event.
 */
package com.evvotra.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotra.R;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.base.PermissionActivity;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.listeners.DialogCallback;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.model.ComplaintInfo;
import com.evvotra.firebase.MyFirebaseMessagingService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import android.support.design.widget.CollapsingToolbarLayout;

import org.json.JSONObject;

/**
 * Loads one event from the server by the id in AppState.notificationEvent. finish replaces that event
 * with an empty ComplaintInfo.
 */
public class EREventDetail extends PermissionActivity {

    @BindView(R.id.eventDate)
    TextView eventDate;
    @BindView(R.id.eventTime)
    TextView eventTime;
    @BindView(R.id.eventDescription)
    TextView eventDescription;
    @BindView(R.id.eventLocation)
    TextView eventLocation;
    @BindView(R.id.imageNavigate)
    ImageView imageNavigate;

    //Collapsing Toolbar
    @BindView(R.id.appbarlayout)
    AppBarLayout appBarLayout;
    @BindView(R.id.collapsingToolbar)
    CollapsingToolbarLayout collapsingToolbar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private Activity activity;

    /**
     * One model, filled on the background thread by parseEventJson and then read on the main
     * thread by showEvent, the navigate button and the collapsing title.
     */
    private final ComplaintInfo eventModel = new ComplaintInfo();

    /**
     * Expects yyyy-MM-dd HH:mm. DateFormat.parse reads only from the start of the text, so
     * trailing seconds are ignored rather than rejected. A null or unparseable value falls back to
     * the current time, so the caller always gets a value.
     */
    private Long parseTimestamp(String timestamp) {
        Long parsedDate;
        if (timestamp != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                Date date = simpleDateFormat.parse(timestamp);
                parsedDate = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                parsedDate = System.currentTimeMillis();
            }
        } else {
            parsedDate = System.currentTimeMillis();
        }

        return parsedDate;
    }

    /**
     * Example: 10:00 to 12:45 is 9,900,000 ms, which is 165 minutes and gives "2 h:45 m". The
     * hours are taken modulo 24, so only the part within one day is shown.
     */
    private String formatDuration(Calendar startCalendar, Calendar endCalendar) {
        long diff = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
        long diffInMinutes = TimeUnit.MILLISECONDS.toSeconds(diff) / 60;
        long diffInHours = diffInMinutes / 60;
        long mins = diffInMinutes % 60;
        diffInHours = diffInHours % 24;
        return diffInHours + " h:" + mins + " m";
    }

    /**
     * Does the parsing off the main thread and the view updates back on it. data is the raw
     * response passed in from loadEvent.
     */
    class LoadEventTask extends AsyncTask<Void, Void, Void> {
        JSONObject data = new JSONObject();

        LoadEventTask(JSONObject data) {
            this.data = data;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return parseInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoaded(result);
        }

        protected Void parseInBackground(Void... voids) {

            parseEventJson(data);

            return null;
        }

        protected void onLoaded(Void result) {

            super.onPostExecute(result);

            // Must run after parseEventJson, because it reads the calendars that step sets.
            // onPostExecute guarantees that order.
            showEvent();
            setupToolbar(toolbar);
            setupCollapsingTitle();

        }
    }


    private void parseEventJson(JSONObject object) {

        // The response must hold a "data" object. The opt getters below give 0 or an empty string
        // for missing keys.
        JSONObject eventObject = object.optJSONObject("data");

        eventModel.setId(eventObject.optInt("id"));

        eventModel.setTitle(eventObject.optString("title"));

        eventModel.setDescription(eventObject.optString("description"));

        eventModel.setLocation(eventObject.optString("location"));

        eventModel.setLocationCoordinates(eventObject.optString("location_coordinates"));

        eventModel.setTimestamp(eventObject.optString("timestamp"));

        eventModel.setEventStartTime(eventObject.optString("event_start_time"));

        eventModel.setEventStartTimestamp(eventObject.optString("event_start_timestamp"));

        eventModel.setEventEndTime(eventObject.optString("event_end_time"));

        eventModel.setEventEndTimestamp(eventObject.optString("event_end_timestamp"));

        eventModel.setEventDuration(eventObject.optString("event_duration"));


        // The start is read from event_start_time and the end from event_end_timestamp, each
        // through parseTimestamp.
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(this.parseTimestamp(eventModel.getEventStartTime()));
        eventModel.setStartCalendar(startCalendar);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(this.parseTimestamp(eventModel.getEventEndTimestamp()));
        eventModel.setEndCalendar(endCalendar);

        // Replaces the event_duration value set from the server above with the computed one.
        eventModel.setEventDuration(formatDuration(eventModel.getStartCalendar(), eventModel.getEndCalendar()));
    }

    private void setupToolbar(Toolbar toolbar) {

        setSupportActionBar(toolbar);
        // getSupportActionBar returns this toolbar only after the setSupportActionBar call above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activity.finish();
            }
        });
        toolbar.setTitleTextColor(Color.WHITE);

        // The back icon is tinted white with SRC_ATOP so it matches the white title text.
        Drawable myIcon = getResources().getDrawable(R.mipmap.back);
        myIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(myIcon);

    }

    private void loadEvent() {
        // The replace strips the version path from the API root and leaves the host root, so the
        // request goes to events/<id> directly under it.
        String baseURL = "https://api.civicapp.example/api/er/v1/".replace("api/er/v1/", "");
        String url = baseURL + "events/" + AppState.notificationEvent.getId();

        new ApiRequest(activity, 1, url, null, new JsonResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Parsing is handed to LoadEventTask. On error nothing runs, and the views keep
                // their layout contents.
                new LoadEventTask(response).execute();
            }
            @Override
            public void onError(JSONObject error) {

            }
        }, true, 1);



    }

    /**
     * Shows the start as weekday, month name, day and year, then the 12-hour start and end times
     * joined by the arrow, with the duration in brackets. Any exception stops the remaining steps,
     * including wiring the navigate button.
     */
    private void showEvent() {
        try {
            SimpleDateFormat newFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy");
            Date startDate = new Date();
            Date endDate = new Date();
            startDate.setTime(eventModel.getStartCalendar().getTimeInMillis());

            eventDate.setText(newFormat.format(startDate));

            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
            startDate.setTime(eventModel.getStartCalendar().getTimeInMillis());
            endDate.setTime(eventModel.getEndCalendar().getTimeInMillis());
            eventTime.setText(timeFormat.format(startDate) + " " + "\u276F" + " " + timeFormat.format(endDate) + " " + "(" + eventModel.getDuration() + ")");
            eventDescription.setText(eventModel.getDescription());
            eventLocation.setText(eventModel.getLocation());

            setupNavigateButton();

        } catch (Exception ignored) {
        }
    }

    private void setupNavigateButton() {
        imageNavigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.showAlertDialog(activity, "Navigate to event location?", "Click ok to open Google maps and navigate to event location from your current location.", false, new DialogCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        // The google.navigation:q= URI starts turn-by-turn navigation to the
                        // coordinates string as given. Setting both the component and the package
                        // limits the intent to the Maps app.
                        String coordinatesString = "google.navigation:q=" + eventModel.getLocationCoordinates();
                        String url =
                                String.format(Locale.ENGLISH, coordinatesString);

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setComponent
                                (new ComponentName("com.google.android.apps.maps",
                                        "com.google.android.maps.MapsActivity"));
                        intent.setPackage("com.google.android.apps.maps");
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
            }
        });
    }

    private void setupCollapsingTitle() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Read on the first callback, because the total scroll range is known only once the
            // layout has been measured.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if(scrollRange==-1)
                    scrollRange = appBarLayout.getTotalScrollRange();

                if(scrollRange + verticalOffset == 0){
                    collapsingToolbar.setTitle(eventModel.getTitle());
                }
                collapsingToolbar.setTitle(eventModel.getTitle());
            }
        });
    }


    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including the toolbar's back arrow, so a later read of
        // notificationEvent sees an empty ComplaintInfo instead of this event.
        AppState.notificationEvent = new ComplaintInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail);
        ButterKnife.bind(this);
        activity = this;

        loadEvent();
        // Cleared right after the request is started, not after it returns.
        MyFirebaseMessagingService.eventOpenedFromNotification = false;

    }
}
