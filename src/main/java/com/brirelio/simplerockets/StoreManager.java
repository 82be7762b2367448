package com.brirelio.simplerockets;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The engine's store, through the store app's in-app billing service (version 3). The engine calls
 * in from its own thread and the service connection arrives on the UI thread, so every member that
 * touches the state holds this object's lock.
 */
public class StoreManager implements ServiceConnection
{
	public static final int TransactionPending = 0;
	public static final int TransactionPurchased = 1;
	public static final int TransactionFailed = 2;
	
	private static final int BillingApiVersion = 3;
	private static final int BillingResultOk = 0;
	// Purchase screens answer onActivityResult with this code plus the transaction id.
	private static final int PurchaseRequestCode = 1000;
	
	private Activity _activity;
	private IInAppBillingService _service;
	private ArrayList<String> _productIds = new ArrayList<String>();
	private Map<String, String> _prices = new HashMap<String, String>();
	private Set<String> _ownedProducts = new HashSet<String>();
	private List<Integer> _transactionStates = new ArrayList<Integer>();
	private List<String> _transactionProducts = new ArrayList<String>();
	
	public StoreManager(Activity activity) {
		_activity = activity;
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
	}
	
	public synchronized void OnActivityDestroyed() {
		_activity.unbindService(this);
		_service = null;
	}
	
	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
		_service = IInAppBillingService.Stub.asInterface(binder);
		LoadProducts();
	}
	
	@Override
	public synchronized void onServiceDisconnected(ComponentName name) {
		_service = null;
	}
	
	/**
	 * Takes a comma-separated list of product ids. Their prices and the products already owned are
	 * loaded now if the service is bound, or else once it connects.
	 */
	public synchronized void InitializeStore(String productList) {
		_productIds = new ArrayList<String>(Arrays.asList(productList.split(",")));
		LoadProducts();
	}
	
	private void LoadProducts() {
		if (_service == null || _productIds.isEmpty()) {
			return;
		}
		try {
			Bundle query = new Bundle();
			query.putStringArrayList("ITEM_ID_LIST", _productIds);
			Bundle details = _service.getSkuDetails(BillingApiVersion, _activity.getPackageName(), "inapp", query);
			if (details.getInt("RESPONSE_CODE") == BillingResultOk) {
				for (String detail : details.getStringArrayList("DETAILS_LIST")) {
					JSONObject product = new JSONObject(detail);
					_prices.put(product.getString("productId"), product.getString("price"));
				}
			}
			Bundle purchases = _service.getPurchases(BillingApiVersion, _activity.getPackageName(), "inapp", null);
			if (purchases.getInt("RESPONSE_CODE") == BillingResultOk) {
				_ownedProducts.addAll(purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
			}
		} catch (Exception e) {
			Log.e(Constants.LogTag, "Unable to load the store's products", e);
		}
	}
	
	/**
	 * Returns the new transaction's id. It stays pending while the purchase screen is open, and
	 * fails at once when no service or purchase screen can be had.
	 */
	public synchronized int BuyProduct(String productId) {
		int transId = _transactionStates.size();
		_transactionStates.add(TransactionPending);
		_transactionProducts.add(productId);
		try {
			if (_service != null) {
				Bundle buyIntent = _service.getBuyIntent(BillingApiVersion, _activity.getPackageName(), productId, "inapp", null);
				PendingIntent purchaseScreen = buyIntent.getParcelable("BUY_INTENT");
				if (purchaseScreen != null) {
					_activity.startIntentSenderForResult(purchaseScreen.getIntentSender(), PurchaseRequestCode + transId, new Intent(), 0, 0, 0);
					return transId;
				}
			}
		} catch (Exception e) {
			Log.e(Constants.LogTag, "Unable to open the purchase screen", e);
		}
		_transactionStates.set(transId, TransactionFailed);
		return transId;
	}
	
	public synchronized void OnPurchaseResult(int requestCode, int resultCode, Intent data) {
		int transId = requestCode - PurchaseRequestCode;
		if (transId >= _transactionStates.size()) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", -1) == BillingResultOk) {
			_transactionStates.set(transId, TransactionPurchased);
			_ownedProducts.add(_transactionProducts.get(transId));
		} else {
			_transactionStates.set(transId, TransactionFailed);
		}
	}
	
	public synchronized int GetTransactionState(int transId) {
		return transId >= 0 && transId < _transactionStates.size() ? _transactionStates.get(transId) : TransactionFailed;
	}
	
	public synchronized String GetProductPrice(String productId) {
		String price = _prices.get(productId);
		return price != null ? price : "";
	}
	
	public synchronized boolean IsProductPurchased(String productId) {
		return _ownedProducts.contains(productId);
	}
}
