/*
 * Serves as the app's Application object and as a shared toolbox of static helpers for its
 * screens. onCreate publishes the instance, sets up secure preferences and analytics, and routes
 * uncaught exceptions to handleCrash. shareComplaint and voteUp reach the lazily built Volley
 * queue through that instance and pass failures to handleVolleyError, which maps HTTP status codes
 * to toasts, dialogs or a return to the splash screen. Public static fields hold cross-screen
 * state, such as the selected complaint that setComplaintActions writes and buildMenuOptions
 * reads. showLoading and hideLoading must be paired because they share one static overlay view,
 * and other helpers validate contacts, set button and empty-view states from complaint status, and
 * apply the stored locale.
 */
package com.evvotra.appdata;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evvotra.core.CommentsActivity;
import com.evvotra.core.R;
import com.evvotra.core.Splashscreen;
import com.evvotra.core.UserOTPVerification;
import com.evvotra.core.UserSignUpPassword;
import com.evvotra.helpers.BitmapLruCache;
import com.evvotra.helpers.ComplaintHelper;
import com.evvotra.helpers.LocationService;
import com.evvotra.helpers.RequestHeaders;
import com.evvotra.listeners.DialogCallback;
import com.evvotra.listeners.ResultListener;
import com.evvotra.model.Comment;
import com.evvotra.model.Complaint;
import com.evvotra.model.ComplaintStatus;
import com.evvotra.model.EventCategory;
import com.evvotra.model.GalleryImage;
import com.evvotra.model.UserProfile;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform creates one instance per process, and onCreate publishes it to the static instance
 * field. The instance methods below own the Volley queue and the analytics tracker, while the
 * static methods serve screens directly.
 */
public class AppController extends android.support.multidex.MultiDexApplication {
    /**
     * Default tag for queued requests. addToRequestQueueWithTag falls back to it for an empty tag,
     * and cancelPendingRequests(LOG_TAG) cancels everything queued under it.
     */
    public static final String LOG_TAG = AppController.class.getSimpleName();
    /**
     * The public statics from here on are mutable state shared across screens for the life of the
     * process. A value one screen writes is what any later reader sees, so writers and readers
     * must agree on the order.
     */
    public static int sourceListType;
    /**
     * These start at 0 and are overwritten by loadLocation when a provider is available, so a
     * reader cannot tell 0 from a position that was never loaded.
     */
    public static double latitude = 0;
    public static double longitude = 0;
    public static String currentCity = "";
    public static int complaintIndex;
    public static boolean eventPlacePicked;
    public static int tappedIndex;
    /**
     * Set by setComplaintActions and read by buildMenuOptions, which parses its voted flag and
     * status. It must therefore hold a populated complaint before menus are built.
     */
    public static Complaint selectedComplaint = new Complaint();
    public static final ArrayList<Comment> comments = new ArrayList<>();
    public static ArrayList<UserProfile> votedUpUsers = new ArrayList<>();
    public static GalleryImage pickedImage = new GalleryImage();
    public static int imageRequestSource;
    public static ComplaintStatus currentMenuOption = new ComplaintStatus();
    public static ArrayList<EventCategory> selectedEventCategories = new ArrayList<>();
    public static String selectedEventCategoryText = "";
    public static boolean wentOffline = false;
    public static String address;
    public static String currentAddress;
    public static boolean locationSelected;
    public static boolean locationChanged;
    /**
     * Assigned first thing in onCreate. getInstance returns null before that, so static helpers
     * that queue requests or track events must not run earlier.
     */
    private static AppController instance;
    /**
     * Holds only the latest overlay from showLoading, and hideLoading removes that one. A second
     * showLoading before hideLoading leaves the first overlay with no reference.
     */
    private static View loadingView;
    private static ProgressBar loadingBar;
    /**
     * Created lazily by getRequestQueue and then reused; it stays null until the first request or
     * getImageLoader call.
     */
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    /**
     * Cached by getTracker after its first call.
     */
    private Tracker analyticsTracker;

