/*
 * Edits an existing event held in AppState.selectedEvent, working through public static fields on
 * AppController, CreateEventSelectDateAndTime and this class. onCreate fills the form and seeds
 * the preferences selectedEventStartDateTime, selectedEventEndDateTime and
 * selectedEventCategories, which submit later reads. Each onResume pulls picker results back from
 * those statics, and starts a banner upload as soon as a picked image with a file path is found.
 * Submit rebuilds eventParams from the views and preferences, checks it with validateForm and
 * sends it through updateEvent. The tag click fetches categories, parses them on a background
 * thread and then opens the category picker.
 */
package com.evvotra.event;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.andexert.library.RippleView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.AppUtils;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.core.CreateEventCategoryAlertActivity;
import com.evvotra.core.CreateEventSelectDateAndTime;
import com.evvotra.core.LocationSearchAutoCompleteActivity;
import com.evvotra.core.R;
import com.evvotra.core.SelectImageDialogActivity;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.AppConfig;
import com.evvotra.helpers.ComplaintHelper;
import com.evvotra.helpers.ImageEncoder;
import com.evvotra.helpers.MultipartRequest;
import com.evvotra.helpers.RequestHeaders;
import com.evvotra.helpers.RequestManager;
import com.evvotra.model.EventCategory;
import com.evvotra.model.GalleryImage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for editing the event held in AppState.selectedEvent. It pre-fills the form from that
 * event. Category, image, date/time and location are changed in other activities and picked up
 * again in onResume. Submit sends the collected fields.
 */
public class EditEvent extends PermissionActivity {
    @BindView(R.id.change_pic)
    TextView change_pic;
    @BindView(R.id.dateAndTime)
    TextView dateAndTime;
    @BindView(R.id.eventTag)
    TextView eventTag;
    @BindView(R.id.event_image)
    ImageView event_image;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    EditText title;
    @BindView(R.id.landmark)
    EditText landmark;
    @BindView(R.id.description)
    EditText description;
    @BindView(R.id.submitButton)
    Button submitButton;
    @BindView(R.id.submit)
    RippleView submit;
    @BindView(R.id.clear_title)
    ImageView clear_title;

    @BindView(R.id.clear_description)
    ImageView clear_description;
    @BindView(R.id.clear_landmark)
    ImageView clear_landmark;
    @BindView(R.id.selectedLocation)
    TextView selectedLocation;
    /**
     * Static, so it outlives this screen and keeps its items across category fetches;
     * CategoriesParseTask adds an item only when contains() finds no equal one already listed.
     */
    public static final ArrayList<EventCategory> categoryItems = new ArrayList<EventCategory>();
    /**
     * Both calendars are static and are overwritten by loadEventCalendars from the event's start
     * and end strings on each onCreate.
     */
    public static final Calendar startCalendar = Calendar.getInstance();
    public static final Calendar endCalendar = Calendar.getInstance();
    /**
     * Static reference assigned in onCreate and used by every listener and callback below; each
     * new EditEvent replaces it.
     */
    private static Activity activity;
    @BindView(R.id.locationFrame) FrameLayout locationFrame;

    /**
     * Emptied at the start of each submit, so no key from an earlier submit stays. For example,
     * categories[2] from a three-category submit is not sent after a later submit with two
     * categories.
     */
    private final HashMap<String, String> eventParams = new HashMap<String, String>();
    /**
     * Holds the loader returned by AppController.showLoading; hiding goes through
     * AppController.hideLoading(activity), which is not given this field.
     */
    private ProgressBar progressBar;

