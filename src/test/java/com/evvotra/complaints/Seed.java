/*
 * Builds each test scenario and drives the app. It creates users and complaints over the backend's
 * HTTP routes, writes the prefs a completed sign-up leaves, and starts the app at its splash
 * screen. world() must run first in a test, because it starts and resets the backend and replaces
 * static app state; start() follows. The view helpers then act on whatever activity AppHost
 * reports on top, and each settles the app so the returned activity is the one a user would now
 * see. call and upload are the raw HTTP layer that all the seeding goes through.
 */
package com.evvotra.complaints;

import android.content.Context;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.evvotra.AppHost;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.model.Complaint;
import com.evvotra.model.Event;
import com.evvotra.model.GalleryImage;
import com.evvotra.core.MainActivity;
import com.evvotra.core.Splashscreen;
import com.evvotra.backend.Backend;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Shared setup: users and complaints posted through the backend's own routes, and the prefs sign-up leaves. */
public final class Seed {

    private Seed() {
    }

    /** A user signed up with a mobile number and its OTP; returns the verify answer's data (id, apiToken, profile...). */
    static JSONObject user(String mobile) throws Exception {
        // Started here as well, so user() works on its own and not only after world().
        Backend.start();
        // Asking for a login makes the backend issue an OTP, which Backend.lastOtp then reads
        // back, so these two calls must stay in this order.
        call("POST", "api/v1/user", null, "login_id", mobile, "mac_address", "device-1", "device_token", "");
        return call("POST", "api/v1/auth/verify-otp", null, "login_id", mobile, "otp", Backend.lastOtp(mobile))
                .getJSONObject("data");
    }

    /** Leaves the prefs the app's sign-up (ProfileFetchTask / VerifyOtpTask) writes, logged in. */
    public static void signedIn(JSONObject data) {
        Context c = RuntimeEnvironment.getApplication();
        // The verify answer must carry profile, location and counts objects, because each is read
        // below without a null check.
        JSONObject profile = data.optJSONObject("profile"), location = data.optJSONObject("location"), counts = data.optJSONObject("counts");
        // Fixes the app's language to English, which the tests' literal texts assume.
        PrefsHelper.savePref(c, "selectedLanguage", "en");
        PrefsHelper.savePref(c, "token", data.optString("apiToken"));
        PrefsHelper.savePref(c, "id", data.optString("id"));
        PrefsHelper.savePref(c, "Mobile_No", profile.optString("mobileNumber"));
        PrefsHelper.savePref(c, "Email", profile.optString("email"));
        PrefsHelper.savePref(c, "name", profile.optString("fullName"));
        PrefsHelper.savePref(c, "mobileVerified", profile.optString("mobileVerified"));
        PrefsHelper.savePref(c, "userProfileImage", profile.optString("picture"));
        PrefsHelper.savePref(c, "profilesocialuser", profile.optString("socialUser"));
        PrefsHelper.savePref(c, "location", location.optString("location"));
        PrefsHelper.savePref(c, "longitude", location.optString("longitude"));
        PrefsHelper.savePref(c, "latitude", location.optString("latitude"));
        PrefsHelper.savePref(c, "ward", location.optString("ward"));
        PrefsHelper.savePref(c, "wardid", location.optString("wardId"));
        PrefsHelper.savePref(c, "city", location.optString("city"));
        PrefsHelper.savePref(c, "cityid", location.optString("cityId"));
        PrefsHelper.savePref(c, "postedComplaints", counts.optString("postedComplaints"));
        PrefsHelper.savePref(c, "voteups", counts.optString("voteups"));
        PrefsHelper.savePref(c, "isLoggedIn", "1");
    }

    /** A complaint posted as the app posts it (category, description, place), by the user with that token; returns its id. */
    static String complaint(String token, String categoryId, String description) throws Exception {
        // Every seeded complaint gets the same coordinates and place name; only the category and
        // description vary.
        return call("POST", "api/v1/complaint", token, "category_id", categoryId, "description", description,
                "latitude", "12.9857", "longitude", "77.6057", "location", "Shivajinagar, Bengaluru")
                .getJSONObject("data").optString("id");
    }

    /** Two users of Bengaluru: "me" (signed in on the device) and "other", who posted a complaint; returns {me, other, complaintId}. */
    static String[] world() throws Exception {
        Backend.start();
        // Reset right after start, so each test sees only what it seeds itself, whatever earlier
        // tests posted.
        Backend.reset();
        AppController.selectedComplaint = new Complaint(); // a new process's statics
        AppState.selectedEvent = new Event();
        AppController.pickedImage = new GalleryImage();
        // The other user is created first and posts the shared complaint. The signed-in user comes
        // last, so its session is the one left in prefs.
        JSONObject other = user("9876500002");
        String id = complaint(other.getString("apiToken"), "4", "Big pothole near the bus stop");
        JSONObject me = user("9876500001");
        signedIn(me);
        // Index 0 is the signed-in user's token, 1 the other user's token and 2 the other user's
        // complaint id.
        return new String[]{me.getString("apiToken"), other.getString("apiToken"), id};
    }

    /** Starts the app from its launcher (or a link), as the signed-in user. */
    static Activity start(String link) {
        // A null link means a launcher start (ACTION_MAIN); any other link becomes an ACTION_VIEW
        // carrying that link as its data. Both are aimed at the splash screen.
        Intent intent = new Intent(link == null ? Intent.ACTION_MAIN : Intent.ACTION_VIEW)
                .setClass(RuntimeEnvironment.getApplication(), Splashscreen.class);
        if (link != null)
            intent.setData(Uri.parse(link));
        return AppHost.launch(intent);
    }

