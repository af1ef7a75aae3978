/*
 * Finishes the e-mail login once the login id is known: the shared passwordSetFlag decides the
 * title, whether the forgotten-password link shows, and which endpoint the password goes to. A
 * successful answer is copied into prefs by saveSession, and the saved location then decides
 * between location onboarding and the main screen. The forgotten-password path instead requests a
 * code for the same login id and hands over to the verification screen with routing flags set.
 */
package com.evvotra.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evvotra.appdata.AppController;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.listeners.JsonResponseListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Password step of the e-mail login. UserSignUpEmailAddress.passwordSetFlag true means the account
 * has a password to enter; false means a new one is set (first login or after a forgotten
 * password). A 401 from here is shown as a toast by AppController.handleVolleyError instead of
 * logging out.
 */
public class UserSignUpPassword extends PermissionActivity {

    /**
     * Static so MainActivity can close this screen once the user is logged in.
     */
    public static Activity activity;
    /**
     * Read both by the empty check and by submitPassword.
     */
    private EditText passwordField;

    /**
     * The up arrow finishes the screen, returning to whatever started it; the back icon is tinted
     * white so only its opaque pixels change colour.
     */
    private void setupToolbar(Toolbar toolbar, String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        final Drawable upArrow = getResources().getDrawable(R.mipmap.back);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(this);
        setContentView(R.layout.activity_user_signup_password);

        activity = this;
        currentActivity = activity;

        // passwordSetFlag must be set by UserSignUpEmailAddress before this screen is created;
        // submitPassword reads it again when choosing the URL.
        setupToolbar((Toolbar) findViewById(R.id.toolbar), getString(UserSignUpEmailAddress.passwordSetFlag
                ? R.string.enter_your_password : R.string.set_your_password));

        ((TextView) findViewById(R.id.loginId)).setText(PrefsHelper.getPref(activity, "profileloginid", ""));
        passwordField = (EditText) findViewById(R.id.password);
        Button submitButton = (Button) findViewById(R.id.submitPassword);
        TextView forgotPassword = (TextView) findViewById(R.id.forgotPassword);

        // Forgetting a password only makes sense when there is one to enter.
        forgotPassword.setVisibility(UserSignUpEmailAddress.passwordSetFlag ? View.VISIBLE : View.GONE);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check trims, so a password of only spaces is refused, but submitPassword
                // sends the text as typed, spaces included.
                if (passwordField.getText().toString().trim().length() == 0) {
                    passwordField.setError(getString(R.string.please_enter_password));
                } else {
                    submitPassword();
                }
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendForgotPasswordOtp();
            }
        });
    }

    /**
     * Logs in with the entered password, or sets it as the new password, for the stored login id.
     * Both answer with the same user data as the login-id call.
     */
    private void submitPassword() {
        // All values come from prefs except the password; a pref that was never saved is sent as
        // an empty string.
        HashMap<String, String> params = new HashMap<>();
        params.put("login_id", PrefsHelper.getPref(activity, "profileloginid", ""));
        params.put("password", passwordField.getText().toString());
        params.put("mac_address", PrefsHelper.getPref(activity, "deviceUniqueID", ""));
        params.put("device_token", PrefsHelper.getPref(activity, "deviceToken", ""));

        String url = UserSignUpEmailAddress.passwordSetFlag
                ? "https://api.civicreports.example/api/v1/auth/login"
                : "https://api.civicreports.example/api/v1/auth/set-password";

        // Method 2 is POST, so the map goes as form fields; the loading overlay is shown and
        // header set 0 is used.
        new ApiRequest(activity, 2, url, params, new JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                Toast.makeText(activity, response.optString("message"), Toast.LENGTH_SHORT).show();
                // Session prefs are written before routing, since the location check below reads
                // the location just saved.
                saveSession(response.optJSONObject("data"));
                // Cleared so a later visit to the verification screen does not route back to
                // setting a password.
                PrefsHelper.savePref(activity, "isfromforgotpage", "0");

                // Same next step as UserSignUpEmailAddress: location onboarding when no location is
                // saved, otherwise the main screen.
                if (PrefsHelper.getPref(activity, "location", "").isEmpty()) {
                    // isLoggedIn is not set on this branch; the user goes to the location
                    // onboarding first.
                    PrefsHelper.savePref(activity, "onborading_location", "Yes");
                    startActivity(new Intent(activity, LocationPreviewMapActivity.class));
                } else {
                    PrefsHelper.savePref(activity, "isLoggedIn", "1");
                    Intent main = new Intent(activity, MainActivity.class);
                    // CLEAR_TOP removes screens above an existing MainActivity in the task; this
                    // screen is finished first so it does not stay behind the main screen.
                    main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.finish();
                    startActivity(main);
                }
            }
        }, true, 0);
    }

    /**
     * Expects data to hold both a "profile" and a "location" object; optJSONObject returns null
     * for a missing one and the optString calls on it would then throw. Missing fields inside them
     * are saved as empty strings, so an answer with location {"location": ""} stores "" and sends
     * the user to location onboarding.
     */
    private void saveSession(JSONObject data) {
        JSONObject profile = data.optJSONObject("profile");
        JSONObject location = data.optJSONObject("location");

        // Keys on the left are the app's pref names; the answer's camelCase fields are mapped onto
        // them, e.g. wardId to "wardid".
        PrefsHelper.savePref(activity, "token", data.optString("apiToken"));
        PrefsHelper.savePref(activity, "id", data.optString("id"));
        PrefsHelper.savePref(activity, "Mobile_No", profile.optString("mobileNumber"));
        PrefsHelper.savePref(activity, "Email", profile.optString("email"));
        PrefsHelper.savePref(activity, "name", profile.optString("fullName"));
        PrefsHelper.savePref(activity, "passwordSet", profile.optString("passwordSet"));
        PrefsHelper.savePref(activity, "mobileVerified", profile.optString("mobileVerified"));
        PrefsHelper.savePref(activity, "userProfileImage", profile.optString("picture"));

        PrefsHelper.savePref(activity, "location", location.optString("location"));
        PrefsHelper.savePref(activity, "longitude", location.optString("longitude"));
        PrefsHelper.savePref(activity, "latitude", location.optString("latitude"));
        PrefsHelper.savePref(activity, "ward", location.optString("ward"));
        PrefsHelper.savePref(activity, "wardid", location.optString("wardId"));
        PrefsHelper.savePref(activity, "city", location.optString("city"));
        PrefsHelper.savePref(activity, "cityid", location.optString("cityId"));
    }

    /**
     * Sends a code to the stored login id, then verifies it on UserOTPVerification, which comes
     * back here (pref isfromforgotpage) to set a new password.
     */
    private void sendForgotPasswordOtp() {
        // The login id goes in as a query parameter, as stored, with no form fields.
        String url = "https://api.civicreports.example/api/v1/auth/generate-otp?login_id=" + PrefsHelper.getPref(activity, "profileloginid", "");

        // Method 5 is PATCH; params is null, so no body is sent.
        new ApiRequest(activity, 5, url, null, new JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                Toast.makeText(activity, response.optString("message"), Toast.LENGTH_SHORT).show();
                // UserOTPVerification routes on the first of these flags that is "1".
                PrefsHelper.savePref(activity, "isFromLoginpage", "0");
                PrefsHelper.savePref(activity, "isfromforgotpage", "1");
                startActivity(new Intent(activity, UserOTPVerification.class).putExtra("from", UserSignUpPassword.class.getSimpleName()));
            }
        }, true, 0);
    }
}
