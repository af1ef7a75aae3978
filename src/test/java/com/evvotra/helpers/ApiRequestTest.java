/*
 * Sends requests through the app's ApiRequest from a live activity under Robolectric. It checks
 * three things: how numeric method codes map to Volley methods, how answers reach a
 * JsonResponseListener, and how failures also reach the shared error display as a toast or dialog.
 * Each test goes through send(), which builds a Heard recorder, constructs the request and lets
 * AppHost.settle() run the pending work. Only then do the assertions read the recorded calls and
 * JSON. The request queue watched in the first test is the one owned by the AppController
 * singleton, so anything attached to it must be removed again.
 */
package com.evvotra.helpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.evvotra.AppHost;
import com.evvotra.appdata.AppController;
import com.evvotra.core.Splashscreen;
import com.evvotra.listeners.JsonResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's ApiRequest (issue 4) and a round trip through it to the backend (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    /**
     * The activity every ApiRequest is built with; it is replaced before each test, so no test
     * sees another's screen.
     */
    private Activity screen;

    @Before
    public void start() {
        // Launching from the splash screen gives ApiRequest a real activity whose window can host
        // the error toast and dialog; AppHost.launch hands back the activity it ends on.
        screen = AppHost.launch(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), Splashscreen.class));
    }

    /** Records which listener methods were called, and the last JSON they were given. */
    private static final class Heard implements JsonResponseListener {
        /**
         * Kept in call order, so a test can assert that onSuccess came before onResponse, or
         * onError before onFailure.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Set only by onSuccess and onError, so it stays null if neither ran and the getInt calls
         * on it then throw.
         */
        JSONObject json;

        @Override
        public void onSuccess(JSONObject response) {
            calls.add("onSuccess");
            json = response;
        }

        @Override
        public void onResponse(JSONObject response) {
            calls.add("onResponse");
        }

        @Override
        public void onError(JSONObject response) {
            calls.add("onError");
            json = response;
        }

        @Override
        public void onFailure(JSONObject response) {
            calls.add("onFailure");
        }
    }

    /**
     * The new ApiRequest is not kept, so it has to queue itself from its constructor; false and 0
     * are passed as they stand. AppHost.settle() runs the network work and main-looper callbacks,
     * so the listener has been called by the time this returns.
     */
    private Heard send(int method, String url, Map<String, String> params) {
        Heard heard = new Heard();
        new ApiRequest(screen, method, url, params, heard, false, 0);
        AppHost.settle();
        return heard;
    }

    /**
     * A mutable HashMap so a caller can add more fields, as the OTP case adds "otp".
     */
    private static Map<String, String> loginId(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("login_id", id);
        return params;
    }

    @Test
    public void methodCodesPickTheHttpMethod() {
        List<Integer> sent = new ArrayList<>();
        // Recording only on REQUEST_QUEUED gives each send exactly one entry, in send order; the
        // queue also fires other events for the same request, which would otherwise add
        // duplicates.
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED)
                sent.add(request.getMethod());
        };
        AppController.getInstance().getRequestQueue().addRequestEventListener(listener);
        // Codes 1 to 5 are expected in that order as GET, POST, PUT, DELETE and PATCH; for
        // example, code 3 must come out as Request.Method.PUT.
        for (int code = 1; code <= 5; code++)
            send(code, "https://api.civic-app.example/api/v1/categories", null);
        // The queue belongs to the app singleton, so the listener is detached here to keep it from
        // recording later requests.
        AppController.getInstance().getRequestQueue().removeRequestEventListener(listener);
        assertEquals(Arrays.asList(Request.Method.GET, Request.Method.POST, Request.Method.PUT, Request.Method.DELETE,
                Request.Method.PATCH), sent);
    }

    @Test
    public void whatOneRequestStoresALaterRequestReadsBack() throws Exception {
        // "8" plus a zero-padded nine-digit random number always gives ten digits; nextInt
        // returning 42, for example, gives 8000000042. A fresh id per run makes the create answer
        // 201.
        String mobile = "8" + String.format("%09d", new Random().nextInt(1000000000));
        Heard created = send(2, "https://api.civicreports.example/api/v1/user", loginId(mobile));
        assertEquals(Arrays.asList("onSuccess", "onResponse"), created.calls);
        assertEquals(201, created.json.getInt("httpCode"));
        // The id from the create answer is what links the write to the read that follows.
        String id = created.json.getJSONObject("data").getString("id");

        Heard read = send(1, "https://api.civicapp.example/api/v1/user/" + id, null);
        assertEquals(200, read.json.getInt("httpCode"));
        assertEquals(mobile, read.json.getJSONObject("data").getJSONObject("profile").getString("mobileNumber"));
    }

    @Test
    public void failuresReachTheListenerAndTheSharedErrorHandling() {
        // A fixed number with OTP "0000" is expected to be refused with 400.
        Map<String, String> wrongOtp = loginId("9000000001");
        wrongOtp.put("otp", "0000");
        Heard rejected = send(2, "https://api.civicreports.example/api/v1/auth/verify-otp", wrongOtp);
        assertEquals(Arrays.asList("onError", "onFailure"), rejected.calls);
        assertEquals(400, rejected.json.optInt("httpCode"));
        assertEquals("The OTP is invalid or has expired", rejected.json.optString("message"));
        // The same message has to appear both in the listener's JSON and as the latest toast,
        // which shows the shared handling also ran.
        assertEquals("The OTP is invalid or has expired", ShadowToast.getTextOfLatestToast());

        // A five-digit login id is expected to fail validation with 422. The error is shown as a
        // dialog whose title is the message and whose body lists the field errors, each ending in
        // a newline.
        Heard invalid = send(2, "https://api.civicreports.example/api/v1/user", loginId("12345"));
        assertEquals(422, invalid.json.optInt("httpCode"));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The given data was invalid.", ((android.widget.TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Enter a valid email address or 10-digit mobile number.\n", ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // An answer without the envelope still carries the HTTP status as httpCode.
        Heard graph = send(1, "https://graph.facebook.com/v3.0/me?access_token=unknown", null);
        // Even without the app's envelope, the listener still gets onError followed by onFailure.
        assertEquals(Arrays.asList("onError", "onFailure"), graph.calls);
        assertEquals(400, graph.json.optInt("httpCode"));
    }
}
