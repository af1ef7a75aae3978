/*
 * Keeps one process-wide holder of Google Analytics trackers, which must be set up once with
 * initialize() before getInstance() or getTracker() is used. initialize throws on a second call
 * and getInstance throws before the first, so the call order is enforced at run time. Trackers are
 * built lazily per target and cached in a map. The synchronized methods let only one thread create
 * or look up a tracker at a time.
 */
package com.evvotra.appdata;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.evvotra.core.R;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTrackers {

    private static AnalyticsTrackers instance;

    public enum TrackerTarget{
        APP
    }

    private final Context appContext;

    private final Map<TrackerTarget, Tracker> trackers = new HashMap<>();

    private AnalyticsTrackers (Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold on to an activity.
        this.appContext = context.getApplicationContext();
    }

    public static synchronized void initialize (Context context) {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }
        instance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance () {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }
        return instance;
    }

    public synchronized Tracker getTracker(TrackerTarget target) {
        // Only the first request for a target builds a tracker from the app_tracker XML config;
        // later calls return the cached instance.
        if (!trackers.containsKey(target)) {
            Tracker tracker;
            switch (target) {
                case APP:
                    tracker = GoogleAnalytics.getInstance(appContext).newTracker(R.xml.app_tracker);
                    trackers.put(target, tracker);
                    break;
                default:
                    // Reached only if a target is added to the enum without a matching case here.
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
        }
        return trackers.get(target);
    }
}
