/*
 * Covers the Notifications tab, page 4 of MainActivity's pager, and push messages handled by the
 * Firebase services. Tests first build server state with call(): another user votes and follows,
 * or complaints are posted. They then reach the tab through notificationsTab() and find rows
 * through row(), which binds adapter positions into fresh holders. Static fields such as
 * AppController.selectedComplaint, AppState.pushToken and NotificationsFragment.unreadItems are
 * shared by the app and the tests, so a test resets what it is about to read. The helpers are
 * package-visible so other tests in the package can reuse them.
 */
package com.evvotra.notifications;

import static com.evvotra.post.PostComplaintTest.call;
import static com.evvotra.post.PostComplaintTest.newMobile;
import static com.evvotra.post.PostComplaintTest.signedUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.evvotra.AppHost;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.backend.Backend;
import com.evvotra.core.AnnouncementDetail;
import com.evvotra.core.ComplaintDetail;
import com.evvotra.core.EREventDetail;
import com.evvotra.core.MainActivity;
import com.evvotra.core.R;
import com.evvotra.core.Splashscreen;
import com.evvotra.firebase.MyFirebaseInstanceIDService;
import com.evvotra.firebase.MyFirebaseMessagingService;
import com.evvotra.fragment.NotificationsFragment;
import com.evvotra.model.Complaint;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 14: the Notifications tab and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void notificationsTabOpensMarksReadAndFollows() throws Exception {
        JSONObject me = signedUp(newMobile());
        String complaint = postedComplaint(me);
        // A second user is created so that its vote-up and follow give the first user the
        // notifications tested below.
        String other = newMobile();
        call("POST", "https://api.civicreports.example/api/v1/user", "login_id=" + other);
        // Backend.lastOtp returns the OTP issued for that number, which lets the second user
        // verify and obtain an apiToken.
        String token = call("POST", "https://api.civicreports.example/api/v1/auth/verify-otp", "login_id=" + other + "&otp=" + Backend.lastOtp(other))
                .getJSONObject("data").getString("apiToken");
        call("POST", "https://api.civic-app.example/api/v1/voteup", "complaint_id=" + complaint + "&token=" + token);
        call("POST", "https://api.example/api/v1/follow/" + me.getString("id"), "token=" + token);

        MainActivity main = notificationsTab();
        // R.id.list is the unread list; row() binds through its adapter, so the clicked views
        // carry the adapter's listeners.
        RecyclerView unread = main.findViewById(R.id.list);
        // Clicking a vote-up row's top container must open ComplaintDetail with selectedComplaint
        // set to the voted complaint.
        row(unread, "New vote-up").findViewById(R.id.rl_top_cc).performClick();
        assertTrue(AppHost.settle() instanceof ComplaintDetail);
        assertEquals(complaint, AppController.selectedComplaint.getId());
        AppHost.top().finish();
        // An identity check: going back lands on the same MainActivity instance, not a new launch.
        assertTrue(AppHost.settle() == main);
        row(unread, "Water supply interruption").findViewById(R.id.rl_top_cc).performClick(); // the city's announcement
        assertTrue(AppHost.settle() instanceof AnnouncementDetail);
        assertTrue(AppHost.texts().contains("Water supply will be interrupted tomorrow from 10 am to 4 pm for pipeline repairs."));
        AppHost.top().finish();
        AppHost.settle();
        row(unread, "Ward committee meeting").findViewById(R.id.rl_top_cc).performClick(); // the city's event
        assertTrue(AppHost.settle() instanceof EREventDetail);
        assertTrue(AppHost.texts().contains("Residents are invited to the monthly ward committee meeting."));
        AppHost.top().finish();
        assertTrue(AppHost.settle() == main);

        TextView follow = row(unread, "A citizen").findViewById(R.id.follow_unfollow); // "started following you"
        assertEquals(main.getString(R.string.follow), follow.getText().toString());
        follow.performClick();
        // The loader is looked up right after the click and before settling, while it is still the
        // newest child of the overlay's parent.
        android.view.ViewGroup frame = (android.view.ViewGroup) main.findViewById(R.id.loading_overlay).getParent(); // where loaders are added
        View loader = frame.getChildAt(frame.getChildCount() - 1).findViewById(R.id.progress); // the follow's
        AppHost.settle();
        assertEquals("You are now following A citizen", ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.following), follow.getText().toString());
        assertEquals(View.GONE, loader.getVisibility()); // hidden once answered
        follow.performClick(); // unfollowing asks first
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling after the positive button runs the unfollow request, whose answer produces the
        // toast.
        AppHost.settle();
        assertEquals("You have unfollowed A citizen", ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.follow), follow.getText().toString());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.notifs)); // mark all as read
        AppHost.settle();
        assertEquals("All notifications have been marked as read", ShadowToast.getTextOfLatestToast());
        // unreadItems is static on the fragment, so marking all as read can be checked directly.
        assertEquals(0, NotificationsFragment.unreadItems.size());
        ((SlidingDrawer) main.findViewById(R.id.SlidingDrawer)).open(); // the read list
        // Settling after the drawer opens lets the read list load its page.
        AppHost.settle();
        // row() throws an AssertionError when no row has the title, so these two lines assert that
        // both notifications moved to the read list.
        row(main.findViewById(R.id.listRead), "New vote-up");
        row(main.findViewById(R.id.listRead), "A citizen");
    }

    @Test
    public void pushTokenIsRegisteredAtStartAndAPushOpensItsScreen() throws Exception {
        JSONObject me = signedUp(newMobile());
        String complaint = postedComplaint(me);
        // Clearing the token first means the assertion below can only pass if this start
        // registered it.
        AppState.pushToken = null;
        AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), Splashscreen.class));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), AppState.pushToken); // what log-in sends as device_token
        // Starting the instance-id service with its refresh action must store the current token
        // under the "deviceToken" pref.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), PrefsHelper.getPref(RuntimeEnvironment.getApplication(), "deviceToken", "")); // as Firebase refreshes it
        // subject_type "detail" with the complaint's id as subject_id is what routes the tap to
        // ComplaintDetail.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("subject_type", "detail")
                .putExtra("subject_id", complaint).putExtra("title", "Status changed")
                .putExtra("desc", "Your complaint C" + complaint + " was marked ON THE JOB");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The service is expected to post under id 100; getNotification returns null for any other
        // id, so assertNotNull checks the id as well.
        Notification shown = shadowOf(manager).getNotification(100);
        assertNotNull(shown);
        assertEquals("Status changed", shadowOf(shown).getContentTitle().toString());
        assertEquals("Your complaint C" + complaint + " was marked ON THE JOB", shadowOf(shown).getContentText().toString());
        // Sending the content intent starts its activity the way a tap would; settle then returns
        // that screen.
        shown.contentIntent.send(); // tapped
        Activity screen = AppHost.settle();
        assertTrue(screen instanceof ComplaintDetail);
        assertEquals(complaint, AppController.selectedComplaint.getId());
    }

    @Test
    public void aPushWithAPictureShowsIt() {
        // Only the messaging service is exercised here, so the backend is started without signing
        // anyone up.
        AppHost.startBackend();
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "Lake clean-up on Sunday")
                .putExtra("desc", "Join the volunteers at 7 am").putExtra("icon", "https://www.civicapp.example/android/images/account.png");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The icon URL must end up as the notification's big picture, which is stored under
        // EXTRA_PICTURE.
        assertNotNull(shadowOf(manager).getNotification(100).extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void pullToRefreshOnTheUnreadListStopsSpinningAndStaysOn() throws Exception {
        JSONObject me = signedUp(newMobile());
        MainActivity main = notificationsTab();
        NotificationsFragment tab = (NotificationsFragment) ((FragmentPagerAdapter) main.viewPager.getAdapter()).getItem(4);
        SwipeRefreshLayout pull = tab.getView().findViewById(R.id.swipe_container);
        // The first pull happens with only the sign-up's notifications present.
        pull(tab, pull);
        assertFalse(pull.isRefreshing()); // the unread list's one page is in
        // Eleven more complaints are posted after the first pull, so the next pull has two pages
        // to load.
        for (int i = 0; i < 11; i++)
            postedComplaint(me); // a "Complaint posted" notification each: two pages
        pull(tab, pull);
        ((RecyclerView) main.findViewById(R.id.list)).scrollBy(0, 100000);
        // Scrolling far down asks for the next page, and settling lets it arrive.
        AppHost.settle();
        assertTrue(pull.isEnabled()); // the second page is in
        Backend.reset(); // the server has lost the session: the unread call fails
        pull(tab, pull);
        assertFalse(pull.isRefreshing());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.empty_view).getVisibility()); // no claim of "No new notifications"
    }

    @Test
    public void readListPagesAsItScrollsAndEmptiesWhenReopened() throws Exception {
        JSONObject me = signedUp(newMobile());
        // Twelve posted complaints give twelve notifications, enough to need a second page of the
        // read list.
        for (int i = 0; i < 12; i++)
            postedComplaint(me);
        call("PUT", "https://api.civicreports.example/api/v1/notifications", "token=" + me.getString("apiToken")); // all read
        MainActivity main = notificationsTab();
        SlidingDrawer drawer = main.findViewById(R.id.SlidingDrawer);
        drawer.open();
        AppHost.settle();
        RecyclerView read = main.findViewById(R.id.listRead);
        // Scrolling to the end triggers the next page of the read list, and settling completes
        // that load.
        read.scrollBy(0, 100000);
        AppHost.settle();
        int rows = 0;
        // A notification counts 1 and a day header 0, so the sum is the number of notifications
        // loaded; twelve notifications under two headers, for example, sum to 12.
        for (int i = 0; i < read.getAdapter().getItemCount(); i++)
            rows += read.getAdapter().getItemViewType(i); // 1 a notification, 0 a day header
        assertTrue(String.valueOf(rows), rows > 10); // the second page is in
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.list)).getAdapter().getItemCount()); // the unread list keeps its own
        drawer.close();
        AppHost.settle();
        drawer.open();
        read.scrollBy(0, -100000); // while the read list loads again
        AppHost.settle();
        // row() throws unless a "Complaint posted" row is bound again after the drawer is
        // reopened.
        row(read, "Complaint posted");
    }

    /** The Notifications tab, shown after the start. */
    static MainActivity notificationsTab() {
        AppController.selectedComplaint = new Complaint(); // a new process's: no push has picked a complaint
        MainActivity main = (MainActivity) AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), Splashscreen.class));
        // Page 4 is the Notifications tab; settling lets its lists load before the caller reads
        // them.
        main.viewPager.setCurrentItem(4);
        AppHost.settle();
        return main;
    }

    /** Pulls the list down to refresh, as the gesture does: the spinner shows and the tab refreshes. */
    static void pull(NotificationsFragment tab, SwipeRefreshLayout pull) {
        // Turning the spinner on first copies the gesture, so the caller can later check whether
        // the tab turned it off.
        pull.setRefreshing(true);
        tab.onRefresh();
        AppHost.settle();
    }

    /** A complaint the user posted (through the backend, as the post-a-complaint job leaves it). */
    static String postedComplaint(JSONObject user) throws Exception {
        // Everything but the token is fixed; the new complaint's id is read from the answer's
        // data.id.
        return call("POST", "https://api.civicreports.example/api/v1/complaint", "category_id=1&description=Garbage+dump+behind+the+market"
                + "&latitude=12.9716&longitude=77.5946&location=MG+Road&token=" + user.getString("apiToken")).getJSONObject("data").getString("id");
    }

    /** The row of a notification list whose title is the given one, bound by the list's adapter. */
    static View row(RecyclerView list, String title) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // View type 1 is a notification row; any other type is a day header and is skipped
            // before binding.
            if (adapter.getItemViewType(i) != 1)
                continue; // a day header
            // A fresh holder per position binds rows that are not laid out on screen too, with the
            // listeners the adapter attaches.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 1);
            adapter.bindViewHolder(holder, i);
            if (((TextView) holder.itemView.findViewById(R.id.tv_username)).getText().toString().equals(title))
                return holder.itemView;
        }
        // Reached only when no bound row carries the title, which fails the calling test.
        throw new AssertionError("no notification " + title);
    }
}
