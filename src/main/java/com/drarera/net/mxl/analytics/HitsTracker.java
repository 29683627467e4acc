/*
 * Sends Google Analytics hits for screen views and in-app purchases through two trackers taken
 * from the application object. Screen views go only to the app tracker. A purchase becomes a
 * transaction hit and an item hit, each sent to both the app and ecommerce trackers. Before every
 * send the opt-out flag is set again from the usage-data preference, so a change to that setting
 * applies from the next hit.
 */
package com.drarera.net.mxl.analytics;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.drarera.net.mxl.MyDrareRa;
import com.drarera.net.mxl.settings.GeneralSettings;
import com.drarera.net.mxl.helper.IAB.Purchase;
import com.drarera.net.mxl.helper.IAB.SkuDetails;

import java.util.Map;

public class HitsTracker {

    private Context        mContext;
    private Tracker        mAppTracker;
    private Tracker        mEcommerceTracker;
    private MyDrareRa      mApp;

    public HitsTracker(Context mContext) {
        this.mContext = mContext;
        // The application object must be MyDrareRa, or this cast throws ClassCastException.
        mApp = (MyDrareRa) this.mContext.getApplicationContext();
        mAppTracker = mApp.getTracker(MyDrareRa.TrackerName.APP_TRACKER);
        mEcommerceTracker = mApp.getTracker(MyDrareRa.TrackerName.ECOMMERCE_TRACKER);

        //Enabled Advertising Features
        mAppTracker.enableAdvertisingIdCollection(true);
        mEcommerceTracker.enableAdvertisingIdCollection(true);
    }

    /**
     * Records one screen view, named by screen, on the app tracker only.
     */
    public void send(String screen) {
        mAppTracker.setScreenName(screen);
        applyOptOut();
        mAppTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public void send(Purchase purchaseDetailsResult, SkuDetails itemDetailsResult, String categoryName) {
        // Nothing is sent unless both the purchase and its SKU details are present.
        if (purchaseDetailsResult != null && itemDetailsResult != null) {
            try {
                String price = itemDetailsResult.getPrice();
                // Drops the first character and normalises the rest: for "€ 2,49" substring gives
                // " 2,49", trim gives "2,49" and replace gives "2.49". The last replaceAll also
                // removes inner spaces, turning "1 299" into "1299".
                price = price.substring(1, price.length()).trim()
                        .replace(",", ".").trim()
                        .replaceAll("\\s", "");
                // If the text still is not a number, NumberFormatException jumps to the empty
                // catch and neither hit is sent.
                Double priceValue = Double.parseDouble(price);

                sendToAnalytics(new HitBuilders.TransactionBuilder()
                        .setTransactionId(purchaseDetailsResult.getOrderId())
                        .setAffiliation("In-app Store")
                        .setRevenue(priceValue)
                        .setTax(0)
                        .setShipping(0)
                        .build());

                // The item hit repeats the order ID so it joins the transaction above, with
                // quantity 1 and the same value used as revenue.
                sendToAnalytics(new HitBuilders.ItemBuilder()
                        .setTransactionId(purchaseDetailsResult.getOrderId())
                        .setName(itemDetailsResult.getTitle())
                        .setSku(purchaseDetailsResult.getSku())
                        .setCategory(categoryName)
                        .setPrice(priceValue)
                        .setQuantity(1)
                        .build());

            } catch (NumberFormatException e) {
            }
        }
    }

    private void sendToAnalytics(Map<String, String> map) {
        applyOptOut();
        // The same map goes to both trackers, after one opt-out refresh for the pair.
        mAppTracker.send(map);
        mEcommerceTracker.send(map);
    }

    /**
     * The general settings' usage-data box (on by default) opts the app in or out of analytics.
     */
    private void applyOptOut() {
        GoogleAnalytics.getInstance(mContext).setAppOptOut(!PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean(GeneralSettings.ANALYTICS_DATA_KEY, true));
    }
}
