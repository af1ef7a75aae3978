/*
 * Screen where the user types the one-time code sent to their login id, sends it for checking, or
 * asks for a new code. A valid code goes from verifyOtp through ApiRequest, and VerifyOtpTask then
 * saves the returned account data to preferences and picks the next screen. That choice depends on
 * the "from" extra read in onCreate and on entry-flag preferences written before this screen
 * opened. The static activity field, set in onCreate, is the context that listeners and tasks use.
 * The toolbar, the back key and the skip button each lead back to
 * GetMobileNumberBeforeVolunteerAction or close it.
 */
package com.evvotra.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppUtils;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.RequestHeaders;
import com.evvotra.listeners.DialogCallback;
import com.evvotra.listeners.JsonResponseListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts code entry, resend and skip, and routes the user onward once the server accepts the code.
 */
public class UserOTPVerification extends PermissionActivity {
    /**
     * Assigned to this instance in onCreate before any listener can fire; the callbacks and both
     * tasks use it for preferences, toasts, starting screens and finishing.
     */
    static Activity activity;
    /**
     * Kept across calls, so each verifyOtp overwrites the same keys; a "page" entry put on a
     * login-flow call stays in the map for later calls.
     */
    private final Map<String, String> params = new HashMap<>();
    /**
     * Value of the launching intent's "from" extra; it decides whether skip is shown and how
     * onPostExecute routes after verification.
     */
    private String source = "";
    private EditText otpField;
    /**
     * Set only by the skip button and read in onBackPressed.
     */
    private boolean skipped;
    /**
     * Receives the loader that AppController.showLoading returns when a task starts.
     */
    private ProgressBar progressBar;

