// Stand-in for Secure-Pref-Manager's SecurePrefManager (com.prashantsolanki.secureprefmanager):
// reads, writes and clears String values in the app's default SharedPreferences, in plain text
// (the library's encryption is not rebuilt).
package com.prashantsolanki.secureprefmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Each with() call wraps the app's default SharedPreferences, and writes go through apply(), so
 * they are saved asynchronously; clear().confirm() wipes that whole default file, including keys
 * this class never set.
 */
public class SecurePrefManager {

    private final SharedPreferences preferences;

    private SecurePrefManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SecurePrefManager with(Context context) {
        return new SecurePrefManager(context);
    }

    public Setter set(String key) {
        return new Setter(key);
    }

    public Getter get(String key) {
        return new Getter(key);
    }

    public Deleter clear() {
        return new Deleter();
    }

    public class Setter {

        private final String key;
        private String value;

        Setter(String key) {
            this.key = key;
        }

        public Setter value(String value) {
            this.value = value;
            return this;
        }

        public void go() {
            preferences.edit().putString(key, value).apply();
        }
    }

    public class Getter {

        private final String key;

        Getter(String key) {
            this.key = key;
        }

        public DefaultValueString defaultValue(String defaultValue) {
            return new DefaultValueString(key, defaultValue);
        }
    }

    public class DefaultValueString {

        private final String key;
        private final String defaultValue;

        DefaultValueString(String key, String defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public String go() {
            return preferences.getString(key, defaultValue);
        }
    }

    public class Deleter {

        Deleter() {
        }

        public void confirm() {
            preferences.edit().clear().apply();
        }
    }
}