    /**
     * Returns a code describing the contact: 10 for a well-formed email, -1 for a malformed email,
     * -4 for blank input, -3 for anything other than exactly ten digits, -2 for ten digits not
     * starting with 7, 8 or 9, and 11 for a valid mobile. It also recolours validationMessage and
     * shows or hides the mobile layout and action button. Example: '9876543210' gives 11 and shows
     * both, '98765' gives -3, and '6123456789' gives -2.
     */
    public static int validateContactInput(final Activity activity, final String contact, EditText editText,
                                           TextView validationMessage, Button actionButton,
                                           LinearLayout mobileLayout, FrameLayout progressBarLayout,
                                           LinearLayout emailLayout, FrameLayout progressLayout2) {
        int returnPath = 10;
        if (contact.trim().length() > 0) {
            // Any '@' routes the input to the email check, so a string mixing digits and '@' is
            // judged only as an email.
            if (contact.contains("@")) {
                // A valid email turns the message green and leaves returnPath at 10; every
                // visibility is left as it was.
                if (isValidEmail(contact)) {
                    validationMessage.setTextColor(activity.getResources().getColor(R.color.green_resolved));
                } else {
                    validationMessage.setTextColor(activity.getResources().getColor(R.color.red_reopn_open));
                    mobileLayout.setVisibility(View.GONE);
                    actionButton.setVisibility(View.GONE);
                    editText.requestFocus();
                    returnPath = -1;
                }
            } else if (contact.trim().length() != 10 || !contact.matches("[0-9]+")) {
                validationMessage.setTextColor(activity.getResources().getColor(R.color.red_reopn_open));
                mobileLayout.setVisibility(View.GONE);
                returnPath = -3;
            } else {
                // Parsing cannot fail here, because the pattern above has already ensured every
                // character is a digit.
                int firstDigit = Integer.parseInt(contact.substring(0, 1));
                if (firstDigit == 7 || firstDigit == 8 || firstDigit == 9) {
                    validationMessage.setTextColor(activity.getResources().getColor(R.color.green_resolved));
                    validationMessage.setText("");
                    mobileLayout.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.VISIBLE);
                    returnPath = 11;
                } else {
                    validationMessage.setTextColor(activity.getResources().getColor(R.color.red_reopn_open));
                    mobileLayout.setVisibility(View.GONE);
                    actionButton.setVisibility(View.GONE);
                    validationMessage.setText("");
                    editText.requestFocus();
                    returnPath = -2;
                }
            }
        } else {
            validationMessage.setTextColor(activity.getResources().getColor(R.color.red_reopn_open));
            mobileLayout.setVisibility(View.GONE);
            editText.requestFocus();
            returnPath = -4;
        }

