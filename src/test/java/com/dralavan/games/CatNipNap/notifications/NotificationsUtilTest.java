/*
 * Tests NotificationsUtil through Robolectric's alarm and notification shadows, with MainActivity
 * set up before each test. Auto-scheduled alarms fire as passSeconds advances the main looper
 * clock, and NotificationPublisher then posts. The tests check that trigger times are in
 * elapsed-realtime milliseconds and that each alarm posts its own title and text. They also check
 * that a second NotificationsUtil instance keeps its own text, that a 30-day delay lands
 * correctly, and that clearing cancels every pending alarm.
 */
package com.dralavan.games.CatNipNap.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.dralavan.games.CatNipNap.MainActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsUtilTest {
    private Application app;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager posted;
    private NotificationsUtil notifications;

    @Before
    public void launch() {
        Robolectric.buildActivity(MainActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        // This is a static switch: scheduled alarms fire as soon as the looper clock passes their
        // trigger time.
        ShadowAlarmManager.setAutoSchedule(true);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        posted = shadowOf(app.getSystemService(NotificationManager.class));
        notifications = new NotificationsUtil();
    }

    private void passSeconds(long seconds) {
        // Advances SystemClock and runs the work that falls due, which fires any alarm whose time
        // has come.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void assertShown(String title, String text) {
        List<Notification> shown = posted.getAllNotifications();
        // Only the most recent posting is checked, and the call throws if nothing was posted.
        Notification notification = shown.get(shown.size() - 1);
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The small icon must resolve to a drawable that can be loaded, not just carry an id.
        assertNotNull(notification.getSmallIcon().loadDrawable(app));
    }

    @Test
    public void eachNotificationIsShownWithItsOwnTextWhenDue() {
        // Trigger times are in elapsedRealtime milliseconds, so a 60 s delay gives now + 60000.
        long now = SystemClock.elapsedRealtime();
        notifications.scheduleNotification("Nap time", "The cat is sleepy", 60);
        notifications.scheduleNotification("Play time", "The cat is awake", 120);

        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        assertEquals(now + 60_000, scheduled.get(0).triggerAtTime);
        assertEquals(now + 120_000, scheduled.get(1).triggerAtTime);

        passSeconds(60);
        assertShown("Nap time", "The cat is sleepy");
        // The second 60 s brings the total to 120 s, when the second alarm fires.
        passSeconds(60);
        assertShown("Play time", "The cat is awake");
    }

    @Test
    public void aRelaunchedGameSchedulesItsOwnText() {
        notifications.scheduleNotification("Nap time", "The cat is sleepy", 60);
        // A separate instance schedules the later alarm, and the 120 s posting must still show its
        // own title and text.
        new NotificationsUtil().scheduleNotification("Play time", "The cat is awake", 120);

        passSeconds(120);
        assertShown("Play time", "The cat is awake");
    }

    @Test
    public void aThirtyDayDelayIsThirtyDaysAhead() {
        long now = SystemClock.elapsedRealtime();
        // 30 days is 2592000 s. In milliseconds that is 2592000000, which exceeds the int maximum
        // of 2147483647, so the expected value uses long arithmetic and the test catches an int
        // overflow in the conversion.
        notifications.scheduleNotification("Miss you", "The cat is waiting", 30 * 24 * 3600);

        assertEquals(now + 30L * 24 * 3600 * 1000, alarms.getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void clearingCancelsEveryScheduledNotification() {
        notifications.scheduleNotification("Nap time", "The cat is sleepy", 60);
        notifications.scheduleNotification("Play time", "The cat is awake", 120);
        notifications.clearActiveNotifications();

        // No alarm may remain, and nothing may be posted even after both delays have passed.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        passSeconds(120);
        assertTrue(posted.getAllNotifications().isEmpty());
    }
}
