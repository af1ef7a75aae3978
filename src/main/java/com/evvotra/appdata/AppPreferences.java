package com.evvotra.appdata;

/**
 * The same preference store as PrefsHelper (savePref, getPref, clearAll).
 */
public class AppPreferences extends PrefsHelper {
}
