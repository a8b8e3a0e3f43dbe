/*
 * Tests Store against PlayBillingService, which is bound in place of Play's billing service, and
 * reads the Store's results from the messages that UnityPlayer logs. Before each test, connect
 * resets the Store singleton, fills a two-product catalog, registers the binding, launches
 * MainActivity, creates the Store and idles the looper so the connection completes. The tests
 * cover store status, the product list, opening the purchase screen, purchase results delivered
 * through onActivityResult, restoring, rating and unbinding.
 */
package com.dralavan.games.CatNipNap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBillingService;
import com.dralavan.games.CatNipNap.androidiaplib.Store;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * This component is returned for the billing bind and is reused to simulate a disconnect.
     */
    private static final ComponentName PLAY = new ComponentName("com.android.vending", "PlayBillingService");

    private Application app;
    private PlayBillingService play;
    private MainActivity activity;
    private Store store;

    @Before
    public void connect() throws Exception {
        // Clearing the private static _instance by reflection makes GetUniqueInstance build a new
        // Store for this test's activity and service. Otherwise it could return a Store made by an
        // earlier test.
        Field instance = Store.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null); // each test is a new run of the game

        app = RuntimeEnvironment.getApplication();
        play = new PlayBillingService(app);
        play.addProduct("fish", "Fish", 990000, "USD");
        play.addProduct("yarn", "Yarn ball", 1990000, "EUR");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, PLAY, play);

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        store = Store.GetUniqueInstance(activity);
        // The connection callback is posted to the main looper. Without idling here, the store
        // status message would not be logged yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects, in order, every message logged under UnityPlayer.TAG, each in the form
     * "object.method: message".
     */
    private List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private String lastMessage() {
        List<String> messages = messages();
        // Throws if nothing has been logged.
        return messages.get(messages.size() - 1);
    }

    private int owned() throws Exception {
        // Counts the purchases the fake service still holds; a consumed purchase is removed, so 0
        // means every purchase was consumed.
        return play.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size();
    }

    @Test
    public void reportsTheStoreAvailableUntilDisconnected() {
        assertEquals(List.of("IAPSystem.StoreStatus: available"), messages());

        // Calls the Store's ServiceConnection directly, as if Play's service had gone away.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(PLAY);
        assertEquals("IAPSystem.StoreStatus: not_available", lastMessage());
    }

    @Test
    public void listsTheCatalogProductsAsked() {
        store.AddProduct("fish");
        store.AddProduct("yarn");
        store.AddProduct("catnip");
        store.StoreGetProducts();

        String products = lastMessage();
        assertTrue(products, products.startsWith("IAPSystem.IAPiOSGetProductsResult: "));
        // The Store's exact JSON layout, including its newlines and spaces, is asserted, so
        // changing that formatting breaks this test. The value 990000 micros becomes price "0.99",
        // and locPrice is the catalog's formatted price.
        assertTrue(products, products.contains("\"id\": \"fish\",\n\"localizedTitle\": \"Fish\",\n\"price\": \"0.99\", \n\"currency\": \"USD\", \n\"locPrice\": \"$0.99\""));
        assertTrue(products, products.contains("\"id\": \"yarn\",\n\"localizedTitle\": \"Yarn ball\",\n\"price\": \"1.99\", \n\"currency\": \"EUR\", \n\"locPrice\": \"€1.99\""));
        // "catnip" is not in the catalog, so the service omits it and the Store lists only the two
        // others.
        assertFalse(products, products.contains("catnip"));
    }

    @Test
    public void buyingOpensThePurchaseScreenOnlyForCatalogProducts() {
        store.BuyProduct("fish");
        IntentSenderRequest purchaseScreen = shadowOf(activity).getLastIntentSenderRequest();
        // 1001 is the request code the Store uses for the purchase screen; the onActivityResult
        // calls below pass the same code.
        assertEquals(1001, purchaseScreen.requestCode);
        purchaseScreen.send();
        assertEquals("com.android.vending", shadowOf(app).getNextStartedActivity().getPackage());

        // An unknown SKU gets ITEM_UNAVAILABLE from the service, so the Store reports failure
        // without opening a screen.
        store.BuyProduct("catnip");
        assertEquals("IAPSystem.TransactionStatus: failed", lastMessage());
    }

    @Test
    public void aPaidPurchaseIsConsumed() throws Exception {
        // buy records the purchase as owned and returns its JSON. The Store consumes the purchase
        // by its token, which brings the owned count to 0.
        String purchase = play.buy("fish");
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", purchase));

        assertEquals("IAPSystem.TransactionStatus: success", lastMessage());
        assertEquals(0, owned());
    }

    @Test
    public void unpaidOrUnreadablePurchasesAreNotSuccessful() {
        // RESULT_OK with unreadable data fails. RESULT_CANCELED gives canceled, and any other
        // code, such as RESULT_FIRST_USER, fails.
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "not json"));
        assertEquals("IAPSystem.TransactionStatus: failed", lastMessage());

        activity.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertEquals("IAPSystem.TransactionStatus: canceled", lastMessage());

        activity.onActivityResult(1001, Activity.RESULT_FIRST_USER, null);
        assertEquals("IAPSystem.TransactionStatus: failed", lastMessage());
    }

    @Test
    public void restoringConsumesEveryOwnedPurchase() throws Exception {
        play.buy("fish");
        play.buy("yarn");
        store.GetPurchasedProductsAndRestore();

        assertEquals(0, owned());
    }

    @Test
    public void ratingOpensTheGamesStorePage() {
        store.RateApp();

        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The market URI carries the app's own package name.
        assertEquals("market://details?id=com.dralavan.games.CatNipNap", rate.getDataString());
    }

    @Test
    public void unbindingReleasesTheConnection() {
        store.UnbindStore();

        // Exactly one connection moves from bound to unbound.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
