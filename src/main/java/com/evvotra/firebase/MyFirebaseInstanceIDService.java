/*
 * Receives Firebase instance-token refreshes and keeps the newest token available in the app's
 * event log, its preferences and AppState.
 */
package com.evvotra.firebase;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.PrefsHelper;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String tag = MyFirebaseInstanceIDService.class.getSimpleName();

    /**
     * Runs when the instance token changes. A non-empty token is logged, saved under "deviceToken"
     * and stored in AppState.pushToken.
     */
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // The token can be null or empty here, in which case nothing is logged or stored.
        String device_token = FirebaseInstanceId.getInstance().getToken();
        try {
            if (!TextUtils.isEmpty(device_token)) {
                AppController.logEvent("deviceToken", device_token);
                PrefsHelper.savePref(this, "deviceToken", device_token);
                AppState.pushToken = device_token;
            }
        } catch (Exception e) {
            // If logging or saving throws, the in-memory token is still set, though the stored
            // preference may be missing it.
            AppState.pushToken = device_token;
        }
    }
}
