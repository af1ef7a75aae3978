/*
 * Drives the app end to end under Robolectric through the Seed and AppHost helpers. Seed.world()
 * sets up data and returns values used here as two API tokens (w[0], w[1]) and a complaint id
 * (w[2]). Seed.start launches the app, optionally with a link. Seed.click and Seed.texts act on
 * the screen that AppHost.top() reports, and AppHost.outside holds the intent sent out of the app.
 * AppHost.settle() follows every step that posts work, before anything is read. The static lists
 * on Home, MyComplaintsFragment and NearbyFragment2 are read directly to check what was loaded.
 */
package com.evvotra.complaints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.List;

import com.evvotra.AppHost;
import com.evvotra.appdata.AppController;
import com.evvotra.backend.Backend;
import com.evvotra.core.ComplaintDetail;
import com.evvotra.core.MainActivity;
import com.evvotra.core.OtherProfileViewActivity;
import com.evvotra.core.PostComplaintSelectCategory;
import com.evvotra.core.R;
import com.evvotra.core.SearchComplaintsActivity;
import com.evvotra.fragment.Home;
import com.evvotra.fragment.MyComplaintsFragment;
import com.evvotra.fragment.NearbyFragment2;
import com.evvotra.post.PostComplaintTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowseComplaintsTest {

    @Test
    public void homeFeedCardOpensDetail() throws Exception {
        Seed.world();
        Activity a = Seed.start(null);
        assertTrue(a instanceof MainActivity);
        // Seed.texts() doubles as the failure message, so a miss prints everything on screen.
        assertTrue(Seed.texts(), Seed.texts().contains("Big pothole near the bus stop"));
        // Clicking a card's bottom area must open the detail screen for that complaint.
        a = Seed.click(R.id.rl_cc_bottom);
        assertTrue(a instanceof ComplaintDetail);
        assertTrue(Seed.texts(), Seed.texts().contains("Big pothole near the bus stop"));
        assertTrue(Seed.texts(), Seed.texts().contains("Open"));
        // Locate and navigate leave the app, so their intents are read from AppHost.outside. The
        // first is a geo URI with a zoom and the place label; the second is a navigation URI with
        // only the coordinates.
        Seed.click(R.id.locateComplaint);
        assertEquals("geo:0,0?q=12.9857,77.6057&z=12 (Shivajinagar, Bengaluru)", AppHost.outside.getDataString());
        Seed.click(R.id.navigateComplaint);
        assertEquals("google.navigation:q=12.9857,77.6057", AppHost.outside.getDataString());
    }

    @Test
    public void detailShowsTheComplaintsPictures() throws Exception {
        String[] w = Seed.world();
        // Uploads a picture as w[1] and attaches its file id as the first file_id of a new
        // complaint, so that complaint's detail pager should hold exactly one page.
        String fid = Seed.upload(w[1]);
        Seed.call("POST", "api/v1/complaint", w[1], "category_id", "1", "description", "Garbage dump by the lake",
                "latitude", "12.9857", "longitude", "77.6057", "location", "Shivajinagar, Bengaluru", "file_id[0]", fid);
        Seed.start(null);
        Activity a = Seed.click(R.id.rl_cc_bottom); // the newest card, the one with a picture
        assertTrue(Seed.texts(), Seed.texts().contains("Garbage dump by the lake"));
        // The pager count, not the text, proves the picture reached the detail.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void complaintsTabListsYoursCityNearby() throws Exception {
        Seed.world();
        Seed.start(null);
        // Tab 3 is the one holding the nested viewpagerComplaints pager with three pages.
        Seed.tab(3);
        View tab = ((MainActivity) AppHost.top()).viewPager.findViewById(R.id.viewpagerComplaints);
        ViewPager pages = (ViewPager) tab;
        List<String> seen = new ArrayList<>();
        // Each page is made current and settled before its text is read. Its class name is
        // recorded with the text so a failure shows which page was which.
        for (int i = 0; i < 3; i++) {
            pages.setCurrentItem(i);
            AppHost.settle();
            Fragment page = ((FragmentPagerAdapter) pages.getAdapter()).getItem(i);
            seen.add(page.getClass().getSimpleName() + ": " + texts(page.getView()));
        }
        // Expected order: the user's own list, empty here; then the city list with the seeded
        // complaint and its status; then the nearby list, which also shows the location.
        assertTrue(seen.get(0), seen.get(0).startsWith("MyComplaintsFragment") && seen.get(0).contains("No complaints yet"));
        assertTrue(seen.get(1), seen.get(1).contains("Big pothole near the bus stop") && seen.get(1).contains("Open"));
        assertTrue(seen.get(2), seen.get(2).contains("Big pothole near the bus stop") && seen.get(2).contains("Shivajinagar, Bengaluru"));
    }

    @Test
    public void yoursListsEachOfTwoComplaintsOnce() throws Exception {
        String[] w = Seed.world();
        // Two complaints by w[0]. A list that repeated any entry would exceed the expected size of
        // 2.
        Seed.complaint(w[0], "4", "Broken footpath slab");
        Seed.complaint(w[0], "4", "Streetlight out on 5th cross");
        Seed.start(null);
        Seed.tab(3);
        assertEquals(2, MyComplaintsFragment.complaints.size());
    }

    @Test
    public void nearbyGpsButtonWithoutAnAddressAsksAgain() throws Exception {
        // At a point the geocoder has no address for, the position is still stored and a
        // capture-failed toast appears. The tab keeps showing the earlier place.
        View nearby = nearbyAfterGpsFix(18.9067, 72.8147); // the geocoder knows no address here
        assertEquals(18.9067, AppController.latitude, 1e-9);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.location_capture_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(texts(nearby), texts(nearby).contains("Shivajinagar, Bengaluru"));
    }

    @Test
    @Config(shadows = PostComplaintTest.Places.class)
    public void nearbyGpsButtonShowsTheFoundAddressAndReloads() throws Exception {
        // Places is a shadow from PostComplaintTest. Clearing its table first keeps other tests'
        // entries out; then one address is mapped to the fix's coordinates.
        PostComplaintTest.Places.known.clear();
        PostComplaintTest.Places.add("Indiranagar, Bengaluru", 12.9719, 77.6412);
        View nearby = nearbyAfterGpsFix(12.9719, 77.6412);
        assertEquals("Indiranagar, Bengaluru", AppController.currentAddress);
        assertTrue(texts(nearby), texts(nearby).contains("Indiranagar, Bengaluru"));
        assertTrue(texts(nearby), texts(nearby).contains("Big pothole near the bus stop"));
    }

    @Test
    public void nearbyGpsButtonWithoutAFixSaysSo() throws Exception {
        // NaN means no fix is simulated, so the helper waits out the finder's timeout. The test
        // then checks the failure toast and that the progress overlay was removed.
        nearbyAfterGpsFix(Double.NaN, Double.NaN);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.location_capture_failed), ShadowToast.getTextOfLatestToast());
        assertNull(Seed.find(R.id.progress)); // the loading overlay is gone
    }

    @Test
    @Config(shadows = PostComplaintTest.Places.class)
    public void nearbyListFollowsAPlacePickedInTheSearchScreen() throws Exception {
        String[] w = Seed.world();
        // A second complaint placed at the searched place, so picking that place must move it to
        // the top of the Nearby list.
        Seed.call("POST", "api/v1/complaint", w[1], "category_id", "1", "description", "Garbage heap by the park",
                "latitude", "12.9299", "longitude", "77.5826", "location", "Jayanagar, Bengaluru, India");
        PostComplaintTest.Places.known.clear();
        PostComplaintTest.Places.add("Jayanagar, Bengaluru, India", 12.9299, 77.5826);
        Seed.start(null);
        View nearby = nearbyTab();
        assertEquals("Big pothole near the bus stop", NearbyFragment2.complaints.get(0).getDescription()); // the nearest to home
        // selectedLocation opens the place search screen, which becomes the top activity after
        // settling.
        Seed.find(nearby, R.id.selectedLocation).performClick();
        AutoCompleteTextView search = AppHost.settle().findViewById(R.id.searchLocation);
        search.setText("Jayanagar");
        // Polls for at most 200 settles, until the autocomplete adapter holds at least one
        // prediction.
        for (int i = 0; i < 200 && search.getAdapter().getCount() == 0; i++)
            AppHost.settle(); // the predictions come on a worker thread
        // The item listener is called directly with position 0, standing in for a tap on the first
        // prediction.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        AppHost.settle();
        assertEquals("Garbage heap by the park", NearbyFragment2.complaints.get(0).getDescription());
    }

    /** The Nearby page of the Complaints tab, shown; returns its view. */
    private static View nearbyTab() {
        Seed.tab(3);
        ViewPager pages = ((MainActivity) AppHost.top()).viewPager.findViewById(R.id.viewpagerComplaints);
        // Page 2 of the nested pager is Nearby. It is settled before its fragment's view is
        // returned.
        pages.setCurrentItem(2);
        AppHost.settle();
        return ((FragmentPagerAdapter) pages.getAdapter()).getItem(2).getView();
    }

    /** The Nearby tab after its GPS button and a fix at the given point (NaN: none comes); returns the tab's view. */
    private static View nearbyAfterGpsFix(double latitude, double longitude) throws Exception {
        // Each call sets up the world and restarts the app, so callers need no setup of their own.
        Seed.world();
        Seed.start(null);
        View nearby = nearbyTab();
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and an enabled GPS provider are in place before the click, so the NaN case
        // fails only for lack of a fix, not for lack of access.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Seed.find(nearby, R.id.currentLocation).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // For NaN the test really sleeps past the timeout, which adds about 21 seconds to the run.
        if (Double.isNaN(latitude))
            Thread.sleep(21000); // the location finder gives up after 20 s
        else
            shadowOf(manager).simulateLocation(fix);
        AppHost.settle();
        return nearby;
    }

    private static String texts(View v) {
        // Views that are not VISIBLE are skipped together with their children, so hidden text such
        // as an unused empty-state message does not count.
        if (v == null || v.getVisibility() != View.VISIBLE)
            return "";
        // Each TextView contributes its text followed by " | ", so neighbouring texts never run
        // together in contains() checks. Output is depth-first in child order.
        StringBuilder out = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + " | " : "");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    @Test
    public void homeFeedPagesAndPullsToRefresh() throws Exception {
        String[] w = Seed.world();
        // Eleven more complaints by w[1], more than the first page of the feed holds.
        for (int i = 2; i <= 12; i++)
            Seed.complaint(w[1], "1", "Garbage dump number " + i);
        Seed.start(null);
        // The first load holds 10 items. Scrolling far down loads the next page, bringing the
        // total to 12.
        assertEquals(10, Home.feedItems.size());
        View list = ((MainActivity) AppHost.top()).findViewById(R.id.mRecyclerview);
        RecyclerView rows = (RecyclerView) ((ViewGroup) list).getChildAt(0);
        rows.scrollBy(0, 100000);
        AppHost.settle();
        assertEquals(12, Home.feedItems.size());
        // A newer complaint added after loading; only a refresh can bring it into the feed.
        Seed.complaint(w[1], "7", "Streetlight out on 5th cross");
        SwipeRefreshLayout pull = (SwipeRefreshLayout) ((View) list.getParent()).findViewById(R.id.swipe_container);
        // The swipe layout is looked for near the list first, and otherwise in the whole top
        // activity.
        pull = pull != null ? pull : (SwipeRefreshLayout) AppHost.top().findViewById(R.id.swipe_container);
        // SwipeRefreshLayout offers no public way to fire a pull, so its private mListener is read
        // by reflection and called as the gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh(); // the pull gesture's end
        AppHost.settle();
        // The refresh starts over from the first page: back to 10 items, with the new complaint
        // among them.
        assertEquals(10, Home.feedItems.size());
        assertTrue(Seed.texts(), Seed.texts().contains("Streetlight out on 5th cross"));
    }

    @Test
    public void primerCardOpensItsLink() throws Exception {
        Seed.world();
        // Registers a primer card with a title, an image and a link. Clicking it by title must
        // send a VIEW intent for the link, not for the image.
        Backend.primerCard("Know your ward", "https://www.civic-app.example/images/ward.png", "https://www.civic-app.example/ward");
        Seed.start(null);
        assertTrue(Seed.texts(), Seed.texts().contains("Big pothole near the bus stop")); // listed below the primer
        Seed.clickText("Know your ward");
        assertEquals(Intent.ACTION_VIEW, AppHost.outside.getAction());
        assertEquals("https://www.civic-app.example/ward", AppHost.outside.getDataString());
    }

    @Test
    public void promoCardOpensPostComplaint() throws Exception {
        Seed.world();
        Backend.promoCard("post_complaint", "https://www.civic-app.example/images/post.png");
        Seed.start(null);
        // The promo card is the first feed item, with feed type "10". Its pac view must open the
        // post-complaint flow.
        assertEquals("10", Home.feedItems.get(0).getFeedType());
        Activity a = Seed.click(R.id.pac);
        assertTrue(String.valueOf(a), a instanceof PostComplaintSelectCategory);
    }

    @Test
    public void searchComplaints() throws Exception {
        String[] w = Seed.world();
        // A complaint that must not match the query, proving the search filters instead of listing
        // everything.
        Seed.complaint(w[1], "13", "Stray dogs chase children");
        Activity a = Seed.start(null);
        // The search menu item is fired directly on the activity rather than through a menu tap.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.searchMenu));
        a = AppHost.settle();
        assertTrue(String.valueOf(a), a instanceof SearchComplaintsActivity);
        EditText query = a.findViewById(R.id.searchText);
        query.setText("pothole");
        // The IME search action runs the query. A second query that matches nothing must show the
        // empty-state text.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle();
        assertTrue(Seed.texts(), Seed.texts().contains("Big pothole near the bus stop"));
        assertFalse(Seed.texts(), Seed.texts().contains("Stray dogs"));
        query.setText("nothing like this");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle();
        assertTrue(Seed.texts(), Seed.texts().contains("No complaints yet"));
    }

    @Test
    public void deepLinkOpensDetail() throws Exception {
        String[] w = Seed.world();
        // A complaint link as launch data opens that complaint's detail directly instead of the
        // main screen.
        Activity a = Seed.start("https://www.civic-app.example/complaints/" + w[2]);
        assertTrue(a instanceof ComplaintDetail);
        assertTrue(Seed.texts(), Seed.texts().contains("Big pothole near the bus stop"));
        a = Seed.click(R.id.tv_username); // the author, another user
        assertTrue(String.valueOf(a), a instanceof OtherProfileViewActivity);
    }
}
