/*
 * Wraps SecurePrefManager for reading and writing string preferences and passes each key and value
 * to AppController.logEvent on every read and write. resetSelectedEvent blanks the keys that hold
 * an event being edited and resets the picked image. clearAll wipes every stored preference.
 */
package com.evvotra.appdata;

import android.app.Activity;
import android.content.Context;

import com.prashantsolanki.secureprefmanager.SecurePrefManager;
import com.evvotra.model.GalleryImage;

public class PrefsHelper {

    public static void savePref(Context c, String key, String value) {
        SecurePrefManager.with(c).set(key).value(value).go();
        AppController.logEvent(key, value);
    }

    public static String getPref(Context c, String key, String defaultValue) {
        // Returned when the read throws, so callers can receive "NA" instead of their own default.
        String v = "NA";
        try {
            v = SecurePrefManager.with(c)
                    .get(key)
                    .defaultValue(defaultValue)
                    .go();
            AppController.logEvent(key, v);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return v;
    }

    public static void clearAll(Context context) {
        SecurePrefManager.with(context).clear().confirm();
    }

    public static void resetSelectedEvent(Activity activity) {
        PrefsHelper.savePref(activity, "selectedEventEndDateTime", "");
        PrefsHelper.savePref(activity, "selectedEventStartDateTime", "");
        PrefsHelper.savePref(activity, "selectedEventCategories", "");
        PrefsHelper.savePref(activity, "selectedEventLatitude", "");
        PrefsHelper.savePref(activity, "selectedEventLongitude", "");
        PrefsHelper.savePref(activity, "selectedEventLandmark", "");
        PrefsHelper.savePref(activity, "selectedEventLocation", "");
        PrefsHelper.savePref(activity, "selectedEventDescription", "");
        PrefsHelper.savePref(activity, "selectedEventTitle", "");
        // Resetting the picked image together with the keys means a new event starts without the
        // previous image.
        AppController.pickedImage = new GalleryImage();
    }

    public static void resetVolunteerName(Activity activity) {
        PrefsHelper.savePref(activity, "selectedVolunteerName", "");
    }
}
