/*
 * Wraps one Volley StringRequest: the constructor shows the optional loader, maps the app's method
 * code to Volley's, and enqueues the request with headers and form fields supplied from its own
 * arguments. Both outcomes hide the loader and reach the listener as JSON built by toJson, with
 * the status code captured in parseNetworkResponse. Errors additionally go through AppController's
 * shared handling after the listener has run.
 */
package com.evvotra.helpers;

import android.app.Activity;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvotra.appdata.AppController;
import com.evvotra.core.R;
import com.evvotra.listeners.JsonResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One call of the app's API, sent from the constructor on the app's request queue.
 */
public class ApiRequest {

    /**
     * Written by parseNetworkResponse, which Volley runs before the success callback, so
     * onResponse reads this request's own status.
     */
    private int statusCode;

    /**
     * method is the app's own code: 1 GET, 2 POST, 3 PUT, 4 DELETE, 5 PATCH. params go as form
     * fields (null sends none), showLoader shows the loading overlay until the answer, and
     * headerSet picks the RequestHeaders set. A 2xx answer goes to onSuccess and onResponse, a
     * failure to onError and onFailure and then to AppController.handleVolleyError; the JSON passed
     * carries "httpCode" and "message".
     */
    public ApiRequest(final Activity activity, int method, String url, final Map<String, String> params,
                      final JsonResponseListener listener, final boolean showLoader, final int headerSet) {
        if (showLoader) {
            AppController.showLoading(activity, activity.getResources().getString(R.string.loading));
        }
        StringRequest request = new StringRequest(toVolleyMethod(method), url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (showLoader) {
                    AppController.hideLoading(activity);
                }
                // No message is added on success beyond what the body holds, so a body without one
                // gives "message": "".
                JSONObject result = toJson(response, statusCode, "");
                listener.onSuccess(result);
                listener.onResponse(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (showLoader) {
                    AppController.hideLoading(activity);
                }
                NetworkResponse networkResponse = error.networkResponse;
                // A timeout or lost connection has no network response, so the body is null,
                // toJson falls back to an empty object and httpCode is 0, giving for example
                // {"httpCode":0,"message":""} when Volley gives no message.
                JSONObject result = toJson(networkResponse != null ? new String(networkResponse.data) : null,
                        networkResponse != null ? networkResponse.statusCode : 0,
                        error.getMessage() != null ? error.getMessage() : "");
                // The listener hears about the error before the shared handling, which may finish
                // the activity on a 401.
                listener.onError(result);
                listener.onFailure(result);
                AppController.handleVolleyError(activity, null, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return RequestHeaders.getHeaders(activity, headerSet);
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley reads these only for methods with a body (POST, PUT, PATCH); with GET and
                // DELETE, and with null, nothing is sent.
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                statusCode = response.statusCode;
                return super.parseNetworkResponse(response);
            }
        };
        AppController.getInstance().addToRequestQueueWithTag(request, AppController.LOG_TAG);
    }

    /**
     * Any other code, 1 included, gives GET.
     */
    private static int toVolleyMethod(int method) {
        switch (method) {
            case 2:
                return Request.Method.POST;
            case 3:
                return Request.Method.PUT;
            case 4:
                return Request.Method.DELETE;
            case 5:
                return Request.Method.PATCH;
            default:
                return Request.Method.GET;
        }
    }

    /**
     * The answer body as JSON (an empty object when it is none), with httpCode and message added
     * where the body has none.
     */
    private static JSONObject toJson(String body, int httpCode, String message) {
        JSONObject result;
        try {
            // A null body makes parsing throw, and a non-object body such as "[1,2]" fails to
            // parse; both are caught and give an empty object.
            result = new JSONObject(body);
        } catch (Exception e) {
            result = new JSONObject();
        }
        try {
            // Fields already in the body win, e.g. {"message":"Saved"} with status 201 becomes
            // {"message":"Saved","httpCode":201}.
            if (!result.has("httpCode")) {
                result.put("httpCode", httpCode);
            }
            if (!result.has("message")) {
                result.put("message", message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
