/*
 * Final step of posting a complaint: it fixes a location, asks for a mobile number when none is
 * saved, and sends the complaint. The location comes from one of three places: a GPS fix turned
 * into an address by Geocoder, a place chosen in LocationSearchAutoCompleteActivity, or the
 * coordinates of the picked image when an attachment exists. The coordinates, the address and the
 * locationSelected flag live in static fields of AppController, and the attachment ids live in
 * PostComplaintDescription.fileIds. restoreAddress runs in onCreate and again in onResume, so a
 * place chosen on the search screen appears when the user comes back. A 200 or 201 reply goes to
 * ComplaintPostTask, which stores the new id, finishes the earlier screens and opens
 * Thankyouscreen; any other reply goes to showMessageDialog.
 */
package com.evvotra.core;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.callbacks.Callback;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.LocationFinder;
import com.evvotra.listeners.DialogCallback;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.listeners.ResultListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostComplaintLocationMobileNumber extends PermissionActivity {
    /**
     * Set in onCreate, and used as the Context by the anonymous listeners and by the inner task.
     */
    public static Activity activity;
    private TextView addressText;
    private EditText mobileNumberInput;
    /**
     * Permissions handed to requestPermissions when the GPS icon is tapped.
     */
    private final List<String> permissions = new ArrayList<String>();
    private ImageView gpsButton;
    private TextInputLayout mobileNumberLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so the layout is inflated after the locale has been
        // applied.
        AppController.setLocale(this);
        setContentView(R.layout.activity_postcomplaint_addlocation_mobno);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        addressText = (TextView) findViewById(R.id.selectedLocation);
        mobileNumberInput = (EditText) findViewById(R.id.mobileNumber);
        activity = PostComplaintLocationMobileNumber.this;
         gpsButton = (ImageView) findViewById(R.id.currentLocation);
        mobileNumberLayout = (TextInputLayout) findViewById(R.id.phonenumber);
        gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // A fix is captured only after the permission callback reports success; a refusal
                // reaches onError, which does nothing here.
                requestLocationPermission(new ResultListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        AppController.trackEvent("Post a Complaint","Tap on location gps icon","Tap on location gps icon");
                        captureLocation();
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                });
            }
        });
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The place picked there comes back through AppController.locationSelected and
                // AppController.address, which restoreAddress reads in onResume.
                activity.startActivity(new Intent(activity, LocationSearchAutoCompleteActivity.class));
            }
        });
        RippleView rippleView = (RippleView) findViewById(R.id.rippleView1);
        final Button done = (Button) findViewById(R.id.done);
        rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Submitting needs both coordinates to be non-zero. For example, (12.97, 0.0) is
                // refused with the location toast.
                if (AppController.latitude != 0.0 && AppController.longitude != 0.0) {
                    // The phone is validated only while its field is visible, which means no
                    // number has been saved yet.
                    if (mobileNumberLayout.getVisibility() == View.VISIBLE) {
                        if (AppController
                                .validatePhone(activity, ((RelativeLayout) findViewById(R.id.parentLayout)), mobileNumberInput.getText().toString())) {
                            // validatePhone gets the parent layout, probably to show its message
                            // there; a false result stops the submit.
                            submitComplaint();
                        }
                    } else {
                        submitComplaint();
                    }
                } else {
                    Toast.makeText(
                            activity,
                            activity.getResources().getString(
                                    R.string.location_address_cannot_be_empty),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        gpsButton.setVisibility(View.VISIBLE);

        setupToolbar(toolbar, getResources().getString(R.string.location));

        // A blank saved number, such as "  ", trims to length 0, so the field stays visible.
        // submitComplaint reads this same visibility to decide whether it sends mobile_number.
        if (PrefsHelper.getPref(activity, "Mobile_No", "").trim().length() > 0) {
            mobileNumberLayout.setVisibility(View.INVISIBLE);
        } else {
            mobileNumberLayout.setVisibility(View.VISIBLE);
        }
        // onResume follows onCreate, so restoreAddress runs twice when the screen opens.
        restoreAddress();
    }
    /**
     * Tints the back arrow white and makes the navigation tap finish this screen.
     */
    private void setupToolbar(Toolbar toolbar, String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        Drawable drawable = getResources().getDrawable(R.mipmap.back);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setTitle(title);
        toolbar.setTitleTextColor(Color.WHITE);
    }
    /**
     * Asks for fine and coarse location through PermissionActivity. On success the listener fires
     * and the GPS icon stays shown. On refusal the icon is hidden, so it cannot be tapped again
     * until onCreate shows it.
     */
    private void requestLocationPermission(final ResultListener listener) {
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        requestPermissions(activity, permissions, new Callback() {
            @Override
            public void onComplete() {
                listener.onSuccess(null);
                gpsButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure() {
                listener.onError(null);
                gpsButton.setVisibility(View.INVISIBLE);
                Toast.makeText(activity, "We suggest to allow permissions to make app work as expected", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Shows the server's messages for a reply that was not a success, using the top-level
     * "message" as the dialog title. The work is posted with runOnUiThread, so it reaches the UI
     * thread even when the listener is called from another thread.
     */
    private void showMessageDialog(final JSONObject response) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With a "data" array, each element's "message" is appended with a newline.
                    // For example, entries "a" and "b" give "a\nb\n". Without the array, the
                    // top-level "message" is used.
                    String s1 = "";
                    JSONArray array = null;

                    if (response.optJSONArray("data") != null) {
                        try {
                            array = response.getJSONArray("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                s1 = s1 + array.getJSONObject(i).optString("message") + "\n";
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } else
                        s1 = response.optString("message");

                    if (response.optInt("httpCode") == 200 && response.optInt("httpCode") == 201)

                    {
                        AppController.showAlertDialog(activity,
                                response.optString("message"),
                                s1, false,
                                new DialogCallback() {
                                    @Override
                                    public void onConfirm(DialogInterface dialog) {
                                        Intent intent = new Intent(activity,
                                                LocationSearchAutoCompleteActivity.class);
                                        startActivity(intent);
                                        activity.finish();
                                    }

                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                });
                    } else
                        AppController.showAlertDialog(activity,
                                response.optString("message"),
                                s1, false,
                                new DialogCallback() {
                                    @Override
                                    public void onConfirm(DialogInterface dialog) {

                                    }

                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                });

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Restores the shown address from a searched place, the saved coordinates or the last captured address.
     */
    private void restoreAddress() {
        // Order of precedence: a place just chosen on the search screen, then the picked image's
        // coordinates when an attachment exists, then the coordinates and address already stored.
        // The flag is reset, so a search result is applied only once.
        if (AppController.locationSelected) {
            AppController.locationSelected = false;
            addressText.setText(AppController.address);
        } else if (PostComplaintDescription.fileIds.size() > 0) {
            try {
                // Any exception here, such as a NullPointerException when pickedImage is null, is
                // swallowed, and the shown address stays as it was.
                if (AppController.pickedImage.getLatitude()!=
                        0.0
                &&
                        AppController.pickedImage.getLongitude()!=0.0) {
                    AppController.latitude = AppController.pickedImage.getLatitude();
                    AppController.longitude = AppController.pickedImage.getLongitude();
                    resolveAddress();
                }
            } catch (Exception e) {
            }
        } else {
            // Shows the address kept from an earlier capture only when both stored coordinates are
            // non-zero.
            if(AppController.latitude!=0.0&&
                AppController.longitude!=0.0&&
                    AppController.address!=null)
            {
                addressText.setText(AppController.address);
            }
        }

    }
    @Override
    public void onResume(){
        super.onResume();

        // Re-reads the shared location state, so a place chosen on the search screen shows when
        // the user returns.
        restoreAddress();
    }
    /**
     * Captures the device location and resolves it to an address.
     */
    private void captureLocation() {
        try {
            // When AppController.loadLocation returns false, no fix is attempted and the "address
            // cannot be empty" toast is shown instead.
            if (AppController.loadLocation(activity)) {
                // The loading indicator shown here is hidden by resolveAddress.
                AppController.showLoading(activity, getString(R.string.loading));
                LocationFinder.LocationCallback callback = new LocationFinder.LocationCallback() {
                    @Override
                    public void onLocationFound(Location location, Timer timer,
                                                LocationManager locationManager) {
                        // Cancels the timer handed over by LocationFinder as soon as the callback
                        // arrives.
                        timer.cancel();
                        if (location != null) {
                            // A fix is accepted unless both coordinates are zero. For example,
                            // (0.0, 77.5) is kept and sent to resolveAddress.
                            if (location.getLatitude() != 0.0
                                    || location.getLongitude() != 0.0) {
                                AppController.latitude = location
                                        .getLatitude();
                                AppController.longitude = location
                                        .getLongitude();
                                try {
                                    resolveAddress();
                                } catch (Exception e) {
                                }

                            }
                        } else {
                            Toast.makeText(
                                    activity,
                                    getResources()
                                            .getString(
                                                    R.string.location_capture_failed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                // Starts the search for a fix; the callback above receives the result.
                new LocationFinder().startLocating(activity, callback);
            } else {
                Toast.makeText(
                        activity,
                        getResources().getString(
                                R.string.location_address_cannot_be_empty),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }

    }
    /**
     * Turns the current coordinates into an address and shows it.
     */
    private void resolveAddress() {
        // Reverse-geocodes the shared coordinates with the default locale and asks for at most one
        // result. An IOException leaves the list null, which ends in the failure toast.
        Geocoder gcd = new Geocoder(activity, Locale.getDefault());
        Address customerAddress = null;
        List<Address> addresses = null;
        try {
            addresses = gcd.getFromLocation(AppController.latitude,
                    AppController.longitude, 1);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (addresses != null) {
            if (addresses.size() > 0) {
                customerAddress = addresses.get(0);

                // Only the first address line of the top result is kept. It goes into the shared
                // AppController.address, which restoreAddress reads on resume.
                AppController.address= customerAddress
                        .getAddressLine(0);
                // A null line, an empty list or a null list hides the loading indicator and shows
                // the failure toast. A blank line instead opens the search screen so the user can
                // pick a place by hand.
                if (AppController.address != null) {
                    if (AppController.address.trim()
                            .length() > 0) {
                        AppController.hideLoading(activity);
                        LatLng latLng = new LatLng(
                                AppController.latitude,
                                AppController.longitude);
                        addressText.setText(AppController.address);
                    } else {
                        Toast.makeText(activity,
                                getResources().getString(R.string.location_capture_failed),
                                Toast.LENGTH_SHORT).show();
                        activity.startActivity(new Intent(activity, LocationSearchAutoCompleteActivity.class));
                    }
                } else {
                    AppController.hideLoading(activity);
                    Toast.makeText(activity, R.string.location_capture_failed,
                            Toast.LENGTH_SHORT).show();
                }

            } else {
                AppController.hideLoading(activity);
                Toast.makeText(activity, R.string.location_capture_failed,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            AppController.hideLoading(activity);
            Toast.makeText(activity, R.string.location_capture_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refuses to send while the address text still equals the R.string.location text, ignoring
     * case; in that case a dialog offers to capture a GPS fix. Otherwise it builds form parameters
     * from values saved by earlier screens and from this screen's state, then posts them.
     */
    private void submitComplaint() {
        try {
            if (!addressText.getText().toString().equalsIgnoreCase(getResources()
                    .getString(R.string.location))) {
                {

                    Map<String, String> param = new HashMap<String, String>();

                    // The category id and the description come from the preferences, under the
                    // "categoryid" and "descripti" keys as written.
                    param.put("category_id", PrefsHelper
                            .getPref(activity,
                                    "categoryid",
                                    ""));

                    param.put("description", PrefsHelper
                            .getPref(activity,
                                    "descripti",
                                    ""));
                    // The coordinates are sent as text made by string concatenation. For example,
                    // 12.97 becomes "12.97".
                    param.put("latitude", "" + AppController.latitude);
                    param.put("longitude", "" + AppController.longitude);
                    param.put("location", "" + addressText.getText().toString());
                    // mobile_number is added only when the field is shown, meaning no number has
                    // been saved.
                    if (mobileNumberLayout.getVisibility() == View.VISIBLE)
                        param.put("mobile_number", mobileNumberInput.getText().toString());
                    // Only the last file id is sent, under "file_id[0]". For example, fileIds [a,
                    // b] sends file_id[0]=b. A null last entry sends no file.
                    if (PostComplaintDescription.fileIds.size() > 0 &&
                            PostComplaintDescription.fileIds.get(PostComplaintDescription.fileIds.size() - 1) != null)
                        param.put("file_id[0]", PostComplaintDescription.fileIds.get(PostComplaintDescription.fileIds.size() - 1));

                    new ApiRequest(activity,
                            2, "https://api.civicreports.example/api/v1/complaint",
                            param,
                            new JsonResponseListener() {

                                @Override
                                public void onError(JSONObject response) {
                                    AppController.hideLoading(activity);
                                }

                                @Override
                                public void onResponse(final JSONObject response) {

                                    try {
                                        // A 200 or 201 reply hands the body to ComplaintPostTask;
                                        // any other code shows the server's messages in a dialog.
                                        // The loading indicator is hidden in both cases.
                                        if (response
                                                .optInt("httpCode") == 200
                                                || response
                                                .optInt("httpCode") == 201) {
                                            new ComplaintPostTask(response)
                                                    .execute();

                                        } else {
                                            showMessageDialog(response);
                                        }
                                        AppController.hideLoading(activity);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, true, 0);
                }
            } else {
                AppController.showAlertDialog(activity, "", getResources()
                                .getString(R.string.location_address_cannot_be_empty),
                        false, new DialogCallback() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                // Simulates a tap on the GPS icon, which runs the permission
                                // request and then captureLocation.
                                gpsButton.performClick();
                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In the background, stores the new complaint's "id" and "url" from the reply's "data" object
     * under "postcomplaintid" and "complainturl". When "data" is missing, the exception is
     * swallowed and nothing is saved. onPostExecute then runs on the UI thread, shows the reply's
     * message and moves on to the thank-you screen.
     */
    class ComplaintPostTask extends AsyncTask<String, Void, String> {
        private final JSONObject response;

        ComplaintPostTask(final JSONObject mJsonObject) {
            this.response = mJsonObject;
        }

        @Override
        protected String doInBackground(final String... strings) {

            try {
                JSONObject dataJSONObject = response
                        .getJSONObject("data");
                PrefsHelper
                        .savePref(activity,
                                "postcomplaintid",
                                dataJSONObject.optString("id"));
                PrefsHelper
                        .savePref(activity,
                                "complainturl",
                                dataJSONObject.optString("url"));
            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(final String s) {
            super.onPostExecute(s);
            if (response != null) {
                // The toast appears only when the reply carries a "message" key.
                if (response.has("message")) {
                    Toast.makeText(activity,
                            response.optString("message"),
                            Toast.LENGTH_LONG)
                            .show();
                }
            }

            // Clearing fileIds keeps the next complaint from reusing this attachment and from
            // taking the picked image path in restoreAddress. Each earlier screen is finished
            // in its own try, so a null static reference does not stop the rest.
            try {
                PostComplaintDescription.fileIds
                        .clear();
                PostComplaintDescription.activity.finish();
            } catch (Exception e) {
            }
            try {
                PostComplaintSelectCategory.activity.finish();
            } catch (Exception e) {

            }
            try {
                SearchCategory.activity.finish();
            } catch (Exception e) {

            }

            // This screen is not finished here; only the earlier screens are.
            startActivity(new Intent(activity,
                    Thankyouscreen.class));
            AppController.
                    trackEvent("Post Complaint","Post Complaint","Post Complaint");
        }
    }
}
