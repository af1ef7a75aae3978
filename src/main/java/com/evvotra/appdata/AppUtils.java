/*
 * Gathers UI and data helpers used across screens: date checks, map markers and navigation,
 * attendee text, sharing, image loading, toasts, vibration, a one-second countdown, and the
 * mobile-number update and verification flow. Some members are static and others are reached
 * through the lazily created getInstance() object. Both kinds share the same static fields, so
 * primer cards, city-pulse data and the countdown counter are effectively global. Several helpers
 * read saved values through PrefsHelper, and some store selections in AppState and AppController
 * before starting another screen.
 */
package com.evvotra.appdata;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.maps.model.LatLng;
import com.evvotra.core.ComplaintDetail;
import com.evvotra.core.GetMobileNumberBeforeVolunteerAction;
import com.evvotra.core.R;
import com.evvotra.core.UserOTPVerification;
import com.evvotra.event.EventDetail;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.listeners.ResultListener;
import com.evvotra.model.CityPulseData;
import com.evvotra.model.Complaint;
import com.evvotra.model.Event;
import com.evvotra.model.FormField;
import com.jude.easyrecyclerview.EasyRecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AppUtils {

    private static AppUtils instance;
    /**
     * Static list shared by every caller; setPrimerCards replaces the reference rather than
     * copying the items.
     */
    private static ArrayList<FormField> primerCards = new ArrayList<>();
    private static CityPulseData cityPulseData = new CityPulseData();

    public static String cityPulseUrl = "";
    /**
     * Shared tick counter used by every TickTask; it counts up once per second and returns to zero
     * when a countdown finishes.
     */
    private static int tickCount;

    public int pxToDp(int px) {
        // Divides by the device density factor and truncates; for example, 300 px at density 2.0
        // gives 150.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    private int compareDates(Date start, Date end) {
        // Maps compareTo onto exactly 1, 0 or -1; a null on either side returns -1, which the
        // isPastDate methods treat as past.
        if (start != null && end != null) {
            int status = start.compareTo(end);
            if (status > 0) {
                return 1;
            } else if (status == 0) {
                return 0;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    public Bitmap getBitmap(Activity context, Uri filePath) {
        Bitmap bitmap = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // Returns the decoded bitmap, or null when reading the URI throws IOException (the
            // exception is only printed).
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public com.google.android.gms.maps.model.Marker addMarker(com.google.android.gms.maps.GoogleMap mMap, LatLng location, String title, String snippet, Float icon) {

        // The marker is anchored at its centre, and the icon argument is the hue passed to the
        // default marker icon.
        return mMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                .position(location)
                .anchor(.5F, .5F)
                .title(title)
                .snippet(snippet)
                .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(icon)));
    }

    public ArrayList<FormField> getPrimerCards() {
        return primerCards;
    }

    public void startCountdown(Activity context,int tickCount, ResultListener resultListener) {
        // Each call makes a new Timer whose first tick runs immediately and then every 1000 ms, so
        // a count of 3 reports after about two seconds.
        Timer aTimer = new Timer();
        TickTask timerTask = new TickTask(context, tickCount, aTimer, resultListener);
        aTimer.schedule(timerTask, 0, 1000);
    }

    public void showAttendees(Activity activity, RelativeLayout volunteers, TextView volunteerNames, Event event) {
        int attendees = event.getAttendees().size();
        String input;

        // Only the event detail screen shows the share prompt, and it stays only when there are no
        // attendees, because any attendee text below overwrites it.
        if (activity.getClass().getSimpleName().equalsIgnoreCase(EventDetail.class.getSimpleName())) {
            volunteerNames.setText(activity.getResources().getString(R.string.share_event_to_get_more_volunteers));
        } else {
            volunteerNames.setText("");
        }

        if (attendees > 0) {

            // The verb depends on whether the event date has passed; for upcoming events it also
            // depends on whether there is one attendee or several.
            if (!AppUtils.getInstance().isPastDate(event.getEventDate())) {
                if (attendees == 1) {
                    input = activity.getString(R.string.is_attending_this_event);
                } else {
                    input = activity.getString(R.string.are_attending_this_event);
                }
            } else {
                input = activity.getString(R.string.attended_this_event);
            }
        } else {
            input = "";
        }

        switch (attendees) {
            case 0:
                volunteers.setVisibility(View.GONE);
                break;
            case 1:
                volunteers.setVisibility(View.VISIBLE);
                volunteerNames.setText(event.getAttendees().get(0).getName() + " " + input);
                break;
            case 2:
                volunteers.setVisibility(View.VISIBLE);
                volunteerNames.setText(
                        event.getAttendees().get(0).getName() + " " + activity.getString(R.string._and_)
                                + " " + event.getAttendees().get(1).getName() + " " + input);
                break;
            // Three or more attendees name only the first and count the rest; for example, five
            // attendees give the first name, "and", "4 others" and then the verb text.
            default:
                volunteers.setVisibility(View.VISIBLE);
                volunteerNames.setText(
                        event.getAttendees().get(0).getName() + " " + activity.getString(R.string._and_) + " "
                                + (event.getAttendees().size() -1) + " others " + input);
                break;
        }
    }

    public void openNavigation(Activity context, String address) {
        String format = "google.navigation:q=";
        // The address is appended unencoded to the navigation URI, and the explicit component and
        // package send the intent to the Google Maps app.
        String url = String.format(Locale.ENGLISH, format + address);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mapIntent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
        mapIntent.setPackage("com.google.android.apps.maps");
        context.startActivity(mapIntent);
    }

    public static double distanceBetween(double latitude1, double longitude1, double latitude2, double longitude2) {
        LatLng source = new LatLng(latitude1, longitude1);
        LatLng destination = new LatLng(latitude2, longitude2);
        // Returns the great-circle distance in metres between the two points.
        return com.google.maps.android.SphericalUtil.computeDistanceBetween(source, destination);
    }

    public static void showComplaintLink(final Activity activity, TextView txtGoTo, final Event event) {

        // Treats the literal text "null" the same as an empty id and hides the link.
        if (event.getComplaintId().equalsIgnoreCase("null") || TextUtils.isEmpty(event.getComplaintId())) {
            txtGoTo.setVisibility(View.GONE);
        } else {
            txtGoTo.setVisibility(View.VISIBLE);
            txtGoTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both the selected event and a complaint holding only the id are stored
                    // before the detail screen starts, so they are in place when it opens.
                    AppState.selectedEvent = event;

                    AppController.selectedComplaint = new Complaint();
                    AppController.selectedComplaint.setComplaintId(event.getComplaintId());
                    activity.startActivity(new Intent(activity, ComplaintDetail.class));
                }
            });
        }
    }

    public static AppUtils getInstance() {
        // Lazily creates one shared instance on first use.
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    /**
     * Parses the date as yyyy-MM-dd HH:mm:ss and counts a date equal to or before now as past; an
     * empty string returns false.
     */
    public boolean isPastDateAlt(String startDate) {
        boolean isPast = false;
        if (!TextUtils.isEmpty(startDate)) {
            Date todayDate = new Date();
            Date eventDate = new Date();

            Calendar calendar = Calendar.getInstance();
            todayDate.setTime(calendar.getTimeInMillis());

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                eventDate = simpleDateFormat.parse(startDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            int comparison = compareDates(eventDate, todayDate);

            isPast = comparison <= 0;
        }
        return isPast;
    }

    public void setPrimerCards(ArrayList<FormField> primerCards) {
        AppUtils.primerCards = primerCards;
    }

    public static void shareEvent(Activity activity, Event eventItem) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));

            // The message starts with the saved user name, followed by a fixed phrase, a blank
            // line and the event's share text.
            String parameters = PrefsHelper.getPref(activity, "name", "");
            String modifiedText = parameters + " shared an event with you.\n\n";
            String blockText = modifiedText + eventItem.getShareText();

            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, blockText);

            // Any exception from building or starting the chooser is swallowed, so the user sees
            // nothing on failure.
            activity.startActivity(Intent.createChooser(shareIntent, "Share event using"));

            PrefsHelper.getPref(activity, "shareImage", "");
        } catch (Exception ex) {
            //do nothing
        }
    }

    public static void updateEmptyView(Activity activity, EasyRecyclerView recyclerView, TextView emptyView) {
        try {
            // With no adapter the empty view is hidden. With zero items it shows the no-data text.
            // Otherwise it is hidden and its text reset to the loading string.
            if (recyclerView.getAdapter() != null) {
                if (recyclerView.getAdapter().getItemCount() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(activity.getResources().getString(R.string.no_data));
                } else {
                    emptyView.setText(activity.getResources().getString(R.string.loading));
                    emptyView.setVisibility(View.GONE);
                }
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // On any failure the view is hidden, if it exists.
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    public static void loadImage(final Activity activity, final CircleImageView profilePic, final NetworkImageView imageView, final String imageURL, boolean isProfile) {
        final ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        if (isProfile) {
            // Profile images are decoded by the loader and set as a bitmap on the circular view.
            // Other images are handed to the NetworkImageView once the loader reports success, and
            // it then loads the same URL through the same loader. Errors in either path show the
            // not_found image.
            profilePic.setTag(imageURL);
            imageLoader.get(imageURL, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    profilePic.setImageResource(R.mipmap.not_found);
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                    profilePic.setImageBitmap(response.getBitmap());
                }
            });
        } else {
            imageLoader.get(imageURL, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    imageView.setImageResource(R.mipmap.not_found);
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                    imageView.setImageUrl(imageURL, imageLoader);
                }
            });
        }
    }

    public static void vibrate(Activity activity) {
        Vibrator vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
        // API 26 and later use a one-shot VibrationEffect and earlier versions use the older
        // duration call; both vibrate for 500 ms.
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(500);
        }
    }

    /**
     * Takes the same steps and gives the same results as isPastDateAlt, including false for an
     * empty string.
     */
    public boolean isPastDate(String startDate) {
        boolean isPast = false;
        if (!TextUtils.isEmpty(startDate)) {
            Date todayDate = new Date();
            Date eventDate = new Date();

            Calendar calendar = Calendar.getInstance();
            todayDate.setTime(calendar.getTimeInMillis());

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                eventDate = simpleDateFormat.parse(startDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            int comparison = compareDates(eventDate, todayDate);
            isPast = comparison <= 0;
        }
        return isPast;
    }

    // Counts one tick per second on the UI thread and reports once the target count is reached.
    private class TickTask extends TimerTask {
        /**
         * All four fields are fixed at construction; the counter they are checked against is the
         * outer class's static tickCount.
         */
        final Activity activity;
        final int targetCount;
        final ResultListener callback;
        final Timer timer;

        TickTask(Activity activity, int tickCount, Timer timer, ResultListener resultListener) {
            this.activity = activity;
            this.targetCount = tickCount;
            this.callback = resultListener;
            this.timer = timer;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread, so counting and the callback happen on one thread.
                    // With a target of 3, the third tick resets the counter, cancels the timer and
                    // reports a null result. The counter is already 1 after the first tick, so a
                    // target below 1 never matches.
                    tickCount++;
                    if (tickCount == targetCount) {
                        tickCount = 0;
                        timer.cancel();
                        callback.onResult((JSONObject) null);
                    }
                }
            });
        }
    }

    public void setCityPulseData(CityPulseData cityPulseData) {
        // Assigns the static field through the instance, so the value is shared by every caller.
        this.cityPulseData = cityPulseData;
    }

    public CityPulseData getCityPulseData() {
        return cityPulseData;
    }

    public static void updateMobileNumber(final Activity activity, HashMap<String, String> data, final ResultListener resultListener) {
        String url = "https://api.civic-app.example/api/v1/user/#ICMYC_USER_ID/mobile-number?mobile_number=";
        // The user-id placeholder is replaced with the saved "id" preference, and the mobile
        // number from data is appended unencoded as the query value.
        url = url.replace("#ICMYC_USER_ID", PrefsHelper.getPref(activity, "id", ""));

        url += (data.get("mobile_number"));

        // Both extra parameters are joined with "&"; the "?" in the channel text is turned into
        // "&" before appending.
        String token = "&ip=127.0.0.1";
        token += "?channel=icmyc-citizen-android".replace("?", "&");
        url += token;

        // On error the listener gets a VolleyError carrying the response text and an error toast
        // is shown; on success the JSON response is passed through unchanged.
        new ApiRequest(activity, 5, url, null, new JsonResponseListener() {
            @Override
            public void onError(JSONObject response) {
                resultListener.onError(new VolleyError(String.valueOf(response)));
                AppUtils.showToast(activity, 100, "Please check mobile number and try again");
            }

            @Override
            public void onSuccess(JSONObject response) {
                resultListener.onResult(response);
            }
        }, true, 7);
    }

    // The code selects the toast style; unknown codes show nothing.
    public static void showToast(Context context, int style, String message) {
        // Code 100 shows an error toast, 101 a warning and 200 a success, all short, with an icon
        // and built on the application context.
        switch (style) {
            case 100:
                es.dmoral.toasty.Toasty.error(context.getApplicationContext(), message, Toast.LENGTH_SHORT, true).show();
                break;
            case 101:
                es.dmoral.toasty.Toasty.warning(context.getApplicationContext(), message, Toast.LENGTH_SHORT, true).show();
                break;
            case 200:
                es.dmoral.toasty.Toasty.success(context.getApplicationContext(), message, Toast.LENGTH_SHORT, true).show();
                break;
        }
    }

    public static void checkMobileVerification(Activity activity) {
        String mobileNo = PrefsHelper.getPref(activity, "Mobile_No", "");
        String profilelogin = PrefsHelper.getPref(activity, "mobileVerified", "");
        // A missing number, or the literal text "null", sends the user to enter a number. A
        // 10-character number whose mobileVerified value is "no" is stored as profileloginid and
        // opens OTP verification. Any other state starts nothing.
        if (mobileNo.equalsIgnoreCase("null") || TextUtils.isEmpty(mobileNo)) {
            activity.startActivity(new Intent(activity, GetMobileNumberBeforeVolunteerAction.class).putExtra("from", "has_no_mobile_number"));
        } else if (mobileNo.trim().length() == 10 && profilelogin.equalsIgnoreCase("no")) {
            PrefsHelper.savePref(activity, "profileloginid", mobileNo);
            PrefsHelper.savePref(activity, "profileloginid", mobileNo);
            activity.startActivity(new Intent(activity, UserOTPVerification.class).putExtra("from", "has_mobile_number_but_not_verified"));
        }
    }
}
