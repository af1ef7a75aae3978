package com.evvotra.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvotra.AppHost;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.backend.Backend;
import com.evvotra.core.MainActivity;
import com.evvotra.core.R;
import com.evvotra.core.SelectLanguage;
import com.evvotra.core.Splashscreen;
import com.evvotra.core.UserOTPVerification;
import com.evvotra.core.UserSignUpEmailAddress;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start and signing up (issue 8): launcher to language, sign-up and main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSignUpTest {

    private static final Random random = new Random();

    /** A mobile number no earlier test used. */
    private static String newMobile() {
        return "9" + String.format("%09d", random.nextInt(1000000000));
    }

    private static Activity start(Intent intent) {
        return AppHost.launch(intent.setClass(RuntimeEnvironment.getApplication(), Splashscreen.class));
    }

    private static Activity startFresh() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /** Taps the first language row on the language screen. */
    private static Activity chooseLanguage() {
        RecyclerView list = AppHost.top().findViewById(R.id.languageList);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.text1).performClick();
        return AppHost.settle();
    }

    private static void type(int id, String text) {
        ((EditText) AppHost.top().findViewById(id)).setText(text);
        AppHost.settle();
    }

    private static Activity click(int id) {
        AppHost.top().findViewById(id).performClick();
        return AppHost.settle();
    }

    /** Launcher -> language -> mobile number -> OTP -> main screen. */
    private static Activity signUpWithMobile(String mobile) {
        startFresh();
        chooseLanguage();
        type(R.id.usernameEditText, mobile);
        click(R.id.number_verify);
        type(R.id.otp, Backend.lastOtp(mobile));
        return click(R.id.verification);
    }

    private static String pref(String key) {
        return PrefsHelper.getPref(RuntimeEnvironment.getApplication(), key, "");
    }

    @Test
    public void newUserSignsUpWithMobileAndOtpAndReachesMainScreen() {
        assertTrue(startFresh() instanceof SelectLanguage);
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
        assertEquals(5, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        assertNotNull(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.report_bug));
    }
}
