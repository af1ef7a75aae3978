/*
 * All four hooks are empty defaults, so any subset may be overridden; overriding both names of one
 * pair runs code twice for a single answer.
 */
package com.evvotra.listeners;

import org.json.JSONObject;

/**
 * Result of an ApiRequest. On a 2xx answer both onSuccess and onResponse are called, on a failure
 * both onError and onFailure; the JSON carries "httpCode" and the server's "message".
 */
public interface JsonResponseListener {

    default void onSuccess(JSONObject response) {
    }

    default void onResponse(JSONObject response) {
    }

    default void onError(JSONObject response) {
    }

    default void onFailure(JSONObject response) {
    }
}
