/*
 * Schedules delayed notification broadcasts through the alarm service and cancels them later. Each
 * call builds a PendingIntent carrying the title and text, keeps it in a list, and sets a wakeup
 * alarm; clearActiveNotifications walks that list to cancel the alarms.
 */
package com.dralavan.games.CatNipNap.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class NotificationsUtil {
    private ArrayList<PendingIntent> intents = new ArrayList<PendingIntent>();
    private Activity activity;

    private AlarmManager alarmManager;

    public NotificationsUtil() {
        // Construct only once UnityPlayer.currentActivity is set, since it supplies both the alarm
        // service and the intent context.
        this.activity = UnityPlayer.currentActivity;
        this.alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    public void scheduleNotification(String title, String content, int delay_seconds) {
        Log.d("NOTIFICATIONS", "scheduleNotification: " + title + " " + content + " " + delay_seconds);
        Intent resultIntent = new Intent(activity, NotificationPublisher.class);
        resultIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 10);
        resultIntent.putExtra(NotificationPublisher.NOTIFICATION_TITLE, title);
        resultIntent.putExtra(NotificationPublisher.NOTIFICATION_TEXT, content);

        // Using the list size as request code keeps each call's PendingIntent distinct: the first
        // gets 0 and the next 1, so FLAG_UPDATE_CURRENT does not overwrite an earlier alarm's
        // extras.
        PendingIntent notificationPendingIntent = PendingIntent.getBroadcast(activity, intents.size(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The 1000L long multiply avoids int overflow: a delay of 60 gives now plus 60000 ms of
        // elapsed realtime.
        long futureInMillis = SystemClock.elapsedRealtime() + (delay_seconds * 1000L);

        if (!intents.contains(notificationPendingIntent)) {
            intents.add(notificationPendingIntent);
        }

        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, notificationPendingIntent);
    }

    public void clearActiveNotifications(){
        Log.d("NOTIFICATIONS", "clearActiveNotifications: clearActiveNotifications");

        // The list is not emptied here, so later schedules keep getting higher request codes.
        for(PendingIntent intent : intents) {
            alarmManager.cancel(intent);
        }
    }
}
