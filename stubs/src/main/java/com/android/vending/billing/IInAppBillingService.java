/*
 * Stand-in for the Google Play In-app Billing v3 service interface (the AIDL interface
 * com.android.vending.billing.IInAppBillingService), written for this project. It declares only
 * the four calls the SDK makes, and a Binder Stub whose asInterface gives the service bound in this
 * process (the billing stand-in runs in the app's own process here).
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	public static abstract class Stub extends Binder implements IInAppBillingService {

		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder binder) {
			// Only an interface attached in this process is returned, so a binder from another
			// process gives null here, where generated AIDL code would wrap it in a Proxy.
			return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
