package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for Google Play's in-app billing service interface (billing API 3), whose AIDL can't be
 * had. It holds only the calls IabHelper makes. It speaks no Binder protocol to the store: whatever
 * service is bound, every call answers billing unavailable (response 3), so nothing is ever bought,
 * owned or consumed through it.
 */
public interface IInAppBillingService {
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub {
		private static final int BILLING_UNAVAILABLE = 3;

		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return new IInAppBillingService() {
				public int isBillingSupported(int apiVersion, String packageName, String type) {
					return BILLING_UNAVAILABLE;
				}

				public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
					return unavailable();
				}

				public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
						String developerPayload) {
					return unavailable();
				}

				public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
					return unavailable();
				}

				public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
					return BILLING_UNAVAILABLE;
				}
			};
		}

		private static Bundle unavailable() {
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
			return bundle;
		}
	}
}