        return returnPath;
    }

    /**
     * Inflates view_loading, lays it over the whole window at full size and keeps it in
     * loadingView for hideLoading. RelativeLayout parameters are tried first, and
     * CoordinatorLayout parameters if that throws. A second failure is ignored, which leaves no
     * overlay.
     */
    public static ProgressBar showLoading(final Activity activity, final String message) {
        final ProgressBar pb = new ProgressBar(activity);


        loadingView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_loading, null);
        try {
            activity.getWindow().addContentView(loadingView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            try {
                activity.getWindow().addContentView(loadingView, new CoordinatorLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            } catch (Exception ex) {

            }
        }
        return (pb);
    }

    /**
     * Returns the instance assigned in onCreate, or null before onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * Builds a new SimpleDateFormat on each call, using the default locale and time zone. An
     * invalid pattern throws IllegalArgumentException. For example, 'HH:mm' gives the local hour
     * and minute of timeInMillis.
     */
    public static String formatDate(long timeInMillis, String dateFormat) {
        String formattedTime = "";

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);

        formattedTime = sdf.format(calendar.getTime());

        return formattedTime;
    }

    /**
     * Returns the status a toggle would move to, without changing the complaint. '1', '2', '-1'
     * and '4' become '3', '3' becomes '4', and anything else, such as '5', comes back unchanged. A
     * null status throws NullPointerException.
     */
    public static String toggleStatus(Complaint complaint) {
        String status = complaint.getStatus();
        if (status.equalsIgnoreCase("1") || status.equalsIgnoreCase("2") || status.equalsIgnoreCase("-1") || status
                .equalsIgnoreCase("4")) {
            status = "3";
        } else if (status.equalsIgnoreCase("3")) {
            status = "4";
        }
        return status;
    }

    /**
     * Builds the overflow menu for selectedComplaint. With voted flag 1: status 2 gives only
     * mark-as-resolved (id 3), and status 3 gives only re-open (id 4). Status 1 by the owner, with
     * tag status allowed, gives mark-as-resolved followed by delete (id 1002), and status 5 by the
     * owner gives only delete. Voted flag 0 always yields an empty list.
     */
    public static ArrayList<ComplaintStatus> buildMenuOptions(Activity activity, Boolean isTagStatusAllowed) {
        ArrayList<ComplaintStatus> options = new ArrayList<>();
        options.clear();
        ComplaintStatus status = new ComplaintStatus();
        // Both values are parsed as ints, so a non-numeric voted flag or status throws
        // NumberFormatException. selectedComplaint must be set before this call.
        int voted = Integer.parseInt(selectedComplaint.getVoted());
        int statusCode = Integer.parseInt(selectedComplaint.getStatus());
        // Menu ids: 3 offers "mark as resolved" for statuses -1, 1, 2 and 4, and 4 offers
        // "re-open" for status 3. Only voted flag 1 gets either. Any other combination returns an
        // empty list unless the delete option applies.
        if (voted == 1 && (statusCode == -1 || statusCode == 2 || statusCode == 4 || statusCode == 1) &&
                (statusCode != 3 && statusCode != 5)) {
            status = new ComplaintStatus();
            status.setTitle(activity.getResources().getString(R.string.mark_as_resolved));
            status.setId(3);
            options.add(status);
        } else if (voted == 1 && statusCode == 3) {
            status = new ComplaintStatus();
            status.setTitle(activity.getResources().getString(R.string.mark_as_re_open));
            status.setId(4);
            options.add(status);
        } else {
            options.clear();
        }
        // Delete (id 1002) is offered only to the complaint's owner (stored "id" pref), for
        // voted flag 1 with status 5 or 1. Status 4 passes this test but is excluded just below.
        // isTagStatusAllowed is unboxed here, so a null throws, but only once the earlier
        // conditions hold.
        if (voted == 1 &&
                (statusCode == 5 || statusCode == 1 || statusCode == 4) &&
                PrefsHelper.getPref(activity, "id", "").trim().equalsIgnoreCase(selectedComplaint.getUserId()) && isTagStatusAllowed) {
            status = new ComplaintStatus();
            if (statusCode != 4) {
                status = new ComplaintStatus();
                status.setTitle(activity.getString(R.string.delete_complaint));
                status.setId(1002);
                options.add(status);
            }
        }
        return options;
    }

    /**
     * Reads the ANDROID_ID secure setting and stores it under the 'deviceUniqueID' preference,
     * replacing any earlier value.
     */
    public static void saveDeviceId(Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String secure_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        PrefsHelper.savePref(activity, "deviceUniqueID", secure_id);
    }

    /**
     * Hides the soft keyboard for the window that holds editText. editText must be attached to a
     * window for its token to match.
     */
    public static void hideKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Turns a failed Volley request into user feedback chosen by HTTP status. The body is parsed
     * as JSON first. A non-JSON body leaves obj empty, so optString gives an empty string. A
     * missing response raises a NullPointerException that is caught, leaving errmsg with its
     * message.
     */
    public static void handleVolleyError(final Activity activity, RelativeLayout coordinatorLayout, VolleyError volleyError) {
        NetworkResponse networkResponse = volleyError.networkResponse;
        JSONObject obj = new JSONObject();
        String errmsg = "";
        try {
            // new String decodes the raw response bytes with the platform default charset.
            obj = new JSONObject(new String(networkResponse.data));
        } catch (JSONException e) {

        } catch (NullPointerException e) {
            errmsg = e.getMessage();
        }
        // The cases that return are fully handled. A 401 outside the sign-up screen and a 500
        // break out instead and reach the toast and log after the switch.
        if (networkResponse != null) {
            String message = errmsg;
            switch (networkResponse.statusCode) {
                case 200:
                case 201:
                // 200, 201 and 403 produce no feedback at all.
                case 403:
                    return;
                case 400:
                    AppUtils.showToast(activity, 100, obj.optString("message"));
                    return;
                case 401:
                    // Compared by simple class name, so only the password sign-up screen shows the
                    // server message; every other screen treats a 401 as a lost session.
                    if (activity.getClass().getSimpleName().equalsIgnoreCase(UserSignUpPassword.class.getSimpleName())) {
                        AppUtils.showToast(activity, 100, obj.optString("message"));
                    } else {
                        new AppController().cancelPendingRequests(LOG_TAG);
                        // Clears stored preferences, starts Splashscreen with CLEAR_TOP and
                        // finishes the current activity, which sends the user back to the start of
                        // the app.
                        PrefsHelper.clearAll(activity);
                        activity.startActivity(new Intent(activity, Splashscreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        activity.finish();

                    }
                    break;
                case 404:
                    // A 404 shows feedback only on the OTP verification screen and is silent
                    // everywhere else.
                    if (activity.getClass().getSimpleName().equalsIgnoreCase(UserOTPVerification.class.getSimpleName())) {
                        AppUtils.showToast(activity, 100, obj.optString("message"));
                    }

                    return;
                case 422:
                    // Builds a validation message from the 'errors' object, one line per field,
                    // each taken from the first entry of that field's array. Example: a body with
                    // message Invalid, email ["taken"] and phone ["short"] yields a dialog titled
                    // Invalid, with taken and short on separate lines, in the order the key
                    // iterator returns them.
                    try {
                        Iterator<String> keys = obj.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            try {
                                if (key.equalsIgnoreCase("errors")) {
                                    JSONObject errObj = obj.optJSONObject(key);
                                    Iterator<String> errkeys = errObj.keys();
                                    while (errkeys.hasNext()) {
                                        key = errkeys.next();
                                        message += errObj.optJSONArray(key).get(0) + "\n";
                                    }
                                }
                            } catch (Exception e) {
                                // A field whose value is not an array makes optJSONArray return
                                // null and throws here. The whole text is then replaced by this
                                // fixed message, and the remaining top-level keys are still
                                // visited.
                                message = "Error Parsing Failed!";
                            }
                        }
                        // The dialog has only an Ok button, whose callback does nothing, and its
                        // title is the top-level message.
                        showAlertDialog(activity, obj.optString("message"), message, false, new DialogCallback() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });

                    } catch (Exception e) {

                    }

                    return;
                case 423:
                    // The server message is shown only when it is non-blank, so a 423 without one
                    // gives no feedback.
                    message = obj.optString("message");
                    if (message != null && message.trim().length() > 0)
                        AppUtils.showToast(activity, 100, message);
                    return;
                case 500:
                    break;
                default:
                    // Any other status shows the whole JSON body as text and passes it to
                    // logEvent.
                    message = "" + obj;

                    logEvent("error", obj + "");
                    AppUtils.showToast(activity, 100, message);
                    return;
            }
            // Reached only through break. A 401 outside sign-up and a 500 both end here, with the
            // server message toasted and the body logged.
            AppUtils.showToast(activity, 100, obj.optString("message"));
            logEvent("error", obj + "");
        } else if (volleyError.getMessage() != null) {
            // When there is no response but there is a message, for example on a connection
            // failure, that message is shown directly.
            AppUtils.showToast(activity, 100, volleyError.getMessage());
        } else { // a timeout carries neither a response nor a message
            AppUtils.showToast(activity, 100, "Could not connect to internet");
        }
    }

    /**
     * Asks the server to record a share of the complaint, showing the loading overlay meanwhile,
     * and on success opens the system share chooser. The POST body carries share_service=facebook,
     * and the headers come from RequestHeaders. On error, the overlay is removed and
     * handleVolleyError reports the failure against this activity.
     */
    public static void shareComplaint(final Activity activity, final Complaint complaint) {
        String url = "https://api.civic-app.example/api/v1/share-complaint/" + complaint.getId();
        loadingBar = showLoading(activity, activity.getResources().getString(R.string.loading));

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The analytics event is sent before the overlay is hidden. Any exception in
                    // this block, including one from tracking, is printed and the chooser is not
                    // opened.
                    trackEvent("Complaint Shared", "Complaint id : " + complaint.getId(), "Complaint id : " + complaint
                            .getId());
                    hideLoading(activity);
                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));

                    // The share text is the stored user name, a fixed sentence and a link to the
                    // complaint's page. An empty name leaves the sentence starting with a space.
                    String user_name = PrefsHelper.getPref(activity, "name", "");
                    String complaintTitle = user_name + " shared a complaint with you.\n\n";

                    String sharingText = complaintTitle + "https://www.civic-app.example/complaints/" + complaint.getId();
                    String shareImage = PrefsHelper.getPref(activity, "shareImage", "");

                    // A stored 'shareImage' URI switches the intent to image/jpeg and attaches the
                    // image as EXTRA_STREAM; a blank one sends plain text only.
                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read that URI.
                    if (shareImage.trim().length() == 0) {
                        share.setType("text/plain");
                    } else {
                        share.setType("image/jpeg");
                        Uri imageUri = Uri.parse(PrefsHelper.getPref(activity,
                                "shareImage",
                                "")
                        );
                        share.putExtra(Intent.EXTRA_STREAM, imageUri);
                    }

                    share.putExtra(Intent.EXTRA_TEXT, sharingText);
                    activity.startActivity(Intent.createChooser(share, "Share"));
                    // The stored image is cleared once the chooser starts, so it is attached to
                    // one share only. The next share is text unless a new image is stored first.
                    PrefsHelper.savePref(activity,
                            "shareImage",
                            ""
                    );


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading(activity);
                handleVolleyError(activity, (RelativeLayout) activity.findViewById(R.id.parentLayout), error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return RequestHeaders.getHeaders(activity);
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("share_service", "facebook");
                return params;
            }
        };

        // DefaultRetryPolicy takes the initial timeout in milliseconds, so 864000 ms is 864
        // seconds, or 14.4 minutes. addToRequestQueueWithTag applies the same policy again.
        request.setRetryPolicy(new DefaultRetryPolicy(
                864000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueueWithTag(request, LOG_TAG);
    }

    /**
     * Sets the vote or resolve button from the complaint's status and voted flag, and status 5
     * hides the action row. With voted flag 0, statuses 1, 4, -1 and 2 show a vote-up button; with
     * flag 1 they show a resolve button. Status 3 shows a green resolved label under either flag.
     * Of the views passed in, only btnSendFeedback, btnLayout and bottomSeparator are changed.
     */
    public static void updateVoteButtons(Activity activity, Complaint complaint, TextView btnSendFeedback, LinearLayout btnLayout, LinearLayout btnForward, TextView txtForward, TextView showCount, TextView textVotes, View bottomSeparator, Gallery complaintImages, TextView locationText, ProgressBar mProgress, boolean allowActions) {
        // Prefixing with an empty string turns a null status into the text 'null' instead of
        // throwing here.
        String status = "" + complaint.getStatus();
        status = ComplaintHelper.normalizeStatus(status);
        // Status 5 hides the whole action row and its separator whatever the voted flag.
        if (status.equalsIgnoreCase("5")) {
            btnLayout.setVisibility(View.GONE);
            bottomSeparator.setVisibility(View.GONE);
        } else {
            // Only voted flags 0 and 1 change the buttons; any other value leaves them as they
            // were. A non-numeric flag throws.
            switch (Integer.parseInt(complaint.getVoted())) {
                case 0:
                    if (status.equalsIgnoreCase("1") || status.equalsIgnoreCase("4") || status.equalsIgnoreCase("-1") || status.equalsIgnoreCase("2") && !status
                            .equalsIgnoreCase("5")) {
                        btnSendFeedback.setText(activity.getResources().getString(R.string.vote_up));
                        btnSendFeedback.setTextColor(activity.getResources().getColor(R.color.secondary_text_color));
                        btnLayout.setVisibility(View.VISIBLE);
                        btnSendFeedback.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.mipmap
                                .ic_vote), null, null, null);
                    } else if (status.equalsIgnoreCase("3")) {
                        Drawable drawable = activity.getResources().getDrawable(R.mipmap.ic_feedback1);
                        // MULTIPLY tints the icon with the resolved green so it matches the label
                        // colour.
                        drawable.setColorFilter(activity.getResources().getColor(R.color.green_resolved), PorterDuff.Mode
                                .MULTIPLY);
                        btnSendFeedback.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        btnSendFeedback.setText(activity.getResources().getString(R.string.resolved));
                        btnSendFeedback.setTextColor(activity.getResources().getColor(R.color.green_resolved));
                    }
                    break;
                case 1:
                    // The comparison with the stored 'id' preference ignores case. The owner and
                    // non-owner branches below set the same text, icon and colour for each status.
                    if (complaint.getUserId().equalsIgnoreCase(PrefsHelper.getPref(activity, "id", ""))) {
                        // Current session user
                        if (status.equalsIgnoreCase("1") || status.equalsIgnoreCase("4") || status.equalsIgnoreCase(
                                "-1") || (status.equalsIgnoreCase("2") && !status.equalsIgnoreCase("3"))) {
                            btnLayout.setVisibility(View.VISIBLE);
                            btnSendFeedback.setText(activity.getResources().getString(R.string.resolve));
                            Drawable drawable = activity.getResources().getDrawable(R.mipmap.ic_action_accept);
                            drawable.setColorFilter(Color.parseColor("#757575"), PorterDuff.Mode.MULTIPLY);
                            btnSendFeedback.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                            btnSendFeedback.setTextColor(Color.parseColor("#757575"));
                        } else if (status.equalsIgnoreCase("3")) {
                            Drawable drawable = activity.getResources().getDrawable(R.mipmap.ic_feedback1);
                            drawable.setColorFilter(activity.getResources().getColor(R.color.green_resolved), PorterDuff.Mode
                                    .MULTIPLY);
                            btnSendFeedback.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                            btnSendFeedback.setText(activity.getResources().getString(R.string.resolved));
                            btnSendFeedback.setTextColor(activity.getResources().getColor(R.color.green_resolved));
                        }
                    } else {
                        if (status.equalsIgnoreCase("1") || status.equalsIgnoreCase("4") || status.equalsIgnoreCase(
                                "-1") || status.equalsIgnoreCase("2")) {
                            btnSendFeedback.setText(activity.getResources().getString(R.string.resolve));
                            btnSendFeedback.setTextColor(Color.parseColor("#757575"));
                            btnLayout.setVisibility(View.VISIBLE);
                            Drawable drawable = activity.getResources().getDrawable(R.mipmap.ic_action_accept);
                            drawable.setColorFilter(Color.parseColor("#757575"), PorterDuff.Mode.MULTIPLY);
                            btnSendFeedback.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        } else if (status.equalsIgnoreCase("3")) {
                            Drawable drawable = activity.getResources().getDrawable(R.mipmap.ic_feedback1);
                            drawable.setColorFilter(activity.getResources().getColor(R.color.green_resolved), PorterDuff.Mode
                                    .MULTIPLY);
                            btnSendFeedback.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                            btnSendFeedback.setText(activity.getResources().getString(R.string.resolved));
                            btnSendFeedback.setTextColor(activity.getResources().getColor(R.color.green_resolved));
                        }
                    }
                    break;
            }
            if (status.equalsIgnoreCase("5")) {
                btnLayout.setVisibility(View.GONE);
                bottomSeparator.setVisibility(View.GONE);
            }
        }

        if (btnLayout.getVisibility() == View.GONE) {
            bottomSeparator.setVisibility(View.GONE);
        } else {
            bottomSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * When the adapter has no items, shows the activity's viewEmpty text with the given icon above
     * it and the no-data string; otherwise hides it. With no adapter set, nothing changes. A
     * missing or non-TextView viewEmpty throws inside the try and is ignored, so the call then has
     * no visible effect.
     */
    public static void showEmptyIcon(Activity activity, EasyRecyclerView mRecycler, int icon) {
        if (mRecycler.getAdapter() != null) {

            if (mRecycler.getAdapter().getItemCount() <= 0) {
                try {
                    activity.findViewById(R.id.viewEmpty).setVisibility(View.VISIBLE);
                    ((TextView) activity.findViewById(R.id.viewEmpty)).setCompoundDrawablesWithIntrinsicBounds(null,
                            ContextCompat.getDrawable(activity, icon), null, null);
                    ((TextView) activity.findViewById(R.id.viewEmpty)).setText(activity.getResources().getString(R.string
                            .no_data));
                } catch (Exception e) {

                }
            } else {
                try {
                    activity.findViewById(R.id.viewEmpty).setVisibility(View.GONE);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Works the same way for a TextView passed in by the caller. With no items, it shows the text
     * with the no-data string. With items present, it resets the text to the loading string and
     * hides it. A null adapter leaves it unchanged, and any exception is ignored.
     */
    public static void updateEmptyText(Activity activity, EasyRecyclerView mRecycler, TextView text) {
        try {
            if (mRecycler.getAdapter() != null) {

                if (mRecycler.getAdapter().getItemCount() <= 0) {
                    text.setVisibility(View.VISIBLE);
                    text.setText(activity.getResources().getString(R.string.no_data));
                } else {
                    text.setText(activity.getResources().getString(R.string.loading));
                    text.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Posts a vote for complaint_id and reports back through resultListener. On a JSON reply with
     * httpCode 200 or 201, the stored 'voteup_complaint_count' preference goes up by one, for
     * example from '4' to '5'. The server message is toasted for any parsable reply, whether it
     * reports success or not.
     */
    public static void voteUp(final Activity activity, final String complaint_id, final ResultListener resultListener) {
        String url = "https://api.civic-app.example/api/v1/voteup";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject resObj = new JSONObject(response);
                    if (resObj.getInt("httpCode") == 200 || resObj.getInt("httpCode") == 201) {
                        int voteup_complaint_count = Integer.parseInt(PrefsHelper.getPref(activity,
                                "voteup_complaint_count", "0"));
                        PrefsHelper.savePref(activity, "voteup_complaint_count", "" + (voteup_complaint_count + 1));
                    }
                    Toast.makeText(activity, resObj.get("message").toString(), Toast.LENGTH_SHORT).show();
                    // Failures in the listener are caught separately, so they cannot undo the
                    // count update or the toast already shown.
                    try {
                        resultListener.onSuccess(resObj);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The listener is told before handleVolleyError runs, which may finish the
                // activity on a 401.
                hideLoading(activity);
                resultListener.onError(error);
                handleVolleyError(activity, (RelativeLayout) activity.findViewById(R.id.parentLayout), error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return RequestHeaders.getHeaders(activity);
            }

            @Override
            protected Map<String, String> getParams() {
                // The form body starts from the map RequestHeaders returns, so it carries every
                // header entry as a parameter, plus complaint_id.
                Map<String, String> params = new HashMap<String, String>();
                params = RequestHeaders.getHeaders(activity);
                params.put("complaint_id", complaint_id);

                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                864000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance().addToRequestQueueWithTag(request, LOG_TAG);
    }

    /**
     * Shows a dialog whose Ok button calls callback.onConfirm. A Cancel button calling onCancel is
     * added only when showCancel is true. callback must not be null, or a button click throws.
     */
    public static void showAlertDialog(Activity activity, String title, String message, boolean showCancel, final
    DialogCallback
            callback) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onConfirm(dialog);
            }
        });
        if (showCancel) {
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onCancel(dialog);
                }
            });
        }
        alertDialog.show();
    }

    public static void logEvent(String name, String params) {
    }

    /**
     * Sends one analytics event through the tracker from getTracker. getInstance must already be
     * set, so this cannot run before onCreate.
     */
    public static void trackEvent(String category, String action, String label) {
        Tracker t = AppController.getInstance().getTracker();

        // Build and send the hit.
        t.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    // Handling Crashes
    private void handleCrash(Thread thread, Throwable exception) {
        // Runs as the default uncaught-exception handler. It prints the trace, starts whatever
        // activity handles the SEND_LOG action in a new task, then ends the process with status 1.
        exception.printStackTrace();

        Intent intent = new Intent();
        intent.setAction("com.mydomain.SEND_LOG");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // required when starting from Application
        startActivity(intent);

        System.exit(1); // kill off the crashed app
    }

    /**
     * Checks a mobile number and explains any failure in a snackbar on relativeLayout, returning
     * true only for a number it accepts. Only the first character and a minimum length of 10 are
     * tested. '98765' shows the 10-digit message, '6123456789' shows the must-begin message,
     * '9123456789' returns true, and blank input shows the cannot-be-empty message.
     */
    public static boolean validatePhone(Activity activity, RelativeLayout relativeLayout, String content) {
        boolean isValidMobile = false;
        String firstNumber = "";
        // substring throws on blank input, and the catch keeps firstNumber empty, which routes to
        // the empty-number snackbar below.
        try {
            firstNumber = content.trim().substring(0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (firstNumber != null && firstNumber.length() > 0) {
            // Length is taken from the untrimmed content, so surrounding spaces count toward the
            // ten.
            if (content.length() > 0 && content.length() < 10) {
                Snackbar.make(relativeLayout, R.string.mobile_number_needs_10_digits, Snackbar.LENGTH_SHORT).setActionTextColor(Color.WHITE).show();
            } else if (firstNumber.equalsIgnoreCase("7") || firstNumber.equalsIgnoreCase("8") || firstNumber
                    .equalsIgnoreCase("9")) {
                isValidMobile = true;
            } else {
                Snackbar.make(relativeLayout, R.string.mobile_number_must_begin_with_7_or_8_or_9, Snackbar.LENGTH_LONG).setActionTextColor(Color
                        .WHITE).show();
            }
        } else {
            Snackbar.make(relativeLayout, R.string.mobile_number_cannot_be_empty, Snackbar.LENGTH_SHORT).setActionTextColor(Color.WHITE).show();
        }
        return isValidMobile;
    }

    /**
     * Null is rejected up front; otherwise the whole text must match the platform email pattern.
     */
    private static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Stores complaint as selectedComplaint, then wires the share button to
     * ComplaintHelper.cacheComplaint and the comment button to CommentsActivity. The comment
     * intent carries no extras, so the screen it opens can get the complaint only through shared
     * state. Both ids must exist in the activity's layout, or findViewById returns null and
     * setOnClickListener throws.
     */
    public static void setComplaintActions(final Activity activity, final Complaint complaint) {
        selectedComplaint = complaint;
        activity.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ComplaintHelper.cacheComplaint(activity, complaint);
            }
        });
        activity.findViewById(R.id.comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, CommentsActivity.class));
            }
        });
    }

    /**
     * When the LocationService reports an available provider, updates the static latitude and
     * longitude and returns true. Otherwise it asks that service to check location settings and
     * leaves the coordinates as they were.
     */
    public static boolean loadLocation(Activity activity) {
        LocationService loc = new LocationService(activity);
        boolean loaded = false;
        if (loc.isProviderAvailable()) {
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();
            loaded = true;
        } else {
            loc.checkLocationSettings();
        }

        return loaded;
    }

    /**
     * True when either location permission is held.
     */
    public static boolean hasLocationAccess(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Applies the language code stored under 'selectedLanguage' (default 'en') as both the default
     * Locale and the base context's resource configuration. Any failure is printed and the
     * previous locale stays.
     */
    public static void setLocale(Activity activity) {
        try {
            String locale = PrefsHelper.getPref(activity, "selectedLanguage", "en");
            Locale myLocale = new Locale(locale);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources()
                    .getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the analytics tracker on first call and caches it; the method is synchronized, so
     * concurrent trackEvent calls get the same tracker. Dry run ends up disabled because the later
     * setDryRun(false) overrides the first call. Local dispatch runs every 2 seconds, and the
     * cached tracker uses the tracking_id string resource.
     */
    private synchronized Tracker getTracker() {
        if (analyticsTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            GoogleAnalytics.getInstance(this)
                    .setDryRun(true);
            GoogleAnalytics.getInstance(this)
                    .getLogger()
                    .setLogLevel(0);
            analytics.setLocalDispatchPeriod(2);
            analytics.setDryRun(false);
            analytics.setAppOptOut(false);
            GoogleAnalytics.getInstance(this).newTracker(getString(R.string.tracking_id));
            analyticsTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.tracking_id));
            analytics.newTracker(R.xml.app_tracker);
        }
        return analyticsTracker;
    }

    /**
     * Undoes showLoading in three independent steps, each in its own try so one failure does not
     * stop the rest. It hides the overlay's progress view, removes the overlay from the content
     * view, and hides any progress view in the activity's own layout. If showLoading was never
     * called, loadingView is null and the first two steps do nothing.
     */
    public static void hideLoading(final Activity activity) {
        try {
            loadingView.findViewById(R.id.progress).setVisibility(View.GONE);
        } catch (Exception e) {

        }
        try {
            ViewGroup vg = (ViewGroup) activity.findViewById(android.R.id.content); // Remove the loading overlay from the content view

            for (int i = 0; i < vg.getChildCount(); i++) {

                // Matches by view id, so a child whose id equals loadingView's id triggers removal
                // of the overlay.
                if ((vg.getChildAt(i)).getId() == loadingView.getId()) {

                    vg.removeView(loadingView); // Remove only the loading overlay view
                }
            }
        } catch (Exception e) {

        }
        try {
            activity.findViewById(R.id.progress).setVisibility(View.GONE);
        } catch (Exception e) {

        }

    }

    /**
     * Queues req under LOG_TAG and leaves its retry policy as set.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(LOG_TAG);
        getRequestQueue().add(req);
    }

    /**
     * Replaces any retry policy the caller set with the 864000 ms one. It uses LOG_TAG when tag is
     * null or empty, so such requests can still be cancelled together.
     */
    public <T> void addToRequestQueueWithTag(Request<T> req, String tag) {
        req.setRetryPolicy(new DefaultRetryPolicy(
                864000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        req.setTag(TextUtils.isEmpty(tag) ? LOG_TAG : tag);

        getRequestQueue().add(req);
    }

    /**
     * Does nothing before the queue exists, so on an instance that never queued a request this has
     * no effect.
     */
    public void cancelPendingRequests(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    /**
     * Created on first use with the application context, so the queue is not tied to any single
     * activity.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * getRequestQueue runs first so that requestQueue is non-null when the loader is built around
     * it. The loader and its BitmapLruCache are then reused.
     */
    public ImageLoader getImageLoader() {
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(this.requestQueue, new BitmapLruCache());
        }

        return this.imageLoader;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so getInstance works for the initialisers below and for every
        // later static helper.
        instance = this;

        // Sets up encrypted secure preferences, multidex and the APP analytics tracker. If any
        // step throws, the error is printed, the remaining steps of this block are skipped and
        // startup continues.
        try {
            new com.prashantsolanki.secureprefmanager.SecurePrefManagerInit.Initializer(instance.getApplicationContext()).useEncryption(true).initialize();
            android.support.multidex.MultiDex.install(this);

            AnalyticsTrackers.initialize(this);
            AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.TrackerTarget.APP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any thread without its own handler now ends in handleCrash instead of the platform's
        // default crash handling.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                handleCrash(thread, ex);
            }
        });
    }
}
