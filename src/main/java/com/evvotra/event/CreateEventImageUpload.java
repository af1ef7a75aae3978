/*
 * Shows the last page of the event-creation pager, where the user picks a banner image, accepts
 * the terms and submits. submitEvent reads the draft fields that earlier pages saved in
 * AppPreferences into one form map. validateForm checks that map, and if it passes the map is
 * posted as a single multipart request with the image as a file part. On success, CreateEventTask
 * parses the returned event, clears the shared location in AppController and the draft, opens the
 * thank-you screen and finishes the host activity. The image is held in AppController.pickedImage,
 * which a separate picker activity sets; onResume and getFileParts read it back.
 */
package com.evvotra.event;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppFlags;
import com.evvotra.appdata.AppPreferences;
import com.evvotra.appdata.AppUtils;
import com.evvotra.core.CreateEventActivity;
import com.evvotra.core.CreateEventThankyouActivity;
import com.evvotra.core.GenericWebViewActivity;
import com.evvotra.core.R;
import com.evvotra.core.SelectImageDialogActivity;
import com.evvotra.helpers.AppConfig;
import com.evvotra.helpers.EventJsonParser;
import com.evvotra.helpers.ImageEncoder;
import com.evvotra.helpers.MultipartRequest;
import com.evvotra.helpers.RequestHeaders;
import com.evvotra.helpers.RequestManager;
import com.evvotra.listeners.DialogCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by CreateEventActivity: onCreateView casts the host to it, and validateForm moves
 * that activity's static viewPager.
 */
public class CreateEventImageUpload extends Fragment {
    @BindView(R.id.imageToUpload)
    TextView imageToUpload;
    @BindView(R.id.change)
    TextView change;
    @BindView(R.id.accept)
    TextView accept;
    @BindView(R.id.preview)
    ImageView preview;
    @BindView(R.id.btn_nextselection)
    Button btn_nextselection;
    /**
     * Set in onCreateView; every method and callback below uses it, so none of them may run before
     * the view is created.
     */
    private Activity activity;
    @BindView(R.id.privacy_policy)
    CheckBox privacy_policy;

    /**
     * Checks fields in page order and stops at the first gap. It shows a toast and moves the pager
     * to the page that owns the field: 0 category, 1 title, 2 description, 3 location, 4 date and
     * time. The submit button is made visible again whether the form passes or not.
     */
    private boolean validateForm(Map<String, String> params) {
        boolean validForm = false;
        if (TextUtils.isEmpty(params.get("categories[0]"))) {
            AppUtils.showToast(activity, 100, getString(R.string.please_select_category_of_the_event));
            CreateEventActivity.viewPager.setCurrentItem(0);
        } else if (TextUtils.isEmpty(params.get("title")) || params.get("title").trim().length() <= 0) {
            AppUtils.showToast(activity, 100, getString(R.string.please_enter_title_of_the_event));
            CreateEventActivity.viewPager.setCurrentItem(1);
        } else if (TextUtils.isEmpty(params.get("description"))) {
            AppUtils.showToast(activity, 100, getString(R.string.please_enter_description_of_the_event));
            CreateEventActivity.viewPager.setCurrentItem(2);
        } else if (TextUtils.isEmpty(params.get("location")) || params.get("latitude").equalsIgnoreCase("0.0") || params.get("longitude")
                .equalsIgnoreCase("0.0") || TextUtils.isEmpty(params.get("landmark"))) {
            AppUtils.showToast(activity, 100, getString(R.string
                    .please_enter_valid_location_or_landmark_of_the_event));
            CreateEventActivity.viewPager.setCurrentItem(3);
        } else if (TextUtils.isEmpty(params.get("start_date")) || TextUtils.isEmpty(params.get("end_date")) || TextUtils.isEmpty(params.get("end_time")) || TextUtils
                .isEmpty(params.get("start_time"))) {
            AppUtils.showToast(activity, 100, getString(R.string.please_select_date_and_time_of_event));
            CreateEventActivity.viewPager.setCurrentItem(4);
        } else {
            validForm = true;
        }
        btn_nextselection.setVisibility(View.VISIBLE);

        return validForm;
    }

    /**
     * Takes no arguments; all input comes from AppPreferences and AppController.
     */
    public static Fragment newInstance() {
        return new CreateEventImageUpload();
    }


