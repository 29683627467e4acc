package com.drarera.net.mxl.helper.IAB;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (billing API 3). Every result reaches its listener
 * as an IabResult; queries and consumption run off the UI thread and report on it, and nothing is
 * reported after dispose(). Purchases count only when their signature verifies against the public
 * key handed in, which comes from the license endpoint; a purchase that fails the check is an
 * error. Until setup succeeds every call reports billing unavailable.
 */
public class IabHelper {
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String ITEM_TYPE_SUBS = "subs";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	private Context mContext;
	private String mSignatureBase64;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private IInAppBillingService mService;
	private ServiceConnection mServiceConnection;
	private boolean mSubscriptionsSupported;
	private boolean mDisposed;
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	/**
	 * Binds the store's billing service. With no such service on the device, or one that can't
	 * bind, the listener hears billing unavailable at once; otherwise it hears whether the service
	 * supports in-app items.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(intent, 0);
		if (services == null || services.isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
			return;
		}
		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				if (mDisposed) {
					return;
				}
				IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
				String packageName = mContext.getPackageName();
				int response;
				try {
					response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						mSubscriptionsSupported = service.isBillingSupported(API_VERSION, packageName,
								ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
						mService = service;
					}
				} catch (RemoteException e) {
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				listener.onIabSetupFinished(new IabResult(response));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		if (!mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
			mServiceConnection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
		}
	}

	public void dispose() {
		mDisposed = true;
		if (mServiceConnection != null) {
			mContext.unbindService(mServiceConnection);
			mServiceConnection = null;
		}
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Starts the store's buy screen for an in-app item. The outcome comes back through the
	 * activity's onActivityResult, which must hand it to handleActivityResult. A store refusal,
	 * such as 7 (item already owned), goes straight to the listener.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		if (mService == null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE), null);
			return;
		}
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
					ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR), null);
		}
	}

	/**
	 * Takes the result of the buy screen started under requestCode and returns true; any other
	 * result is left to the caller. Only a purchase whose signature verifies is reported as a
	 * success.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : getResponseCode(data.getExtras());
		if (resultCode == Activity.RESULT_CANCELED) {
			response = BILLING_RESPONSE_RESULT_USER_CANCELED;
		} else if (resultCode != Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			response = BILLING_RESPONSE_RESULT_ERROR;
		}
		Purchase purchase = null;
		if (response == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			try {
				if (purchaseData != null && verify(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
					purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData);
				}
			} catch (JSONException ignored) {
			}
			if (purchase == null) {
				response = BILLING_RESPONSE_RESULT_ERROR;
			}
		}
		listener.onIabPurchaseFinished(new IabResult(response), purchase);
		return true;
	}

	/**
	 * Gathers the owned in-app items and subscriptions with their store details. On failure the
	 * listener gets a null inventory.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final IInAppBillingService service = mService;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Inventory inventory = new Inventory();
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (service != null) {
						response = queryPurchases(service, inventory, ITEM_TYPE_INAPP);
						if (response == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported) {
							response = queryPurchases(service, inventory, ITEM_TYPE_SUBS);
						}
					}
				} catch (RemoteException | JSONException e) {
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				final IabResult result = new IabResult(response);
				final Inventory found = result.isSuccess() ? inventory : null;
				report(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(result, found);
					}
				});
			}
		}).start();
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final IInAppBillingService service = mService;
		new Thread(new Runnable() {
			@Override
			public void run() {
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (service != null) {
						response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					}
				} catch (RemoteException e) {
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				final IabResult result = new IabResult(response);
				report(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	private void report(final Runnable callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mDisposed) {
					callback.run();
				}
			}
		});
	}

	/**
	 * Adds the owned items of one type, page by page, then their store details. A purchase whose
	 * signature does not verify fails the whole query.
	 */
	private int queryPurchases(IInAppBillingService service, Inventory inventory, String itemType)
			throws RemoteException, JSONException {
		String packageName = mContext.getPackageName();
		ArrayList<String> skus = new ArrayList<>();
		String continuationToken = null;
		do {
			Bundle owned = service.getPurchases(API_VERSION, packageName, itemType, continuationToken);
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			if (purchases == null || signatures == null || purchases.size() != signatures.size()) {
				return BILLING_RESPONSE_RESULT_ERROR;
			}
			for (int i = 0; i < purchases.size(); i++) {
				if (!verify(purchases.get(i), signatures.get(i))) {
					return BILLING_RESPONSE_RESULT_ERROR;
				}
				Purchase purchase = new Purchase(itemType, purchases.get(i));
				inventory.addPurchase(purchase);
				skus.add(purchase.getSku());
			}
			continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continuationToken));

		if (skus.isEmpty()) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		Bundle details = service.getSkuDetails(API_VERSION, packageName, itemType, query);
		int response = getResponseCode(details);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return response;
		}
		ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
		if (detailsList == null) {
			return BILLING_RESPONSE_RESULT_ERROR;
		}
		for (String json : detailsList) {
			inventory.addSkuDetails(new SkuDetails(json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * The service leaves the code out when it is 0 and may send it as an int or a long.
	 */
	private static int getResponseCode(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
		if (code == null) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		return code instanceof Number ? ((Number) code).intValue() : BILLING_RESPONSE_RESULT_ERROR;
	}

	/**
	 * Checks the store's SHA1withRSA signature of the purchase JSON against the public key. A
	 * missing or malformed key or signature fails.
	 */
	private boolean verify(String purchaseData, String signature) {
		try {
			byte[] key = Base64.decode(mSignatureBase64, Base64.DEFAULT);
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(publicKey);
			verifier.update(purchaseData.getBytes());
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
}
