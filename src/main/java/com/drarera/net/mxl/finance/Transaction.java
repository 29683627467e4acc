/*
 * Gathers, once and in the constructor, the fields that a billing report needs from an in-app
 * purchase and that purchase's SKU details in an inventory. After that, the getters only read the
 * stored values. With a null purchase, every field stays null.
 */
package com.drarera.net.mxl.finance;

import com.drarera.net.mxl.helper.IAB.Inventory;
import com.drarera.net.mxl.helper.IAB.Purchase;
import com.drarera.net.mxl.helper.IAB.SkuDetails;

import org.json.JSONObject;

public class Transaction {
    private String mTransactionId;

    private String mCurrency;
    private String mPrice;

    private String mPayload;
    private String mToken;

    private String mItemId;
    private String mItemType;

    private String mSku;

    public Transaction(Purchase purchase, Inventory inventory) {
        if (purchase != null) {
            mPayload = purchase.getDeveloperPayload();
            mSku = purchase.getSku();
            mToken = purchase.getToken();
            mTransactionId = purchase.getOrderId();

            // The item type is "subscription" when the purchase type equals "subs" in any letter
            // case, and "manage" otherwise. purchase.getItemType() must not return null, or this
            // line throws.
            mItemType = "subscription";

            if (purchase.getItemType().equalsIgnoreCase("subs")) {
                mItemType = "subscription";
            } else {
                mItemType = "manage";

                // For non-subscription purchases, the developer payload is parsed as JSON and its
                // movieId becomes the item id. A payload that is not JSON leaves the item id null,
                // and JSON without movieId gives an empty string.
                if (mPayload != null) {

                    try {
                        JSONObject dp = new JSONObject(mPayload);
                        mItemId = dp.optString("movieId");

                    } catch (Exception ex) {

                    }
                }
            }

            Inventory inv = inventory;
            // Price and currency come from the inventory's details for this SKU. Without a SKU, an
            // inventory or matching details, both stay null.
            if (mSku != null) {
                if (inv != null) {
                    SkuDetails skuDetails = inv.getSkuDetails(mSku);
                    if (skuDetails != null) {
                        mPrice = skuDetails.getPrice();
                        // Every comma is turned into a dot, so a price reported as "4,99" is
                        // stored as "4.99".
                        if(mPrice.contains(",")) {
                            mPrice = mPrice.replace(",", ".");
                        }
                        mCurrency = skuDetails.getCurrency();
                    }
                }
            }
        }
    }

    public String getItemId() {
        return mItemId;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public String getPayload() {
        return mPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getId() {
        return mTransactionId;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public String getPrice() {
        return mPrice;
    }

}
