/*
 * Drives the game's Java side end to end under Robolectric and prints what happens. It fills a
 * fake billing catalog, binds it as Play's billing service and launches MainActivity. It then asks
 * the Store for products, attempts each purchase, cancelling any purchase screen, and restores
 * purchases and rates the app. Next it schedules notifications, advances the main looper clock
 * through every delay but the last to print each new posting, clears them, and runs past the last
 * delay to check what remains. It ends by unbinding the store and pressing back.
 */
package com.dralavan.games.CatNipNap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBillingService;
import com.dralavan.games.CatNipNap.androidiaplib.Store;
import com.dralavan.games.CatNipNap.notifications.NotificationsUtil;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The start: launches the game under Robolectric and does what its Unity scripts would.
 * mvn -q test -Dtest=Example -Dproducts=sku:title:priceMicros:currency,... -Dskus=sku,...
 *     -Dbuy=sku,... -Dnotify="title|text|delaySeconds;..."
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // Log output goes to stdout, including the UnityPlayer messages through which the Store
        // reports results, so the run shows them.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        PlayBillingService play = new PlayBillingService(app);
        // Each entry splits on ':' into SKU, title, price in micros and currency code, so no field
        // may contain ':' or ','. For example, "fish:Fish:990000:USD" is a 0.99 USD product.
        for (String product : System.getProperty("products", "fish:Fish:990000:USD,yarn:Yarn ball:1990000:EUR").split(",")) {
            String[] fields = product.split(":");
            play.addProduct(fields[0], fields[1], Long.parseLong(fields[2]), fields[3]);
        }
        // This must be registered before the Store binds, so that binding the vending billing
        // intent hands the Store this in-process service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "PlayBillingService"), play);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper main = shadowOf(Looper.getMainLooper());

        // The Store is taken from UnityPlayer.currentActivity, which MainActivity's creation set.
        // Idling the main looper then delivers the service connection callback before any product
        // call.
        Store store = Store.GetUniqueInstance(UnityPlayer.currentActivity);
        main.idle();
        for (String sku : System.getProperty("skus", "fish,yarn,catnip").split(",")) {
            store.AddProduct(sku);
        }
        store.StoreGetProducts();

        for (String sku : System.getProperty("buy", "fish,catnip").split(",")) {
            // The last request is compared by identity before and after the call. It changes only
            // if BuyProduct opened a purchase screen, which happens for catalog SKUs only;
            // "catnip" opens none.
            IntentSenderRequest before = shadowOf(activity).getLastIntentSenderRequest();
            store.BuyProduct(sku);
            IntentSenderRequest purchaseScreen = shadowOf(activity).getLastIntentSenderRequest();
            if (purchaseScreen != before) {
                System.out.println("Purchase screen for " + sku + ": the player doesn't pay");
                // Results are reported as if the player backed out, with a null data intent, so
                // the Store reports the transaction as canceled.
                activity.onActivityResult(purchaseScreen.requestCode, Activity.RESULT_CANCELED, null);
            }
        }

        store.GetPurchasedProductsAndRestore();
        store.RateApp();
        Intent rate = shadowOf(app).getNextStartedActivity();
        System.out.println("RateApp started " + rate.getAction() + " " + rate.getDataString());

        // With auto-scheduling on, an alarm fires once the looper clock passes its trigger time,
        // which lets NotificationPublisher run.
        ShadowAlarmManager.setAutoSchedule(true);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowNotificationManager posted = shadowOf(app.getSystemService(NotificationManager.class));
        NotificationsUtil notifications = new NotificationsUtil();
        List<Integer> delays = new ArrayList<>();
        for (String notification : System.getProperty("notify", "Nap time|The cat is sleepy|60;Play time|The cat is awake|120;Miss you|The cat is waiting|2592000").split(";")) {
            String[] fields = notification.split("\\|");
            int delay = Integer.parseInt(fields[2]);
            notifications.scheduleNotification(fields[0], fields[1], delay);
            delays.add(delay);
        }
        // Sorting ascending keeps every idleFor step non-negative. For delays of 60, 120 and
        // 2592000, the loop idles 60 s and then 60 s.
        delays.sort(null);
        int elapsed = 0;
        Notification shown = null;
        // The largest delay is left out. With a single entry, subList(0, 0) is empty, so nothing
        // is printed before clearing.
        for (int delay : delays.subList(0, delays.size() - 1)) {
            main.idleFor(Duration.ofSeconds(delay - elapsed));
            elapsed = delay;
            Notification last = lastPosted(posted);
            // A line is printed only when a new notification object has appeared since the last
            // check.
            if (last != shown) {
                shown = last;
                System.out.println("Posted after " + delay + " s: " + shown.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " - " + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        notifications.clearActiveNotifications();
        // The clock runs to one second past the largest delay. With the defaults that is 2592000 -
        // 120 + 1 = 2591881 s.
        main.idleFor(Duration.ofSeconds(delays.get(delays.size() - 1) - elapsed + 1));
        System.out.println("After clearing: " + alarms.getScheduledAlarms().size() + " alarms left, "
                + (lastPosted(posted) == shown ? "nothing more posted" : "posted again"));

        store.UnbindStore();
        activity.onBackPressed();
        System.out.println("Back pressed; finishing: " + activity.isFinishing());
    }

    /**
     * Returns the most recent notification posted so far, or null when none has been posted.
     */
    private static Notification lastPosted(ShadowNotificationManager posted) {
        List<Notification> all = posted.getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }
}
