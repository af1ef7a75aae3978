/*
 * Checks the navigation drawer's entries and the start-up prompt to update, from a signed-up user
 * launched through Splashscreen into MainActivity. The drawer test calls onNavigationItemSelected
 * directly and uses AppHost.settle() or the application's record of started intents to see what
 * each item opened. Each opened screen is finished before the next item, so every check sees only
 * the screen its own item started. The update test publishes a higher version on Backend and
 * restores it in a finally block, because that state outlives the test.
 */
package com.evvotra.notifications;

import static com.evvotra.post.PostComplaintTest.newMobile;
import static com.evvotra.post.PostComplaintTest.signedUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;

import com.evvotra.AppHost;
import com.evvotra.backend.Backend;
import com.evvotra.core.CityPulseWebViewActivity;
import com.evvotra.core.GenericWebViewActivity;
import com.evvotra.core.MainActivity;
import com.evvotra.core.R;
import com.evvotra.core.Splashscreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 14: the drawer's pages and links, and the prompt to update the app. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void drawerOpensCityPulsePrivacyPolicyRatingAndBugReport() throws Exception {
        // A signed-up user makes the splash screen route to MainActivity; without one the cast
        // below would fail.
        signedUp(newMobile());
        MainActivity main = (MainActivity) AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), Splashscreen.class));
        // The drawer's menu is fetched once, and each item is looked up by id from it.
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(drawer.findItem(R.id.cityPulse).isVisible());
        assertEquals("City Pulse", drawer.findItem(R.id.cityPulse).getTitle().toString()); // from the city's config

        main.onNavigationItemSelected(drawer.findItem(R.id.cityPulse));
        // settle returns the activity on top once pending work has run, so instanceof shows which
        // screen the item opened.
        assertTrue(AppHost.settle() instanceof CityPulseWebViewActivity);
        // The web screens name their view differently: R.id.webview here, R.id.webView on the
        // privacy policy screen.
        assertEquals("https://www.civicapp.example/city-pulse?cityID=1", shadowOf((WebView) AppHost.top().findViewById(R.id.webview)).getLastLoadedUrl());
        AppHost.top().finish();
        // Finishing and settling brings MainActivity back before its toolbar is inspected.
        AppHost.settle();
        assertNotNull(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.searchMenu)); // the toolbar keeps its actions

        main.onNavigationItemSelected(drawer.findItem(R.id.nav_privacypolicy));
        assertTrue(AppHost.settle() instanceof GenericWebViewActivity);
        assertEquals("https://www.civicapp.example/privacy-policy-mobile?app=civicapp", shadowOf((WebView) AppHost.top().findViewById(R.id.webView)).getLastLoadedUrl());
        AppHost.top().finish();
        AppHost.settle();

        main.onNavigationItemSelected(drawer.findItem(R.id.rate_us_on_playstore));
        // External intents are not resolved to screens; getNextStartedActivity takes them off the
        // application's record, in the order they were started.
        Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.evvotra.core", rate.getDataString());

        main.onNavigationItemSelected(drawer.findItem(R.id.report_bug));
        // The bug report is started wrapped in a chooser, so the mail intent is read from its
        // EXTRA_INTENT.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The recipient list is expected to begin with this address followed by a comma, so
        // further recipients follow it.
        assertTrue(mail.getData().getSchemeSpecificPart().startsWith("feedback.one@civicorg.example,"));
        assertEquals(main.getString(R.string.app_name) + " - Android App - Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aNewerReleaseIsOfferedAtStart() throws Exception {
        signedUp(newMobile());
        Backend.publishVersion("2"); // the installed version code is 1
        // The finally block restores version "1" even if the launch throws, since later tests
        // share Backend's state.
        try {
            AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), Splashscreen.class));
        } finally {
            Backend.publishVersion("1");
        }
        // The prompt's title, taken from the app's own string, must be among the texts currently
        // shown.
        assertTrue(AppHost.texts().contains(AppHost.top().getString(R.string.youAreNotUpdatedTitle)));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the button's handler, which starts the store intent read
        // next.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.evvotra.core", store.getDataString());
        assertTrue(AppHost.settle() instanceof MainActivity); // the start goes on: tabs and drawer
    }
}
