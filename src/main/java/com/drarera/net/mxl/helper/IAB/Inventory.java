package com.drarera.net.mxl.helper.IAB;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned purchases and the store details that one inventory query found, by sku. A sku the
 * query did not find gives null.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchases = new HashMap<>();
	private final Map<String, SkuDetails> mSkuDetails = new HashMap<>();

	Inventory() {
	}

	void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}

	void addSkuDetails(SkuDetails details) {
		mSkuDetails.put(details.getSku(), details);
	}

	public boolean hasPurchase(String sku) {
		return mPurchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return mSkuDetails.get(sku);
	}
}
