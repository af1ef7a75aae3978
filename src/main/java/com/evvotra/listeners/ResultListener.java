/*
 * The defaults form a chain from onResult to onSuccess to onResponse, ending in an empty body;
 * overriding a middle name without passing the call on cuts off the names after it. onError has no
 * default, so every implementer must handle errors.
 */
package com.evvotra.listeners;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Outcome of an app action. onResult, onSuccess and onResponse are one "done" under three names:
 * invokers call onResult or onSuccess, and each default passes the call on to the next name, so
 * whichever one an implementer overrides is reached.
 */
public interface ResultListener {

    default void onResult(JSONObject response) {
        onSuccess(response);
    }

    default void onSuccess(JSONObject response) {
        onResponse(response);
    }

    default void onResponse(JSONObject response) {
    }

    void onError(VolleyError error);
}
