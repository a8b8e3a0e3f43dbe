/*
 * Posts one notification each time a broadcast reaches this receiver, taking its id, title and
 * text from the intent's extras under the three public keys. The channel is created first on every
 * delivery, and the notification is built on that channel, so the two ids always match. Tapping
 * the notification opens MainActivity and dismisses it.
 */
package com.dralavan.games.CatNipNap.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dralavan.games.CatNipNap.MainActivity;

public class NotificationPublisher extends BroadcastReceiver {
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
    public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
    public static final String NOTIFICATION_TEXT = "NOTIFICATION_TEXT";

    private static final String CHANNEL_ID = "notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NOTIFICATIONS", "onReceive: " + intent.getStringExtra(NOTIFICATION_TITLE));
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a second one, so calling this on
        // every delivery is harmless.
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));

        // Every delivery builds the same PendingIntent, with request code 0 and the same target,
        // so all notifications share one launcher for MainActivity.
        PendingIntent openGame = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notify_icon_small)
                .setContentTitle(intent.getStringExtra(NOTIFICATION_TITLE))
                .setContentText(intent.getStringExtra(NOTIFICATION_TEXT))
                .setContentIntent(openGame)
                .setAutoCancel(true)
                .build();
        // The id defaults to 0 when the extra is missing. A notification posted with an id already
        // showing replaces it, so only the latest one with that id stays visible.
        notificationManager.notify(intent.getIntExtra(NOTIFICATION_ID, 0), notification);
    }
}