    /**
     * Builds the form from the saved draft and validates it. Only if it passes does it show the
     * loading indicator and queue the POST. Each end of the event is saved as one string that is
     * split on a space into a date part [0] and a time part [1].
     */
    private void submitEvent() {

        final Map<String, String> params = new HashMap<>();
        String[] startDateTime = AppPreferences.getPref(activity, "selectedEventStartDateTime", "").split(" ");
        String[] endDateTime = AppPreferences.getPref(activity, "selectedEventEndDateTime", "").split(" ");
        // With nothing saved, "".split(" ") returns a single element and index [1] below would
        // throw. If the start or the end is missing, both arrays become two empty strings, so
        // validateForm reports the missing date instead.
        if (TextUtils.isEmpty(startDateTime[0]) || TextUtils.isEmpty(endDateTime[0])) {
            startDateTime = new String[]{"", ""};
            endDateTime = new String[]{"", ""};
        }
        // The AppFlags values choose the extra fields: a complaint id when fromRequest is set, and
        // the user_role value, set here or below depending on fromSMOWEvent.
        if (AppFlags.fromRequest) {
            params.put("complaint_id", AppController.selectedComplaint.getComplaintId());
        }
        if (AppFlags.fromSMOWEvent) {
            params.put("user_role", "Organization Admin");
        }
        params.put("title", AppPreferences.getPref(activity, "selectedEventTitle", ""));
        params.put("description", AppPreferences.getPref(activity, "selectedEventDescription", ""));
        params.put("location", AppPreferences.getPref(activity, "selectedEventLocation", ""));
        params.put("latitude", "" + AppPreferences.getPref(activity, "selectedEventLatitude", ""));
        params.put("longitude", "" + AppPreferences.getPref(activity, "selectedEventLongitude", ""));
        params.put("start_date", startDateTime[0]);
        params.put("start_time", startDateTime[1]);
        if (!AppFlags.fromSMOWEvent) params.put("user_role", "Citizen");
        // The click handler calls submitEvent only when the box is checked, so in practice this
        // sends "1".
        params.put("privacy_policy", privacy_policy.isChecked() ? "1" : "0");
        // Categories are saved comma-joined and sent as indexed keys, so "a,b" becomes
        // categories[0]=a and categories[1]=b. With nothing saved, split gives [""], so
        // categories[0] is empty and validateForm stops on page 0.
        String[] categories = AppPreferences.getPref(activity, "selectedEventCategories", "").split(",");
        int i = 0;
        for (String category : categories) {
            params.put("categories[" + i + "]", category);
            i++;
        }
        // AppConfig values are merged into the same map that is sent as form fields.
        params.putAll(AppConfig.getConfig());
        params.put("end_date", endDateTime[0]);
        params.put("end_time", endDateTime[1]);
        params.put("landmark", AppPreferences.getPref(activity, "selectedEventLandmark", ""));
        params.put("icmyc_user_id", AppPreferences.getPref(activity, "id", ""));
        if (validateForm(params)) {
            AppController.showLoading(activity, activity.getResources().getString(R.string.loading));
            // The anonymous subclass supplies the headers, the form map and the optional banner
            // file for this one POST.
            MultipartRequest request = new MultipartRequest(
                    Request.Method.POST, "https://events.civicapp.example/events", new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    // new String(byte[]) decodes the body with the platform default charset.
                    String resultResponse = new String(response.data);
                    AppController.trackEvent("createEventSuccess", "Success", "Success");
                    AppController.hideLoading(activity);
                    try {
                        JSONObject jsonObject = new JSONObject(resultResponse);
                        // With no data object, nothing more happens: the page stays open and the
                        // draft is kept. The flags are reset only when the body parses as JSON; a
                        // JSONException leaves them set.
                        if (jsonObject.has("data")) {
                            new CreateEventTask(jsonObject).execute();
                        }
                        AppFlags.fromSMOWEvent = false;
                        AppFlags.fromRequest = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AppController.hideLoading(activity);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the loading indicator is hidden and the button is shown again so
                    // the user can retry; the draft is left as it was.
                    AppController.hideLoading(activity);
                    AppController.handleVolleyError(activity, null, error);
                    btn_nextselection.setVisibility(View.VISIBLE);
                }
            }) {


                @Override
                public Map<String, String> getHeaders() {
                    // The argument passed to RequestHeaders.getHeaders follows fromRequest, the
                    // same flag that added complaint_id.
                    if (AppFlags.fromRequest) {
                        return RequestHeaders.getHeaders(activity, 9);
                    } else {
                        return RequestHeaders.getHeaders(activity, 1);
                    }
                }

                @Override
                protected Map<String, String> getParams() {
                    return params;
                }

                @Override
                protected Map<String, FilePart> getFileParts() {
                    Map<String, FilePart> pic = new HashMap<>();

                    // The banner part is added only when an image path is set; otherwise the event
                    // is posted with text fields alone. The file name carries a random int, which
                    // may be negative, as in image-42.jpg.
                    if (!TextUtils.isEmpty(AppController.pickedImage.getImagePath())) {
                        pic.put("banner", new FilePart("image" + new Random().nextInt() + ".jpg", ImageEncoder.toJpegBytes(activity, AppController.pickedImage), "image/jpeg"));
                    }
                    return pic;
                }
            };

            // The first argument is Volley's initial timeout in milliseconds, so 864000 ms gives
            // each attempt 14.4 minutes.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    864000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestManager.getInstance(activity).addToRequestQueue(request);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not resolved
        // against a container.
        View view = inflater.inflate(R.layout.frag_event_imageupload, null);
        ButterKnife.bind(this, view);
        // Throws ClassCastException if the fragment is attached to any other activity.
        activity = (CreateEventActivity) getActivity();
        // The terms text is rendered from HTML. A tap on it opens the terms page in
        // GenericWebViewActivity.
        accept.setText(Html.fromHtml("I agree that I have taken all necessary permissions from all the relevant authorities for the event and\n" +
                "        agree to all the <font color='blue'> <u>terms and conditions</u> </font>"));
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, GenericWebViewActivity.class).putExtra("title", "Terms and Conditions").putExtra("url", "https://www.civicapp.example/android/terms_volunteer.html"));
            }
        });
        btn_nextselection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Hidden while the tap is handled. validateForm, the terms prompt and the error
                // listener show it again.
                btn_nextselection.setVisibility(View.INVISIBLE);
                // Submission requires the checkbox. Without it, the button comes back and an alert
                // explains why.
                if (privacy_policy.isChecked()) {
                    submitEvent();
                } else {
                    btn_nextselection.setVisibility(View.VISIBLE);
                    // Both callbacks are empty, so the dialog only informs the user.
                    AppController.showAlertDialog(activity, "", "Please accept terms and conditions to proceed", false, new DialogCallback() {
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
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Refreshed on every resume, because the image is picked in a separate activity and
            // read back from AppController.pickedImage.
            preview.setVisibility(View.VISIBLE);
            // A non-empty image path means a banner was picked. It is then shown with Glide and
            // the change label appears; otherwise the add icon is shown.
            if (!TextUtils.isEmpty(AppController.pickedImage.getImagePath())) {
                change.setVisibility(View.VISIBLE);
                Glide.with(activity).load(AppController.pickedImage.getImage()).into(preview);
            } else {
                preview.setImageResource(R.mipmap.add);
                change.setVisibility(View.GONE);
            }
            preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets AppController.imageRequestSource before opening the picker, whose
                    // result comes back through AppController.pickedImage.
                    AppController.imageRequestSource = 5;
                    startActivity(new Intent(activity, SelectImageDialogActivity.class));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        // Runs whenever the fragment is destroyed, submitted or not, so the draft does not outlive
        // it.
        super.onDestroy();
        // Clears the draft fields submitEvent reads.
        AppPreferences.resetSelectedEvent(activity);
    }


    /**
     * Turns the server response into the app's event model off the main thread, then leaves the
     * creation flow on the main thread.
     */
    private class CreateEventTask extends AsyncTask<Void, Void, Void> {
        JSONObject eventData = new JSONObject();

        CreateEventTask(JSONObject jsonObject) {
            eventData = jsonObject;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (eventData.has("data")) {
                    // parseEvents takes an array, so the single data object is wrapped in a
                    // one-element array first.
                    JSONArray array = new JSONArray();
                    array.put(eventData.optJSONObject("data"));
                    EventJsonParser.parseEvents(array, true).get(0);
                    // Clears the shared place so that the next event starts with no location; the
                    // location page only shows a place while a coordinate is non-zero.
                    AppController.currentCity = "";
                    AppController.latitude = 0.0;
                    AppController.longitude = 0.0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            AppController.trackEvent("Event", "Created Event", "Created Event");
            // Opens the thank-you screen, clears the draft and then finishes the host, so the user
            // cannot go back to the filled form.
            startActivity(new Intent(activity, CreateEventThankyouActivity.class));
            AppPreferences.resetSelectedEvent(activity);
            activity.finish();
        }
    }
}
