/*
 * Drives the profile screens end to end under Robolectric, against the backend that Backend
 * starts. Each test seeds users and complaints through Seed and launches the app as the signed-in
 * user. It then moves between screens by clicking view ids and checks the shown texts as well as
 * what the backend or the app's prefs now hold. Every test calls Seed.world() first, then
 * Seed.start, and only then navigates, because each click acts on whatever activity AppHost
 * reports on top.
 */
package com.evvotra.complaints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evvotra.AppHost;
import com.facebook.FacebookSdk;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.core.OtherProfileViewActivity;
import com.evvotra.core.PostedComplaintActivity;
import com.evvotra.core.ProfileViewActivity;
import com.evvotra.core.R;
import com.evvotra.core.SelectImageDialogActivity;
import com.evvotra.core.SelectLanguage;
import com.evvotra.core.SharedComplaintsActivity;
import com.evvotra.core.UpdateProfile;
import com.evvotra.core.VotedupComplaintActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Reads a user back from the backend's user route with the given session token, so a test can
     * check what a save really stored rather than what the screen shows.
     */
    private static JSONObject user(String token, String id) throws Exception {
        return Seed.call("GET", "api/v1/user/" + id, token).getJSONObject("data");
    }

    /**
     * Reads the app's prefs with an empty default, so a key that was removed and a key set to
     * empty read the same in logOut.
     */
    private static String pref(String key) {
        return PrefsHelper.getPref(RuntimeEnvironment.getApplication(), key, "");
    }

    @Test
    public void ownProfileListsPostedAndVotedUp() throws Exception {
        String[] w = Seed.world();
        // The signed-in user (w[0]) posts one complaint and votes up the other user's complaint
        // w[2], so each list opened below has exactly one known entry.
        Seed.complaint(w[0], "9", "No water since Monday");
        Seed.call("POST", "api/v1/voteup", w[0], "complaint_id", w[2]);
        Seed.start(null);
        Seed.drawer();
        Activity a = Seed.click(R.id.profileSettings);
        assertTrue(String.valueOf(a), a instanceof ProfileViewActivity);
        // The profile screen must show the signed-in user's mobile number and place, both taken
        // from the seeded sign-up.
        assertTrue(Seed.texts(), Seed.texts().contains("9876500001"));
        assertTrue(Seed.texts(), Seed.texts().contains("Shivajinagar, Bengaluru"));
        a = Seed.click(R.id.complaintsPosted);
        assertTrue(a instanceof PostedComplaintActivity);
        assertTrue(Seed.texts(), Seed.texts().contains("No water since Monday"));
        // Closing the posted list and settling brings the profile back on top, which the next
        // click needs.
        a.finish();
        AppHost.settle();
        a = Seed.click(R.id.complaintsVotedup);
        assertTrue(a instanceof VotedupComplaintActivity);
        // The voted-up list holds the other user's complaint that Seed.world posted.
        assertTrue(Seed.texts(), Seed.texts().contains("Big pothole near the bus stop"));
    }

    @Test
    public void editProfileName() throws Exception {
        String[] w = Seed.world();
        Seed.start(null);
        Seed.drawer();
        Seed.click(R.id.profileSettings);
        Activity a = Seed.click(R.id.userDetails);
        assertTrue(String.valueOf(a), a instanceof UpdateProfile);
        ((EditText) a.findViewById(R.id.name)).setText("Asha Rao");
        a = Seed.click(R.id.saveProfile);
        assertTrue(String.valueOf(a), a instanceof ProfileViewActivity);
        assertTrue(Seed.texts(), Seed.texts().contains("Asha Rao"));
        // The save is checked on the backend too: the id pref written by Seed.signedIn selects the
        // user, and that profile's fullName must hold the new name.
        assertEquals("Asha Rao", user(w[0], pref("id")).getJSONObject("profile").getString("fullName"));
    }

    @Test
    public void avatarFromCamera() throws Exception {
        Seed.world();
        Seed.start(null);
        Seed.drawer();
        Seed.click(R.id.profileSettings);
        // The profile's camera view first opens the image chooser, and Seed.photo then plays the
        // camera inside it.
        Activity chooser = Seed.click(R.id.camera);
        assertTrue(String.valueOf(chooser), chooser instanceof SelectImageDialogActivity);
        Activity a = Seed.photo();
        assertTrue(String.valueOf(a), a instanceof ProfileViewActivity);
        assertEquals("Your profile picture has been updated", ShadowToast.getTextOfLatestToast());
        // A server upload path in the stored picture pref shows that the image reached the backend
        // and not only the screen.
        assertTrue(pref("userProfileImage"), pref("userProfileImage").contains("/uploads/"));
    }

    @Test
    public void logOut() throws Exception {
        Seed.world();
        FacebookSdk.setAutoLogAppEventsEnabled(false); // the SDK as its init provider leaves it at the app's start
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        Seed.start(null);
        Seed.drawer();
        Seed.click(R.id.profileSettings);
        Seed.click(R.id.logout);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity a = AppHost.settle();
        // After log-out the app returns to language selection and no session token is left in
        // prefs.
        assertTrue(String.valueOf(a), a instanceof SelectLanguage);
        assertEquals("", pref("token"));
    }

    @Test
    public void otherUsersProfileFromCard() throws Exception {
        Seed.world();
        Seed.start(null);
        // Tapping the top of the first complaint card opens its author's profile. The signed-in
        // user posted nothing here, so that author is the other user.
        Activity a = Seed.click(R.id.rl_cc_top);
        assertTrue(String.valueOf(a), a instanceof OtherProfileViewActivity);
        // The profile's list entry is a RippleView, whose listener runs only once its ripple has
        // been drawn, hence Seed.ripple instead of a plain click.
        a = Seed.ripple(R.id.rippleView);
        assertTrue(String.valueOf(a), a instanceof PostedComplaintActivity);
        assertTrue(Seed.texts(), Seed.texts().contains("Big pothole near the bus stop"));
    }

    /** Scrolls a complaint list to its end, which asks for the next page, and refreshes it before that page is answered. */
    private static void refreshWhileTheNextPageLoads(Activity list) {
        ((RecyclerView) ((ViewGroup) list.findViewById(R.id.mRecyclerview)).getChildAt(0)).scrollBy(0, 100000);
        ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        // One settle answers both the page-2 request and the refresh; the list must keep only the
        // refresh's first page.
        AppHost.settle();
    }

    @Test
    public void complaintListsDropAPageAskedForBeforeARefresh() throws Exception {
        String[] w = Seed.world();
        // Twelve complaints in all: the seeded one plus eleven by the other user. The first page
        // holds 10, so a size of 10 means page 2 was dropped, and 12 would mean it was appended.
        List<String> ids = new ArrayList<>(List.of(w[2]));
        for (int i = 1; i <= 11; i++)
            ids.add(Seed.complaint(w[1], "4", "Overflowing drain number " + i));
        for (String id : ids) {
            // The signed-in user votes up and shares every one, so the voted-up and shared lists
            // each hold 12, as does the other user's posted list.
            Seed.call("POST", "api/v1/voteup", w[0], "complaint_id", id);
            Seed.call("POST", "api/v1/share-complaint/" + id, w[0], "share_service", "facebook");
        }
        Seed.start(null);
        Seed.drawer();
        Activity profile = Seed.click(R.id.profileSettings);
        refreshWhileTheNextPageLoads(Seed.click(R.id.complaintsVotedup));
        assertEquals(10, VotedupComplaintActivity.complaints.size()); // page 1 alone, without the older page 2
        // Closing the voted-up list and the profile returns to the main feed, where the complaint
        // card is.
        AppHost.top().finish();
        profile.finish();
        AppHost.settle();
        Seed.click(R.id.rl_cc_top);
        refreshWhileTheNextPageLoads(Seed.ripple(R.id.rippleView));
        // This is the other user's posted list, reached through the card and that user's profile.
        assertEquals(10, PostedComplaintActivity.complaints.size());
        // The shared list is opened directly by intent, as in sharedComplaintsList.
        AppHost.top().startActivity(new Intent(AppHost.top(), SharedComplaintsActivity.class));
        refreshWhileTheNextPageLoads(AppHost.settle());
        assertEquals(10, SharedComplaintsActivity.complaints.size());
    }

    @Test
    public void sharedComplaintsList() throws Exception {
        String[] w = Seed.world();
        // Only one share is made, so the list should show just the seeded complaint.
        Seed.call("POST", "api/v1/share-complaint/" + w[2], w[0], "share_service", "facebook");
        Seed.start(null);
        AppHost.top().startActivity(new Intent(AppHost.top(), SharedComplaintsActivity.class)); // no screen of the app opens it
        Activity a = AppHost.settle();
        assertTrue(String.valueOf(a), a instanceof SharedComplaintsActivity);
        assertTrue(Seed.texts(), Seed.texts().contains("Big pothole near the bus stop"));
    }
}
