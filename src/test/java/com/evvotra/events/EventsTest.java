/*
 * Runs the app's event screens end to end under Robolectric against a backend that AppHost starts
 * inside the test JVM. Each test calls Backend.reset, then signUp, which signs the user in on the
 * backend and writes the prefs the app reads. It then seeds events and volunteers through direct
 * backend calls, launches activities through AppHost and advances queued work with AppHost.settle.
 * Results are checked twice: on screen through AppHost.texts and the view tree, and on the backend
 * through served or call. The helpers views, find, card, tap and clickFirst search the current
 * window's view tree for what a person would tap, and dialog fetches the latest dialog so a
 * confirmation can be accepted.
 */
package com.evvotra.events;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.evvotra.AppHost;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.backend.Backend;
import com.evvotra.core.AnnouncementDetail;
import com.evvotra.core.AttendeesListingActivity;
import com.evvotra.core.EREventDetail;
import com.evvotra.core.EventAddCommentActivity;
import com.evvotra.core.GetMobileNumberBeforeVolunteerAction;
import com.evvotra.core.R;
import com.evvotra.core.SelectImageDialogActivity;
import com.evvotra.core.Splashscreen;
import com.evvotra.core.VolunteerAnEventActivity;
import com.evvotra.core.VolunteerAnEventThankyouActivity;
import com.evvotra.event.ClosureOfEventActivity;
import com.evvotra.event.EventDetail;
import com.evvotra.event.ViewAllEventMediaActivity;
import com.evvotra.post.PostComplaintTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric runs the activities on the JVM, so nothing happens after a click until
 * AppHost.settle drives the queued work.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /** Calls the backend as another client of it would; answers the parsed body. */
    static JSONObject call(String method, String url, String form) throws Exception {
        // Delegates to PostComplaintTest.call so both suites reach the backend the same way;
        // served and the delete check pass a null form for GET requests.
        return PostComplaintTest.call(method, url, form);
    }

    /** Signs a user up with a mobile number and OTP on the backend and writes the prefs the app's sign-up writes. */
    static JSONObject signUp(String mobile) throws Exception {
        // The backend must be running before the first request below is sent.
        AppHost.startBackend();
        // a new process: the app's static selections start as the app declares them
        com.evvotra.appdata.AppState.selectedEvent = new com.evvotra.model.Event();
        com.evvotra.appdata.AppState.openYourEvents = false;
        com.evvotra.appdata.AppController.selectedComplaint = new com.evvotra.model.Complaint();
        com.evvotra.appdata.AppController.selectedEventCategories.clear();
        // The sign-up answer's data object is the user kept for an email login; a mobile login
        // replaces it with the answer from verify-otp.
        JSONObject user = call("POST", "https://api.civicreports.example/api/v1/user", "login_id=" + mobile + "&mac_address=x").getJSONObject("data");
        // An email login such as the one in userWithoutMobileNumberAddsAndVerifiesOne skips the
        // OTP step, while "9876543210" is verified with the OTP that Backend.lastOtp reports for
        // it.
        if (!mobile.contains("@")) // a mobile number is verified with the OTP sent to it
            user = call("POST", "https://api.civicreports.example/api/v1/auth/verify-otp",
                    "login_id=" + mobile + "&otp=" + Backend.lastOtp(mobile)).getJSONObject("data");
        // Seed.signedIn gets the final user object before any pref is written.
        com.evvotra.complaints.Seed.signedIn(user);
        android.content.Context a = RuntimeEnvironment.getApplication();
        // Each pref copies a field of the answered user; optString gives an empty string when a
        // field is absent, so a missing flag is stored as "".
        PrefsHelper.savePref(a, "profileloginid", mobile);
        PrefsHelper.savePref(a, "isFromLoginpage", "1");
        PrefsHelper.savePref(a, "passwordSet", user.optString("passwordSet"));
        PrefsHelper.savePref(a, "emailVerified", user.optString("emailVerified"));
        PrefsHelper.savePref(a, "otpVerified", user.optString("mobileVerified"));
        PrefsHelper.savePref(a, "nameUpdated", user.optString("nameUpdated"));
        // The user must carry a counts object: optJSONObject answers null when it is absent, and
        // the next line would then throw a NullPointerException.
        JSONObject counts = user.optJSONObject("counts");
        PrefsHelper.savePref(a, "complaintsShared", counts.optString("complaintsShared"));
        PrefsHelper.savePref(a, "following", counts.optString("following"));
        PrefsHelper.savePref(a, "followerslogin", counts.optString("followerslogin"));
        return user;
    }

    /** Another user signs up and organises an event from now + the given hours; answers the event's id. */
    static String organise(String mobile, String title, int startHours, int endHours) throws Exception {
        // Started here too, so organise also works when it runs before any signUp.
        AppHost.startBackend();
        // The organiser is signed up with a login id only and never verified; only its id is used.
        JSONObject u = call("POST", "https://api.civicreports.example/api/v1/user", "login_id=" + mobile).getJSONObject("data");
        // Times are relative to now. For example, 24 and 27 give an event that starts at this hour
        // tomorrow and lasts three hours, -30 and -27 give one that has ended, and -1 and 2 give
        // one in progress.
        java.time.LocalDateTime s = java.time.LocalDateTime.now().plusHours(startHours), e = java.time.LocalDateTime.now().plusHours(endHours);
        java.time.format.DateTimeFormatter d = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd"), t = java.time.format.DateTimeFormatter.ofPattern("HH:mm");
        // Only spaces in the title are form-encoded (to '+'), so titles must not hold '&', '=' or
        // '+'. The result is the data.id of the created event.
        return call("POST", "https://events.civicapp.example/events", "title=" + title.replace(' ', '+') + "&description=Bring+gloves+and+bags"
                + "&location=Juhu+Beach&landmark=Near+the+gate&latitude=19.0988&longitude=72.8267&categories[0]=Clean-up+drive"
                + "&start_date=" + d.format(s) + "&start_time=" + t.format(s) + "&end_date=" + d.format(e) + "&end_time=" + t.format(e)
                + "&icmyc_user_id=" + u.getString("id")).getJSONObject("data").getString("id");
    }

    /** Starts the app as a person would and waits until it settles on the main screen. */
    static Activity main() {
        // Started the way a launcher starts it: ACTION_MAIN aimed at Splashscreen.
        Activity a = AppHost.launch(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), Splashscreen.class));
        // Settles at most 40 times, until the top activity is MainActivity and its tab bar has
        // tabs. The instanceof check comes first so that R.id.tabs is only looked up on
        // MainActivity; if the limit is reached, whatever activity is current is returned.
        for (int i = 0; i < 40 && !(a instanceof com.evvotra.core.MainActivity && ((android.support.design.widget.TabLayout) a.findViewById(R.id.tabs)).getTabCount() > 0); i++)
            a = AppHost.settle();
        return a;
    }

    /** The views with an id under a root, in drawing order. */
    static java.util.List<android.view.View> views(android.view.View root, int id) {
        // Depth-first and root before children, in child index order, so the first element is the
        // topmost-in-tree match, which clickFirst relies on.
        java.util.List<android.view.View> out = new java.util.ArrayList<>();
        if (root.getId() == id) out.add(root);
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++)
                out.addAll(views(((android.view.ViewGroup) root).getChildAt(i), id));
        return out;
    }

    /** The event card of the given title on the current screen. */
    static android.view.View card(String title) {
        // A card is recognised by the Event stored as its tag, not by its text. Views with this id
        // that have no Event tag are skipped, and the first title match wins.
        for (android.view.View v : views(AppHost.top().getWindow().getDecorView(), R.id.card_view))
            if (v.getTag() instanceof com.evvotra.model.Event && title.equals(((com.evvotra.model.Event) v.getTag()).getTitle()))
                return v;
        // The failure lists every text on screen so a missing card can be diagnosed from the test
        // report.
        throw new AssertionError("no card " + title + " in " + AppHost.texts());
    }

    /** The event as the backend serves it to a user. */
    static JSONObject served(String id, String userId) throws Exception {
        // The user id in the query makes the answer match what that user would see, which is how
        // the volunteers, comments, media and closed fields are checked.
        return call("GET", "https://events.civicapp.example/app/events/" + id + "?icmyc_user_id=" + userId, null).getJSONObject("data");
    }

    static void click(int id) {
        // Looks up the first view with the id on the top activity and throws if there is none; the
        // settle lets the click's effects run before the test checks anything.
        AppHost.top().findViewById(id).performClick();
        AppHost.settle();
    }

    static android.support.v7.app.AlertDialog dialog() {
        // Robolectric's latest dialog; the cast expects the app to use the support-library
        // AlertDialog, whose getButton is used to confirm.
        return (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Opens the app, the Events tab and an event's card, as a person would. */
    static Activity openFromEventsTab(String title) {
        // Tab index 1 is the Events tab. The returned activity is whatever is on top after the
        // card's click settles, normally EventDetail.
        Activity a = main();
        ((android.support.design.widget.TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        AppHost.settle();
        card(title).performClick();
        return AppHost.settle();
    }

    @Test
    public void browseEventsAndOpenDetail() throws Exception {
        // One upcoming event and one that ended by other users must both be listed, and the card's
        // share button must send a link to the event.
        Backend.reset();
        signUp("9876543210");
        String id = organise("9876500001", "Beach clean up", 24, 27);
        organise("9876500002", "Old drive", -30, -27);
        Activity a = main();
        ((android.support.design.widget.TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        AppHost.settle();
        assertTrue(AppHost.texts().containsAll(java.util.List.of("Beach clean up", "Old drive", "Volunteer")));
        card("Beach clean up").findViewById(R.id.sharebtn).performClick();
        // peekNextStartedActivity leaves the intent in the queue; the chooser wraps the send
        // intent in EXTRA_INTENT, whose text must hold the event's path.
        Intent chooser = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("Share event using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("/events/" + id));
        // Lets the chooser launch settle before the card is tapped, so the detail screen is the
        // next activity on top.
        AppHost.settle();
        card("Beach clean up").performClick();
        Activity detail = AppHost.settle();
        assertEquals(EventDetail.class, detail.getClass());
        // The detail shows location, category and an empty comment section for an event this user
        // has not joined.
        assertTrue(AppHost.texts().containsAll(java.util.List.of("Beach clean up", "Juhu Beach", "Clean-up drive", "Volunteer Now", "Be the first to comment")));
    }

    @Test
    public void myEventsScreenPagesThroughOwnEventsOnce() throws Exception {
        // Twelve events owned by the signed-in user; the list loads ten per page and must end with
        // all twelve and no repeats.
        Backend.reset();
        signUp("9876543210");
        // Event i starts 24 + i hours from now and lasts two hours, so starts range over 25 to 36
        // hours ahead.
        for (int i = 1; i <= 12; i++) organise("9876543210", "Walk " + i, 24 + i, 26 + i);
        Activity a = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), com.evvotra.core.EventsListingActivity.class));
        // The EasyRecyclerView's first child is the inner list that actually scrolls.
        android.view.ViewGroup list = a.findViewById(R.id.mRecyclerview);
        assertEquals(10, ((com.jude.easyrecyclerview.EasyRecyclerView) list).getAdapter().getItemCount());
        // Scrolls far past the end so the list asks for the next page.
        list.getChildAt(0).scrollBy(0, 100000);
        AppHost.settle();
        // Exactly 12: the second page of two is appended once; loading the second page twice would
        // give more.
        assertEquals(12, ((com.jude.easyrecyclerview.EasyRecyclerView) list).getAdapter().getItemCount());
    }

    @Test
    public void volunteerAndWithdraw() throws Exception {
        Backend.reset();
        // The user's backend id, used with served to read the event as this user sees it.
        String me = signUp("9876543210").getString("id");
        String id = organise("9876500001", "Beach clean up", 24, 27);
        openFromEventsTab("Beach clean up");
        click(R.id.volunteerbtn);
        assertEquals(VolunteerAnEventActivity.class, AppHost.top().getClass());
        click(R.id.btn_nextselection); // the sign-up left no name
        assertTrue(AppHost.texts().contains(AppHost.top().getString(R.string.please_enter_your_name)));
        // Dismisses the name alert before typing a name and submitting again.
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ((android.widget.EditText) AppHost.top().findViewById(R.id.name)).setText("Asha");
        click(R.id.btn_nextselection);
        assertEquals(VolunteerAnEventThankyouActivity.class, AppHost.top().getClass());
        // The typed name reaches the backend as the first volunteer's full_name.
        assertEquals("Asha", served(id, me).getJSONArray("volunteers").getJSONObject(0).getString("full_name"));
        click(R.id.close);
        assertEquals(EventDetail.class, AppHost.top().getClass());
        // Back on the detail, the same button now reads Withdraw and a second tap on it asks for
        // confirmation.
        assertTrue(AppHost.texts().contains("Withdraw"));
        click(R.id.volunteerbtn);
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // Confirming the withdraw empties the event's volunteers on the backend, and the button
        // reverts.
        assertEquals(0, served(id, me).getJSONArray("volunteers").length());
        assertTrue(AppHost.texts().contains("Volunteer Now"));
    }

    static void clickFirst(int id) {
        // Taps the first matching view in tree order; throws when none is on screen.
        views(AppHost.top().getWindow().getDecorView(), id).get(0).performClick();
        AppHost.settle();
    }

    @Test
    public void detailComingBackLaysOutBeforeTheRefetchAndKeepsItsCommentsTab() throws Exception {
        Backend.reset();
        signUp("9876543210");
        organise("9876500001", "Beach clean up", 24, 27);
        Activity detail = openFromEventsTab("Beach clean up");
        // Drives pause and resume directly, as leaving and coming back would, without starting
        // another activity.
        android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(detail);
        host.callActivityOnResume(detail); // refetches; its answer waits for the main looper
        android.view.View window = detail.getWindow().getDecorView();
        // a new width, so the pager is measured again as a device's next frame would measure it
        window.measure(android.view.View.MeasureSpec.makeMeasureSpec(window.getWidth() + 1, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(window.getHeight(), android.view.View.MeasureSpec.EXACTLY));
        // Layout uses the new measured size so the pager runs its measure-and-layout pass before
        // the refetched event arrives.
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        AppHost.settle();
        android.support.v4.view.PagerAdapter tabs = ((android.support.v4.view.ViewPager) detail.findViewById(R.id.viewpagerEventDetail)).getAdapter();
        // After the refetch settles, the pager still has exactly one tab and it is titled
        // Comments.
        assertEquals(1, tabs.getCount());
        assertEquals("Comments", tabs.getPageTitle(0));
    }

    /**
     * Checks the validation messages, that markup in a comment is shown as typed, and that
     * deleting a comment removes it from both the screen and the backend.
     */
    @Test
    public void commentAndDeleteOwnComment() throws Exception {
        Backend.reset();
        String me = signUp("9876543210").getString("id");
        String id = organise("9876500001", "Beach clean up", 24, 27);
        openFromEventsTab("Beach clean up");
        clickFirst(R.id.addEventComment);
        assertEquals(EventAddCommentActivity.class, AppHost.top().getClass());
        android.widget.EditText text = AppHost.top().findViewById(R.id.eventdescription);
        // Whitespace only counts as empty and gets the first message.
        text.setText("   ");
        click(R.id.submit);
        assertTrue(AppHost.texts().contains("Complete the sentences"));
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // A short comment such as "ok!" passes the empty check but is rejected as too short.
        text.setText("ok!");
        click(R.id.submit);
        assertTrue(AppHost.texts().contains("Please elaboarate your comment"));
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        text.setText("Count me in <a href=x>at 9</a>");
        click(R.id.submit);
        assertEquals(EventDetail.class, AppHost.top().getClass());
        assertTrue(AppHost.texts().toString(), AppHost.texts().contains("Count me in <a href=x>at 9</a>")); // shown as written
        // The first comment is attributed to the signed-in user on the backend.
        assertEquals(me, served(id, me).getJSONArray("comments").getJSONObject(0).getJSONObject("user").getString("id"));
        clickFirst(R.id.deleteComment);
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(0, served(id, me).getJSONArray("comments").length());
        assertFalse(AppHost.texts().contains("Count me in <a href=x>at 9</a>"));
    }

    /** A user signs up on the backend and volunteers for an event under a name. */
    static String volunteer(String mobile, String eventId, String name) throws Exception {
        // Signs up another user with a login id only and joins them to the event. The name goes
        // unencoded in the query, so only a single word is safe.
        String id = call("POST", "https://api.civicreports.example/api/v1/user", "login_id=" + mobile).getJSONObject("data").getString("id");
        call("PUT", "https://events.civicportal.example/portal/" + eventId + "/volunteer?user_name=" + name, "id=" + eventId + "&icmyc_user_id=" + id);
        return id;
    }

    @Test
    public void organiserMarksAttendanceOnceTheEventHasStarted() throws Exception {
        Backend.reset();
        String me = signUp("9876543210").getString("id");
        // Organised by the signed-in user; it began an hour ago and ends in two, so its card
        // offers Attendees instead of Volunteer.
        String id = organise("9876543210", "Park walk", -1, 2);
        volunteer("9876500003", id, "Ravi");
        volunteer("9876500004", id, "Meena");
        Activity a = main();
        ((android.support.design.widget.TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        AppHost.settle();
        android.widget.Button attendees = card("Park walk").findViewById(R.id.volunteerbtn);
        assertEquals("Attendees", attendees.getText().toString());
        attendees.performClick();
        AppHost.settle();
        assertEquals(AttendeesListingActivity.class, AppHost.top().getClass());
        assertTrue(AppHost.texts().contains("Ravi"));
        clickFirst(R.id.switchButton);
        // The switch on the first row marks the first volunteer as attended on the backend and
        // confirms with a toast.
        assertTrue(served(id, me).getJSONArray("volunteers").getJSONObject(0).getBoolean("attendance_status"));
        assertEquals("Attendance marked", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Ravi's row is reused for Meena, as scrolling does: that sends no attendance for her
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) ((android.view.ViewGroup) AppHost.top().findViewById(R.id.mRecyclerview)).getChildAt(0);
        // Clears earlier toasts so the count below covers only the rebind.
        org.robolectric.shadows.ShadowToast.reset();
        // Binds position 1 into the holder showing position 0. If setting the switch for the new
        // row fired its listener, a toast would appear and the count would not be zero.
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(0), 1);
        AppHost.settle();
        assertEquals(0, org.robolectric.shadows.ShadowToast.shownToastCount());
    }

    @Test
    public void organiserClosesAnEventThatHasEnded() throws Exception {
        Backend.reset();
        String me = signUp("9876543210").getString("id");
        // Organised by the signed-in user and ended two hours ago, so it can be closed.
        String id = organise("9876543210", "Tree planting", -5, -2);
        Activity a = main();
        ((android.support.design.widget.TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        AppHost.settle();
        card("Tree planting").performClick();
        AppHost.settle();
        // Real time has to pass here, and the settle afterwards runs the delayed step.
        Thread.sleep(2500); // the detail screen offers the closure two seconds after it opens
        AppHost.settle();
        assertEquals(ClosureOfEventActivity.class, AppHost.top().getClass());
        click(R.id.markAsClosed);
        assertEquals(EventDetail.class, AppHost.top().getClass());
        // Marking it closed returns to the detail and sets closed on the backend.
        assertTrue(served(id, me).getBoolean("closed"));
    }

    @Test
    public void eventDeepLinkOpensItsDetail() throws Exception {
        Backend.reset();
        signUp("9876543210");
        String id = organise("9876500001", "Beach clean up", 24, 27);
        // An ACTION_VIEW link with the event's path, sent to the splash screen as a browser would
        // send it.
        AppHost.launch(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.civic-app.example/events/" + id))
                .setClass(RuntimeEnvironment.getApplication(), Splashscreen.class));
        // Settles at most 40 times until the detail is on top.
        for (int i = 0; i < 40 && !(AppHost.top() instanceof EventDetail); i++) AppHost.settle();
        assertEquals(EventDetail.class, AppHost.top().getClass());
        assertTrue(AppHost.texts().contains("Beach clean up"));
    }

    @Test
    public void organiserAddsViewsAndDeletesEventMedia() throws Exception {
        Backend.reset();
        String me = signUp("9876543210").getString("id");
        String id = organise("9876543210", "Beach clean up", 24, 27);
        openFromEventsTab("Beach clean up");
        click(R.id.addMediaCTA);
        // Accepts the add-media prompt, which leads to the image picker.
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(SelectImageDialogActivity.class, AppHost.top().getClass());
        // Granting the camera permission first means the camera tap does not stop at a permission
        // request.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        click(R.id.camera); // the camera app takes a picture
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        // Delivers a 64 by 48 bitmap in the data extra, as the result of an image capture.
        org.robolectric.Shadows.shadowOf(AppHost.top()).receiveResult(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE),
                Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // Polls at most 50 times with 100 ms of real time between settles, about five seconds,
        // until the detail is back on top.
        for (int i = 0; i < 50 && !(AppHost.top() instanceof EventDetail); i++) { Thread.sleep(100); AppHost.settle(); }
        assertEquals(EventDetail.class, AppHost.top().getClass());
        assertEquals(1, served(id, me).getJSONArray("media").length());
        // The first child of the media strip opens the screen that lists all media.
        android.widget.LinearLayout strip = AppHost.top().findViewById(R.id.imageLinear);
        strip.getChildAt(0).performClick();
        AppHost.settle();
        assertEquals(ViewAllEventMediaActivity.class, AppHost.top().getClass());
        clickFirst(R.id.removeImage);
        // Confirms the removal; the backend media list must then be empty and the viewer must have
        // closed back to the detail.
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(0, served(id, me).getJSONArray("media").length());
        assertEquals(EventDetail.class, AppHost.top().getClass());
    }

    /** Taps the row that shows the text (the nearest clickable view around it). */
    static void tap(android.view.View root, String text) {
        // The text must be on screen inside a view that has a click listener: when find answers
        // null, or no ancestor has a listener, v becomes null and performClick throws.
        android.view.View v = find(root, text);
        while (v != null && !v.hasOnClickListeners()) v = (android.view.View) v.getParent();
        v.performClick();
        AppHost.settle();
    }

    /**
     * Matches the whole text exactly, depth-first, and answers the first match or null.
     */
    static android.view.View find(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void organiserDeletesAnEvent() throws Exception {
        Backend.reset();
        String me = signUp("9876543210").getString("id");
        organise("9876543210", "Beach clean up", 24, 27);
        openFromEventsTab("Beach clean up");
        // Delete asks for confirmation using the app's delete_event_confirm string.
        click(R.id.delete);
        assertTrue(AppHost.texts().contains(AppHost.top().getString(R.string.delete_event_confirm)));
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(com.evvotra.core.MainActivity.class, AppHost.top().getClass());
        // After deleting, the app is back on the main screen and the user's own events list on the
        // backend is empty.
        assertEquals(0, call("GET", "https://events.civicportal.example/portal/events?created_by=own&page=1&icmyc_user_id=" + me, null).getJSONArray("data").length());
    }

    @Test
    public void erEventAndAnnouncementOpenFromTheirNotifications() throws Exception {
        Backend.reset();
        signUp("9876543210");
        Activity a = main();
        ((android.support.design.widget.TabLayout) a.findViewById(R.id.tabs)).getTabAt(4).select();
        AppHost.settle();
        tap(a.getWindow().getDecorView(), "Ward committee meeting");
        assertEquals(EREventDetail.class, AppHost.top().getClass());
        assertTrue(AppHost.texts().contains("Residents are invited to the monthly ward committee meeting."));
        // The start and end times appear with the separator character between them and the
        // duration in hours and minutes, two hours here.
        assertTrue(AppHost.texts().toString(), AppHost.texts().contains("10:00 AM \u276F 12:00 PM (2 h:0 m)"));
        // Finishing the detail returns to the main activity, whose decor view is searched for the
        // second entry.
        AppHost.top().finish();
        AppHost.settle();
        tap(a.getWindow().getDecorView(), "Water supply interruption");
        assertEquals(AnnouncementDetail.class, AppHost.top().getClass());
        assertTrue(AppHost.texts().contains("Shivajinagar Ward Office"));
    }

    @Test
    public void withdrawFromAnEventsCard() throws Exception {
        Backend.reset();
        String me = signUp("9876543210").getString("id");
        String id = organise("9876500001", "Beach clean up", 24, 27);
        // The signed-in user joins through the backend before the app opens, so the card starts on
        // Withdraw.
        call("PUT", "https://events.civicportal.example/portal/" + id + "/volunteer?user_name=Asha", "id=" + id + "&icmyc_user_id=" + me);
        Activity a = main();
        ((android.support.design.widget.TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        AppHost.settle();
        android.widget.Button button = card("Beach clean up").findViewById(R.id.volunteerbtn);
        assertEquals("Withdraw", button.getText().toString());
        button.performClick();
        AppHost.settle();
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(0, served(id, me).getJSONArray("volunteers").length());
        // The card is looked up again because the list may have rebuilt it after the withdraw.
        assertEquals("Volunteer", ((android.widget.Button) card("Beach clean up").findViewById(R.id.volunteerbtn)).getText().toString());
        // she joins again, and withdraws while the list is pulled to refresh
        call("PUT", "https://events.civicportal.example/portal/" + id + "/volunteer?user_name=Asha", "id=" + id + "&icmyc_user_id=" + me);
        android.view.View pull = card("Beach clean up");
        while (!(pull instanceof android.support.v4.widget.SwipeRefreshLayout)) pull = (android.view.View) pull.getParent();
        // Reads the layout's private listener by reflection so a refresh can start without a touch
        // gesture.
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener refresh = (android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(pull);
        refresh.onRefresh();
        AppHost.settle();
        // Refresh rebuilds the cards, so the card is looked up again before its button is tapped.
        card("Beach clean up").findViewById(R.id.volunteerbtn).performClick();
        AppHost.settle();
        dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        refresh.onRefresh(); // before the withdraw is answered
        AppHost.settle();
        // The withdraw still reaches the backend even though a refresh started while it was
        // pending.
        assertEquals(0, served(id, me).getJSONArray("volunteers").length());
    }

    @Test
    public void userWithoutMobileNumberAddsAndVerifiesOne() throws Exception {
        Backend.reset();
        // An email login skips the OTP step, so the user has no verified mobile number.
        String me = signUp("asha@example.org").getString("id");
        Activity a = main();
        // Settles at most 20 times until the app asks for a mobile number.
        for (int i = 0; i < 20 && !(AppHost.top() instanceof GetMobileNumberBeforeVolunteerAction); i++) AppHost.settle();
        assertEquals(GetMobileNumberBeforeVolunteerAction.class, AppHost.top().getClass());
        ((android.widget.EditText) AppHost.top().findViewById(R.id.mobileNumber)).setText("9876512345");
        click(R.id.done);
        assertEquals(com.evvotra.core.UserOTPVerification.class, AppHost.top().getClass());
        ((android.widget.EditText) AppHost.top().findViewById(R.id.otp)).setText(Backend.lastOtp("9876512345"));
        click(R.id.verification);
        assertEquals(com.evvotra.core.MainActivity.class, AppHost.top().getClass());
        // The app stores mobileVerified as yes, and the backend profile holds the number and the
        // flag.
        assertEquals("yes", PrefsHelper.getPref(AppHost.top(), "mobileVerified", ""));
        JSONObject profile = call("GET", "https://api.civicapp.example/api/v1/user/" + me, null).getJSONObject("data").getJSONObject("profile");
        assertEquals("9876512345", profile.getString("mobileNumber"));
        assertEquals("yes", profile.getString("mobileVerified"));
    }

    @Test
    public void contactTheOrganiserByPhoneOrFindNoEmail() throws Exception {
        Backend.reset();
        signUp("9876543210");
        organise("9876500001", "Beach clean up", 24, 27);
        openFromEventsTab("Beach clean up");
        // The tap itself starts the dial intent; the assertions read it before the settle.
        AppHost.top().findViewById(R.id.phoneCall).performClick();
        Intent dial = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number dialled is the organiser's login number.
        assertEquals("tel:9876500001", dial.getDataString());
        AppHost.settle();
        click(R.id.email); // the organiser signed up with a mobile number only
        // With no email on file, the app shows this message instead of opening an email app.
        assertTrue(AppHost.texts().toString().contains("has not updated email address, you can try by calling organizer"));
    }
}
