// Stand-in for Google Analytics v4's GoogleAnalytics (play-services-analytics-impl): one instance
// per process that records its settings and makes the Trackers; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();
    boolean dryRun;
    boolean appOptOut;
    int localDispatchPeriod;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId, 0);
    }

    /** The tracker's settings are in the given XML resource. */
    public Tracker newTracker(int configResId) {
        return new Tracker(this, null, configResId);
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Only stored; no hits are ever dispatched, while the library sends queued hits at this
     * interval.
     */
    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }
}
