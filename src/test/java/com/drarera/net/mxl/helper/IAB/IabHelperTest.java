/*
 * Runs the in-app billing helper with no billing service present, and parses purchase and product
 * JSON into Purchase, SkuDetails and Inventory. The first test follows the order a caller uses:
 * startSetup, then launchPurchaseFlow, then handleActivityResult, then dispose. The other two pass
 * JSON straight to the model constructors and read fields back, by SKU where an Inventory is
 * involved.
 */
package com.drarera.net.mxl.helper.IAB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IabHelperTest {

    /**
     * A one-time purchase as JSON. Its developerPayload is itself a JSON string, so its quotes are
     * escaped twice, once for the outer JSON and once for Java.
     */
    private static final String VOD_PURCHASE = "{\"orderId\":\"GPA.1234-5678\",\"packageName\":\"com.drarera.net.mxl\","
            + "\"productId\":\"tv.vod.x10002\",\"purchaseTime\":1450000000000,\"purchaseState\":0,"
            + "\"developerPayload\":\"{\\\"applicationUniqueId\\\":\\\"u1\\\",\\\"movieId\\\":\\\"42\\\"}\","
            + "\"purchaseToken\":\"tok-1\"}";

    @Test
    public void withoutBillingServiceSetupAndPurchaseReportBillingUnavailable() {
        IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(), "");
        // One-element arrays let the anonymous listeners hand results back, because captured
        // locals must be effectively final.
        final IabResult[] results = new IabResult[2];
        final Purchase[] purchase = {null};
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                results[0] = result;
            }
        });
        // results[0] is read right after startSetup with no waiting, so the listener is expected
        // to run before startSetup returns.
        assertFalse(results[0].isSuccess());
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, results[0].getResponse());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 4803 is the request code. The forged result below reuses the same code.
        helper.launchPurchaseFlow(activity, "tv.live.10001", 4803, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                results[1] = result;
                purchase[0] = info;
            }
        }, "u1");
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, results[1].getResponse());
        assertNull(purchase[0]);
        // A purchase result that no flow of this helper started is not taken.
        Intent forged = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", VOD_PURCHASE);
        // The code matches, RESPONSE_CODE is 0 and purchase data is present, but the helper still
        // returns false, because no purchase flow of its own is pending after the failed setup.
        assertFalse(helper.handleActivityResult(4803, Activity.RESULT_OK, forged));
        helper.dispose();
    }

    @Test
    public void purchaseJsonGivesTheFieldsTransactionReadsAndItsItemType() throws Exception {
        Purchase movie = new Purchase("inapp", VOD_PURCHASE);
        assertEquals("GPA.1234-5678", movie.getOrderId());
        assertEquals("tv.vod.x10002", movie.getSku());
        assertEquals("tok-1", movie.getToken());
        assertEquals("42", new JSONObject(movie.getDeveloperPayload()).getString("movieId"));
        assertEquals("inapp", movie.getItemType());

        // Subscription JSON with no developerPayload field. The getter then gives an empty string,
        // not null.
        Purchase live = new Purchase("subs", "{\"orderId\":\"GPA.9\",\"productId\":\"tv.live.10001\",\"purchaseToken\":\"tok-2\"}");
        assertTrue(live.getItemType().equalsIgnoreCase("subs"));
        assertEquals("", live.getDeveloperPayload());
    }

    @Test
    public void inventoryFindsPurchasesAndDetailsBySku() throws Exception {
        Inventory inventory = new Inventory();
        inventory.addPurchase(new Purchase("inapp", VOD_PURCHASE));
        // The price string is kept exactly as given, with its decimal comma and currency sign.
        inventory.addSkuDetails(new SkuDetails("{\"productId\":\"tv.vod.x10002\",\"type\":\"inapp\",\"price\":\"4,99 €\","
                + "\"price_currency_code\":\"EUR\",\"title\":\"Movie\"}"));

        assertTrue(inventory.hasPurchase("tv.vod.x10002"));
        assertEquals("tok-1", inventory.getPurchase("tv.vod.x10002").getToken());
        assertEquals("4,99 €", inventory.getSkuDetails("tv.vod.x10002").getPrice());
        assertEquals("EUR", inventory.getSkuDetails("tv.vod.x10002").getCurrency());
        assertEquals("Movie", inventory.getSkuDetails("tv.vod.x10002").getTitle());
        // A SKU that was never added gives false or null and does not throw.
        assertFalse(inventory.hasPurchase("tv.live.10001"));
        assertNull(inventory.getPurchase("tv.live.10001"));
        assertNull(inventory.getSkuDetails("tv.live.10001"));
    }
}
