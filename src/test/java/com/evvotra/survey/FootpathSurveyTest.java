/*
 * Walks a signed-up user through a full footpath survey of one segment under Robolectric, checks
 * what the backend stored, and supplies the helpers the other survey tests reuse. signUp must run
 * first: it starts and resets the backend, signs in over HTTP and fills the prefs, and
 * toSurveyScreen then clicks through SelectSurvey to a survey screen. Positions reach the app in
 * two ways: fix feeds a GPS fix to the shadow LocationManager, and tap pans the map and taps its
 * centre. After each click the test calls AppHost.settle and keeps the activity it returns,
 * because a click may bring a new screen to the front.
 */
package com.evvotra.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evvotra.AppHost;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.backend.Backend;
import com.evvotra.core.R;
import com.evvotra.core.SelectImageDialogActivity;
import com.evvotra.core.wardqualityscore.FootpathMarkObstruction;
import com.evvotra.core.wardqualityscore.FootpathSurveyActivity;
import com.evvotra.core.wardqualityscore.SelectSurvey;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The footpath survey (issue 15), driven from SelectSurvey against the backend stand-in. The seeded
 * road 2101 (Mahatma Gandhi Road) has four segments a side; the user stands near its west end, so
 * its first segment (3101, side 1) runs from START to END.
 */
@RunWith(RobolectricTestRunner.class)
public class FootpathSurveyTest {

    /**
     * Where the user stands: about 67 m south and 54 m east of START, some 86 m in all at the
     * metres per degree SurveyRulesTest checks, so it is far outside the 10 m Start radius.
     */
    static final LatLng USER = new LatLng(12.97500, 77.60200);
    /**
     * Taps at START.latitude + 0.00003 land about 3.3 m north of this point (0.00003 × 111.2 m per
     * 0.001 degree), which is inside the 10 m Start radius.
     */
    static final LatLng START = new LatLng(12.97560, 77.60150);
    /**
     * The exact midpoint of START and END: 12.975425 is halfway between 12.97560 and 12.97525, and
     * 77.6024375 is halfway between the two longitudes, so the point lies on the walking route.
     */
    static final LatLng MIDDLE = new LatLng(12.975425, 77.6024375);
    /**
     * START to END is about 39 m north-south and 203 m east-west, some 207 m in all, which matches
     * the length SurveyRulesTest.onSegment gives segment 3101.
     */
    static final LatLng END = new LatLng(12.97525, 77.603375);

    @Test
    public void footpathSurveyEndsWithSegmentAndObstructionStored() throws Exception {
        // Row 0 of the survey list is the footpath survey, so this lands on
        // FootpathSurveyActivity.
        Activity a = toSurveyScreen(0);
        assertTrue(a instanceof FootpathSurveyActivity);
        // A 10 m fix meets the 30 m accuracy that Start needs, but it places the user at USER, far
        // from START.
        fix(USER.latitude, USER.longitude, 10);
        a = AppHost.settle();

        a.findViewById(R.id.startSurvey).performClick(); // about 80 m from the start point
        // Start is refused here because the last position, USER, is about 86 m from START.
        assertTrue(AppHost.texts().contains("Please move to start point of survey, then click Start Survey button."));
        tap(a, START.latitude + 0.00003, START.longitude);
        a.findViewById(R.id.startSurvey).performClick();
        a = AppHost.settle();
        assertTrue(AppHost.texts().contains("Survey started"));

        tap(a, MIDDLE.latitude + 0.0005, MIDDLE.longitude); // 55 m off the walking route
        // 0.0005 degree north is about 56 m at 111.2 m per 0.001 degree, well past the 15 m
        // corridor, so the screen warns.
        assertTrue(AppHost.texts().contains("Alert ! You are moving out of survey path. Please move along the survey path."));

        // Back on the route at MIDDLE; this tapped point becomes the obstruction's from=
        // coordinates in the record checked below.
        tap(a, MIDDLE.latitude, MIDDLE.longitude);
        a.findViewById(R.id.markObstruction).performClick();
        a = AppHost.settle();
        assertTrue(a instanceof SelectImageDialogActivity);
        a.findViewById(R.id.camera).performClick();
        a = AppHost.settle();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The shadow answers the image-capture intent with a small bitmap in the "data" extra, the
        // way a camera app returns a thumbnail.
        shadowOf(a).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, new Intent().putExtra("data", photo));
        a = AppHost.settle();
        assertTrue(a instanceof FootpathMarkObstruction);
        fix(MIDDLE.latitude, MIDDLE.longitude + 0.0001, 8); // walked 11 m to the end of the obstruction
        a = AppHost.settle();
        ((EditText) a.findViewById(R.id.comment)).setText("Parked cars block the footpath");
        // Submitting needs an accurate fix that has moved away from the marked point and a
        // non-empty comment; all three hold here, so the app goes back to the survey screen.
        a.findViewById(R.id.markObstruction).performClick();
        a = AppHost.settle();
        assertTrue(a instanceof FootpathSurveyActivity);
        assertTrue(AppHost.texts().contains("toast: Obstruction marked successfully"));

