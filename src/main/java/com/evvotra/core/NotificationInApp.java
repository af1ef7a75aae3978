/*
 * Keeps the shared unread-notification list reachable as unreadList, and gives the crash-report
 * action a screen that closes at once.
 */
package com.evvotra.core;

import android.app.Activity;
import android.os.Bundle;

import com.evvotra.fragment.NotificationsFragment;
import com.evvotra.model.ComplaintForm;

import java.util.List;

/**
 * Holds the unread notification list, and answers the implicit action com.mydomain.SEND_LOG that
 * AppController starts after an uncaught exception (the process exits right after); it only
 * closes.
 */
public class NotificationInApp extends Activity {

    /**
     * The same list object as NotificationsFragment.unreadItems, which the unread NotificationAdapter
     * is built from, so both keep the same items in the same order.
     */
    public static List<ComplaintForm> unreadList = NotificationsFragment.unreadItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calling finish() inside onCreate closes the activity at once when the action opens it.
        finish();
    }
}
