package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the client interface of the store app's version 3 in-app billing service, with only
 * the calls that StoreManager makes. No store app runs here and its remote service can't be
 * reached: asInterface answers only a Stub of this process, and null for anything else, so the
 * store stays unpaid (billing unavailable: no prices, nothing owned, no purchase screen).
 */
public interface IInAppBillingService extends IInterface
{
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;
	
	public static abstract class Stub extends Binder implements IInAppBillingService
	{
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
		
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}
		
		public static IInAppBillingService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof IInAppBillingService ? (IInAppBillingService)local : null;
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
