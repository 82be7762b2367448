/*
 * Tests StoreManager through JNI with and without a billing service. Without one, prices are
 * empty, nothing is owned and buys fail at once. With PaidStore bound to the billing intent,
 * prices and owned items load after the connection, and activity results settle the pending
 * transactions.
 */
package com.brirelio.simplerockets;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreManagerTest
{
	/**
	 * A paid store, set up by the test alone: every product costs 0.99 and wings is owned.
	 */
	private static class PaidStore extends IInAppBillingService.Stub
	{
		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			// One JSON entry is built per requested id, so every product asked for gets the price
			// 0.99, stored under its productId.
			ArrayList<String> details = new ArrayList<String>();
			for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				details.add("{\"productId\":\"" + productId + "\",\"price\":\"0.99\"}");
			}
			// No RESPONSE_CODE is put. Bundle.getInt returns 0 for a missing key, which equals the
			// OK result, so StoreManager accepts the answer.
			Bundle answer = new Bundle();
			answer.putStringArrayList("DETAILS_LIST", details);
			return answer;
		}
		
		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle answer = new Bundle();
			answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(Arrays.asList("wings")));
			return answer;
		}
		
		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle answer = new Bundle();
			// An immutable PendingIntent for an empty Intent is enough, because the test only
			// checks the request code used to launch it.
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
			return answer;
		}
	}
	
	@Test
	public void UnpaidStoreHasNoPricesOrPurchasesAndPurchasesFail() {
		Device.Start(new Intent(Intent.ACTION_MAIN));
		// Idling the looper first runs any posted connection work before the store is initialized.
		ShadowLooper.idleMainLooper();
		assertEquals(0, JNI.InitializeStore("fuel,wings"));
		assertEquals("", JNI.GetProductPrice("fuel"));
		assertFalse(JNI.IsProductPurchased("fuel"));
		// Ids count up from 0 even for failed transactions, so the second buy gets 1.
		assertEquals(0, JNI.BuyProduct("fuel"));
		assertEquals(StoreManager.TransactionFailed, JNI.GetTransactionState(0));
		assertEquals(1, JNI.BuyProduct("fuel"));
	}
	
	@Test
	public void PaidStoreLoadsProductsAndPurchaseResultsDecideTransactions() {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// This binding matches StoreManager's own intent in action and package, so Robolectric
		// connects PaidStore. PaidStore is a Stub in this process, so asInterface returns it.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
			new ComponentName("com.android.vending", "Billing"), new PaidStore());
		MainActivity activity = Device.Start(new Intent(Intent.ACTION_MAIN)).get();
		// InitializeStore may run before the connection arrives. Idling the looper then delivers
		// onServiceConnected, which loads the products.
		JNI.InitializeStore("fuel,wings");
		ShadowLooper.idleMainLooper();
		assertEquals("0.99", JNI.GetProductPrice("fuel"));
		assertTrue(JNI.IsProductPurchased("wings"));
		assertFalse(JNI.IsProductPurchased("fuel"));
		
		int purchase = JNI.BuyProduct("fuel");
		assertEquals(StoreManager.TransactionPending, JNI.GetTransactionState(purchase));
		// The request code is 1000 plus the transaction id, which is how OnPurchaseResult later
		// finds the transaction.
		assertEquals(1000 + purchase, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		// RESULT_OK with a response code of 0 marks the transaction purchased and adds fuel to the
		// owned set.
		shadowOf(activity).callOnActivityResult(1000 + purchase, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
		assertEquals(StoreManager.TransactionPurchased, JNI.GetTransactionState(purchase));
		assertTrue(JNI.IsProductPurchased("fuel"));
		
		int cancelled = JNI.BuyProduct("fuel");
		// A cancelled result with null data marks the transaction failed.
		shadowOf(activity).callOnActivityResult(1000 + cancelled, Activity.RESULT_CANCELED, null);
		assertEquals(StoreManager.TransactionFailed, JNI.GetTransactionState(cancelled));
		// Code 1999 gives id 999, past the list's end, so OnPurchaseResult returns without
		// changes; the test only checks that nothing throws.
		shadowOf(activity).callOnActivityResult(1999, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
	}
}
