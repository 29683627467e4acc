package com.drarera.net.mxl.helper.IAB;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it in its purchase JSON. The item type is the one the
 * purchase was made or queried under: "subs" or "inapp", never null.
 */
public class Purchase {
	private final String mItemType;
	private final String mOrderId;
	private final String mSku;
	private final String mToken;
	private final String mDeveloperPayload;

	Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		mItemType = itemType;
		mOrderId = json.optString("orderId");
		mSku = json.optString("productId");
		mToken = json.optString("purchaseToken");
		mDeveloperPayload = json.optString("developerPayload");
	}

	public String getItemType() {
		return mItemType;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
