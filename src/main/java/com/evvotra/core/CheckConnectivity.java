/*
 * Tells the screen that received a connectivity broadcast whether a connected network is active.
 * onReceive takes the simple class name of the receiving context, matches it case-insensitively
 * against eight screens, casts the context to that screen and calls its status method with the
 * result of checkNetwork. checkNetwork also notifies the static listener on each call, so the
 * listener hears of a change only when the receiving screen is one of the eight. For any other
 * context nothing is called and AppController.wentOffline is left unchanged.
 */
package com.evvotra.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evvotra.appdata.AppController;
import com.evvotra.listener.ConnectivityListener;
import com.evvotra.core.wardqualityscore.FootpathSurveyActivity;
import com.evvotra.core.wardqualityscore.SelectLandmarkForRoad;
import com.evvotra.core.wardqualityscore.SelectRoadToSurvey;
import com.evvotra.core.wardqualityscore.StreetlightSurveyActivity;
import com.evvotra.event.EventDetail;

public class CheckConnectivity extends BroadcastReceiver {
    /**
     * Static, so a listener passed to any instance is shared by every instance, and the
     * no-argument constructor keeps whatever listener was set before.
     */
    private static ConnectivityListener listener;

    public CheckConnectivity() {
    }

    public CheckConnectivity(ConnectivityListener listener) {
        // Assigns the shared static field, which replaces any earlier listener for all instances.
        this.listener = listener;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            // Only simple names are compared, so the context of a subclass or an anonymous class
            // has a different name and matches no branch.
            String className = context.getClass().getSimpleName();
            if (className != null)
            if (className.equalsIgnoreCase(Splashscreen.class.getSimpleName())) {
                // Each screen that registers this receiver is told through the activity that
                // received the broadcast. Only MainActivity is reached through a static method.
                if (checkNetwork(context)) {
                    Splashscreen splashscreen = (Splashscreen) context;
                    splashscreen.showConnectionStatus(true);
                } else {
                    Splashscreen splashscreen = (Splashscreen) context;
                    splashscreen.showConnectionStatus(false);
                    // Every disconnect branch sets AppController.wentOffline to true. Connect
                    // branches leave it unchanged.
                    AppController.wentOffline = true;
                }
            }else if (className.equalsIgnoreCase(MainActivity.class.getSimpleName())) {
                if (checkNetwork(context)) {
                    MainActivity.showConnectionStatus(true);
                } else {
                    MainActivity.showConnectionStatus(false);
                    AppController.wentOffline = true;
                }
            } else if (className.equalsIgnoreCase(ComplaintDetail.class.getSimpleName())) {
                if (checkNetwork(context)) {
                    ComplaintDetail complaintDetail = (ComplaintDetail) context;
                    complaintDetail.onConnectivityChanged(true);
                } else {
                    ComplaintDetail complaintDetail = (ComplaintDetail) context;
                    complaintDetail.onConnectivityChanged(false);
                    AppController.wentOffline = true;
                }
            } else if (className.equalsIgnoreCase(EventDetail.class.getSimpleName())) {
                if (checkNetwork(context)) {
                    EventDetail eventDetail = (EventDetail) context;
                    eventDetail.onConnectivityChanged(true);
                } else {
                    EventDetail eventDetail = (EventDetail) context;
                    eventDetail.onConnectivityChanged(false);
                    AppController.wentOffline = true;
                }
            } else if (className.equalsIgnoreCase(SelectRoadToSurvey.class.getSimpleName())) {
                if (checkNetwork(context)) {
                    SelectRoadToSurvey selectRoadToSurvey = (SelectRoadToSurvey) context;
                    selectRoadToSurvey.showConnectionStatus(true);
                } else {
                    SelectRoadToSurvey selectRoadToSurvey = (SelectRoadToSurvey) context;
                    selectRoadToSurvey.showConnectionStatus(false);
                    AppController.wentOffline = true;
                }
            } else if (className.equalsIgnoreCase(SelectLandmarkForRoad.class.getSimpleName())) {
                if (checkNetwork(context)) {
                    SelectLandmarkForRoad selectLandmarkForRoad = (SelectLandmarkForRoad) context;
                    selectLandmarkForRoad.showConnectionStatus(true);
                } else {
                    SelectLandmarkForRoad selectLandmarkForRoad = (SelectLandmarkForRoad) context;
                    selectLandmarkForRoad.showConnectionStatus(false);
                    AppController.wentOffline = true;
                }
            } else if (className.equalsIgnoreCase(FootpathSurveyActivity.class.getSimpleName())) {
                if (checkNetwork(context)) {
                    FootpathSurveyActivity footpathSurveyActivity = (FootpathSurveyActivity) context;
                    footpathSurveyActivity.updateConnectionStatus(true);
                } else {
                    FootpathSurveyActivity footpathSurveyActivity = (FootpathSurveyActivity) context;
                    footpathSurveyActivity.updateConnectionStatus(false);
                    AppController.wentOffline = true;
                }
            } else if (className.equalsIgnoreCase(StreetlightSurveyActivity.class.getSimpleName())) {
                if (checkNetwork(context)) {
                    StreetlightSurveyActivity streetlightSurveyActivity = (StreetlightSurveyActivity) context;
                    streetlightSurveyActivity.showConnectionStatus(true);
                } else {
                    StreetlightSurveyActivity streetlightSurveyActivity = (StreetlightSurveyActivity) context;
                    streetlightSurveyActivity.showConnectionStatus(false);
                    AppController.wentOffline = true;
                }
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports connected only when an active network exists and isConnected() is true, and notifies
     * the listener, when one is set, on each call.
     */
    private boolean checkNetwork(Context context) {
        // Starts false so that a failed lookup reports no connection.
        boolean networkAvailable = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // When there is no active network, the result is false without isConnected being
            // called.
            networkAvailable = activeNetwork != null && activeNetwork.isConnected();
            // The flag passed matches the result: onConnected always gets true and onDisconnected
            // always gets false.
            if (networkAvailable && listener != null) {
                listener.onConnected(networkAvailable);
            } else if (listener != null) {
                listener.onDisconnected(networkAvailable);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            networkAvailable = false;
        }
        return networkAvailable;
    }
}
