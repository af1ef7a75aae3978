/*
 * Runs the app's startup chain once the network is reported connected, then sends the user to
 * language selection or the main screen. A connectivity receiver registered in onCreate calls the
 * listener. Each connected event calls requestMapKey, whose Volley response stores a maps key and
 * starts PushRegistrationTask. That task registers for push and logs signing-key hashes, then
 * starts StartupTask. StartupTask saves the device id, applies any deep link from the launch
 * intent, chooses the next screen and finishes this one. The static activity and status views are
 * set in onCreate and are read by the callbacks and tasks.
 */
package com.evvotra.core;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.base.PermissionActivity;
import com.evvotra.firebase.MyFirebaseInstanceIDService;
import com.evvotra.helpers.RequestHeaders;
import com.evvotra.listener.ConnectivityListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.json.JSONObject;

public class Splashscreen extends PermissionActivity {

    /**
     * Public and static so the callbacks, the tasks and other code can reach this screen; it is
     * set in onCreate before the receiver is registered.
     */
    public static Activity activity;
    private static TextView statusText;
    private static LinearLayout statusLayout;
    private CheckConnectivity connectivityReceiver;


    /**
     * Every connected event calls requestMapKey, so the whole startup chain starts once per such
     * event.
     */
    private final ConnectivityListener connectivityListener = new ConnectivityListener() {
        @Override
        public void onConnected(boolean connected) {
            statusLayout.setVisibility(View.VISIBLE);
            requestMapKey();
        }

        @Override
        public void onDisconnected(boolean connected) {
            statusLayout.setVisibility(View.GONE);
        }
    };

    private void unregisterConnectivity() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, which is caught here.
            unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void requestMapKey() {
        String mapsKeyUrl = "https://www.civic-app.example/map_key.php";


        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, mapsKeyUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // optString yields an empty string when the key is absent, so mapKey
                            // is never set to null here.
                            RequestHeaders.mapKey = response.optString("swachh_bharat_map_key");
                            PrefsHelper.savePref(activity, "api_key_auto_complete", "");
                            PrefsHelper.savePref(activity, "api_key_auto_complete", RequestHeaders.mapKey);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Outside the try, so push registration starts even if storing the key
                        // failed; the constructor ignores the response.
                        new PushRegistrationTask(response).execute();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error the chain stops here, and the screen waits for another
                        // connected event to try again.
                        AppController.handleVolleyError(activity, (RelativeLayout) findViewById
                                (R.id.parentLayout), error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return RequestHeaders.getHeaders(activity);
            }

            @Override
            protected Map<String, String> getParams() {
                // A GET carries no form parameters.
                return null;
            }
        };
        // Timeout 30000 ms (30 seconds), one retry, and a backoff multiplier of 0, so the retry
        // waits the same time and the call gives up after 60 seconds. addToRequestQueue keeps this
        // policy (and tags it LOG_TAG).
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 0f));
        AppController.getInstance().
                addToRequestQueue(request);


    }


    class PushRegistrationTask extends AsyncTask<String, Void, String> {
        String error = "";

        PushRegistrationTask(JSONObject response) {
        }

        /**
         * Method registers device for push notifications with server
         */
        private void registerPushNotifications() {


            try {
                // Any exception only fills error, so the task goes on to the key-hash step.
                MyFirebaseInstanceIDService push = new MyFirebaseInstanceIDService();
                push.onTokenRefresh();
                AppController.trackEvent("Push Notification Registered", "Done", "Done");
            } catch (Exception e) {
                error = "Error :" + e.getMessage();
            }
        }

        @Override
        protected String doInBackground(String... str) {
            try {
                registerPushNotifications();
                try {
                    PackageInfo info = activity.getPackageManager().getPackageInfo(
                            "com.evvotra.core",
                            PackageManager.GET_SIGNATURES);
                    // Logs each signing certificate's SHA-1 digest in Base64. Base64.DEFAULT
                    // appends a newline.
                    for (Signature signature : info.signatures) {
                        // "SHA" selects SHA-1 in the standard Java providers.
                        MessageDigest md = MessageDigest.getInstance("SHA");
                        md.update(signature.toByteArray());
                        String keyHash = new String(Base64.encode(md.digest(),
                                Base64.DEFAULT));
                        Log.d("KeyHash:", keyHash);
                    }
                } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // doInBackground catches every exception, so this always runs and the chain always
            // reaches StartupTask.
            startStartupTask();
        }
    }

    private void startStartupTask() {
        new StartupTask().execute();
    }

    private void registerConnectivity() {
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * When connected the colours are set but the text is hidden; when not, a red banner with white
     * text is shown.
     */
    public void showConnectionStatus(boolean isConnected) {

        if (isConnected) {
            statusText.setBackgroundColor(Color.GREEN);
            statusText.setTextColor(Color.BLACK);
            statusText.setVisibility(View.GONE);

        } else {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("Could not connect to internet");
            statusText.setBackgroundColor(Color.RED);
            statusText.setTextColor(Color.WHITE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.setLocale(this);
        setContentView(R.layout.splashscreen);
        statusLayout = (LinearLayout) findViewById(R.id.lin);
        statusText = (TextView) findViewById(R.id.tv_check_connection);
        connectivityReceiver = new CheckConnectivity(connectivityListener);

        activity = this;

        // Paired with unregisterConnectivity in onDestroy.
        registerConnectivity();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            unregisterConnectivity();
        } catch (Exception e) {

        }
    }

    class StartupTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a worker thread so the device id is saved off the main thread.
            AppController.saveDeviceId(activity);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Passes the launch intent through the deep-link handler, so a link that opened the
            // app is recorded before the next screen starts.
            onNewIntent(getIntent());

            // No token, or a token with isLoggedIn "0", leads to language selection. This screen
            // finishes either way, so it leaves the back stack and its connectivity receiver.
            if (PrefsHelper.getPref(activity, "token", "").trim().length() <= 0) {
                startActivity(new Intent(activity, SelectLanguage.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else {
                if (PrefsHelper.getPref(activity, "isLoggedIn", "0")
                        .equalsIgnoreCase("0")) {
                    startActivity(new Intent(activity, SelectLanguage.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    // Rewrites the same "1" value that was just read.
                    PrefsHelper.savePref(activity, "isLoggedIn", "1");
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
            // Reached on every branch, so this screen always finishes once routing is done.
            activity.finish();
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Any intent with data sets isDeeplinked, even when no complaint or event id is taken from
        // it.
        String action = intent.getAction();
        String data = intent.getDataString();
        if (data != null) {
            PrefsHelper.savePref(activity, "isDeeplinked", "1");
            if (Intent.ACTION_VIEW.equals(action)
                    && data.contains("/complaints/")) {
                PrefsHelper.savePref(activity, "isDeeplinked", "1");
                // Example: ".../complaints/42" gives id "42"; a trailing slash gives "", and a
                // query such as "42?x=1" stays in the id.
                String id = data.substring(data.lastIndexOf("/") + 1);
                AppController.selectedComplaint.setId(id);
            } else if (Intent.ACTION_VIEW.equals(action)
                    && data.contains("/events/")) {
                PrefsHelper.savePref(activity, "isDeeplinked", "1");
                String id = data.substring(data.lastIndexOf("/") + 1);
                AppState.selectedEvent.setId(id);

            }

        }
    }
}
