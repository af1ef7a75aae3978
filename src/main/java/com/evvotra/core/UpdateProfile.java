/*
 * Lets the user edit their profile in two server steps: saveProfile PUTs the name and e-mail to
 * the user's record, saves them to prefs once the server accepts, and only then, if the mobile
 * number differs from the stored one, hands it to updateMobileNumber. That second step stores the
 * number and opens the code check; without a number change the screen simply closes. The stored
 * prefs are both the form's initial values and the baseline for detecting a change.
 */
package com.evvotra.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppUtils;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.listeners.ResultListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Edits the name, e-mail and mobile number shown on ProfileViewActivity, which re-reads the prefs
 * "name", "Email" and "Mobile_No" on resume. A new mobile number is verified on
 * UserOTPVerification, which comes back here (pref isfromprofilesetting).
 */
public class UpdateProfile extends PermissionActivity {

    /**
     * Static so the anonymous listeners and the network callbacks can reach this screen; it points
     * at the latest created instance.
     */
    private static Activity activity;
    private EditText nameField, emailField, mobileField;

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
        // Tinted with SRC_ATOP so only the icon's opaque pixels take the white colour.
        final Drawable upArrow = getResources().getDrawable(R.mipmap.back);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(this);
        setContentView(R.layout.activity_update_profile);

        activity = this;
        currentActivity = activity;

        setupToolbar((Toolbar) findViewById(R.id.toolbar), getString(R.string.update_profile));

        nameField = (EditText) findViewById(R.id.name);
        emailField = (EditText) findViewById(R.id.email);
        mobileField = (EditText) findViewById(R.id.mobileNumber);

        nameField.setText(PrefsHelper.getPref(activity, "name", ""));
        emailField.setText(PrefsHelper.getPref(activity, "Email", ""));
        mobileField.setText(PrefsHelper.getPref(activity, "Mobile_No", ""));

        findViewById(R.id.saveProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
    }

    private void saveProfile() {
        final String name = nameField.getText().toString().trim();
        final String email = emailField.getText().toString().trim();
        final String mobile = mobileField.getText().toString().trim();
        // Compared after trimming and ignoring case, so "9876543210 " against a stored
        // "9876543210" counts as unchanged and skips both validation and the second request.
        final boolean mobileChanged = !mobile.equalsIgnoreCase(PrefsHelper.getPref(activity, "Mobile_No", ""));

        // Only a changed number is validated; an invalid one stops the save before any request is
        // sent.
        if (mobileChanged && !AppController.validatePhone(activity, (RelativeLayout) findViewById(R.id.parentLayout), mobile)) {
            return;
        }

        // The mobile number is left out here; it reaches the server only through
        // updateMobileNumber after this request succeeds.
        HashMap<String, String> params = new HashMap<>();
        params.put("full_name", name);
        params.put("email", email);

        // Method 3 is PUT in ApiRequest; the path ends with the stored user id, the loading
        // overlay is shown, and header set 0 is used.
        new ApiRequest(activity, 3, "https://api.civicapp.example/api/v1/user/" + PrefsHelper.getPref(activity, "id", ""), params, new JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                Toast.makeText(activity, response.optString("message"), Toast.LENGTH_SHORT).show();
                // Prefs change only after the server accepts, and hold the trimmed values that
                // were sent.
                PrefsHelper.savePref(activity, "name", name);
                PrefsHelper.savePref(activity, "Email", email);
                if (mobileChanged) {
                    updateMobileNumber(mobile);
                } else {
                    activity.finish();
                }
            }
        }, true, 0);
    }

    /**
     * Stores the new number on the server (unverified) and opens the code check for it.
     */
    private void updateMobileNumber(final String mobile) {
        HashMap<String, String> data = new HashMap<>();
        data.put("mobile_number", mobile);
        AppUtils.updateMobileNumber(activity, data, new ResultListener() {
            @Override
            public void onResult(JSONObject response) {
                // The new number is stored locally only after the server took it; profileloginid
                // is the login id that UserSignUpPassword also reads.
                PrefsHelper.savePref(activity, "Mobile_No", mobile);
                PrefsHelper.savePref(activity, "profileloginid", mobile);
                // UserOTPVerification routes on the first of these flags that is "1".
                PrefsHelper.savePref(activity, "isFromLoginpage", "0");
                PrefsHelper.savePref(activity, "isfromforgotpage", "0");
                PrefsHelper.savePref(activity, "isfromprofilesetting", "1");
                // This screen is not finished, so it stays in the back stack under the
                // verification screen.
                startActivity(new Intent(activity, UserOTPVerification.class).putExtra("from", UpdateProfile.class.getSimpleName()));
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }
}
