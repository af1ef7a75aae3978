/*
 * Closes the earlier complaint-posting screens, records that the user reached this screen, and
 * offers three actions. "View my complaint" returns to the main screen. One button shares an app
 * download link through the package set on the intent, and another shares it by email. The click
 * handlers work independently and share only the activity field.
 */
package com.evvotra.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.evvotra.appdata.AppController;
import com.evvotra.listeners.DialogCallback;

import java.util.List;

public class Thankyouscreen extends Activity {

    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the layout is inflated.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppController.setLocale(this);
        setContentView(R.layout.activity_thankyou);
        CallbackManager.Factory.create();
        activity = this;

        Button mailbtn = (Button) findViewById(R.id.share_gmail);
        Button fbbtn = (Button) findViewById(R.id.share_fb_button);
        final Button sharewhatsappbtn = (Button) findViewById(R.id.whatsappInviteFriends);
        TextView myComplaint = (TextView) findViewById(R.id.viewcompalintcard);

        // Runs before any button is usable, so the posting screens are gone once this screen
        // shows.
        finishPostingScreens();
        AppController.trackEvent("Post a Complaint",
                "Thank you screen reached",
                "Thank you screen reached");

        myComplaint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppController.trackEvent("Post a Complaint",
                        "View my complaint",
                        "View my complaint");
                // Finishing first and then starting still works, because startActivity is valid on
                // a finishing activity.
                Intent intent = new Intent(activity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.finish();
                startActivity(intent);
            }
        });


        sharewhatsappbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Setting the package means no other app can take the intent, so if that app is
                // missing, ActivityNotFoundException leads to the dialog below.
                sendIntent.setPackage("com.whatsapp");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "Use this link and download the app : https://play.google.com/store/apps/details?id=com.evvotra.core&hl=en");
                try {

                	activity.startActivity(sendIntent);
                } catch (android.content.ActivityNotFoundException ex) {

                    // Both callbacks are empty, so the dialog only informs and closes.
                    AppController.showAlertDialog(activity, "", "Please install WhatsApp and try again", false, new DialogCallback() {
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

        mailbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String msg = "Use this link and download the app : https://play.google.com/store/apps/details?id=com.evvotra.core&hl=en";
                shareViaGmail(msg);
            }
        });

    }

    private void finishPostingScreens() {
        try {
            // Each finish sits in its own try, so a null static field for one screen (never opened
            // or already cleared) does not stop the others from closing.
            PostComplaintDescription.activity.finish();
        } catch (Exception e) {
        }

        try {
            PostComplaintSelectCategory.activity.finish();
        } catch (Exception e) {
        }

        try {
            PostComplaintLocationMobileNumber.activity.finish();
        } catch (Exception e) {
        }
    }


    private void shareViaGmail(String msg) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                "Use this I Change My City App");
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg);

        PackageManager pm = activity.getPackageManager();
        // Lists every activity able to handle a plain-text ACTION_SEND.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);

        ResolveInfo gmail = null;
        for (ResolveInfo app : resInfo) {
            // Matches a package ending in ".gm" or an activity name containing "gmail" in any
            // case; if several match, the last one in the list wins.
            if (app.activityInfo.packageName.endsWith(".gm") || app.activityInfo.name.toLowerCase().contains("gmail")) {
                gmail = app;
            }
        }
        // When nothing matches, the intent stays implicit and the system picks the handler.
        if (gmail != null) {
            shareIntent.setClassName(gmail.activityInfo.packageName,
                    gmail.activityInfo.name);
        }
        activity.startActivity(shareIntent);
    }
}
