/*
 * Walks a complaint through the app's posting flow: a category grid or search, a description with
 * an optional gallery photo, then location and mobile number, ending on the thank-you screen. It
 * then checks what the server holds. The Places shadow replaces Geocoder for every instance, so
 * the geocoder the app creates for itself answers from Places.known, which gpsFix and the tests
 * fill. The static helpers newMobile, signedUp, call, done and gpsFix are shared with other tests.
 * signedUp creates a user through call() and writes the prefs the sign-up screens write, so a
 * later launch from Splashscreen starts signed in.
 */
package com.evvotra.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.evvotra.AppHost;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.backend.Backend;
import com.evvotra.core.AndroidCustomGalleryActivity;
import com.evvotra.core.MainActivity;
import com.evvotra.core.PostComplaintDescription;
import com.evvotra.core.PostComplaintLocationMobileNumber;
import com.evvotra.core.PostComplaintSelectCategory;
import com.evvotra.core.R;
import com.evvotra.core.SelectImageDialogActivity;
import com.evvotra.core.Splashscreen;
import com.evvotra.core.Thankyouscreen;
import com.jude.easyrecyclerview.EasyRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: posting a complaint, from the main screen to the thank-you screen, and its checks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostComplaintTest.Places.class)
public class PostComplaintTest {

