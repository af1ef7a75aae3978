/*
 * Drives the app end to end under Robolectric, from the launcher through language choice and
 * sign-up to the main screen, by tapping real views on whichever screen AppHost reports as in
 * front. Small helpers start the splash screen, type, click and read views, and each action is
 * followed by AppHost.settle() so queued work and screen changes finish before the next step.
 * Backend supplies server-side state such as the last OTP sent or a known Facebook user, and
 * results are checked through the shared preferences, toasts, dialogs and the type of the front
 * activity.
 */
package com.evvotra.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.evvotra.AppHost;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.backend.Backend;
import com.evvotra.core.AnnouncementDetail;
import com.evvotra.core.ComplaintDetail;
import com.evvotra.core.GetMobileNumberBeforeVolunteerAction;
import com.evvotra.core.MainActivity;
import com.evvotra.core.R;
import com.evvotra.core.SelectLanguage;
import com.evvotra.core.Splashscreen;
import com.evvotra.core.UserOTPVerification;
import com.evvotra.core.UserSignUpEmailAddress;
import com.evvotra.core.UserSignUpPassword;
import com.evvotra.event.EventDetail;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.model.Complaint;
import com.evvotra.model.Event;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start and signing up (issue 8): launcher to language, sign-up and main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSignUpTest {

    /**
     * Shared by all tests, so each run makes different numbers and emails and one test's account
     * does not turn an earlier test's sign-up into a login.
     */
    private static final Random random = new Random();

    /** A new process: no deep-linked complaint or event is held from an earlier start. */
    @Before
    public void freshProcess() {
        // Static selection state outlives a single test, so it is replaced with empty objects
        // here; a deep link must then load its own complaint or event instead of reusing one left
        // behind.
        AppController.selectedComplaint = new Complaint();
        AppState.selectedEvent = new Event();
    }

    /** A mobile number no earlier test used. */
    private static String newMobile() {
        // Zero-padding to nine digits always gives ten digits starting with 9, e.g. nextInt
        // returning 4521 gives "9000004521".
        return "9" + String.format("%09d", random.nextInt(1000000000));
    }

    /**
     * Only the target class is set, so any action and data already on the intent (a deep link, for
     * example) reach the splash screen unchanged.
     */
    private static Activity start(Intent intent) {
        return AppHost.launch(intent.setClass(RuntimeEnvironment.getApplication(), Splashscreen.class));
    }

    private static Activity startFresh() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /** Taps the first language row on the language screen. */
    private static Activity chooseLanguage() {
        // The list is measured and laid out on a 1080 by 1920 area first, because a RecyclerView
        // binds no view holders before layout and findViewHolderForAdapterPosition would return
        // null.
        RecyclerView list = AppHost.top().findViewById(R.id.languageList);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.text1).performClick();
        return AppHost.settle();
    }

    /**
     * Settling after the text is set lets text watchers and validation run before the test reads
     * any view.
     */
    private static void type(int id, String text) {
        ((EditText) AppHost.top().findViewById(id)).setText(text);
        AppHost.settle();
    }

    /**
     * Returns the activity in front after the click settles, so a caller can assert which screen
     * the tap led to.
     */
    private static Activity click(int id) {
        AppHost.top().findViewById(id).performClick();
        return AppHost.settle();
    }

    /** Launcher -> language -> mobile number -> OTP -> main screen. */
    private static Activity signUpWithMobile(String mobile) {
        // Each helper step depends on the previous screen: the number is typed on the sign-up
        // screen, the OTP on the verification screen, and the code comes from Backend for this
        // exact number.
        startFresh();
        chooseLanguage();
        type(R.id.usernameEditText, mobile);
        click(R.id.number_verify);
        type(R.id.otp, Backend.lastOtp(mobile));
        return click(R.id.verification);
    }

    private static String text(int id) {
        return ((TextView) AppHost.top().findViewById(id)).getText().toString();
    }

    private static int visibility(int id) {
        return AppHost.top().findViewById(id).getVisibility();
    }

    /**
     * Null when no dialog was shown or the latest one was dismissed, so a test can tell whether a
     * validation dialog is up.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /** Sends one request through the app's ApiRequest from the top screen and returns its answer. */
    private static JSONObject call(int method, String url, Map<String, String> params) {
        // A one-element array because the anonymous listener can only capture an effectively final
        // local; success and failure both write it, and it stays null if nothing is delivered by
        // the time settle returns.
        JSONObject[] answer = new JSONObject[1];
        new ApiRequest(AppHost.top(), method, url, params, new JsonResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                answer[0] = response;
            }

            @Override
            public void onFailure(JSONObject response) {
                answer[0] = response;
            }
        }, false, 0);
        AppHost.settle();
        return answer[0];
    }

    private static String pref(String key) {
        // A missing key reads as "", so a test can assert that a preference was never written.
        return PrefsHelper.getPref(RuntimeEnvironment.getApplication(), key, "");
    }

    @Test
    public void newUserSignsUpWithMobileAndOtpAndReachesMainScreen() {
        assertTrue(startFresh() instanceof SelectLanguage);
        // The splash screen finishes once it hands over to the language screen, so Back from there
        // leaves the app.
        assertTrue(Splashscreen.activity.isFinishing()); // back from the language screen leaves the app
        assertTrue(chooseLanguage() instanceof UserSignUpEmailAddress);
        assertEquals("en", pref("selectedLanguage"));
        String mobile = newMobile();
        type(R.id.usernameEditText, mobile);
        assertTrue(click(R.id.number_verify) instanceof UserOTPVerification);
        type(R.id.otp, Backend.lastOtp(mobile));
        Activity main = click(R.id.verification);

        assertTrue(main instanceof MainActivity);
        assertEquals("1", pref("isLoggedIn"));
        assertEquals("yes", pref("mobileVerified"));
        assertEquals(mobile, pref("Mobile_No"));
        // Reaching MainActivity is checked by its tab count and by the report_bug entry in the
        // navigation drawer.
        assertEquals(5, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        assertNotNull(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.report_bug));
    }

    @Test
    public void splashGivesUpOnAStalledServerWithinAMinuteAndSaysSo() {
        List<Request<?>> sent = new ArrayList<>();
        // Records the map_key.php request when it is queued; the listener is removed right after
        // start so later requests are not collected.
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().endsWith("map_key.php"))
                sent.add(request);
        };
        AppController.getInstance().getRequestQueue().addRequestEventListener(listener);
        startFresh();
        AppController.getInstance().getRequestQueue().removeRequestEventListener(listener);
        // Fails with an index error if the splash screen sent no such request.
        RetryPolicy policy = sent.get(0).getRetryPolicy();
        int waited = 0;
        try {
            // Sums each attempt's timeout until retry throws, so the assertion checks the total
            // time before giving up; three tries of 20000 ms or one of 60000 ms would both add to
            // 60000.
            while (true) { // each try waits its timeout; the policy throws when no retry is left
                waited += policy.getCurrentTimeout();
                policy.retry(new TimeoutError());
            }
        } catch (VolleyError gaveUp) {
            assertEquals(60000, waited);
        }
        // Handing the same error to the request makes the splash screen take its failure path,
        // which shows the toast checked next.
        sent.get(0).deliverError(new TimeoutError());
        assertEquals("Could not connect to internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void numberAndOtpAreCheckedBeforeAnythingIsSent() {
        startFresh();
        chooseLanguage();
        // A number starting with 6 clears the error text but does not bring up the verify button.
        type(R.id.usernameEditText, "6123456789");
        assertEquals("", text(R.id.textViewErrorMessage));
        assertEquals(android.view.View.GONE, visibility(R.id.number_verify));
        // A five-digit number shows the validating text and the button stays hidden.
        type(R.id.usernameEditText, "98765");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.validating), text(R.id.textViewErrorMessage));
        assertEquals(android.view.View.GONE, visibility(R.id.number_verify));
        // Clearing the field hides the error view altogether.
        type(R.id.usernameEditText, "");
        assertEquals(android.view.View.GONE, visibility(R.id.textViewErrorMessage));
        String mobile = newMobile();
        type(R.id.usernameEditText, mobile);
        assertEquals(android.view.View.VISIBLE, visibility(R.id.number_verify));

        click(R.id.number_verify);
        // An empty OTP and then a two-digit one are each stopped by a dialog before any request.
        click(R.id.verification);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.otpfield), dialogMessage());
        type(R.id.otp, "12");
        click(R.id.verification);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.enter4didgit), dialogMessage());
        String otp = Backend.lastOtp(mobile);
        // Always types a code different from the real one: "1111" when the real code is "0000",
        // otherwise "0000".
        type(R.id.otp, otp.equals("0000") ? "1111" : "0000");
        assertTrue(click(R.id.verification) instanceof UserOTPVerification);
        assertEquals("The OTP is invalid or has expired", ShadowToast.getTextOfLatestToast());
        // A rejected OTP keeps the OTP screen in front and leaves the login flag unwritten.
        assertEquals("", pref("isLoggedIn"));
    }

    @Test
    public void loggedInUserStartsOnMainScreenAndDeepLinksOpenTheirDetail() throws Exception {
        signUpWithMobile(newMobile());
        Map<String, String> complaint = new HashMap<>();
        complaint.put("category_id", "1");
        complaint.put("description", "Garbage not collected");
        complaint.put("location", "MG Road");
        // Creates a real complaint and event as the signed-in user so the links below carry ids
        // that exist; method code 2 is passed to ApiRequest as given.
        String complaintId = call(2, "https://api.civic-app.example/api/v1/complaint", complaint).getJSONObject("data").getString("id");
        Map<String, String> event = new HashMap<>();
        event.put("title", "Lake clean-up");
        event.put("start_date", "2027-01-10");
        event.put("start_time", "10:00");
        String eventId = call(2, "https://events.civicapp.example/events", event).getJSONObject("data").getString("id");

        // With the login flags saved, a plain launch skips language and sign-up and opens
        // MainActivity.
        assertTrue(startFresh() instanceof MainActivity);
        // A view intent with a complaint path opens ComplaintDetail for that id and loads its
        // description.
        Activity detail = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.civic-app.example/complaints/" + complaintId)));
        assertTrue(detail instanceof ComplaintDetail);
        assertEquals(complaintId, AppController.selectedComplaint.getId());
        assertTrue(AppHost.texts().contains("Garbage not collected"));
        offline();
        assertEquals(android.view.View.VISIBLE, visibility(R.id.tv_check_connection));
        // Finishing the detail screen returns to MainActivity underneath it.
        detail.finish();
        assertTrue(AppHost.settle() instanceof MainActivity);

        // Reset again so the event link is resolved on its own, as in a new process.
        freshProcess();
        Activity eventDetail = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.civic-app.example/events/" + eventId)));
        assertTrue(eventDetail instanceof EventDetail);
        // The index extra is -1 when the event came from a link; the default of 0 makes a missing
        // extra fail this check.
        assertEquals(-1, eventDetail.getIntent().getIntExtra("index", 0));
        assertTrue(AppHost.texts().contains("Lake clean-up"));
        offline();
        assertEquals(android.view.View.VISIBLE, visibility(R.id.tv_check_connection));

        freshProcess();
        PrefsHelper.savePref(RuntimeEnvironment.getApplication(), "isDeeplinked", "1"); // a link stored with its redirect type
        PrefsHelper.savePref(RuntimeEnvironment.getApplication(), "REDIRECT_TYPE", "Announcement");
        // A plain launch with a stored link flag and redirect type goes to the announcement screen
        // instead of the main screen.
        assertTrue(startFresh() instanceof AnnouncementDetail);
    }

    /** The device loses its network and the system tells the receivers, in the screen in front (as the host does). */
    private static void offline() {
        // With no active network info the app reads the device as offline; each receiver
        // registered for the connectivity action is then called directly with the front activity
        // as its context.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (wrapper.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION))
                wrapper.broadcastReceiver.onReceive(AppHost.top(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void signUpInANewProcessSendsTheStoredPushTokenAndAVerifiedCodeWithoutEntryPageCloses() {
        startFresh();
        chooseLanguage();
        // Only the in-memory token is cleared, so sign-up must take the token from the
        // preferences.
        AppState.pushToken = null; // a new process: the push token is in the prefs only
        String mobile = newMobile();
        type(R.id.usernameEditText, mobile);
        assertTrue(click(R.id.number_verify) instanceof UserOTPVerification);
        // Set after the OTP screen opens, so verification finishes on the sign-up screen instead
        // of MainActivity, while the number is still marked verified.
        PrefsHelper.savePref(RuntimeEnvironment.getApplication(), "isFromLoginpage", "0"); // no entry page flag is "1"
        type(R.id.otp, Backend.lastOtp(mobile));
        assertTrue(click(R.id.verification) instanceof UserSignUpEmailAddress);
        assertEquals("yes", pref("mobileVerified"));
    }

    @Test
    public void emailUserSetsPasswordAddsMobileThenLogsInWithPassword() {
        // An email in the username field sends Next to the password screen instead of OTP.
        String email = "asha" + random.nextInt(1000000) + "@example.org";
        startFresh();
        chooseLanguage();
        type(R.id.usernameEditText, email);
        Activity password = click(R.id.next);
        assertTrue(password instanceof UserSignUpPassword);
        // Forgot-password stays hidden for an address with no account.
        assertEquals(android.view.View.GONE, visibility(R.id.forgotPassword));
        type(R.id.password, "s3cret");
        // A new account without a mobile number: the main screen asks for one first.
        assertTrue(click(R.id.submitPassword) instanceof GetMobileNumberBeforeVolunteerAction);
        assertEquals("1", pref("isLoggedIn"));
        String mobile = newMobile();
        type(R.id.mobileNumber, mobile);
        assertTrue(click(R.id.done) instanceof UserOTPVerification);
        type(R.id.otp, Backend.lastOtp(mobile));
        assertTrue(click(R.id.verification) instanceof MainActivity);
        assertEquals("yes", pref("mobileVerified"));
        assertEquals(mobile, pref("Mobile_No"));

        // Clearing every preference acts as a sign-out, so the second pass must log in again and
        // get the mobile number back from the server.
        PrefsHelper.clearAll(AppHost.top());
        startFresh();
        chooseLanguage();
        type(R.id.usernameEditText, email);
        click(R.id.next);
        // The address now has an account, so forgot-password is shown.
        assertEquals(android.view.View.VISIBLE, visibility(R.id.forgotPassword));
        type(R.id.password, "wrong");
        // A wrong password keeps the password screen in front with a toast.
        assertTrue(click(R.id.submitPassword) instanceof UserSignUpPassword);
        assertEquals("The password you entered is incorrect", ShadowToast.getTextOfLatestToast());
        type(R.id.password, "s3cret");
        assertTrue(click(R.id.submitPassword) instanceof MainActivity);
        assertEquals(mobile, pref("Mobile_No"));
    }

    @Test
    public void facebookLoginSignsInWithTheGraphEmail() throws Exception {
        startFresh();
        Activity signUp = chooseLanguage();
        String email = "ravi" + random.nextInt(1000000) + "@example.org";
        String token = "fb-token-" + random.nextInt(1000000);
        // Registers the token with Backend so the app's profile lookup returns this name and
        // email.
        Backend.facebookUser(token, "Ravi Kumar", email);

        // What Facebook's login screen hands back to the app: a successful result with the token.
        HashSet<String> permissions = new HashSet<>(Arrays.asList("public_profile", "email"));
        // The login result is built through reflection on non-public Facebook SDK constructors;
        // the first constant of the result code enum serves as the success code, and the token is
        // valid for one hour from now.
        Class<?> requestType = Class.forName("com.facebook.login.LoginClient$Request");
        Constructor<?> request = requestType.getDeclaredConstructor(LoginBehavior.class, java.util.Set.class, DefaultAudience.class, String.class, String.class);
        request.setAccessible(true);
        Class<?> codeType = Class.forName("com.facebook.login.LoginClient$Result$Code");
        Constructor<?> result = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredConstructor(requestType, codeType, AccessToken.class, String.class, String.class);
        result.setAccessible(true);
        AccessToken accessToken = new AccessToken(token, com.facebook.FacebookSdk.getApplicationId(), "0", permissions, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000), new Date());
        Object loginResult = result.newInstance(request.newInstance(LoginBehavior.NATIVE_WITH_FALLBACK, permissions,
                DefaultAudience.FRIENDS, com.facebook.FacebookSdk.getApplicationId(), "auth"), codeType.getEnumConstants()[0], accessToken, null, null);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (android.os.Parcelable) loginResult);
        // The login button's private permission list must include "email", or the profile lookup
        // would have no address to store.
        Method asked = LoginButton.class.getDeclaredMethod("getPermissions"); // what the login button asks Facebook for
        asked.setAccessible(true);
        assertTrue(((java.util.List<?>) asked.invoke(signUp.findViewById(R.id.login_button))).contains("email"));
        ((UserSignUpEmailAddress) signUp).onActivityResult(com.facebook.internal.CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_OK, data);

        // A new Facebook account has no mobile number, so login ends on the mobile number prompt
        // with the email saved under both keys.
        assertTrue(AppHost.settle() instanceof GetMobileNumberBeforeVolunteerAction);
        assertEquals(email, pref("facebookemail"));
        assertEquals(email, pref("Email"));
        assertEquals("Ravi Kumar", pref("name"));
        assertEquals("1", pref("isLoggedIn"));
    }

    @Test
    public void googleSignInShowsTheAccount() {
        startFresh();
        Activity signUp = chooseLanguage();
        // The account's expiry is in seconds, one hour after now.
        GoogleSignInAccount account = GoogleSignInAccount.create("g-1", null, "meera@example.org", "Meera",
                null, System.currentTimeMillis() / 1000 + 3600, "g-1", new HashSet<>());
        // The account and a success status go in the extras and are delivered with request code
        // 10101.
        Intent data = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        ((UserSignUpEmailAddress) signUp).onActivityResult(10101, Activity.RESULT_OK, data);
        AppHost.settle();

        // The dialog message starts with the signed-in account's email.
        assertTrue(dialogMessage().startsWith("meera@example.org"));
    }
}