        fix(END.latitude + 0.00001, END.longitude - 0.000075, 8); // walked on to the end point
        a = AppHost.settle();
        // The fix is about 1 m north and 8 m west of END, some 8 m away, which is within the 10 m
        // End radius.
        a.findViewById(R.id.endSurvey).performClick();
        a = AppHost.settle();
        assertTrue(AppHost.texts().contains("toast: Segment 1 of Mahatma Gandhi Road surveyed"));
        // The stored records come back one per line, so each check runs against the whole text and
        // prints it on failure.
        String records = Backend.surveyRecords();
        assertTrue(records, records.contains("reading user=1 road=2101 segment=3101 side=1"));
        // (?s) lets .* cross line breaks, and picture is matched as \S+ because the stored name is
        // not fixed by the test; from is MIDDLE and to is the later fix, both printed with six
        // decimals.
        assertTrue(records, records.matches("(?s).*obstruction user=1 road=2101 segment=3101 from=12.975425,77.602438 to=12.975425,77.602538 picture=\\S+ category=1 comment=Parked cars block the footpath.*"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // go on
        // The positive button carries the survey on to the road's next segment, which
        // AppState.selectedRoad now holds.
        a = AppHost.settle();
        assertEquals("3102", AppState.selectedRoad.getSegment().getId());
        assertTrue(AppHost.texts().contains("Please move to start point of your survey"));
    }

    // ---------------------------------------------------------------------------------------
    // Shared setup (also used by StreetlightSurveyTest and SurveyRulesTest)

    /** Signs a user up at the backend (mobile number and OTP) and leaves the prefs as the app's OTP verification does. */
    static void signUp() throws Exception {
        AppHost.startBackend();
        // A fresh store for every test, so records and OTPs from an earlier test cannot leak in.
        Backend.reset();
        String mobile = "9876500001";
        // Creating the user makes the backend issue an OTP; lastOtp reads it back so the verify
        // call can be made without an SMS.
        post("https://api.civicreports.example/api/v1/user", "login_id=" + mobile);
        JSONObject data = new JSONObject(post("https://api.civicreports.example/api/v1/auth/verify-otp",
                "login_id=" + mobile + "&otp=" + Backend.lastOtp(mobile))).optJSONObject("data");
        Application c = RuntimeEnvironment.getApplication();
        JSONObject profile = data.optJSONObject("profile"), location = data.optJSONObject("location"), counts = data.optJSONObject("counts");
        // Each pair is a pref key and the value read from the verify answer, where optString turns
        // a missing field into an empty value instead of throwing; otpVerified takes data's
        // mobileVerified, while mobileVerified takes the profile's.
        String[][] prefs = {{"token", data.optString("apiToken")}, {"id", data.optString("id")},
                {"Mobile_No", profile.optString("mobileNumber")}, {"Email", profile.optString("email")},
                {"name", profile.optString("fullName")}, {"passwordSet", data.optString("passwordSet")},
                {"emailVerified", data.optString("emailVerified")}, {"mobileVerified", profile.optString("mobileVerified")},
                {"otpVerified", data.optString("mobileVerified")}, {"nameUpdated", data.optString("nameUpdated")},
                {"location", location.optString("location")}, {"longitude", location.optString("longitude")},
                {"latitude", location.optString("latitude")}, {"ward", location.optString("ward")},
                {"wardid", location.optString("wardId")}, {"city", location.optString("city")},
                {"cityid", location.optString("cityId")}, {"postedComplaints", counts.optString("postedComplaints")},
                {"voteups", counts.optString("voteups")}, {"complaintsShared", counts.optString("complaintsShared")},
                {"following", counts.optString("following")}, {"followerslogin", counts.optString("followerslogin")},
                {"isLoggedIn", "1"}};
        for (String[] p : prefs) PrefsHelper.savePref(c, p[0], p[1]);
        // The device: location and camera allowed, GPS on.
        shadowOf(c).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is enabled, which is the provider fix() reports its locations
        // under.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    /**
     * From SelectSurvey (survey row 0 footpath, 1 streetlight) through the GPS-accuracy wait, the
     * nearest road, its landmark and the footpath-sides dialog to the chosen survey's screen.
     */
    static Activity toSurveyScreen(int survey) throws Exception {
        // Starts from a freshly signed-up user and a reset backend.
        signUp();
        Activity a = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), SelectSurvey.class));
        row(a, survey).performClick();
        a = AppHost.settle();
        // A 50 m first fix is too coarse, so the screen shows the calibration wait instead of the
        // road list.
        fix(USER.latitude, USER.longitude, 50);
        a = AppHost.settle();
        assertTrue(AppHost.texts().contains("Please wait until we calibrate your GPS accuracy"));
        // idleFor runs every main-looper task due within the next five seconds before the 10 m fix
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the next fix
        fix(USER.latitude, USER.longitude, 10);
        a = AppHost.settle();
        assertTrue(AppHost.texts().contains("Mahatma Gandhi Road"));
        assertFalse(AppHost.texts().contains("Loading")); // not over the list
        // Row 0 is Mahatma Gandhi Road, the nearest road; its survey button leads on to the
        // landmark screen.
        row(a, 0).findViewById(R.id.survey).performClick();
        a = AppHost.settle();
        // A further fix for the landmark screen; the assertions after it show that the landmark is
        // named and the sides dialog is open.
        fix(USER.latitude, USER.longitude, 10);
        a = AppHost.settle();
        assertTrue(AppHost.texts().toString().contains("the landmark Metro station entrance"));
        // Both sides are chosen and confirmed, yet the survey starts on side 1, as the stored
        // records show.
        Dialog sides = ShadowDialog.getLatestDialog();
        sides.findViewById(R.id.bothSides).performClick();
        sides.findViewById(R.id.confirm).performClick();
        a = AppHost.settle();
        // understood dismisses the instructions and leaves the chosen survey's screen in front,
        // which settle returns.
        a.findViewById(R.id.understood).performClick();
        return AppHost.settle();
    }

    /**
     * Posts a form-encoded body and returns the answer as text, whatever its status.
     */
    static String post(String url, String body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection.getInputStream throws for 4xx and 5xx answers, so those bodies are
        // read from the error stream instead.
        InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** A GPS fix as the device reports it. */
    static void fix(double lat, double lng, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** Pans the screen's map to a point and taps it there (the surveys take a map tap as the position). */
    static void tap(Activity a, double lat, double lng) {
        SupportMapFragment f = (SupportMapFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.map);
        // The callback moves the camera so the wanted point sits at the map's centre, and idle
        // runs it before the touch is sent.
        f.getMapAsync(map -> map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng))));
        shadowOf(Looper.getMainLooper()).idle();
        View v = f.getView();
        // Only an ACTION_UP at the view's centre is dispatched, so the tap lands on the point the
        // camera was just moved to.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        AppHost.settle();
    }

    /** Row i of the screen's list, laid out. */
    static View row(Activity a, int i) {
        RecyclerView rv = recycler(a.getWindow().getDecorView());
        // RecyclerView only creates view holders when it is laid out, so it is measured and laid
        // out at 1080 by 1920 first; otherwise findViewHolderForAdapterPosition would return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Throws a NullPointerException if row i did not fit within that layout.
        return rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.parent);
    }

    /**
     * Depth-first search of the view tree for the first RecyclerView; returns null if there is
     * none.
     */
    private static RecyclerView recycler(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = recycler(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        return null;
    }
}