    /**
     * Parses the yyyy-MM-dd HH:mm:ss form and renders day, full month name, year and a 12-hour
     * time with an AM/PM marker, e.g. a time part of 18:45:00 becomes 6:45PM in an English locale.
     * Input that does not parse leaves the result at N/A.
     */
    private String formatDateTime(String dateTime) {
        String formattedDateTime = "N/A";
        try {
            Calendar calendar = toCalendar(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime));
            formattedDateTime = new SimpleDateFormat("d MMMM yyyy, h:mma").format(calendar.getTime());
        } catch (ParseException ignored) {
        }
        return formattedDateTime;
    }

    /**
     * Returns a new default-zone Calendar set to the given instant.
     */
    private Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Navigation clicks finish the activity; the up arrow is tinted white with SRC_ATOP, so only
     * its opaque pixels take the color.
     */
    private void setupToolbar(Toolbar toolbar, String title) {
        // setSupportActionBar must run first, otherwise the getSupportActionBar() calls below
        // would not refer to this toolbar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        Drawable upArrow = getResources().getDrawable(R.mipmap.back);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    /**
     * Checks in a fixed order and stops at the first failure, showing one toast for it: category,
     * title, description, location and landmark, dates and times, then a trimmed landmark. Returns
     * true only when every check passes.
     */
    private boolean validateForm(HashMap<String, String> params) {
        int isValid = 1;
        // An empty category preference still yields a categories[0] key, because "".split(",")
        // returns one empty string, so this check catches it.
        if (TextUtils.isEmpty(params.get("categories[0]"))) {
            isValid = 0;
            AppUtils.showToast(activity, 100, getString(R.string.please_select_category_of_the_event));
        } else if (TextUtils.isEmpty(params.get("title"))) {
            isValid = 0;
            AppUtils.showToast(activity, 100, getString(R.string.please_enter_title_of_the_event));
            title.requestFocus();
        } else if (TextUtils.isEmpty(params.get("description"))) {
            isValid = 0;
            AppUtils.showToast(activity, 100, getString(R.string.please_enter_description_of_the_event));
            description.requestFocus();
        } else if (TextUtils.isEmpty(params.get("location")) || params.get("latitude").equalsIgnoreCase("0.0") || params.get("longitude").equalsIgnoreCase("0.0") || TextUtils.isEmpty(params.get("landmark"))) {
            isValid = 0;
            AppUtils.showToast(activity, 100, getString(R.string.please_enter_valid_location_or_landmark_of_the_event));
        } else if (TextUtils.isEmpty(params.get("start_date")) || TextUtils.isEmpty(params.get("end_date")) || TextUtils.isEmpty(params.get("end_time")) || TextUtils.isEmpty(params.get("start_time"))) {
            isValid = 0;
            AppUtils.showToast(activity, 100, getString(R.string.please_select_date_and_time_of_event));
        } else {
            // Reached only when the landmark param is non-empty, so this catches a landmark made
            // only of spaces: "   " passes TextUtils.isEmpty above but trims to length 0 here.
            if (landmark.getText().toString().trim().length() <= 0) {
                isValid = 0;
                AppUtils.showToast(activity, 100, getString(R.string.add_landmark));
                landmark.requestFocus();
            }
        }
        return 1 == isValid;
    }

    /**
     * Same parse as formatDateTime but keeps only 24-hour hours and minutes, e.g. a time part of
     * 18:45:00 gives 18:45. Unparseable input gives N/A, which is non-empty and so passes
     * validateForm's time check.
     */
    private String formatTime(String dateTime) {
        String formattedDateTime = "N/A";
        try {
            Calendar calendar = toCalendar(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime));
            formattedDateTime = new SimpleDateFormat("HH:mm").format(calendar.getTime());
        } catch (ParseException ignored) {
        }
        return formattedDateTime;
    }

    /**
     * A parse failure on the start string skips the end string too, leaving both calendars as they
     * were; a failure on the end string leaves only endCalendar unchanged.
     */
    private void loadEventCalendars() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = simpleDateFormat.parse(AppState.selectedEvent.getStartDateTime());
            startCalendar.setTime(date);
            date = simpleDateFormat.parse(AppState.selectedEvent.getEndDateTime());
            endCalendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) toCalendar(date);
    }

    /**
     * Sends eventParams for this event with the user id as a query parameter. On success,
     * EventDetail.needsRefresh is set and the screen closes. The failure callback is empty, so the
     * form stays open.
     */
    private void updateEvent() {
        // The event id goes in the path, and the user id from the "id" preference, defaulting to
        // empty, goes in the query string.
        final String url = "https://events.civicapp.example/app/" + AppState.selectedEvent.getId() + "?icmyc_user_id=" + PrefsHelper.getPref(activity, "id", "");
        new ApiRequest(activity, 3, url, eventParams, new JsonResponseListener() {
            @Override
            public void onFailure(JSONObject response) {
            }

            @Override
            public void onSuccess(JSONObject response) {
                EventDetail.needsRefresh = true;
                AppUtils.showToast(activity, 200, response.optString("message"));
                AppController.trackEvent("Event", "Edited Event", "Edited Event");
                activity.finish();
            }
        }, true, 1);
    }

    private void fetchCategories() {
        // No parameters are sent; the returned JSON is handed to CategoriesParseTask, so the
        // parsing loop runs off the callback's thread.
        new ApiRequest(activity, 1, "https://events.civicapp.example/app/events/categories", null, new JsonResponseListener() {
            @Override
            public void onFailure(JSONObject response) {
            }

            @Override
            public void onSuccess(JSONObject result) {
                new CategoriesParseTask(result).execute();
            }
        }, true,1);
    }

    private void loadEventImage() {
        // Repeats the check made in onResume, so calling this with no picked file does nothing and
        // no upload starts.
        if (!TextUtils.isEmpty(AppController.pickedImage.getFilePath())) {
            event_image.setVisibility(View.VISIBLE);
            // The local Uri is shown at once, before the upload, so the preview does not wait for
            // the server.
            Glide.with(activity).load(AppController.pickedImage.getUri()).into(event_image);
            // Every displayed pick is uploaded straight away; only the success listener replaces
            // pickedImage, so after a failed upload the same image is shown and sent again on the
            // next onResume.
            updateBanner();
        }
    }

    private class CategoriesParseTask extends AsyncTask<Void, Integer, Void> {

        private JSONObject response = new JSONObject();

        /**
         * Runs on the thread that creates the task, so the loader appears before doInBackground
         * starts; it is hidden only in onPostExecute.
         */
        CategoriesParseTask(JSONObject response) {
            this.response = response;
            progressBar = AppController.showLoading(activity, getString(R.string.loading));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Expects a data array of objects with title and image strings; optString gives an
            // empty string for a missing key.
            JSONArray jsonArrayData = response.optJSONArray("data");
            for (int i = 0; i < jsonArrayData.length(); i++) {
                EventCategory item = new EventCategory();
                item.setTitle(jsonArrayData.optJSONObject(i).optString("title"));
                item.setImage(jsonArrayData.optJSONObject(i).optString("image"));
                if (!categoryItems.contains(item)) {
                    categoryItems.add(item);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void response) {
            super.onPostExecute(response);
            AppController.hideLoading(activity);
            // The saved selection is cleared before the picker opens. onResume rebuilds it from
            // AppController.selectedEventCategories when that list is non-empty.
            PrefsHelper.savePref(activity, "selectedEventCategories", "");
            startActivity(new Intent(activity, CreateEventCategoryAlertActivity.class).putExtra("purpose", EditEvent.class.getSimpleName()));
        }
    }

    /**
     * Uploads AppController.pickedImage as the "banner" file part of this event. The success
     * listener only hides the loader and replaces pickedImage, so the image just sent is no longer
     * the one onResume checks.
     */
    private void updateBanner() {
        // Same id and user-id scheme as updateEvent, with a banner segment after the event id.
        final String url = "https://events.civicapp.example/app/events/" + AppState.selectedEvent.getId() + "/banner?" + "icmyc_user_id=" + PrefsHelper.getPref(activity, "id", "");
        // The loader is shown before the request is queued and is hidden in both the success and
        // the error listener.
        progressBar = AppController.showLoading(activity, getResources().getString(R.string.loading));
        MultipartRequest request = new MultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);
                        try {
                            AppController.hideLoading(activity);
                            AppController.pickedImage = new GalleryImage();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppController.hideLoading(activity);
                        // Looks up parentLayout in this activity's layout and passes it to
                        // handleVolleyError along with the error.
                        RelativeLayout layout = (RelativeLayout) findViewById(R.id.parentLayout);
                        AppController.handleVolleyError(activity, layout, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return RequestHeaders.getHeaders(activity, 1);
            }

            @Override
            protected Map<String, String> getParams() {
                // No text fields go with the upload; the event is identified by the URL alone.
                return new HashMap<String, String>();
            }

            @Override
            protected Map<String, FilePart> getFileParts() {
                Map<String, FilePart> params = new HashMap<String, FilePart>();
                // The file name gets a random int, which may be negative, e.g. image-17.jpg; the
                // bytes are pickedImage encoded by ImageEncoder.toJpegBytes at the time
                // getFileParts is called.
                params.put("banner", new FilePart("image" + new Random().nextInt() + ".jpg", ImageEncoder.toJpegBytes(activity, AppController.pickedImage), "image/jpeg"));
                return params;
            }
        };
        // Volley's DefaultRetryPolicy here means an initial timeout of 864000 ms (14.4 minutes),
        // one retry and a backoff multiplier of 1, so the retry waits as long again.
        request.setRetryPolicy(new DefaultRetryPolicy(864000, 1, 1.00f));
        // Queued through the shared RequestManager with the base context rather than the activity.
        RequestManager.getInstance(getBaseContext()).addToRequestQueue(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_event);
        ButterKnife.bind(this);

        // Assigned right after binding and before any helper below that takes activity.
        activity = this;
        // Shows the server image first; a later pick replaces it through loadEventImage.
        ComplaintHelper.loadGlideImage(activity, null, event_image, AppState.selectedEvent.getImageUrl(), false);
        // getCategories() is joined with commas and no spaces, the same separator submit splits
        // on.
        eventTag.setText(TextUtils.join(",", AppState.selectedEvent.getCategories()));
        // AppController.selectedEventCategoryText holds the comma-joined category text here. onResume rebuilds it
        // in the same form from AppController.selectedEventCategories.
        AppController.selectedEventCategoryText = eventTag.getText().toString();
        title.setText(AppState.selectedEvent.getTitle());
        description.setText(AppState.selectedEvent.getDescription());
        selectedLocation.setText(AppState.selectedEvent.getLocation().getName());
        // Seeds the shared coordinates from the event, so submit sends the old location unless
        // they change before then; Double.parseDouble needs numeric strings here.
        AppController.latitude = Double.parseDouble(AppState.selectedEvent.getLocation().getLatitude());
        AppController.longitude = Double.parseDouble(AppState.selectedEvent.getLocation().getLongitude());
        // Seeding both preferences lets submit split out the original dates even if the date
        // picker is never opened.
        PrefsHelper.savePref(activity, "selectedEventStartDateTime", AppState.selectedEvent.getStartDateTime());
        PrefsHelper.savePref(activity, "selectedEventEndDateTime", AppState.selectedEvent.getEndDateTime());
        landmark.setText(AppState.selectedEvent.getLocation().getLandmark());
        // Shows the event's own range, with N/A for any side that fails to parse.
        dateAndTime.setText(formatDateTime(AppState.selectedEvent.getStartDateTime()) + " - " + formatDateTime(AppState.selectedEvent.getEndDateTime()));
        // Null tells onResume to leave dateAndTime alone until the picker has been opened from
        // this screen.
        CreateEventSelectDateAndTime.selectedDateTimeText = null;
        loadEventCalendars();
        // Seeds the category preference that submit splits, so unchanged categories are sent
        // again.
        PrefsHelper.savePref(activity, "selectedEventCategories", eventTag.getText().toString());
        eventTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchCategories();
            }
        });
        change_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the shared request source to 6 before opening the image dialog; onResume
                // then reads AppController.pickedImage.
                AppController.imageRequestSource = 6;
                startActivity(new Intent(activity, SelectImageDialogActivity.class));
            }
        });
        setupToolbar(toolbar, getResources().getString(R.string.edit_event));
        dateAndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty string, unlike null, makes onResume act: if the picker leaves it empty
                // or equal to the placeholder text, the event's original range is shown again.
                CreateEventSelectDateAndTime.selectedDateTimeText = "";
                startActivity(new Intent(activity, CreateEventSelectDateAndTime.class).putExtra("from", EditEvent.class.getSimpleName()));
            }
        });
        locationFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On return, onResume shows AppController.currentCity only when eventPlacePicked
                // is set and a coordinate is non-zero.
                startActivity(new Intent(activity, LocationSearchAutoCompleteActivity.class));
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventParams.clear();
                // Each preference is expected as a date, a space, then a time; index 0 of the
                // split is the date sent as start_date or end_date.
                String[] startDateTime = PrefsHelper.getPref(activity, "selectedEventStartDateTime", "").split(" ");
                String[] endDateTime = PrefsHelper.getPref(activity, "selectedEventEndDateTime", "").split(" ");
                // "".split(" ") gives one empty element; when both are empty they become pairs of
                // empty strings, so empty dates reach validateForm and are rejected there.
                if (TextUtils.isEmpty(startDateTime[0]) && TextUtils.isEmpty(endDateTime[0])) {
                    startDateTime = new String[]{"", ""};
                    endDateTime = new String[]{"", ""};
                }
                String startTime;
                String endTime;
                // Without a new pick, the times come from the event's original strings. After a
                // pick they come from the preferences with :00 appended, so a value holding only
                // hours and minutes fits the seconds pattern; the flag is then cleared, so a
                // second submit goes back to the original times while dates still come from the
                // preferences.
                if (!CreateEventSelectDateAndTime.dateTimeSelected) {
                    startTime = formatTime(AppState.selectedEvent.getStartDateTime());
                    endTime = formatTime(AppState.selectedEvent.getEndDateTime());
                } else {
                    startTime = formatTime(PrefsHelper.getPref(activity, "selectedEventStartDateTime", "") + ":00");
                    endTime = formatTime(PrefsHelper.getPref(activity, "selectedEventEndDateTime", "") + ":00");
                    CreateEventSelectDateAndTime.dateTimeSelected = false;
                }
                eventParams.put("title", title.getText().toString());
                eventParams.put("description", description.getText().toString());
                eventParams.put("location", selectedLocation.getText().toString());
                // Concatenating with "" uses Double.toString, e.g. 0.0 becomes "0.0", the form
                // validateForm compares against.
                eventParams.put("latitude", AppController.latitude + "");
                eventParams.put("longitude", AppController.longitude + "");
                eventParams.put("start_date", startDateTime[0]);
                eventParams.put("start_time", startTime);
                // A preference "Music,Sports" becomes categories[0]=Music and
                // categories[1]=Sports.
                String[] categories = PrefsHelper.getPref(activity, "selectedEventCategories", "").split(",");
                int i = 0;
                for (String category : categories) {
                    eventParams.put("categories[" + i + "]", category);
                    i++;
                }
                // Put order matters: config entries replace any same-named key set above, and the
                // keys set below replace config entries.
                eventParams.putAll(AppConfig.getConfig());
                eventParams.put("end_date", endDateTime[0]);
                eventParams.put("end_time", endTime);
                eventParams.put("landmark", landmark.getText().toString());
                // Nothing is sent unless every check passes; the filled map stays until the next
                // submit clears it.
                if (validateForm(eventParams)) {
                    updateEvent();
                }
            }
        });

        // The three clear icons only empty their views; nothing is saved until submit reads the
        // fields again.
        clear_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title.setText("");
            }
        });
        clear_description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                description.setText("");
            }
        });
        clear_landmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                landmark.setText("");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any exception inside the try stops the remaining updates for this resume and is only
        // printed.
        try {
            // Rebuilds the category text only when AppController.selectedEventCategories is non-empty. Otherwise the
            // text set in onCreate or by an earlier resume stays.
            AppController.selectedEventCategoryText = "";
            if (AppController.selectedEventCategories.size() > 0) {
                for (int i = 0; i < AppController.selectedEventCategories.size(); i++) {
                    AppController.selectedEventCategoryText = AppController.selectedEventCategoryText + AppController.selectedEventCategories.get(i).getTitle() + ",";
                }
                // Titles A and B build "A,B,", and the trailing comma is cut to give "A,B", the
                // form submit splits.
                if (AppController.selectedEventCategoryText != null && AppController.selectedEventCategoryText.length() > 0 && AppController.selectedEventCategoryText.charAt(AppController.selectedEventCategoryText.length() - 1) == ',') {
                    AppController.selectedEventCategoryText = AppController.selectedEventCategoryText.substring(0, AppController.selectedEventCategoryText.length() - 1);
                }
                // Saved so submit sends the newly picked categories instead of those seeded in
                // onCreate.
                PrefsHelper.savePref(activity, "selectedEventCategories", AppController.selectedEventCategoryText);
                eventTag.setText(AppController.selectedEventCategoryText);
            }
            // The picked flag is consumed only when at least one coordinate is non-zero; with both
            // at 0.0 the flag stays set and the label is unchanged.
            if (AppController.eventPlacePicked && (AppController.latitude != 0.0 || AppController.longitude != 0.0)) {
                AppController.eventPlacePicked = false;
                selectedLocation.setText(AppController.currentCity);
            }
            // Starts the banner upload through loadEventImage whenever a picked image still has a
            // file path.
            if (!TextUtils.isEmpty(AppController.pickedImage.getFilePath())) {
                loadEventImage();
            }
            // Null means the date picker has not been opened since onCreate, so the label keeps
            // its current text.
            if (CreateEventSelectDateAndTime.selectedDateTimeText != null) {
                // Blank or placeholder text falls back to the event's stored range; anything else
                // is shown as the picker left it.
                if (CreateEventSelectDateAndTime.selectedDateTimeText.trim().equalsIgnoreCase(getResources().getString(R.string.date_and_time_of_the_event)) || CreateEventSelectDateAndTime.selectedDateTimeText.trim().length() <= 0) {
                    dateAndTime.setText(formatDateTime(AppState.selectedEvent.getStartDateTime()) + " - " + formatDateTime(AppState.selectedEvent.getEndDateTime()));
                } else {
                    dateAndTime.setText(CreateEventSelectDateAndTime.selectedDateTimeText);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
