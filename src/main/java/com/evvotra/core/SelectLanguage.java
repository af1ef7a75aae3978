/*
 * Builds the language picker: the locale is applied before the layout is inflated, the static
 * language list is refilled, and a RecyclerView shows it through LanguageAdapter, which reads that
 * same static list.
 */
package com.evvotra.core;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.evvotra.adapter.LanguageAdapter;
import com.evvotra.appdata.AppController;
import com.evvotra.base.PermissionActivity;
import com.evvotra.model.Language;

import java.util.ArrayList;

/**
 * First screen for a logged-out user. Lists the languages the app offers; a tap on a row (see
 * LanguageAdapter) stores the chosen code as "selectedLanguage" and opens UserSignUpEmailAddress.
 */
public class SelectLanguage extends PermissionActivity {

    /**
     * Static so MainActivity can close this screen once the user is logged in.
     */
    public static Activity activity;
    /**
     * Read by LanguageAdapter for its rows. The app ships one set of strings, in English, which
     * AppController.setLocale falls back to ("en").
     */
    public static ArrayList<Language> languages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the layout and the toolbar title are inflated with the
        // chosen locale's strings.
        AppController.setLocale(this);
        setContentView(R.layout.activity_select_language);

        activity = this;
        // Both statics point at this instance from here on; a recreated screen replaces them.
        currentActivity = activity;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.select_language));

        // The list is static, so without clearing it every recreation of the screen, for example
        // on a rotation, would add another English row.
        languages.clear();
        languages.add(new Language("English", "en"));

        RecyclerView languageList = (RecyclerView) findViewById(R.id.languageList);
        languageList.setLayoutManager(new LinearLayoutManager(activity));
        languageList.setAdapter(new LanguageAdapter(activity));
    }
}