    /** The first view with that id under root that is shown, and (if given) holds or is the text. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, int id) {
        // Hidden subtrees are skipped whole, so a view with the id inside an invisible or gone
        // parent is never returned.
        if (root.getVisibility() != View.VISIBLE)
            return null;
        if (root.getId() == id)
            return (T) root;
        // The search is depth-first in child order, so the first match in layout order wins. The
        // cast is unchecked, so a wrong T fails only where the caller uses the result.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), id);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The first shown view with that id on the top screen. */
    static <T extends View> T find(int id) {
        return find(AppHost.top().getWindow().getDecorView(), id);
    }

    /** Clicks the first shown view with that id on the top screen and lets the app settle. */
    static Activity click(int id) {
        View v = find(id);
        // The error names the id's resource entry and lists the top screen's texts, so a failed
        // click shows where the test was.
        if (v == null)
            throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) + " on " + AppHost.top() + " " + AppHost.texts());
        v.performClick();
        // Returns whichever activity is on top after settling, which may be a new screen the click
        // opened.
        return AppHost.settle();
    }

    /** Clicks the row (the nearest clickable view) that shows the text, on the top screen or its dialog. */
    static Activity clickText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, since it sits over the screen. If there is none, or
        // it lacks the text, the top activity's window is searched.
        View v = dialog != null && dialog.isShowing() ? withText(dialog.getWindow().getDecorView(), text) : null;
        if (v == null)
            v = withText(AppHost.top().getWindow().getDecorView(), text);
        if (v == null)
            throw new AssertionError("no \"" + text + "\" in " + texts());
        // Labels are rarely clickable themselves, so this climbs to the nearest ancestor with a
        // click listener. If none has one, it stops at the window's root view and clicks that.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View)
            v = (View) v.getParent();
        v.performClick();
        return AppHost.settle();
    }

    private static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE)
            return null;
        // Only an exact whole-text match counts, so a label holding more than the asked-for text
        // is passed over.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Picks a photo with the image chooser's camera, handing back what the camera app would. */
    static Activity photo() {
        // Granted first, so the app's camera path goes ahead without asking for the permission.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // The chooser is kept before the click because its capture request is recorded on it,
        // whatever ends up on top afterwards.
        Activity chooser = AppHost.top();
        click(com.evvotra.core.R.id.camera);
        // The app's camera request is taken from those the chooser started for a result and then
        // answered with the same intent, so the request code matches.
        Intent capture = org.robolectric.Shadows.shadowOf(chooser).getNextStartedActivityForResult().intent;
        org.robolectric.Shadows.shadowOf(chooser).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        return AppHost.settle();
    }

    /** Taps a RippleView: its ripple is drawn frame by frame, as the screen would, until it calls its listener. */
    static Activity ripple(int id) {
        RippleView v = find(id);
        // Starts the ripple at point (1, 1) inside the view.
        v.animateRipple(1, 1);
        // The canvas is at least 1 by 1 pixels, so a view laid out with no size can still be
        // drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888));
        // Each draw advances the ripple by one frame; 200 draws are expected to run it to its end,
        // where it calls the listener.
        for (int frame = 0; frame < 200; frame++)
            v.draw(canvas);
        return AppHost.settle();
    }

    /** Opens MainActivity's drawer, as a swipe from the left edge would. */
    static void drawer() {
        ((DrawerLayout) AppHost.top().findViewById(com.evvotra.core.R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer is opened without animation, so its items are visible right after this
        // settle.
        AppHost.settle();
    }

    /** Shows a tab of MainActivity (0 home .. 3 complaints). */
    static void tab(int position) {
        ((MainActivity) AppHost.top()).viewPager.setCurrentItem(position);
        // Settling lets the chosen tab's page load before the test looks at it.
        AppHost.settle();
    }

    static String texts() {
        // Joins the shown texts with bars, for assertion messages.
        return String.join(" | ", AppHost.texts());
    }

    /** Uploads a small JPEG through the backend's upload route, as the app's pickers do; returns its fid. */
    static String upload(String token) throws Exception {
        // Builds a single multipart part by hand: a field named files[0] holding a 40 by 30 JPEG
        // at quality 80, between opening and closing boundary lines.
        String boundary = "seed-boundary";
        HttpURLConnection http = (HttpURLConnection) new URL("https://api.civicreports.example/api/v1/upload/files").openConnection();
        http.setRequestMethod("POST");
        http.setRequestProperty("Authorization", "Bearer " + token);
        http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        http.setDoOutput(true);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"files[0]\"; filename=\"pothole.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(jpeg.toByteArray());
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // An error status makes getInputStream throw, so a failed upload ends the test with an
        // exception instead of a JSON error.
        http.getInputStream().transferTo(buf);
        // The first entry of the fid array is the id of this single file.
        return new JSONObject(buf.toString("UTF-8")).getJSONObject("data").getJSONArray("fid").getString(0);
    }

    /** Calls a backend route (form body), as the given session's user; returns the answer. */
    static JSONObject call(String method, String path, String token, String... params) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("https://api.civicreports.example/" + path).openConnection();
        http.setRequestMethod(method);
        if (token != null)
            http.setRequestProperty("Authorization", "Bearer " + token);
        StringBuilder body = new StringBuilder();
        // params are name, value pairs, and an odd count fails on the missing value. Only values
        // are URL-encoded, so names must be plain. For example, ("otp", "1 2", "x", "a&b") gives
        // the body otp=1+2&x=a%26b.
        for (int i = 0; i < params.length; i += 2)
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        // With no params nothing is written and no content type is set, as for the GET calls.
        if (body.length() > 0) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Statuses of 400 and up are read from the error stream, so a rejected call still returns
        // the backend's JSON answer instead of throwing.
        InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return new JSONObject(buf.toString("UTF-8"));
    }
}
