/*
 * Drives the event-creation wizard and the event editor under Robolectric, with a shadowed
 * Geocoder supplying place lookups. The wizard is a CreateEventActivity whose static view pager
 * holds six pages in order: categories, title, description, location and landmark, date and time,
 * and image upload with the terms box. Each page's next button validates the page before moving
 * on. The helpers find a page by its fragment class, click inside it, confirm alerts and pick
 * dates, times and places, always settling so AppHost's top activity is current. The tests check
 * the alert or toast each rule gives, then the saved event as the events route serves it.
 */
package com.evvotra.events;

import static com.evvotra.events.EventsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.evvotra.AppHost;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.backend.Backend;
import com.evvotra.core.CreateEventActivity;
import com.evvotra.core.CreateEventCategoryAlertActivity;
import com.evvotra.core.CreateEventSelectDateAndTime;
import com.evvotra.core.CreateEventThankyouActivity;
import com.evvotra.core.R;
import com.evvotra.event.EventDetail;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CreateEventTest.PlaceGeocoder.class)
public class CreateEventTest {

    /** The platform's geocoding service for a place name (Robolectric's own answers only the listener form). */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Every lookup returns this list whatever the name, and the max argument is ignored.
         * pickPlace sets it before typing.
         */
        static List<Address> answer = List.of();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return answer;
        }
    }

    /** The view of the wizard page (a fragment of the given class) on the current screen. */
    static View page(Class<? extends Fragment> type) {
        // Returns the view of the first fragment of that class on the top activity. The top
        // activity must be a FragmentActivity, or the cast fails.
        for (Fragment f : ((FragmentActivity) AppHost.top()).getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no page " + type.getSimpleName());
    }

    static void clickIn(View page, int id) {
        // Searches only within the given page, so an id that several wizard pages share, such as
        // the next button, hits the intended one.
        page.findViewById(id).performClick();
        AppHost.settle();
    }

    /**
     * Presses the positive button of the latest support alert, which is how the wizard's
     * validation messages are dismissed.
     */
    static void ok() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    static int current() {
        // The index of the wizard page shown, from 0 for categories to 5 for image upload.
        return CreateEventActivity.viewPager.getCurrentItem();
    }

    /** Runs the app until the condition holds (the multipart post runs on its own queue). */
    static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Waits up to 100 rounds of 100 ms, about ten seconds, settling after each wait so work
        // finished on other threads is delivered. The final assert fails the test if the condition
        // never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            AppHost.settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the app's Create tab and its "Create an event" row. */
    static void openWizard() {
        Activity a = main();
        ((android.support.design.widget.TabLayout) a.findViewById(R.id.tabs)).getTabAt(2).select();
        AppHost.settle();
        a.findViewById(R.id.rippleViewEvent).performClick();
        AppHost.settle();
        assertEquals(CreateEventActivity.class, AppHost.top().getClass());
    }

    /** Picks categories on the category page by position. */
    static void pickCategories(int... rows) {
        // Opens the category picker from the category page. With no rows given it submits an empty
        // choice, which the validation test relies on.
        clickIn(page(com.evvotra.event.CreateEventCategory.class), R.id.categoryFrameLayout);
        assertEquals(CreateEventCategoryAlertActivity.class, AppHost.top().getClass());
        ListView list = AppHost.top().findViewById(R.id.recipientList);
        for (int row : rows) list.setItemChecked(row, true);
        AppHost.top().findViewById(R.id.submit).performClick();
        AppHost.settle();
    }

    /** Picks a place on the location search screen, as Google's autocomplete and the geocoder answer. */
    static void pickPlace(String text, double lat, double lng) throws InterruptedException {
        Address address = new Address(Locale.getDefault());
        address.setLatitude(lat);
        address.setLongitude(lng);
        address.setAddressLine(0, text);
        // The geocoder answer is set before typing, so the chosen place resolves to these
        // coordinates and this address line.
        PlaceGeocoder.answer = List.of(address);
        AutoCompleteTextView search = AppHost.top().findViewById(R.id.searchLocation);
        search.setText(text);
        // Suggestions arrive asynchronously, so this waits until the list has at least one entry.
        until(() -> search.getAdapter().getCount() > 0);
        // Picks the first suggestion by calling the item listener directly, without any real list
        // row.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        AppHost.settle();
    }

    /** Sets a picker dialog opened by a click and confirms it. */
    static void pickDate(int id, Calendar c) {
        AppHost.top().findViewById(id).performClick();
        AppHost.settle();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH and updateDate both count months from 0, so no adjustment is needed.
        // Confirming with the positive button runs the app's date listener.
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    static void pickTime(int id, Calendar c) {
        AppHost.top().findViewById(id).performClick();
        AppHost.settle();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // HOUR_OF_DAY is 0 to 23, the form updateTime takes; confirming runs the app's time
        // listener.
        d.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    @Test
    public void createAnEvent() throws Exception {
        // Each test resets the backend and signs up its own user.
        Backend.reset();
        String me = signUp("9876543210").getString("id");
        call("POST", "https://api.civicreports.example/api/v1/user", "login_id=9876500009"); // someone signs in after
        openWizard();
        // Rows 0 and 1; their category names are checked on the saved event below.
        pickCategories(0, 1);
        // Valid categories move the wizard on to page 1, the title.
        assertEquals(1, current());
        View title = page(com.evvotra.event.CreateEventTitle.class);
        ((EditText) title.findViewById(R.id.title)).setText("Lake clean up");
        clickIn(title, R.id.btn_nextselection);
        assertEquals(2, current());
        View description = page(com.evvotra.event.CreateEventDescription.class);
        ((EditText) description.findViewById(R.id.description)).setText("Bring gloves, bags and water");
        clickIn(description, R.id.btn_nextselection);
        assertEquals(3, current());
        View location = page(com.evvotra.event.CreateEventLocationLandmark.class);
        clickIn(location, R.id.changeLocation);
        pickPlace("Shivajinagar", 12.9857, 77.6057);
        ((EditText) location.findViewById(R.id.landmark)).setText("Near the gate");
        clickIn(location, R.id.clear_description); // the landmark's clear button
        // An emptied landmark hides the next button.
        assertEquals(View.GONE, location.findViewById(R.id.btn_nextselection).getVisibility());
        ((EditText) location.findViewById(R.id.landmark)).setText("Near the boat club");
        clickIn(location, R.id.btn_nextselection);
        assertEquals(4, current());
        clickIn(page(com.evvotra.event.CreateEventDateTime.class), R.id.dateAndTime);
        assertEquals(CreateEventSelectDateAndTime.class, AppHost.top().getClass());
        // The start is two days ahead at 9:00 and the end the same day at 12:00. Seconds are left
        // as they were, which the checks ignore.
        Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 2);
        start.set(Calendar.HOUR_OF_DAY, 9);
        start.set(Calendar.MINUTE, 0);
        end.setTime(start.getTime());
        end.set(Calendar.HOUR_OF_DAY, 12);
        pickDate(R.id.startDate, start);
        pickTime(R.id.startTime, start);
        pickDate(R.id.endDate, end);
        pickTime(R.id.endTime, end);
        // Confirming the end time closes the date and time screen and returns to the wizard.
        assertEquals(CreateEventActivity.class, AppHost.top().getClass());
        clickIn(page(com.evvotra.event.CreateEventDateTime.class), R.id.btn_nextselection);
        assertEquals(5, current());
        View upload = page(com.evvotra.event.CreateEventImageUpload.class);
        ((CheckBox) upload.findViewById(R.id.privacy_policy)).setChecked(true);
        clickIn(upload, R.id.btn_nextselection);
        // Submitting posts the event on its own queue, so this waits for the thank-you screen.
        until(() -> AppHost.top() instanceof CreateEventThankyouActivity);
        assertTrue(AppHost.texts().contains("Lake clean up"));
        // The span is shown in 12-hour form: 9:00 and 12:00 become 09:00 AM to 12:00 PM.
        assertTrue(AppHost.texts().toString(), AppHost.texts().contains("09:00 AM to 12:00 PM"));
        clickIn(AppHost.top().getWindow().getDecorView(), R.id.viewMyEvent);
        assertEquals(EventDetail.class, AppHost.top().getClass());
        assertTrue(AppHost.texts().containsAll(List.of("Lake clean up", "Bring gloves, bags and water")));
        // Fetches the signed-up user's own events page; exactly one event must be there.
        JSONArray mine = call("GET", "https://events.civicportal.example/portal/events?created_by=own&page=1&icmyc_user_id=" + me, null).getJSONArray("data");
        assertEquals(1, mine.length());
        JSONObject event = mine.getJSONObject(0);
        assertEquals(me, event.getJSONObject("user").getString("id"));
        assertEquals("Near the boat club", event.getJSONObject("location").getString("landmark"));
        // Rows 0 and 1 were saved as these two category names, in row order.
        assertEquals("[\"Clean-up drive\",\"Tree plantation\"]", event.getJSONArray("categories").toString());
        // The timestamps end in the picked hour and minute, with zero seconds.
        assertTrue(event.getString("start_timestamp").endsWith(" 09:00:00"));
        assertTrue(event.getString("end_timestamp").endsWith(" 12:00:00"));
        // A different user signed in on the backend after sign-up, yet the app still keeps this
        // user's id.
        assertEquals(me, PrefsHelper.getPref(AppHost.top(), "id", ""));
        AppHost.top().finish(); // back from the new event: the app shows "My Events"
        AppHost.settle();
        assertEquals(com.evvotra.core.MainActivity.class, AppHost.top().getClass());
        // The events pager shows page 2, the user's own events, where the new card must appear.
        assertEquals(2, ((android.support.v4.view.ViewPager) AppHost.top().findViewById(R.id.viewPagerEvents)).getCurrentItem());
        card("Lake clean up");
    }

    @Test
    public void editAnEvent() throws Exception {
        Backend.reset();
        String me = signUp("9876543210").getString("id");
        // organise returns the event's id, which served uses to read the event back.
        String id = organise("9876543210", "Beach clean up", 24, 27);
        openFromEventsTab("Beach clean up");
        AppHost.top().findViewById(R.id.editEvent).performClick();
        AppHost.settle();
        assertEquals(com.evvotra.event.EditEvent.class, AppHost.top().getClass());
        AppHost.top().findViewById(R.id.eventTag).performClick(); // three categories, sent with a rejected landmark
        AppHost.settle();
        for (int row = 0; row < 3; row++) ((ListView) AppHost.top().findViewById(R.id.recipientList)).setItemChecked(row, true);
        AppHost.top().findViewById(R.id.submit).performClick();
        AppHost.settle();
        EditText landmark = AppHost.top().findViewById(R.id.landmark);
        landmark.setText("   ");
        AppHost.top().findViewById(R.id.submit).performClick();
        AppHost.settle();
        // A landmark of spaces only is refused with the add-landmark toast, so the check trims the
        // value first.
        assertEquals(AppHost.top().getString(R.string.add_landmark), ShadowToast.getTextOfLatestToast());
        AppHost.top().findViewById(R.id.eventTag).performClick(); // categories
        AppHost.settle();
        ListView list = AppHost.top().findViewById(R.id.recipientList);
        // Only row 2 is checked this time, and the served event ends with that single category.
        list.setItemChecked(2, true);
        AppHost.top().findViewById(R.id.submit).performClick();
        AppHost.settle();
        AppHost.top().findViewById(R.id.change_pic).performClick(); // a new banner from the camera
        AppHost.settle();
        // Granted before the camera click, so the editor opens the camera without asking.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        AppHost.top().findViewById(R.id.camera).performClick();
        AppHost.settle();
        // Answers the camera with a 64 by 48 bitmap; the editor must still be on top afterwards.
        shadowOf(AppHost.top()).receiveResult(new android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK,
                new android.content.Intent().putExtra("data", android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)));
        AppHost.settle();
        assertEquals(com.evvotra.event.EditEvent.class, AppHost.top().getClass());
        // The banner is saved apart from the form's submit, so this polls the served event until
        // its banner is set. A failed read counts as not yet.
        until(() -> { try { return !served(id, me).getString("banner").isEmpty(); } catch (Exception e) { return false; } });
        AppHost.top().findViewById(R.id.locationFrame).performClick();
        AppHost.settle();
        pickPlace("Shivajinagar", 12.9857, 77.6057);
        ((EditText) AppHost.top().findViewById(R.id.title)).setText("Beach clean up, day 2");
        // landmark still refers to the editor's field, since the editor has stayed on top the
        // whole time.
        landmark.setText("By the lifeguard tower");
        AppHost.top().findViewById(R.id.submit).performClick();
        AppHost.settle();
        assertEquals(EventDetail.class, AppHost.top().getClass());
        assertTrue(AppHost.texts().contains("Beach clean up, day 2"));
        JSONObject event = served(id, me);
        assertEquals("By the lifeguard tower", event.getJSONObject("location").getString("landmark"));
        assertEquals("[\"Awareness campaign\"]", event.getJSONArray("categories").toString());
        // Coordinates are stored longitude first, so index 1 holds the picked latitude of 12.9857.
        assertEquals(12.9857, event.getJSONObject("location").getJSONArray("coordinates").getDouble(1), 1e-6);
    }

    /**
     * Joins the top screen's texts, where the assertions look for alert messages.
     */
    static String message() {
        return AppHost.texts().toString();
    }

    @Test
    public void wizardPagesRejectMissingOrBadValues() throws Exception {
        Backend.reset();
        signUp("9876543210");
        openWizard();
        // With no rows, submitting must raise the at-least-one alert.
        pickCategories();
        assertTrue(message().contains("Please select atleast one event category"));
        ok();
        AppHost.top().findViewById(R.id.close).performClick(); // the picker's own close
        AppHost.settle();
        // Four rows, one over the limit of three.
        pickCategories(0, 1, 2, 3);
        assertTrue(message().contains("You can select maximum of 3 categories"));
        ok();
        AppHost.top().findViewById(R.id.close).performClick();
        AppHost.settle();
        // Neither rejected choice moved the wizard on.
        assertEquals(0, current());
        CreateEventActivity.viewPager.setCurrentItem(1); // a person may swipe ahead
        AppHost.settle();
        clickIn(page(com.evvotra.event.CreateEventTitle.class), R.id.btn_nextselection);
        assertTrue(message().contains(AppHost.top().getString(R.string.please_enter_title_of_the_event)));
        ok();
        clickIn(page(com.evvotra.event.CreateEventTitle.class), R.id.clear_title); // leaves a space
        // A title of just a space is still refused, so the title is trimmed before it is checked.
        clickIn(page(com.evvotra.event.CreateEventTitle.class), R.id.btn_nextselection);
        assertTrue(message().contains(AppHost.top().getString(R.string.please_enter_title_of_the_event)));
        ok();
        assertEquals(1, current());
        CreateEventActivity.viewPager.setCurrentItem(2);
        View description = page(com.evvotra.event.CreateEventDescription.class);
        ((EditText) description.findViewById(R.id.description)).setText("  Too short  ");
        clickIn(description, R.id.btn_nextselection);
        assertTrue(message().contains("Description cannot be less than 10 characters"));
        ok();
        assertEquals(2, current());
        CreateEventActivity.viewPager.setCurrentItem(4);
        AppHost.settle();
        clickIn(page(com.evvotra.event.CreateEventDateTime.class), R.id.dateAndTime);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 2);
        pickDate(R.id.startDate, start);
        pickTime(R.id.startTime, start); // a start, then the toolbar's back without an end
        android.view.ViewGroup bar = AppHost.top().findViewById(R.id.toolbar);
        // The toolbar's navigation button is its ImageButton child; clicking it leaves the date
        // and time screen with only a start set.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) bar.getChildAt(i).performClick();
        AppHost.settle();
        clickIn(page(com.evvotra.event.CreateEventDateTime.class), R.id.btn_nextselection);
        // A start without an end does not pass the date and time page.
        assertTrue(message().contains(AppHost.top().getString(R.string.please_select_date_and_time_of_event)));
        ok();
        assertEquals(4, current());
        CreateEventActivity.viewPager.setCurrentItem(5);
        AppHost.settle();
        View upload = page(com.evvotra.event.CreateEventImageUpload.class);
        // With the terms unchecked, an alert appears and the next button stays visible.
        clickIn(upload, R.id.btn_nextselection);
        assertTrue(message().contains("Please accept terms and conditions to proceed"));
        ok();
        assertEquals(View.VISIBLE, upload.findViewById(R.id.btn_nextselection).getVisibility());
        ((CheckBox) upload.findViewById(R.id.privacy_policy)).setChecked(true);
        clickIn(upload, R.id.btn_nextselection);
        // With the terms accepted, the last page rechecks the earlier ones. No category was ever
        // accepted, so a toast sends the wizard back to page 0.
        assertEquals(AppHost.top().getString(R.string.please_select_category_of_the_event), ShadowToast.getTextOfLatestToast());
        assertEquals(0, current());
        assertEquals(View.VISIBLE, upload.findViewById(R.id.btn_nextselection).getVisibility());
    }

    @Test
    public void dateAndTimeRejectPastOrReversedTimes() throws Exception {
        Backend.reset();
        signUp("9876543210");
        openWizard();
        // Jumps straight to the date and time page.
        CreateEventActivity.viewPager.setCurrentItem(4);
        AppHost.settle();
        clickIn(page(com.evvotra.event.CreateEventDateTime.class), R.id.dateAndTime);
        Calendar yesterday = Calendar.getInstance(), earlier = Calendar.getInstance(), start = Calendar.getInstance(), end = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(R.id.startDate, yesterday);
        // A start date of yesterday is refused with a toast.
        assertEquals("Please select valid start date", ShadowToast.getTextOfLatestToast());
        // Two hours ago today: the date is accepted but the time is refused.
        earlier.add(Calendar.HOUR_OF_DAY, -2);
        pickDate(R.id.startDate, earlier);
        pickTime(R.id.startTime, earlier);
        assertEquals("Please select valid start time", ShadowToast.getTextOfLatestToast());
        Calendar later = Calendar.getInstance(), past = Calendar.getInstance(), sooner = Calendar.getInstance();
        // later is now plus 4 minutes, past is now minus 2 and sooner is now plus 2. A start at
        // now+4 is kept, and moving its time to now−2 is refused. An end time of now+2 is after
        // now but before that kept start, so it is refused as well.
        later.add(Calendar.MINUTE, 4);
        past.add(Calendar.MINUTE, -2);
        sooner.add(Calendar.MINUTE, 2);
        pickDate(R.id.startDate, later);
        pickTime(R.id.startTime, later);
        pickTime(R.id.startTime, past);
        assertEquals("Please select valid start time", ShadowToast.getTextOfLatestToast());
        pickTime(R.id.endTime, sooner); // after now, before the start that was kept
        assertEquals("Cannot select past time, Please select date and time again", ShadowToast.getTextOfLatestToast());
        // Rejections keep the date and time screen open.
        assertEquals(CreateEventSelectDateAndTime.class, AppHost.top().getClass());
        // The start is three days ahead at 10 and the end two days ahead at 10. An end a day
        // before the start is refused with the same toast.
        start.add(Calendar.DAY_OF_MONTH, 3);
        start.set(Calendar.HOUR_OF_DAY, 10);
        end.add(Calendar.DAY_OF_MONTH, 2);
        end.set(Calendar.HOUR_OF_DAY, 10);
        pickDate(R.id.startDate, start);
        pickTime(R.id.startTime, start);
        pickDate(R.id.endDate, end);
        pickTime(R.id.endTime, end);
        assertEquals("Cannot select past time, Please select date and time again", ShadowToast.getTextOfLatestToast());
        assertEquals(CreateEventSelectDateAndTime.class, AppHost.top().getClass());
    }
}
