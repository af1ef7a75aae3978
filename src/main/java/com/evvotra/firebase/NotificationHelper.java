/*
 * Builds and posts system notifications that open a given Intent when tapped. sendNotification
 * passes no image to sendNotificationWithImage. That method skips empty messages, wraps the intent
 * in a PendingIntent, and then either downloads a picture first or posts text only and plays a
 * bundled sound. showNotification builds the notification, registers its channel on Android O and
 * later, and posts it under the fixed id 100, so each new one replaces the one before.
 */
package com.evvotra.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Patterns;

import com.evvotra.core.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

class NotificationHelper {

    private final Context context;
    private static String tag = NotificationHelper.class.getSimpleName();
    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Fetches and decodes an image on the calling thread, so it blocks on the network and must run
     * off the main thread; returns null when an IOException occurs or the data cannot be decoded.
     */
    private Bitmap downloadBitmap(String url) {
        // Download bitmap
        Bitmap bitmap = null;
        try {
            URL aURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
             bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();

        }
        return bitmap;
    }

    private void showNotification(NotificationCompat.Builder builder, int smallIcon,String text, String message, String title, PendingIntent intent, Uri ringtoneUri, Bitmap bigPicture) {
        NotificationChannel notificationChannel = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                notificationChannel = new NotificationChannel("ICMyC_Citizen", "ICMyCCitizen", importance);
            }
        }
        // The second setStyle replaces the first: the expanded view shows the picture with the
        // message as summary, or the message text when bigPicture is null. Likewise the last
        // setSmallIcon wins, and the smallIcon argument becomes the large icon.
        Notification notification = builder.setSmallIcon(smallIcon)
                .setTicker(text).setAutoCancel(false)
                .setContentTitle(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setStyle(bigPicture == null ? new NotificationCompat.BigTextStyle().bigText(message)
                        : new NotificationCompat.BigPictureStyle().bigPicture(bigPicture).setSummaryText(message))
                .setContentIntent(intent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setChannelId("ICMyC_Citizen")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), smallIcon))
                .setContentText( message)
                .build();

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is registered under the same id given to setChannelId before notify, which
        // on Android O and later needs that channel to show the notification.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && notificationChannel != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(100, notification);
    }

    /**
     * Plays the bundled notification sound from the app's raw resources; any exception is printed
     * and the call returns quietly.
     */
    public void playNotificationSound() {
        try {
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/notification.mp3");
            Ringtone r = RingtoneManager.getRingtone(context, soundUri);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param intent notification intent
     * @param text   notification text
     * @param title  notification title
     */
    public void sendNotification(String text, String message, String title, Intent intent) {
        sendNotificationWithImage(text, message, title, intent, null);
    }

    /**
     * Does nothing when message is empty. With a URL, the notification is posted only if the URL
     * is longer than four characters and matches Patterns.WEB_URL, and no sound is played; without
     * one, the text-only notification is posted and the bundled sound played.
     */
    public void sendNotificationWithImage(String text, String message, String title, Intent intent, String relativeBigImageUrl) {
        if (!TextUtils.isEmpty(message)) {
            // These flags make a tap bring an existing instance of the target activity to the top
            // instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Random random = new Random();
            // A random request code makes this PendingIntent distinct from earlier ones in most
            // cases; FLAG_CANCEL_CURRENT cancels a matching earlier one if the codes happen to be
            // equal.
            int requestCode = random.nextInt();
            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/notification.mp3");
            if (!TextUtils.isEmpty(relativeBigImageUrl)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && relativeBigImageUrl != null && relativeBigImageUrl.length() > 4 && Patterns.WEB_URL.matcher(relativeBigImageUrl).matches()) {
                    // The picture is shown expanded; when the download fails, the message text is.
                    Bitmap bigPicture = downloadBitmap(relativeBigImageUrl);
                    showNotification(builder, R.mipmap.ic_launcher_round,text, message, title, pendingIntent, soundUri, bigPicture);
                }
            } else {
                showNotification(builder, R.mipmap.ic_launcher_round,text, message, title, pendingIntent, soundUri, null);
                playNotificationSound();
            }
        }
    }
}
