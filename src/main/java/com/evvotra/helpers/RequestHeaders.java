/*
 * Builds the Authorization header from the token saved in preferences. Both getHeaders overloads
 * produce the same map content.
 */
package com.evvotra.helpers;

import android.content.Context;

import com.evvotra.appdata.PrefsHelper;

import java.util.HashMap;

/**
 * Headers of the app's API requests. Every method returns a fresh map, so callers may add their
 * own entries to it.
 */
public class RequestHeaders {

    /**
     * The maps/places key from the startup answer.
     */
    public static String mapKey = "";

    /**
     * The session token stored at login ("token") goes as a Bearer token.
     */
    public static HashMap<String, String> getHeaders(Context context) {
        HashMap<String, String> headers = new HashMap<String, String>();
        // The token is read again on every call, so a new login or a cleared token takes effect on
        // the next request.
        headers.put("Authorization", "Bearer " + PrefsHelper.getPref(context, "token", ""));
        return headers;
    }

    /**
     * headerSet is the set number the request names; every set carries the same session headers.
     */
    public static HashMap<String, String> getHeaders(Context context, int headerSet) {
        // The set number is ignored; every value yields the same headers.
        return getHeaders(context);
    }
}
