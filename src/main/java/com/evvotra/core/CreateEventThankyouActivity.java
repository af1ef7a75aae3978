/*
 * Fills a confirmation screen from the event in AppState.selectedEvent and the user's saved name,
 * then offers one way onward. onCreate binds the views and sets activity before calling
 * showEventDetails, because the prefs read and both image loads use it. showEventDetails hands the
 * start time to showEventTiming, which reads the end time from the same shared event. Both buttons
 * lead to the same exit: it raises AppState.openYourEvents, opens EventDetail and finishes this
 * screen.
 */
package com.evvotra.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotra.R;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.event.EventDetail;
import com.evvotra.helpers.ComplaintHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Confirmation screen shown after an event is created. Everything it shows is read from
 * AppState.selectedEvent, so that must be set before this activity starts.
 */
public class CreateEventThankyouActivity extends PermissionActivity {

    @BindView(R.id.user_imageView)
    CircleImageView user_imageView;

    @BindView(R.id.tv_username)
    TextView tv_username;
    @BindView(R.id.created_on)
    TextView created_on;

    @BindView(R.id.eventImage)
    ImageView eventImage;
    @BindView(R.id.Month)
    TextView mMonth;
    @BindView(R.id.dateOfEvent)
    TextView dateOfEvent;
    @BindView(R.id.eventTitle)
    TextView eventTitle;
    @BindView(R.id.eventDuration)
    TextView eventDuration;
    @BindView(R.id.eventDescription)
    TextView eventDescription;
    @BindView(R.id.viewMyEvent)
    RelativeLayout viewMyEvent;
    @BindView(R.id.shareButton)
    Button shareButton;


    /**
     * Set to this instance in onCreate. The helpers and click listeners use it as their Context.
     */
    private Activity activity;

    /**
     * Wraps a Date in a Calendar in the default time zone, so the start and end times are
     * formatted the same way.
     */
    private Calendar toCalendar(Date date){
        Calendar cal=Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }


    /**
     * Both times must match yyyy-MM-dd HH:mm:ss. Both are parsed before any view is set, so a
     * ParseException on either one leaves the month, day and duration showing the layout's text.
     * Example: a start of 14:05:00 and an end of 16:30:00 give "02:05 PM to 04:30 PM". The month
     * abbreviation and the two-digit day come from the start only.
     */
    private void showEventTiming(String timestamp){
        try{
            SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date startdate = dtf.parse(timestamp);
            Date enddate = dtf.parse(AppState.selectedEvent.getEventEndTimestamp());

            Calendar start=toCalendar(startdate);
            Calendar end=toCalendar(enddate);

             String      monDate=new SimpleDateFormat("MMM").format(start.getTime());
            mMonth.setText(monDate);
             String      dateOfTheEvent=new SimpleDateFormat("dd").format(start.getTime());
            dateOfEvent.setText(dateOfTheEvent+"");
            String startTime =   new  SimpleDateFormat("hh:mm aa").format(start.getTime());
            String endTime =   new  SimpleDateFormat("hh:mm aa").format(end.getTime());
            eventDuration.setText(startTime+" to "+endTime);
        }catch (ParseException ex){

        }
    }

    private void showEventDetails() {
        eventTitle.setText(AppState.selectedEvent.getTitle());
        eventDescription.setText(AppState.selectedEvent.getDescription());
        created_on.setText(AppState.selectedEvent.getCreatedOn());
        // Shows "You" when no name has been saved under the "name" key.
        tv_username.setText(PrefsHelper.getPref(activity, "name", "You"));
        showEventTiming(AppState.selectedEvent.getStartDateTime());
        // The event image goes into the plain ImageView slot with a w=320 thumbnail request. The
        // next call puts the creator's avatar into the CircleImageView slot with w=48.
        ComplaintHelper.loadGlideImage(activity, null, eventImage,
                "https://www.civicapp.example/theme/timthumb/timthumb.php?w=320&src=" +
                        AppState.selectedEvent
                                .getImagePath(), false);

        ComplaintHelper.loadGlideImage(activity, user_imageView, null,
                "https://www.civicapp.example/theme/timthumb/timthumb.php?w=48&src=" +
                        AppState.selectedEvent
                                .getUser().getImageUrl(), true);

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // openYourEvents is set on both ways out of this screen: back here, and the view-event click.
        AppState.openYourEvents = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_event_thankyou);
        ButterKnife.bind(this);
        activity = this;

        // Runs after activity is assigned, because showEventDetails passes it to the prefs read
        // and the image loads.
        showEventDetails();

        viewMyEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.openYourEvents = true;
                // FLAG_ACTIVITY_CLEAR_TOP brings back an EventDetail already in the task and drops
                // the activities above it, instead of stacking a new copy.
                activity.startActivity(new Intent(activity,EventDetail.class).putExtra("index",-10).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                activity.finish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing does the same thing as viewing the event, by replaying that click.
                viewMyEvent.performClick();
            }
        });

        // Leaves AppState.isLoggedIn false, whichever value it had before.
        if (AppState.isLoggedIn)
            AppState.isLoggedIn = !AppState.isLoggedIn;

    }


}
