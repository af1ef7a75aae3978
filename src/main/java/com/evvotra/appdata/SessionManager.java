/*
 * Stores and clears the session token in the "demoPref" preferences file, the same file
 * LoginChecker reads from a companion app. commit writes synchronously, so the token is on disk
 * before saveToken returns.
 */
package com.evvotra.appdata;

import android.app.Activity;
import android.content.SharedPreferences;

import com.evvotra.core.MainActivity;

public class SessionManager {

    private static SessionManager instance;

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void saveToken(Activity activity, String token) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("demoPref", 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("token", token);
        edit.commit();
    }

    public void logout(Activity activity) {
        try {
            // Finishing MainActivity and clearing the file share one try block, so an exception
            // from the first step skips the clear and is ignored.
            MainActivity.activity.finish();

            SharedPreferences.Editor edit = activity.getSharedPreferences("demoPref", 0).edit();
            edit.clear();
            edit.commit();
        } catch (Exception ex) {
            //do nothing
        }
    }
}
