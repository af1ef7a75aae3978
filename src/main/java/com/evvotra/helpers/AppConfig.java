/*
 * getConfig builds a new one-entry map keyed "channel" on each call, so a caller that adds or
 * removes entries never changes what later callers receive.
 */
package com.evvotra.helpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Fixed request parameters the app adds to its calls: the channel it calls from. Every method
 * returns a fresh map.
 */
public class AppConfig {

    private static final String CHANNEL = "icmyc-citizen-android";

    public static Map<String, String> getConfig() {
        Map<String, String> config = new HashMap<String, String>();
        config.put("channel", CHANNEL);
        return config;
    }
}