    /**
     * The platform Geocoder, as a device's geocoding service answers it: the known places nearest a
     * point, or those whose address matches a name. (Robolectric's own ShadowGeocoder answers only
     * the instance a test holds, and the app makes its own.)
     */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static, so it is shared by every Geocoder instance and lasts across calls; tests clear
         * it before adding so earlier places cannot answer.
         */
        public static final List<Address> known = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            // Always true, so code that checks for a geocoder goes on to use it.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // The list is copied so sorting never reorders known. Places are ranked by plain
            // distance in degrees; a place 0.01 away in latitude only, for example, ranks ahead of
            // one 0.02 away.
            List<Address> out = new ArrayList<>(known);
            out.sort(Comparator.comparingDouble(a -> Math.hypot(a.getLatitude() - lat, a.getLongitude() - lng)));
            // Capping by the size means a max larger than the list returns every place, and a max
            // of 0 returns an empty list.
            return out.subList(0, Math.min(max, out.size()));
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> out = new ArrayList<>();
            // A place matches only if its whole first address line equals the name, ignoring case;
            // prefixes do not match, and adding stops once max places are in.
            for (Address a : known)
                if (out.size() < max && a.getAddressLine(0).equalsIgnoreCase(name))
                    out.add(a);
            return out;
        }

        /** A place the geocoding service knows. */
        public static void add(String line, double lat, double lng) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, line);
            address.setLatitude(lat);
            address.setLongitude(lng);
            known.add(address);
        }
    }

    @Test
    public void postsAComplaintWithPhotoAndGpsLocation() throws Exception {
        // A sign-up by mobile number, so the profile has a number and the phone field stays hidden
        // later on.
        JSONObject user = signedUp(newMobile());
        MainActivity main = (MainActivity) AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), Splashscreen.class));
        main.viewPager.setCurrentItem(2); // the Create tab
        main.findViewById(R.id.rippleViewComplaint).performClick();
        Activity screen = AppHost.settle();
        GridView grid = screen.findViewById(R.id.choosecategory);
        // The first tile is built straight from the grid's adapter; its title is kept to compare
        // with the description screen's title and the posted subCategory.
        View tile = grid.getAdapter().getView(0, null, grid);
        String category = ((TextView) tile.findViewById(R.id.mCategorytitle)).getText().toString();
        tile.findViewById(R.id.mCategorytitle).performClick();

        screen = AppHost.settle();
        assertTrue(screen instanceof PostComplaintDescription);
        assertEquals(category, ((PostComplaintDescription) screen).getSupportActionBar().getTitle());
        ((EditText) screen.findViewById(R.id.complaintdescription)).setText("Garbage piled up at the corner for a week");
        pickPhoto(screen);
        screen.findViewById(R.id.submit).performClick(); // uploads the photo, then the location step

        screen = AppHost.settle();
        assertTrue(screen instanceof PostComplaintLocationMobileNumber);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.phonenumber).getVisibility()); // the profile has a number
        // gpsFix grants permissions, enables GPS and registers the address for these coordinates,
        // then returns the fix to deliver once the app has asked for one.
        Location fix = gpsFix(screen, 12.9716, 77.5946, "MG Road, Bengaluru, Karnataka 560001");
        // Clicking and settling before simulating the fix lets the app register for updates first;
        // a fix simulated earlier would reach no listener.
        screen.findViewById(R.id.currentLocation).performClick();
        AppHost.settle();
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        screen = AppHost.settle();
        assertEquals("MG Road, Bengaluru, Karnataka 560001", ((TextView) screen.findViewById(R.id.selectedLocation)).getText().toString());
        // Submits through the Done ripple's listener.
        done(screen);

        screen = AppHost.settle();
        assertTrue(screen instanceof Thankyouscreen);
        assertEquals("Your complaint has been posted", ShadowToast.getTextOfLatestToast());
        // The thank-you screen is reached with the new complaint's id stored under the
        // "postcomplaintid" pref.
        String id = PrefsHelper.getPref(screen, "postcomplaintid", "");
        // The user's first page of complaints is expected to have the new complaint first.
        JSONObject posted = call("GET", "https://api.civic-reports.example/api/v1/complaints/" + user.getString("id") + "?type=user&page=1", null)
                .getJSONObject("data").getJSONArray("complaints").getJSONObject(0);
        assertEquals(id, posted.getString("id"));
        assertEquals(category, posted.getString("subCategory"));
        assertEquals("Garbage piled up at the corner for a week", posted.getString("description"));
        assertEquals("MG Road, Bengaluru, Karnataka 560001", posted.getString("location"));
        assertEquals(1, posted.getJSONArray("pictures").length()); // the photo, uploaded as files[0]
        assertEquals(id, call("GET", "https://api.civicportal.example/api/v1/user-home-feed?page=1&token=" + user.getString("apiToken"), null)
                .getJSONObject("data").getJSONArray("feeds").getJSONObject(0).getString("id")); // and heads the home feed

        // The invite button must target a specific app package and share a text that carries the
        // store link.
        screen.findViewById(R.id.whatsappInviteFriends).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.evvotra.core"));
        screen.findViewById(R.id.share_gmail).performClick();
        share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.evvotra.core"));
        // Viewing the complaint card leads back to MainActivity.
        screen.findViewById(R.id.viewcompalintcard).performClick();
        assertTrue(AppHost.settle() instanceof MainActivity);
    }

    @Test
    public void categorySearchThenDescriptionOfTenCharactersOrMore() throws Exception {
        signedUp(newMobile());
        AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), PostComplaintSelectCategory.class));
        AppHost.top().findViewById(R.id.searchlayout).performClick();
        Activity search = AppHost.settle();
        ((EditText) search.findViewById(R.id.mSearch)).setText("hole"); // searched at every fourth letter
        // Settling lets the search run on the typed text.
        AppHost.settle();
        EasyRecyclerView results = search.findViewById(R.id.mRecyclerview);
        // Exactly one category matches "hole".
        assertEquals(1, results.getAdapter().getItemCount());
        // Position 0 is bound into a new holder so its title can be clicked with the adapter's
        // listener.
        RecyclerView.ViewHolder found = results.getAdapter().createViewHolder(results, 0);
        results.getAdapter().bindViewHolder(found, 0);
        found.itemView.findViewById(R.id.mCategorytitle).performClick();
        Activity screen = AppHost.settle();
        assertEquals("Potholes", ((PostComplaintDescription) screen).getSupportActionBar().getTitle());
        EditText description = screen.findViewById(R.id.complaintdescription);
        // Blank input counts as empty, so only the "Complete the sentences" message appears.
        description.setText("   ");
        screen.findViewById(R.id.submit).performClick();
        assertTrue(AppHost.texts().contains("Complete the sentences"));
        // This trims to "Pothole", seven characters, so the length rule applies after trimming and
        // this is refused.
        description.setText("  Pothole  ");
        screen.findViewById(R.id.submit).performClick();
        assertTrue(AppHost.texts().contains("Description must be at least 10 characters"));
        // This trims to thirty characters, over the minimum of ten.
        description.setText("  Deep pothole near the bus stop  ");
        screen.findViewById(R.id.submit).performClick(); // no photo: straight on, nothing uploaded
        assertTrue(AppHost.settle() instanceof PostComplaintLocationMobileNumber);
        // The description is stored trimmed under the "descripti" pref, which the location step
        // reads.
        assertEquals("Deep pothole near the bus stop", PrefsHelper.getPref(screen, "descripti", ""));
    }

    @Test
    public void locationAndMobileNumberAreAskedForBeforePosting() throws Exception {
        // An e-mail login id skips signedUp's OTP branch, so no mobile number is stored and the
        // phone field must show.
        JSONObject user = signedUp("citizen" + newMobile() + "@mail.example"); // signed up by e-mail: no mobile number
        PrefsHelper.savePref(RuntimeEnvironment.getApplication(), "categoryid", "4"); // as the earlier steps leave them
        PrefsHelper.savePref(RuntimeEnvironment.getApplication(), "descripti", "Deep pothole near the bus stop");
        AppController.latitude = AppController.longitude = 0; // a fresh process has no location yet
        Activity screen = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), PostComplaintLocationMobileNumber.class));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.phonenumber).getVisibility());
        // Done with no location chosen is refused with a toast and does not post.
        done(screen);
        assertEquals(screen.getString(R.string.location_address_cannot_be_empty), ShadowToast.getTextOfLatestToast());

        // Clearing and adding one place keeps places from earlier tests out of this one.
        Places.known.clear();
        Places.add("Shivajinagar, Bengaluru, India", 12.9857, 77.6057);
        screen.findViewById(R.id.selectedLocation).performClick();
        Activity search = AppHost.settle();
        AutoCompleteTextView field = search.findViewById(R.id.searchLocation);
        field.setText("Shivaji");
        // Settles up to 200 times, stopping as soon as the adapter holds a prediction, because the
        // results arrive from a worker thread.
        for (int i = 0; i < 200 && field.getAdapter().getCount() == 0; i++)
            AppHost.settle(); // the predictions come from the places service on a worker thread
        assertEquals("Shivajinagar, Bengaluru, India", field.getAdapter().getItem(0));
        // The item listener is called directly for position 0, with null views and id 0.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // An identity check: picking a place returns to the same location screen.
        assertTrue(AppHost.settle() == screen);
        assertEquals("Shivajinagar, Bengaluru, India", ((TextView) screen.findViewById(R.id.selectedLocation)).getText().toString());

        EditText mobile = screen.findViewById(R.id.mobileNumber);
        // Each pair is an input and the message it must produce: empty, five digits, and ten
        // digits starting with 6.
        String[][] wrong = {{"", screen.getString(R.string.mobile_number_cannot_be_empty)},
                {"98765", screen.getString(R.string.mobile_number_needs_10_digits)},
                {"6987654321", screen.getString(R.string.mobile_number_must_begin_with_7_or_8_or_9)}};
        for (String[] number : wrong) {
            mobile.setText(number[0]);
            done(screen);
            // Every refused number leaves the user on the same screen.
            assertTrue(AppHost.settle() == screen);
            assertTrue(number[1], AppHost.texts().contains(number[1]));
        }
        // newMobile always starts with 9, so it passes the leading-digit rule.
        String number = newMobile();
        mobile.setText(number);
        done(screen);
        assertTrue(AppHost.settle() instanceof Thankyouscreen);
        JSONObject profile = call("GET", "https://api.civicapp.example/api/v1/user/" + user.getString("id"), null).getJSONObject("data");
        assertEquals(number, profile.getJSONObject("profile").getString("mobileNumber"));
        // The posted complaint counts once, and the typed number is saved to the profile.
        assertEquals(1, profile.getJSONObject("counts").getInt("postedComplaints"));
    }

    public static String newMobile() {
        // The added part runs from 100000000 to 999999998, always nine digits, so the result is
        // ten digits starting with 9. A random value of 0.5, for example, gives 100000000 +
        // 449999999 = 549999999, so the id is "9549999999".
        return "9" + (100000000 + (int) (Math.random() * 899999999));
    }

    /** Taps the photo tile, picks the gallery and its one image; the cropper hands the image back. */
    private static void pickPhoto(Activity description) throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pothole.jpg");
        try (OutputStream out = new FileOutputStream(image)) {
            // Writes a real 40 by 30 JPEG at quality 90 into the cache directory, so the gallery
            // row points at a readable file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registers a provider under the MediaStore authority, so the app's gallery query is
        // answered with the one image.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // The six row values are placed in the caller's projection order, so they line up
                // only with a six-column projection in that order.
                MatrixCursor cursor = new MatrixCursor(projection);
                if (selection == null) // the first page; later pages exclude the ids already shown
                    cursor.addRow(new Object[]{image.getPath(), 1, System.currentTimeMillis(), 12.97, 77.59, image.length()});
                return cursor;
            }
            @Override public String getType(Uri uri) { return "image/jpeg"; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // Storage permission is granted before the tile is clicked, so the gallery can query
        // images.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        description.findViewById(R.id.imageToUpload).performClick();
        Activity chooser = AppHost.settle();
        assertTrue(chooser instanceof SelectImageDialogActivity);
        chooser.findViewById(R.id.gallery).performClick();
        Activity gallery = AppHost.settle();
        assertTrue(gallery instanceof AndroidCustomGalleryActivity);
        GridView grid = gallery.findViewById(R.id.PhoneImageGrid);
        ((ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildAt(0).performClick();
        assertTrue(AppHost.settle() instanceof PostComplaintDescription);
        assertEquals(View.VISIBLE, description.findViewById(R.id.clear).getVisibility()); // the picked photo shows
        // Reads PermissionActivity's private static currentActivity through reflection, to check
        // which activity it still references.
        Field current = com.evvotra.base.PermissionActivity.class.getDeclaredField("currentActivity");
        current.setAccessible(true);
        assertNotSame(gallery, current.get(null)); // the closed gallery is not kept
    }

    /** Location on, permission given, and the fix the GPS will report with its address. */
    static Location gpsFix(Activity screen, double lat, double lng, String line) {
        // Both location permissions are granted, so either provider may be asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Clearing first means these coordinates map to this one address line only.
        Places.known.clear();
        Places.add(line, lat, lng);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** The Done button is a RippleView: its listener runs when the ripple ends. */
    static void done(Activity screen) throws Exception {
        RippleView ripple = screen.findViewById(R.id.rippleView1);
        // Reads the ripple's private completion listener and calls it directly, so the Done action
        // runs at once.
        Field listener = RippleView.class.getDeclaredField("onCompletionListener");
        listener.setAccessible(true);
        ((RippleView.OnRippleCompleteListener) listener.get(ripple)).onComplete(ripple);
    }

    // ------------------------------------------------------------------------------------------
    // The state sign-up leaves

    /**
     * Signs a user up on the backend and writes the prefs as the app's sign-up does:
     * UserSignUpEmailAddress's profile task and routing, then, for a mobile number, the OTP the
     * backend sends and UserOTPVerification's VerifyOtpTask and routing. Returns the user's data.
     */
    public static JSONObject signedUp(String loginId) throws Exception {
        // The backend is started first, because every call below goes to it.
        AppHost.startBackend();
        Context app = RuntimeEnvironment.getApplication();
        // Creates or finds the user for this login id; the create answer's data is what the first
        // save reads.
        JSONObject user = call("POST", "https://api.civicreports.example/api/v1/user", "login_id=" + loginId + "&mac_address=device").getJSONObject("data");
        // Each spec is "prefName=jsonPath"; for example, "Mobile_No=profile.mobileNumber" stores
        // data.profile.mobileNumber under Mobile_No.
        save(app, user, "token=apiToken", "id=id", "Mobile_No=profile.mobileNumber", "Email=profile.email", "name=profile.fullName",
                "passwordSet=profile.passwordSet", "emailVerified=profile.emailVerified", "mobileVerified=profile.mobileVerified",
                "nameUpdated=profile.nameUpdated", "profilepicture=profile.picture", "userProfileImage=profile.picture",
                "profilesocialuser=profile.socialUser", "profilestatus=profile.status", "profileisonline=profile.isOnline",
                "signedUpWith=profile.signedUpWith", "location=location.location", "longitude=location.longitude",
                "latitude=location.latitude", "ward=location.ward", "wardid=location.wardId", "city=location.city",
                "cityid=location.cityId", "postedComplaints=counts.postedComplaints", "voteups=counts.voteups",
                "complaintsShared=counts.complaintsShared", "following=counts.following", "followerslogin=counts.followers");
        // An id without "@" counts as a mobile number and goes through OTP verification; an e-mail
        // id stops after the profile prefs.
        if (!loginId.contains("@")) {
            save(app, user, "profileloginid=profile.mobileNumber");
            // profileloginid and Mobile_No are overwritten with the id exactly as typed, after the
            // values read from the profile.
            PrefsHelper.savePref(app, "profileloginid", loginId);
            PrefsHelper.savePref(app, "Mobile_No", loginId);
            PrefsHelper.savePref(app, "isFromLoginpage", "1");
            // Backend.lastOtp supplies the OTP just issued for this number, so verification
            // succeeds.
            user = call("POST", "https://api.civicreports.example/api/v1/auth/verify-otp",
                    "login_id=" + loginId + "&otp=" + Backend.lastOtp(loginId) + "&page=login").getJSONObject("data");
            // The verify answer is laid out differently: several flags sit at the top level, such
            // as passwordSet, and otpVerified is taken from mobileVerified.
            save(app, user, "token=apiToken", "id=id", "Mobile_No=profile.mobileNumber", "Email=profile.email", "name=profile.fullName",
                    "passwordSet=passwordSet", "emailVerified=emailVerified", "mobileVerified=profile.mobileVerified",
                    "otpVerified=mobileVerified", "nameUpdated=nameUpdated", "location=location.location",
                    "longitude=location.longitude", "latitude=location.latitude", "ward=location.ward", "wardid=location.wardId",
                    "city=location.city", "cityid=location.cityId", "postedComplaints=counts.postedComplaints",
                    "voteups=counts.voteups", "complaintsShared=counts.complaintsShared", "following=counts.following",
                    "followerslogin=counts.followerslogin");
        }
        // Set last on both paths, so the app treats the user as logged in.
        PrefsHelper.savePref(app, "isLoggedIn", "1");
        // Returns the verify answer's data for a mobile id and the create answer's data for an
        // e-mail id.
        return user;
    }

    private static void save(Context app, JSONObject data, String... prefs) {
        for (String pref : prefs) {
            // The part after the first '=' is split on dots; a two-part path reads from the named
            // nested object, and any other path reads from the top level.
            String[] path = pref.substring(pref.indexOf('=') + 1).split("\\.");
            // A two-part path needs its first part to name an object present in data.
            JSONObject from = path.length == 2 ? data.optJSONObject(path[0]) : data;
            // optString stores "" when the key is absent, so a missing field becomes an empty pref
            // rather than an error. For example, "token=apiToken" stores data.apiToken under
            // "token".
            PrefsHelper.savePref(app, pref.substring(0, pref.indexOf('=')), from.optString(path[path.length - 1]));
        }
    }

    /** A call to the backend stand-in, as another client of it would make (form-encoded). */
    public static JSONObject call(String method, String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // A null form sends no body, as for a GET.
        if (form != null) {
            c.setDoOutput(true);
            // The form is sent URL-encoded, as given; the caller must encode the values.
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // A status of 400 or above is read from the error stream, so the JSON bodies of 4xx and
        // 5xx answers are still returned.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try (InputStream body = in) {
            // The whole body must be a JSON object; anything else makes the JSONObject constructor
            // throw.
            return new JSONObject(new String(body.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