    /**
     * Installs the toolbar as the action bar with an up arrow; tapping it reopens the
     * mobile-number screen with from set to has_no_mobile_number and closes this one.
     */
    private void setupToolbar(Toolbar toolbar, String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, GetMobileNumberBeforeVolunteerAction.class).putExtra("from", "has_no_mobile_number").addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
                activity.finish();
            }
        });

        // The back icon is tinted white with SRC_ATOP, which keeps its shape and replaces its
        // colour.
        final Drawable upArrow = getResources().getDrawable(R.mipmap.back);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    /**
     * Both branches send login_id, the trimmed code and mac_address from preferences; the login
     * flow (isFromLoginpage equal to "1") also adds page=login, and device_token is added in every
     * case.
     */
    private void verifyOtp() {
        if (PrefsHelper.getPref(activity, "isFromLoginpage", "").equalsIgnoreCase("1")) {
            params.put("login_id", PrefsHelper.getPref(activity, "profileloginid", ""));
            params.put("otp", otpField.getText().toString().trim());
            params.put("mac_address", PrefsHelper.getPref(activity, "deviceUniqueID", ""));
            params.put("page", "login");
        } else {
            params.put("login_id", PrefsHelper.getPref(activity, "profileloginid", ""));
            params.put("otp", otpField.getText().toString().trim());
            params.put("mac_address", PrefsHelper.getPref(activity, "deviceUniqueID", ""));
        }
        params.put("device_token", PrefsHelper.getPref(activity, "deviceToken", ""));
        HashMap<String, String> defaultHeaders = RequestHeaders.getHeaders(activity);
        // Params are merged into the header map, so ApiRequest gets one map; where a param key
        // matches a header key, the param value wins.
        defaultHeaders.putAll(params);
        new ApiRequest(
                activity,
                2,
                "https://api.civicreports.example/api/v1/auth/verify-otp",
                defaultHeaders,
                new JsonResponseListener() {
                    @Override
                    public void onError(JSONObject response) {
                        // On failure only the loader is hidden; the user sees no message here.
                        AppController.hideLoading(activity);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            AppController.hideLoading(activity);
                            Toast.makeText(activity, response.optString("message"), Toast.LENGTH_SHORT).show();
                            // The toast shows the server message at once, while VerifyOtpTask
                            // saves the account data and moves to the next screen.
                            new VerifyOtpTask(response).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                true,
                0
        );
    }

    /**
     * Requests a new code for the stored login id, which is appended to the URL as a query
     * parameter, so no parameter map is passed.
     */
    private void resendOtp() {
        String url = "https://api.civicreports.example/api/v1/auth/generate-otp?login_id="+PrefsHelper.getPref(activity,"profileloginid","");

        new ApiRequest(
                activity,
                5,
                url,
                null,
                new JsonResponseListener() {
                    @Override
                    public void onError(JSONObject response) {
                        // A failed resend only hides the loader.
                        AppController.hideLoading(activity);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        AppController.hideLoading(activity);
                        // Single-element array so the Runnable below can write a result into a
                        // variable of the enclosing method.
                        final String[] message = new String[1];
                        new ResendOtpTask(response).execute();
                        // The old code is cleared so the user types the new one into an empty
                        // field.
                        otpField.setText("");
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // When the response has a "data" array, each entry's message
                                    // is joined with a newline, for example two entries give
                                    // "a\nb\n"; otherwise the top-level message is taken.
                                    if (response.has("data")) {
                                        JSONArray data = null;
                                        try {
                                            data = response.getJSONArray("data");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        String messageString = "";
                                        for (int i = 0; i < data.length(); i++) {
                                            try {
                                                messageString += data.optJSONObject(i).optString("message") + "\n";
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            message[0] = messageString;
                                        }
                                    } else {
                                        message[0] = response.optString("message");
                                    }
                                    // The toast shows the top-level message, whichever branch
                                    // filled message[0].
                                    AppUtils.showToast(activity, 200, response.optString("message"));

                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },

                true,
                0
        );
    }

    /**
     * super closes this screen; unless skip was pressed, the mobile-number screen is brought back
     * to the front.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!skipped)
            startActivity(new Intent(activity, GetMobileNumberBeforeVolunteerAction.class).putExtra("from", "has_no_mobile_number").addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(this);
        setContentView(R.layout.user_otp_verification);
        // The launching intent must carry extras; the "from" value is kept for the skip and
        // routing decisions.
        source = getIntent().getExtras().getString("from");
        // Set right after the layout so the listeners registered below already have a context when
        // they fire.
        activity=this;
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView enterOTP = (TextView) findViewById(R.id.enterotp);
        TextView resendCode = (TextView) findViewById(R.id.resendCode);
        Button verification = (Button) findViewById(R.id.verification);
        Button skip = (Button) findViewById(R.id.skip);
        otpField = (EditText) findViewById(R.id.otp);

        setupToolbar(toolbar, getResources().getString(R.string.otpverification));

        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        // The second call replaces the flags set by the first, so the resend link ends with only
        // the underline flag.
        resendCode.setPaintFlags(paint.getColor());
        resendCode.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The prompt ends with the stored login id, so the user can see where the code was sent.
        enterOTP.setText( getResources().getString(R.string.enter_verification_code_sent_to_)+" "+PrefsHelper.getPref(activity, "profileloginid", ""));

        /*
         * Checks the length of the entered OTP and, if it is valid,
         * sends it to the server for verification
         */
        verification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation works on the trimmed text: empty shows the otpfield alert, 1 to 3
                // characters show the enter4didgit alert, and 4 or more call verifyOtp; for
                // example "12" is rejected and "1234" is sent.
                if (otpField.getText().toString().trim().length() == 0)
                    AppController.showAlertDialog(activity, "",
                            activity.getResources().getString(R.string.otpfield), false, new DialogCallback() {
                                @Override
                                public void onConfirm(DialogInterface dialogInterface) {

                                }

                                @Override
                                public void onCancel(DialogInterface dialogInterface) {

                                }
                            });

                else if (otpField.getText().toString().trim().length() > 0 && otpField.getText().toString().trim().length() < 4)
                    AppController.showAlertDialog(activity, "",
                            activity.getResources().getString(R.string.enter4didgit), false, new DialogCallback() {
                                @Override
                                public void onConfirm(DialogInterface dialogInterface) {

                                }

                                @Override
                                public void onCancel(DialogInterface dialogInterface) {

                                }
                            });
                else {

                    verifyOtp();
                }
            }
        });

        resendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap sends a new request; nothing here stops repeated taps.
                resendOtp();
            }
        });

        // The second if/else sets the final state: skip is visible when source equals
        // has_mobile_number_but_not_verified or OTP_auto_generated, ignoring case, and gone
        // otherwise; for example source "login" hides it.
        if (source.equalsIgnoreCase("has_mobile_number_but_not_verified") && !source.equalsIgnoreCase("OTP_auto_generated"))
            skip.setVisibility(View.VISIBLE);
        if (!source.equalsIgnoreCase("has_mobile_number_but_not_verified") && !source.equalsIgnoreCase("OTP_auto_generated"))
            skip.setVisibility(View.GONE);
        else
            skip.setVisibility(View.VISIBLE);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the skip, then closes this screen and the mobile-number screen without
                // verifying.
                skipped = true;
                activity.finish();
                try {
                    // The exception is ignored, so a missing static reference to that screen does
                    // not stop the skip.
                    GetMobileNumberBeforeVolunteerAction.activity.finish();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * onPreExecute shows the loader, doInBackground copies the response into preferences off the
     * UI thread, and onPostExecute routes on the UI thread.
     */
    class VerifyOtpTask extends AsyncTask<String, String, String> {
        private final JSONObject response;
        VerifyOtpTask(JSONObject response){
            this.response = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = AppController.showLoading(activity,
                    getString(R.string.loading));
        }

        @Override
        protected String doInBackground(String... args) {
            try {

                // Expects data to hold profile, location and counts objects; if any is missing,
                // the first null access throws, the catch swallows it, and the remaining
                // preferences stay unsaved.
                JSONObject user = response.optJSONObject("data");
                JSONObject profile = user.optJSONObject("profile");
                JSONObject location = user.optJSONObject("location");
                JSONObject counts = user.optJSONObject("counts");

                PrefsHelper.savePref(activity, "token", user.optString("apiToken"));
                PrefsHelper.savePref(activity, "id", user.optString("id"));
                PrefsHelper.savePref(activity, "Mobile_No", profile.optString("mobileNumber"));
                PrefsHelper.savePref(activity, "Email", profile.optString("email"));
                PrefsHelper.savePref(activity, "name", profile.optString("fullName"));
                PrefsHelper.savePref(activity, "passwordSet", user.optString("passwordSet"));
                PrefsHelper.savePref(activity, "emailVerified", user.optString("emailVerified"));
                // mobileVerified is read from profile, but otpVerified comes from the top-level
                // mobileVerified field.
                PrefsHelper.savePref(activity, "mobileVerified", profile.optString("mobileVerified"));
                PrefsHelper.savePref(activity, "otpVerified", user.optString("mobileVerified"));
                PrefsHelper.savePref(activity, "nameUpdated", user.optString("nameUpdated"));
                PrefsHelper.savePref(activity, "location", location.optString("location"));
                PrefsHelper.savePref(activity, "longitude", location.optString("longitude"));
                PrefsHelper.savePref(activity, "latitude", location.optString("latitude"));
                PrefsHelper.savePref(activity, "ward", location.optString("ward"));
                PrefsHelper.savePref(activity, "wardid", location.optString("wardId"));
                PrefsHelper.savePref(activity, "city", location.optString("city"));
                PrefsHelper.savePref(activity, "cityid", location.optString("cityId"));
                PrefsHelper.savePref(activity, "postedComplaints", counts.optString("postedComplaints"));
                PrefsHelper.savePref(activity, "voteups", counts.optString("voteups"));
                PrefsHelper.savePref(activity, "complaintsShared", counts.optString("complaintsShared"));
                PrefsHelper.savePref(activity, "following", counts.optString("following"));
                PrefsHelper.savePref(activity, "followerslogin", counts.optString("followerslogin"));


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs after the preferences are saved, so the location checked below is the one just
         * written.
         */
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            Toast.makeText(activity, response.optString("message"), Toast.LENGTH_SHORT).show();


            Intent intent = null;
            // For sources other than the two unverified-mobile ones, the entry-flag preferences
            // are checked in order: login, then forgot password, then profile settings. The first
            // one equal to "1" picks the next screen; with none, this screen just closes.
            if (!source.equalsIgnoreCase("has_mobile_number_but_not_verified") && !source.equalsIgnoreCase("OTP_auto_generated")) {
                if (PrefsHelper.getPref(activity, "isFromLoginpage", "").equalsIgnoreCase("1")) {
                    // An empty saved location sends the user to location setup with onboarding
                    // flagged; otherwise the user is marked logged in and goes to the main screen.
                    if (PrefsHelper.getPref(activity, "location", "").isEmpty()) {
                        PrefsHelper.savePref(activity, "onborading_location", "Yes");
                        intent = new Intent(activity, LocationPreviewMapActivity.class);
                    } else {
                        PrefsHelper.savePref(activity, "isLoggedIn", "1");
                        intent = new Intent(activity, MainActivity.class);
                    }
                }
                else if (PrefsHelper.getPref(activity, "isfromforgotpage", "").equalsIgnoreCase("1")) {
                    // The flag is cleared before the password screen opens for the forgot-password
                    // flow.
                    UserSignUpEmailAddress.passwordSetFlag = false;
                    intent = new Intent(activity, UserSignUpPassword.class);

                }
                else if (PrefsHelper.getPref(activity, "isfromprofilesetting", "").equalsIgnoreCase("1"))
                    intent = new Intent(activity, UpdateProfile.class);

                if (intent != null) {
                    // CLEAR_TOP removes screens above the target if it is already in the task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }
            } else {
                // For the two unverified-mobile sources, the number is marked verified and the
                // mobile-number screen is closed; a missing reference is ignored.
                PrefsHelper.savePref(activity, "mobileVerified", "yes");
                try {
                    GetMobileNumberBeforeVolunteerAction.activity.finish();
                } catch (Exception e) {

                }
            }
            // This screen closes on every path, with or without a next screen.
            activity.finish();
        }
    }

    /**
     * Does no background work; it shows the loader, then shows the server message and hides the
     * loader.
     */
    class ResendOtpTask extends AsyncTask<String, String, String> {
        private final JSONObject response;
        ResendOtpTask(JSONObject response){
            this.response = response;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = AppController.showLoading(activity,
                    getResources().getString(R.string.loading));

        }
        @Override
        protected String doInBackground(String... args) {
            return null;
        }

        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            // Prefixing an empty string makes the toast text a plain String.
            Toast.makeText(activity, ""+response.optString("message"), Toast.LENGTH_SHORT).show();
            AppController.hideLoading(activity);

        }
    }
}
