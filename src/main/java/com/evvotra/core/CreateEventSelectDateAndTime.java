/*
 * Lets the user pick an event's start and end dates and times, checks them against the moment the
 * screen opened, and saves them as preferences for the calling flow. onCreate seeds two calendars,
 * either fresh or shared from EditEvent, then wires the date fields to two DatePickerDialogs
 * through showDialog and the time fields to two TimePickerDialogs. Date listeners store year,
 * month and day fields, which the time listeners copy onto the calendars; an end time that passes
 * validateRange finishes the screen. Results reach other screens through the static
 * selectedDateTimeText and dateTimeSelected fields and the "selectedEventStartDateTime" and
 * "selectedEventEndDateTime" preferences.
 */
package com.evvotra.core;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotra.appdata.AppUtils;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.event.CreateEventDateTime;
import com.evvotra.event.EditEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CreateEventSelectDateAndTime extends PermissionActivity {

    /**
     * Shared summary for other screens; set to the default heading on cancel, or to "start to end"
     * text by validateRange.
     */
    public static String selectedDateTimeText = "";
    /**
     * Set true once an end time passes the listener's check, even when validateRange then rejects
     * the range; nothing here sets it back to false.
     */
    public static boolean dateTimeSelected = false;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.startTime)
    TextView startTime;
    @BindView(R.id.startDate)
    TextView startDate;
    @BindView(R.id.endDate)
    TextView endDate;
    @BindView(R.id.endTime)
    TextView endTime;
    @BindView(R.id.submit)
    Button submit;
    private Activity activity;
    private TimePickerDialog startTimePicker;
    private TimePickerDialog endTimePicker;
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private Calendar startCalendar;
    private Calendar endCalendar;
    /**
     * Captured once in onCreate; every "not in the past" check compares against this moment, not
     * the current time.
     */
    private Calendar now;
    /**
     * Written by validateRange; the end-time listener closes the screen only when it is true.
     */
    private boolean durationValid = false;
    private Date startDateTime;
    private Date endDateTime;

    /**
     * Date parts picked in the date dialogs; the time listeners re-apply them to the calendars,
     * and the month fields are zero-based like Calendar.MONTH.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;

    /**
     * Formats as yyyy-MM-dd HH:mm in the default zone and locale for the saved preferences; any
     * formatting failure yields an empty string.
     */
    private String formatDateTime(Date date) {
        String dateString = "";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            dateString = simpleDateFormat.format(date);
        } catch (Exception e) {
        }
        return dateString;
    }

    /**
     * Navigation-up sets the summary back to the default heading before finishing, so no range
     * text is left from this visit.
     */
    private void setupToolbar(Toolbar toolbar, String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedDateTimeText = getResources().getString(R.string.date_and_time_of_the_event);
                activity.finish();
            }
        });
        // Tints the back icon white with SRC_ATOP, keeping its shape but replacing its colour.
        Drawable drawable = getResources().getDrawable(R.mipmap.back);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
    }

    private void validateRange(Calendar startCalendar, Calendar endCalendar) {
        // Hours and minutes are non-negative whenever diff is, so the test comes down to diff >=
        // 0: an end 90 minutes after start gives 5,400,000 ms, 5400 s, 90 min, so hours 1 and min
        // 30 and it passes; an end 30 minutes before start gives min -30 and it fails.
        long diff = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
        long min = TimeUnit.MILLISECONDS.toSeconds(diff) / 60;
        long hours = min / 60 % 24;
        min = min % 60;
        if (hours >= 0 && min >= 0 && diff >= 0) {
            durationValid = true;
        } else {
            AppUtils.showToast(activity, 101, "Cannot select past time, Please select date and time again");
            durationValid = false;
        }
        // Built from the text views, not the calendars, so it shows whatever the fields display,
        // even after a failed range.
        selectedDateTimeText = startDate.getText().toString() + " "
                + startTime.getText().toString()
                + " to " + endDate.getText().toString() + " " + endTime.getText().toString();
    }

    /**
     * Returns 1 when start is after end, 0 when they are equal, and -1 when start is earlier or
     * either date is null; callers test only the sign.
     */
    private static int compareDates(Date startDateTime, Date endDateTime) {
        if (startDateTime != null && endDateTime != null) {
            int diff = startDateTime.compareTo(endDateTime);
            if (diff > 0) {
                return 1;
            } else if(diff == 0){
                return 0;
            }
        }
        return -1;
    }

    /**
     * Writes day-month-year with the month moved from zero-based, so day 5 of month index 0 prints
     * as 5-1- followed by the year and a trailing space; false leaves the text untouched.
     */
    private void updateStartDateText(boolean hasSelection) {
        if (hasSelection)
            startDate.setText(new StringBuilder().append(startDay).append("-").append(startMonth+1).append("-")
                    .append(startYear).append(" "));
    }

    private void updateEndDateText(boolean hasSelection) {
        if (hasSelection)
            endDate.setText(new StringBuilder().append(endDay).append("-").append(endMonth+1).append("-")
                    .append(endYear).append(" "));
    }

    @Override
    public void onBackPressed() {
        // Only resets the summary text; super is not called, so the back key does not close the
        // screen.
        selectedDateTimeText = getResources().getString(R.string.date_and_time_of_the_event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_event_date_time_selector);
        ButterKnife.bind(this);
        Bundle extras = getIntent().getExtras();
        // from is null when no extras arrive; then both calendars stay at the current time.
        String from = extras == null ? null : extras.getString("from");
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        startDateTime = new Date();
        endDateTime = new Date();
        now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        if (from != null) {
            if (from.equalsIgnoreCase(CreateEventDateTime.class.getSimpleName())) {
                startCalendar = Calendar.getInstance();
                endCalendar = Calendar.getInstance();
            } else if(from.equalsIgnoreCase(EditEvent.class.getSimpleName())) {
                // Shares EditEvent's calendar objects, so every set call in the listeners below
                // also changes EditEvent.startCalendar and endCalendar.
                startCalendar = EditEvent.startCalendar;
                endCalendar = EditEvent.endCalendar;
            }
        }
        startDateTime.setTime(startCalendar.getTimeInMillis());
        // 12-hour text with an AM/PM marker, used for the initial labels in the EditEvent path.
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa");
        String startTimeText = timeFormat.format(startDateTime);
        endDateTime.setTime(endCalendar.getTimeInMillis());
        String endTimeText = timeFormat.format(endDateTime);
        startYear = startCalendar.get(Calendar.YEAR);
        startMonth = startCalendar.get(Calendar.MONTH);
        startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
        endYear = endCalendar.get(Calendar.YEAR);
        endMonth = endCalendar.get(Calendar.MONTH);
        endDay = endCalendar.get(Calendar.DAY_OF_MONTH);

        activity = this;
        setSupportActionBar(toolbar);
        setupToolbar(toolbar, getString(R.string.date_and_time_of_the_event));
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(0);
            }
        });

        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(1);
            }
        });
        // With false these calls change nothing, so the date fields keep their layout text until a
        // date is picked or the EditEvent branch runs.
        updateStartDateText(false);
        updateEndDateText(false);

        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startTimePicker is assigned later in onCreate, but clicks arrive only after
                // onCreate returns, so it is set by then.
                startTimePicker.setTitle("Event start time");
                startTimePicker.show();
            }
        });

        endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endTimePicker.setTitle("Event end time");
                endTimePicker.show();
            }
        });

        // Opens in 24-hour mode at startHour:startMinute; the EditEvent branch below moves it to
        // the event's times with updateTime.
        startTimePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                // Kept so a rejected choice can be rolled back.
                long before = startCalendar.getTimeInMillis();
                startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                startCalendar.set(Calendar.MINUTE, minute);
                // Copies the last picked date onto the calendar so the chosen time lands on that
                // day.
                startCalendar.set(Calendar.YEAR, startYear);
                startCalendar.set(Calendar.MONTH, startMonth);
                startCalendar.set(Calendar.DAY_OF_MONTH, startDay);
                startDateTime.setTime(startCalendar.getTimeInMillis());

                // now is fixed when the screen is created. A rejected start puts startCalendar
                // back as it was.
                if(compareDates(startDateTime, now.getTime()) < 0) {
                    AppUtils.showToast(activity, 100, "Please select valid start time");
                    startCalendar.setTimeInMillis(before);
                    startDateTime.setTime(before);
                } else {
                    SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm aa");
                    String _12HourSt = _12HourSDF.format(startDateTime);
                    startTime.setText(_12HourSt);
                    // Saved only when accepted; the end listener compares against startDateTime as
                    // updated here.
                    PrefsHelper.savePref(activity, "selectedEventStartDateTime", formatDateTime(startDateTime));
                }
            }
        }, startHour, startMinute, true);

        endTimePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                endCalendar.set(Calendar.MINUTE, minute);
                endCalendar.set(Calendar.YEAR, endYear);
                endCalendar.set(Calendar.MONTH, endMonth);
                endCalendar.set(Calendar.DAY_OF_MONTH, endDay);
                endDateTime.setTime(endCalendar.getTimeInMillis());
                // Passes when the end is after the opening moment or not before the start; an end
                // earlier than the start but later than now still passes here, and validateRange
                // then rejects it with its own toast.
                if(compareDates(endDateTime , now.getTime()) > 0 || compareDates(endDateTime, startDateTime) >= 0) {
                    SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm aa");
                    String _12HourSt = _12HourSDF.format(endDateTime);
                    endTime.setText(_12HourSt);
                    validateRange(startCalendar, endCalendar);
                    // Saved before the range result is used, so the preference holds this end time
                    // even when the screen stays open.
                    PrefsHelper.savePref(activity, "selectedEventEndDateTime", formatDateTime(endDateTime));
                    dateTimeSelected = true;
                    if (durationValid) {
                        activity.finish();
                    }
                } else {
                    AppUtils.showToast(activity, 100, "Please select valid end date/time");
                }
            }
        }, endHour, endMinute, true);

        // Written this way round because from may be null, and equalsIgnoreCase(null) returns
        // false.
        if(EditEvent.class.getSimpleName().equalsIgnoreCase(from)) {
            // Pre-saves the existing event's times so both preferences hold values even if the
            // user leaves without picking.
            PrefsHelper.savePref(activity, "selectedEventStartDateTime", formatDateTime(startDateTime));
            PrefsHelper.savePref(activity, "selectedEventEndDateTime", formatDateTime(endDateTime));
            startTimePicker.updateTime(startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE));
            endTimePicker.updateTime(endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE));
            startTime.setText(startTimeText);
            endTime.setText(endTimeText);
            updateStartDateText(true);
            updateEndDateText(true);
        }
    }

    /**
     * showDialog calls this only the first time each id is shown and then reuses that dialog, so
     * later openings keep the picker's own state rather than rereading the fields.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return new DatePickerDialog(this, startDateListener, startYear, startMonth, startDay);
            case 1:
                return new DatePickerDialog(this, endDateListener, endYear, endMonth, endDay);
        }
        // Any other id gives no dialog.
        return null;
    }

    // updates the date in the TextView
    private final DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            startYear = year;
            startMonth = monthOfYear;
            startDay = dayOfMonth;
            // set(year, month, day) keeps the calendar's hour and minute, so a day before today,
            // or today with a stored time already past the opening moment, is rejected.
            startCalendar.set(startYear, startMonth, startDay);
            startDateTime.setTime(startCalendar.getTimeInMillis());
            if(compareDates(startDateTime, now.getTime()) < 0) {
                AppUtils.showToast(activity, 100, "Please select valid start date");
                // Reopens the start picker; the rejected date stays in startYear, startMonth,
                // startDay and startCalendar.
                showDialog(0);
            } else {
                updateStartDateText(true);
            }
        }
    };

    // updates the date in the TextView
    private final DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        // The end date is not checked against now or the start here; that happens when an end time
        // is chosen.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            endYear = year;
            endMonth = monthOfYear;
            endDay = dayOfMonth;
            endCalendar.set(endYear, endMonth, endDay);
            endDateTime.setTime(endCalendar.getTimeInMillis());
            updateEndDateText(true);
        }
    };

}
