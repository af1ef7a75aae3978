/*
 * Turns a list of events into cards showing organizer, title, description, dates, bookmark icon,
 * attendees and an optional complaint link. onCreateViewHolder inflates one card per position, and
 * bindEvent fills it and tags the card with its event, which the card, volunteer, directions and
 * share listeners read when tapped. The volunteer button's role depends on whether the logged-in
 * user organizes the event, whether it has ended, and whether the user already volunteers; a
 * confirmed withdrawal sends a request and, on success, updates the event and redraws the button.
 */
package com.evvotra.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.AppUtils;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.core.AttendeesListingActivity;
import com.evvotra.core.R;
import com.evvotra.core.VolunteerAnEventActivity;
import com.evvotra.core.VolunteerAnEventThankyouActivity;
import com.evvotra.event.EventDetail;
import com.evvotra.fragment.EventListingFragment;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.listeners.DialogCallback;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.model.Event;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Cards for a list of events. Each click handler reads the event back from the card's tag and
 * stores it in AppState.selectedEvent before acting on it.
 */
public class EventListingAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty so getItemCount is zero when the constructor keeps no list.
     */
    private ArrayList<Event> events = new ArrayList<>();
    /**
     * Left null when the constructor skips setup; used for inflation, resources, preferences and
     * starting screens.
     */
    private Activity activity;

    public EventListingAdapter(Activity activity, ArrayList<Event> events) {
        // The activity's simple class name is compared, ignoring case, with
        // VolunteerAnEventThankyouActivity and EventDetail; for either, nothing is stored, so no
        // cards are created and the null activity is never touched. Otherwise a null list keeps
        // the empty default. The activity argument itself must not be null.
        if (activity.getClass().getSimpleName().equalsIgnoreCase(VolunteerAnEventThankyouActivity.class.getSimpleName()) ||
                activity.getClass().getSimpleName().equalsIgnoreCase(EventDetail.class.getSimpleName())) {

        } else {
            if (events != null)
                this.events = events;
            this.activity = activity;
        }
    }

    /**
     * Asks the user to confirm; only onConfirm sends the withdrawal, and onCancel leaves
     * everything as it was.
     */
    private void confirmWithdraw(final Activity activity, final Button withdrawButton, final CardView cardView, final Event event) {
        AppController.showAlertDialog(activity, "",
                activity.getString(R.string.withdraw_event_confirm),
                false, new DialogCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        // The request path joins the event id with the logged-in user's id from
                        // the 'id' preference.
                        String url = "https://api.civic-portal.example/icmyc/" + event.getId() + "/volunteer" + "/" + PrefsHelper.getPref(activity, "id", "");
                        new ApiRequest(activity, 4, url, null, new JsonResponseListener() {
                            @Override
                            public void onError(JSONObject response) {
                                // On failure only the loading indicator is hidden; the event stays
                                // marked as volunteering.
                                AppController.hideLoading(activity);
                            }

                            @Override
                            public void onResponse(JSONObject response) {
                                // The flag is cleared on the Event object itself; the list slot is
                                // rewritten only when indexOf, which relies on Event.equals, finds
                                // it.
                                int index = events.indexOf(event);
                                event.setVolunteering(false);
                                if (index >= 0)
                                    events.set(index, event);
                                notifyItemChanged(index);
                                // Redraws the tapped button at once, switching it to the Volunteer
                                // label and listener.
                                configureVolunteerButton(withdrawButton, cardView, event);
                                if (activity.getClass().getSimpleName().equalsIgnoreCase(EventListingFragment.class.getSimpleName())) {
                                    EventListingFragment eventListingFragment = new EventListingFragment();
                                    eventListingFragment.onRefresh();
                                }

                            }
                        }, true, 1);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
    }

    /**
     * Chooses one of three roles for the button. If the organizer's id equals the logged-in id,
     * ignoring case, it becomes a gray Attendees button; otherwise, if the event has not ended, it
     * is a red Withdraw button when the user already volunteers, or a Volunteer button that opens
     * the volunteering screen. For example, a non-organizer viewing an ongoing event they joined
     * sees Withdraw.
     */
    private void configureVolunteerButton(final Button volunteerButton, final CardView cardView, final Event event) {
        String selectedEventUserId = event.getOrganizer().getId(), loggedInUserId = PrefsHelper.getPref(activity, "id", "");
        if (selectedEventUserId.equalsIgnoreCase(loggedInUserId)) {
            volunteerButton.setText(activity.getResources().getString(R.string.attendees));
            volunteerButton.setTextColor(activity.getResources().getColor(R.color.gray_bg_volunteer_direction_share_btn_bg));
            tintDrawables(volunteerButton, R.color.gray_bg_volunteer_direction_share_btn_bg);
            volunteerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is read from the card's tag at click time, which bindEvent sets
                    // after this method returns.
                    AppState.selectedEvent = (Event) cardView.getTag();
                    activity.startActivity(new Intent(activity, AttendeesListingActivity.class));
                }
            });
        } else {

            // An ended event loses the button entirely, and the visibility check below then skips
            // both labels and listeners.
            hideIfBlocked(volunteerButton, event);

            // The brace-less else below pairs with the isVolunteering test, not with this
            // visibility test.
            if (volunteerButton.getVisibility() == View.VISIBLE)
                if (event.isVolunteering()) {
                    volunteerButton.setText(activity.getResources().getString(R.string.withdraw));
                    volunteerButton.setTextColor(activity.getResources().getColor(R.color.red_reopn_open));
                    tintDrawables(volunteerButton, R.color.red_reopn_open);
                    volunteerButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Event event = (Event) cardView.getTag();
                            AppState.selectedEvent = event;
                            confirmWithdraw(activity, volunteerButton, cardView, event);
                        }
                    });
                } else {
                    volunteerButton.setText(activity.getResources().getString(R.string.volunteer));
                    volunteerButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Event event = (Event) cardView.getTag();
                            AppState.selectedEvent = event;
                            activity.startActivity(new Intent(activity, VolunteerAnEventActivity.class).putExtra("from", "eventListing"));
                        }
                    });
                }
        }
    }

    /**
     * Hides the button when AppUtils reports the end date as past; it never makes the button
     * visible again.
     */
    private void hideIfBlocked(Button volunteer, Event event) {
        if (AppUtils.getInstance().isPastDate(event.getEndDate()))
            volunteer.setVisibility(View.GONE);
    }

    /**
     * The icon is always hidden, yet its image and tint are still set to match the bookmark state,
     * blue when bookmarked and gray otherwise.
     */
    private void bindBookmark(ImageView book, Event event) {
        book.setVisibility(View.GONE);
        if (event.isBookmarked()) {
            book.setImageResource(R.mipmap.bookmarked);
            book.setColorFilter(activity.getResources().getColor(R.color.blue_fab_bg));
        } else {
            book.setImageResource(R.mipmap.outline_bookmark_border_white_24);
            book.setColorFilter(activity.getResources().getColor(R.color.gray_secorndary));
        }
    }

    /**
     * Recolors every compound drawable of the view, skipping empty slots; SRC_IN keeps each
     * drawable's shape but fills it with the given color resource.
     */
    private void tintDrawables(TextView view, int color) {
        Drawable[] drawables = view.getCompoundDrawables();
        for (Drawable mDrawable : drawables) {
            if (mDrawable != null)
                //noinspection deprecation
                mDrawable.setColorFilter(
                        new PorterDuffColorFilter(activity.getResources().getColor(color), PorterDuff.Mode.SRC_IN));
        }
    }

    private int eventCount() {
        return this.events.size();
    }

    private Event getEvent(int position) {
        return this.events.get(position);
    }

    @Override
    public int getItemCount() {
        return eventCount();
    }

    /**
     * Inflates with the activity rather than the parent's context and with no root, so the card
     * root's layout_ attributes are not applied against the list. The activity is null only when
     * the list is empty, in which case this is never called.
     */
    public EventListingAdapter.ViewHolder createCardHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.inflate_event_card, null, false);
        return new EventListingAdapter.ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createCardHolder.
        bindCard((EventListingAdapter.ViewHolder) holder, position);
    }

    /**
     * Any failure while binding is logged under the class name, leaving the card partly filled.
     */
    public void bindCard(EventListingAdapter.ViewHolder holder, int position) {
        try {
            holder.bindEvent(getEvent(position));
        } catch (Exception e) {
            AppController.logEvent(getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * Each position is its own view type, so RecyclerView can reuse a card only for the same
     * position: a list of 20 events creates 20 separate holders, and a card carrying one event's
     * button state is not handed to a different position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.middle0)
        RelativeLayout middle;
        @BindView(R.id.feedText)
        TextView feedText;
        @BindView(R.id.eventTitle)
        TextView eventTitle;
        @BindView(R.id.eventDuration)
        TextView eventDuration;
        @BindView(R.id.bookmark)
        ImageView bookmark;
        @BindView(R.id.eventDescription)
        TextView eventDescription;
        @BindView(R.id.volunteerbtn)
        Button volunteerbtn;
        @BindView(R.id.directionsbtn)
        Button directionsbtn;
        @BindView(R.id.sharebtn)
        Button sharebtn;
        @BindView(R.id.Month)
        TextView Month;
        @BindView(R.id.dateOfEvent)
        TextView dateOfEvent;
        @BindView(R.id.card_view)
        CardView card_view;
        @BindView(R.id.yearOfEvent)
        TextView yearOfEvent;
        @BindView(R.id.convertedFromComplaint)
        TextView convertedFromComplaint;
        @BindView(R.id.eventUserName)
        TextView eventUserName;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        private Calendar toCalendar(Date date) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return cal;
        }

        /**
         * Parses both stored times as yyyy-MM-dd HH:mm:ss in the default time zone, then shows the
         * start's month abbreviation, two-digit day and year in their own views, and both ends in
         * a 12-hour format with AM or PM. If either string fails to parse, the catch below ends
         * the method and the date views keep whatever they held.
         */
        private void setDates(Event event) {
            try {
                String stDate = event.getStartDate();
                String edDate = event.getEndDate();
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date startTime = f.parse(stDate);
                Date endTime = f.parse(edDate);
                Calendar endCal = toCalendar(endTime);
                Calendar startCal = toCalendar(startTime);
                String monthName = new SimpleDateFormat("MMM").format(startCal.getTime());
                String dateName = new SimpleDateFormat("dd").format(startCal.getTime());
                Month.setText(monthName);
                dateOfEvent.setText(dateName + "");
                SimpleDateFormat format1 = new SimpleDateFormat("MMM dd, yyyy hh:mm aa");
                String formatted1 = format1.format(startCal.getTime());
                String formatted2 = format1.format(endCal.getTime());
                // The newline puts the end time on its own line below the start.
                eventDuration.setText(formatted1 + " to \n" + formatted2);
                String yearName = new SimpleDateFormat("yyyy").format(startCal.getTime());
                yearOfEvent.setText(yearName + "");
            } catch (ParseException e) {
            }
        }

        /**
         * Fills the card and attaches its listeners in order; an exception at any step, such as a
         * missing organizer, is logged and the remaining steps, including the click listeners, are
         * skipped.
         */
        void bindEvent(final Event event) {
            try {
                // The complaint link is shown only when the event carries a complaint; otherwise
                // that view is hidden.
                if (event.getComplaint() != null)
                    AppUtils.showComplaintLink(activity, convertedFromComplaint, event);
                else
                    convertedFromComplaint.setVisibility(View.GONE);
                eventUserName.setText(event.getOrganizer().getName());
                eventTitle.setText(event.getTitle());
                eventDescription.setText(event.getDescription());
                setDates(event);
                bindBookmark(bookmark, event);
                configureVolunteerButton(volunteerbtn, card_view, event);
                // The tag is the single link between the card and its event; every listener below
                // reads it when tapped.
                card_view.setTag(event);
                AppUtils.getInstance().showAttendees(activity, middle, feedText, event);
                card_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Event event = (Event) card_view.getTag();
                        AppState.selectedEvent = event;
                        // The event's position in this list is passed as 'index', and CLEAR_TOP
                        // closes any screens above an EventDetail already in the task.
                        int index =events.indexOf(AppState.selectedEvent);
                        activity.startActivity(new Intent(activity, EventDetail.class).
                                putExtra("index",index).
                                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                });
                directionsbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Event event = (Event) card_view.getTag();
                        AppState.selectedEvent = event;
                        // Navigation is opened for the location's address text.
                        AppUtils.getInstance().openNavigation(activity, event.getLocation().getAddress());
                    }
                });
                sharebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Event event = (Event) card_view.getTag();
                        AppState.selectedEvent = event;
                        AppUtils.shareEvent(activity, AppState.selectedEvent);
                    }
                });
            } catch (Exception e) {
                AppController.logEvent(EventListingAdapter.class.getSimpleName(), e.getMessage());
            }
        }
    }
}
