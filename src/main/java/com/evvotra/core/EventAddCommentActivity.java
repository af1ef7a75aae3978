/*
 * Lets the user write a comment on the event in AppState.selectedEvent and post it to the server.
 * onCreate sets the locale before inflating, binds the text field, and wires the toolbar and
 * submit button. Submit checks the trimmed text and only then calls postComment, which sends the
 * form and finishes the screen on success. Every finish, including the toolbar's back arrow, also
 * resets AppController.pickedImage.
 */
package com.evvotra.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotra.R;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.AppUtils;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.AppConfig;
import com.evvotra.listeners.DialogCallback;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.model.GalleryImage;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Posts a comment on the event held in AppState.selectedEvent.
 */
public class EventAddCommentActivity extends PermissionActivity {

    /**
     * Static, so it holds the most recently created instance. The listeners and the request read
     * it instead of this.
     */
    private static Activity activity;


    @BindView(R.id.eventdescription)
    EditText eventdescription;

    private void setupToolbar(Toolbar toolbar) {

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Comment on event");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        Drawable myIcon = getResources().getDrawable(R.mipmap.back);
        myIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(myIcon);
        toolbar.setTitleTextColor(Color.WHITE);




    }

    private void postComment() {


        String url = "https://events.civicevents.example/portal/" + AppState.selectedEvent.getId() + "/comments";
// Post params to be sent to the server
        HashMap<String, String> params = new HashMap<String, String>();
        // Sends the text untrimmed, although the validation checks the trimmed length.
        params.put("description", eventdescription.getText().toString());
        // An empty string is sent when no "id" preference has been saved.
        params.put("icmyc_user_id", PrefsHelper.getPref(activity, "id", ""));
        // putAll runs after the first two puts, so a config entry named description or
        // icmyc_user_id would replace them. user_role is put last, so it always stays Citizen.
        params.putAll(AppConfig.getConfig());
        params.put("user_role", "Citizen");


        new ApiRequest(activity, 2, url, params, new JsonResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The screen closes only on success. onError does nothing, so the typed text stays
                // for another try.
                AppUtils.showToast(activity, 200, response.optString("message"));
                AppController.trackEvent("Event","Posted Event Comment","Posted Event Comment");
                activity.finish();
            }

            @Override
            public void onError(JSONObject error) {

            }
        }, true, 1);
    }


    /**
     * Resets AppController.pickedImage on every finish, and ignores any exception from doing so.
     */
    @Override
    public void finish() {
        super.finish();
        try {
            AppController.pickedImage = new GalleryImage();
        } catch (Exception ignored) {


        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated after the locale change.
        AppController.setLocale(this);
        setContentView(R.layout.activity_event_add_comment);
        activity = this;

        ButterKnife.bind(this);

        Button submit = (Button) findViewById(R.id.submit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.maintoolbar);

        setSupportActionBar(toolbar);
        setupToolbar(toolbar);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases on the trimmed text: empty asks for text, one to three characters
                // asks for more, and four or more posts. Example: "  ok  " trims to "ok", which
                // has length 2, so the second dialog shows.
                if (eventdescription.getText().toString().trim().length() == 0) {
                    AppController.showAlertDialog(activity, "Validation Failed", "Complete the sentences", false, new DialogCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {

                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });

                } else if (eventdescription.getText().toString().trim().length() < 4) {
                    AppController.showAlertDialog(activity, "Validation Failed", "Please elaboarate your comment", false, new DialogCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {

                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });

                } else {
                    postComment();

                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Any exception from hiding the loading indicator is printed, and the screen resumes
            // anyway.
            AppController.hideLoading(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
