package com.evvotra.appdata;

import android.app.Activity;
import android.content.Context;

import com.c.a.a_2;
import com.evvotra.model.GalleryImage;

public class PrefsHelper {

    public static void savePref(Context c, String key, String value) {
        a_2.a(c).a(key).a(value).a();
        AppController.logEvent(key, value);
    }

    public static String getPref(Context c, String key, String defaultValue) {
        String v = "NA";
        try {
            v = a_2.a(c)
                    .b(key)
                    .a(defaultValue)
                    .b();
            AppController.logEvent(key, v);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return v;
    }

    public static void clearAll(Context context) {
        a_2.a(context).a().a();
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
        AppController.sortOrder = new GalleryImage();
    }

    public static void resetVolunteerName(Activity activity) {
        PrefsHelper.savePref(activity, "selectedVolunteerName", "");
    }
}
