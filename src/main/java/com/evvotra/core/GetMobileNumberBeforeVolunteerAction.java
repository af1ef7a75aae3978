/*
 * Asks the user for a mobile number before a volunteering or event-creation flow and sends it to
 * the server. A number saved under "Mobile_No" prefills the field, and the Proceed button appears
 * once the trimmed input is 10 characters. A tap sends the number through
 * AppUtils.updateMobileNumber. On success the number is saved in preferences and
 * saveNumberAndContinue opens the screen that matches the "from" extra. The back key is blocked
 * with a toast, so this screen closes only through the toolbar navigation or one of the routes.
 */
package com.evvotra.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andexert.library.RippleView;
import com.android.volley.VolleyError;
import com.evvotra.appdata.AppUtils;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.listeners.ResultListener;

import java.util.HashMap;

import org.json.JSONObject;

public class GetMobileNumberBeforeVolunteerAction extends PermissionActivity {
    /**
     * Static reference set in onCreate and used as the Context by the listeners and by
     * saveNumberAndContinue.
     */
    public static Activity activity;
    private String enteredNumber = "";
    /**
     * The "from" intent extra, which selects the next screen; it is empty when the intent has no
     * extras.
     */
    private String fromScreen = "";

    @BindView(R.id.mobileNumber)
    EditText mobileNumber;
    @BindView(R.id.container_wrapper)
    RelativeLayout containerWrapper;
    @BindView(R.id.locationText)
    RelativeLayout locationText;
    @BindView(R.id.done)
    Button done;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.phonenumber)
    TextInputLayout phonenumber;
    @BindView(R.id.rippleView1)
    RippleView rippleView1;

    /**
     * Routes by a case-insensitive match on fromScreen. The three volunteer or event values open
     * their screen and finish this one. The two verification values open OTP verification without
     * finishing, so this screen stays on the back stack. Any other value opens nothing, and the
     * user stays here.
     */
    private void saveNumberAndContinue() {
        PrefsHelper.savePref(activity, "Mobile_No", enteredNumber);
        // getString returns null when extras exist but have no "from" key, so this check skips
        // routing in that case.
        if (fromScreen != null) {
            if (fromScreen.equalsIgnoreCase("create_event")) {
                activity.startActivity(new Intent(activity, CreateEventActivity.class));
                finish();
            } else if (fromScreen.equalsIgnoreCase("volunteer_event")) {
                activity.startActivity(new Intent(activity, VolunteerAnEventActivity.class).putExtra("from", "eventListing"));
                finish();
            } else if (fromScreen.equalsIgnoreCase("eventDetail")) {
                startActivity(new Intent(activity, VolunteerAnEventActivity.class).putExtra("from", "eventDetail"));
                finish();
            } else if (fromScreen.equalsIgnoreCase("has_no_mobile_number") || fromScreen.equalsIgnoreCase("has_mobile_number_but_not_verified")) {
                activity.startActivity(new Intent(activity, UserOTPVerification.class).putExtra("from", "OTP_auto_generated"));
            }
        }


    }


    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Drawable upArrow = getResources().getDrawable(R.mipmap.clear);
        // The clear icon is tinted with the transparent color, but the navigation click still
        // finishes the activity.
        upArrow.setColorFilter(getResources().getColor(R.color.transparent), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle("Update mobile number");
        toolbar.setTitleTextColor(Color.WHITE);
    }

    @Override
    public void onBackPressed() {
        AppUtils.showToast(activity, 101, "Please enter your mobile number to experience CivicHub volunteering platform");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_mobile_number_for_swachhmanch);
        // Must run before any bound view is used; it fills the @BindView fields through the
        // generated binding.
        ButterKnife.bind(this);
        activity = this;
        setupToolbar();
        try {
            // getExtras() returns null when the intent has no extras; the resulting exception is
            // caught and fromScreen becomes "".
            fromScreen = getIntent().getExtras().getString("from");
        } catch (Exception e) {
            fromScreen = "";
        }

        done.setText("Proceed");
        // Hidden until the text watcher sees a 10-character trimmed value.
        done.setVisibility(View.GONE);
        mobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check uses the trimmed length, so " 9876543210" counts as 10 characters and
                // shows the button.
                if (s.toString().trim().length() == 10) {
                    // Holds the last 10-character value, untrimmed; saveNumberAndContinue saves it
                    // under Mobile_No. The request sends the field's current text instead.
                    enteredNumber = mobileNumber.getText().toString();
                    done.setVisibility(View.VISIBLE);
                }
            }
        });
        //Load the data from not verified user
        if (PrefsHelper.getPref(activity, "Mobile_No", "").trim().length() > 0) {
            // setText fires afterTextChanged, so a saved 10-character number also sets
            // enteredNumber and shows Proceed without any typing.
            mobileNumber.setText(PrefsHelper.getPref(activity, "Mobile_No", ""));
            //Set the profile login id to the saved mobile number
            PrefsHelper.savePref(activity, "profileloginid", mobileNumber.getText().toString().trim());
        }
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Create a hashmap
                final HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("mobile_number", mobileNumber.getText().toString());
                AppUtils.updateMobileNumber(activity, hashMap, new ResultListener() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        /**
                         * On successful api response
                         */
                        PrefsHelper.savePref(activity, "profileloginid", mobileNumber.getText().toString().trim());
                        saveNumberAndContinue();
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                });
            }
        });
    }
}
