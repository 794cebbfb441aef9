/*
 * Stand-in for the Google Play In-app Billing v3 service interface (the AIDL interface
 * com.android.vending.billing.IInAppBillingService), written for this project. It declares only
 * the four calls the SDK makes, with a Binder Stub and a Parcel-forwarding Proxy.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	public static abstract class Stub extends Binder implements IInAppBillingService {

		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		static final int TRANSACTION_isBillingSupported = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_getBuyIntent = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getPurchases = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_consumePurchase = IBinder.FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the local implementation if the binder lives in this process, otherwise a Proxy.
		 */
		public static IInAppBillingService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IInAppBillingService) {
				return (IInAppBillingService) local;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_isBillingSupported: {
				data.enforceInterface(DESCRIPTOR);
				int apiVersion = data.readInt();
				String packageName = data.readString();
				String type = data.readString();
				int result = isBillingSupported(apiVersion, packageName, type);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_getBuyIntent: {
				data.enforceInterface(DESCRIPTOR);
				int apiVersion = data.readInt();
				String packageName = data.readString();
				String sku = data.readString();
				String type = data.readString();
				String developerPayload = data.readString();
				Bundle result = getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
				reply.writeNoException();
				writeBundle(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			}
			case TRANSACTION_getPurchases: {
				data.enforceInterface(DESCRIPTOR);
				int apiVersion = data.readInt();
				String packageName = data.readString();
				String type = data.readString();
				String continuationToken = data.readString();
				Bundle result = getPurchases(apiVersion, packageName, type, continuationToken);
				reply.writeNoException();
				writeBundle(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			}
			case TRANSACTION_consumePurchase: {
				data.enforceInterface(DESCRIPTOR);
				int apiVersion = data.readInt();
				String packageName = data.readString();
				String purchaseToken = data.readString();
				int result = consumePurchase(apiVersion, packageName, purchaseToken);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		// A nullable Bundle is sent as a presence flag (0/1) followed by the Bundle itself.
		static void writeBundle(Parcel parcel, Bundle bundle, int flags) {
			if (bundle == null) {
				parcel.writeInt(0);
			} else {
				parcel.writeInt(1);
				bundle.writeToParcel(parcel, flags);
			}
		}

		static Bundle readBundle(Parcel parcel) {
			if (parcel.readInt() == 0) {
				return null;
			}
			return Bundle.CREATOR.createFromParcel(parcel);
		}

		private static class Proxy implements IInAppBillingService {

			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(apiVersion);
					data.writeString(packageName);
					data.writeString(type);
					remote.transact(TRANSACTION_isBillingSupported, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(apiVersion);
					data.writeString(packageName);
					data.writeString(sku);
					data.writeString(type);
					data.writeString(developerPayload);
					remote.transact(TRANSACTION_getBuyIntent, data, reply, 0);
					reply.readException();
					return readBundle(reply);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(apiVersion);
					data.writeString(packageName);
					data.writeString(type);
					data.writeString(continuationToken);
					remote.transact(TRANSACTION_getPurchases, data, reply, 0);
					reply.readException();
					return readBundle(reply);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(apiVersion);
					data.writeString(packageName);
					data.writeString(purchaseToken);
					remote.transact(TRANSACTION_consumePurchase, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
