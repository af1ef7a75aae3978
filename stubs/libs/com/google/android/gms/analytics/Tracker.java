// Stand-in for Google Analytics v4's Tracker: records every hit it is sent, unless the app has
// opted out; nothing is sent anywhere.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    final String trackingId;
    final int configResId;
    final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(GoogleAnalytics analytics, String trackingId, int configResId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
        this.configResId = configResId;
    }

    /**
     * Kept in memory only, where the library queues the hit for dispatch.
     */
    public void send(Map<String, String> params) {
        if (!analytics.appOptOut) {
            hits.add(new HashMap<>(params));
        }
    }
}
