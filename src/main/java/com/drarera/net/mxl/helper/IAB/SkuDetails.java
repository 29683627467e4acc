package com.drarera.net.mxl.helper.IAB;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one product, from the sku JSON the billing service returns. The price is the
 * store's formatted text, e.g. "$4.99" or "4,99 €".
 */
public class SkuDetails {
	private final String mSku;
	private final String mPrice;
	private final String mCurrency;
	private final String mTitle;

	SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject json = new JSONObject(jsonSkuDetails);
		mSku = json.optString("productId");
		mPrice = json.optString("price");
		mCurrency = json.optString("price_currency_code");
		mTitle = json.optString("title");
	}

	String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getCurrency() {
		return mCurrency;
	}

	public String getTitle() {
		return mTitle;
	}
}
