/*
 * Turns each data message into a notification whose tap target depends on subject_type: the
 * matching branch stores the subject id in a shared holder (AppState, AppController or prefs),
 * sets static flags, and builds the intent handed to NotificationHelper. The shared state is
 * written when the message arrives, not when the notification is tapped, so a later message
 * overwrites what an earlier, untapped one set.
 */
package com.evvotra.firebase;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.core.AnnouncementDetail;
import com.evvotra.core.ComplaintDetail;
import com.evvotra.core.EREventDetail;
import com.evvotra.core.MainActivity;
import com.evvotra.event.EventDetail;

import java.util.Map;

/**
 * Shows each push message as a notification. The data carries the same fields as an in-app
 * notification row (subject_type, subject_id, title, desc, icon), and a tap opens the same screen
 * as NotificationAdapter.openNotification.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Set here and not cleared in this class.
     */
    public static boolean openEventFromNotification;
    public static boolean openAnnouncementFromNotification;
    /**
     * Cleared by AnnouncementDetail when it opens.
     */
    public static boolean announcementOpenedFromNotification;
    /**
     * Cleared by EREventDetail when it opens.
     */
    public static boolean eventOpenedFromNotification;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String type = data.containsKey("subject_type") ? data.get("subject_type") : "";
        // May be null when absent; the event and announcement branches need it to be a decimal
        // integer, since Integer.parseInt throws otherwise.
        String subjectId = data.get("subject_id");
        String desc = data.containsKey("desc") ? data.get("desc") : "";

        // Without a known type the tap opens the app.
        Intent intent = new Intent(this, MainActivity.class);
        if (type.equalsIgnoreCase("icmyc_event_detail")) {
            AppState.selectedEvent.setId(subjectId);
            intent = new Intent(this, EventDetail.class).putExtra("index", -1);
        } else if (type.equalsIgnoreCase("event_created")) {
            AppState.notificationEvent.setEventId(Integer.parseInt(subjectId));
            openEventFromNotification = true;
            eventOpenedFromNotification = true;
            intent = new Intent(this, EREventDetail.class);
        } else if (type.equalsIgnoreCase("announcement_created")) {
            AppState.notificationAnnouncement.setAnnouncementId(Integer.parseInt(subjectId));
            openAnnouncementFromNotification = true;
            announcementOpenedFromNotification = true;
            intent = new Intent(this, AnnouncementDetail.class);
        } else if (!type.equalsIgnoreCase("complaint") && type.trim().length() > 0) {
            AppController.selectedComplaint.setComplaintId(subjectId);
            PrefsHelper.savePref(this, "complaintviewid", subjectId);
            intent = new Intent(this, ComplaintDetail.class);
            if ((type.equalsIgnoreCase("detail") || type.equalsIgnoreCase("acknowledge")) && desc.contains("RESOLVED")) {
                intent.putExtra("openFeedback", true);
            }
        }

        // The title is passed both as the notification title and as a third argument; the icon may
        // be null when the data has none.
        new NotificationHelper(this).sendNotificationWithImage(data.get("title"), desc, data.get("title"), intent, data.get("icon"));
    }
}
