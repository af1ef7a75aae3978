/*
 * Marks the user as logged in when a companion app signed with the same certificate already holds
 * a session token. checkLoginStatus asks findAppContext for that app's context and reads the token
 * from its "demoPref" preferences, the same file and key SessionManager writes. When a real token
 * is found, it saves isLoggedIn as "1". findAppContext tries three package names in a fixed order
 * and stops at the first that opens. The flag is only ever set; a missing token leaves the stored
 * value unchanged.
 */
package com.evvotra.appdata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class LoginChecker {

    private static LoginChecker instance;

    public static LoginChecker getInstance() {
        if (instance == null) {
            instance = new LoginChecker();
        }
        return instance;
    }

    public void checkLoginStatus(Activity activity) {
        Context c = findAppContext(activity);
        if (c != null) {
            SharedPreferences preferences = c.getSharedPreferences("demoPref", 0);
            // The default text is a sentinel for a missing token; any other stored value, even an
            // empty string, counts as logged in.
            String token = preferences.getString("token", "No token for you");
            if (!token.equalsIgnoreCase("No token for you")) {
                PrefsHelper.savePref(activity, "isLoggedIn", "1");
            }
        }
    }

    // Looks for an installed companion app whose stored session can be reused.
    private Context findAppContext(Activity activity) {
        // Each later package is tried only when every earlier one failed, and null is returned
        // when all three fail.
        boolean loginSessionNotFound = false;
        Context context = null;

        try {
            context = createPackageContextWithSameSigner(activity, "com.ichangemycity.swachhbharat");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            loginSessionNotFound = true;
        }

        if (loginSessionNotFound) {
            try {
                context = createPackageContextWithSameSigner(activity, "com.ichangemycity.publiceye");
                loginSessionNotFound = false;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                loginSessionNotFound = true;
            }
        }

        if (loginSessionNotFound) {
            try {
                context = createPackageContextWithSameSigner(activity, "com.ichangemycity.publiceyemeerut");
                loginSessionNotFound = false;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                loginSessionNotFound = true;
            }
        }

        if (loginSessionNotFound) {
            return null;
        }
        return context;
    }

    // Opens the companion app's context only when it is signed with the same certificate as this app.
    private Context createPackageContextWithSameSigner(Activity activity, String packageName) throws PackageManager.NameNotFoundException {
        // A package that is not installed also fails the signature check, so both cases end as
        // NameNotFoundException and the caller moves on to the next name.
        if (activity.getPackageManager().checkSignatures(activity.getPackageName(), packageName) != PackageManager.SIGNATURE_MATCH) {
            throw new PackageManager.NameNotFoundException(packageName);
        }
        return activity.createPackageContext(packageName, 0);
    }
}
