/*
 * Two-way bridge between Java and the native module loaded in the static block. Static Java
 * methods give native code platform services: UUIDs, opening links and email, quitting, the
 * keyboard, requests and the store. Most of these go through MainActivity.Instance(). The native
 * declarations carry lifecycle, rendering, input and request results the other way.
 */
package com.brirelio.simplerockets;

import android.content.Intent;
import android.net.Uri;

import java.util.UUID;

public class JNI
{
	public static String NewUUID() {
		return UUID.randomUUID().toString();
	}
	
    public static void OpenWebsite(String url) {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setData(Uri.parse(url));
    	MainActivity.Instance().startActivity(intent);
    }    
    
    public static void SendEmail(final String toEmail, final String fromName, final String subject, final String body) {
    	try {
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			// startActivity throws when no app can handle SENDTO, and the catch turns that into a
			// non-fatal error dialog.
			intent.setData(Uri.parse("mailto:" + toEmail + "?subject=" + subject + "&body=" + body));
			MainActivity.Instance().startActivity(intent);
		} catch (Exception e) {
			MainActivity.ShowError("No email apps were found.", false);
		}
    }        
    
    public static void QuitApp() {
    	MainActivity.Instance().finish();
    }
    
    public static void ShowKeyboard(final boolean showValue) {
    	// Posted to the UI thread because view visibility may only be changed there.
    	ViewManager.RunOnUiThread(new Runnable() {
			@Override
			public void run() {
				MainActivity.Instance().ShowKeyboard(showValue);				
			}
		});
    }
    
    public static void StartRequest(final int requestId, final String method, final String data) {
    	// Chooses the action by method name. WebRequest fetches data as a URL under requestId.
    	// ManageAd shows the ad only when data is exactly "Show" and hides it otherwise. Any other
    	// method does nothing.
    	if (method.equals("WebRequest")) {
    		WebRequest webRequest = new WebRequest();
    		webRequest.GetContentsOfUrl(requestId, data);
    	} else if (method.startsWith("FormRequest:")) {
    		// Form requests are ignored
    	} else if (method.equals("ManageAd")) {    	
	    	if (data.equals("Show")) {
	    		MainActivity.Instance().SetAdVisibility(true);
	    	} else {
	    		MainActivity.Instance().SetAdVisibility(false);
	    	}
    	}
    }
    
    /**
     * Implemented natively; they report a finished or failed request identified by requestId.
     */
    public static native void RequestComplete(final int requestId, final byte[] data, final int responseCode);    
    public static native void RequestFail(final int requestId, final String error);
    
    // Store Operations
    public static int BuyProduct(String productId) {
    	return MainActivity.Instance().GetStoreManager().BuyProduct(productId);
    }

    public static String GetProductPrice(String productId) {
    	return MainActivity.Instance().GetStoreManager().GetProductPrice(productId);
    }

    public static int GetTransactionState(int transId) {
    	return MainActivity.Instance().GetStoreManager().GetTransactionState(transId);
    }
    
    /**
     * Returns 0 whatever InitializeStore does.
     */
    public static int InitializeStore(String productList) {
    	MainActivity.Instance().GetStoreManager().InitializeStore(productList);
    	return 0;
    }
    
    public static boolean IsProductPurchased(String productId) {
    	return MainActivity.Instance().GetStoreManager().IsProductPurchased(productId);
    }
    
    public static native void StopApplication();    
    public static native void RestartApplication();    
    
    /**
     * Called from MainActivity.onCreate with the asset folder, which ends in a slash. It also gets
     * a game code and an imported file path, either of which may be empty.
     */
    public native static void Initialize(String gameCode, String storageLocation, String galaxyGenerator, boolean isKindleFire);    
    public native static void DrawFrame();    
    public native static void SurfaceChanged(int width, int height);    
    public native static void SurfaceCreated();    
    
    public native static void QueueKeyEvent(final char key, final boolean isEnterKey, final boolean isDeleteKey);
    public native static void QueueBackButtonEvent();
    public native static void QueueTouchDownEvent(final float x, final float y);
    public native static void QueueTouchMoveEvent(final float x, final float y);
    public native static void QueueTouchUpEvent(final float x, final float y);
    public native static void QueueMultiTouchBeginEvent(final float x1, final float y1, final float x2, final float y2);
    public native static void QueueMultiTouchMoveEvent(final float x1, final float y1, final float x2, final float y2);
    public native static void QueueMultiTouchEndEvent(final float x1, final float y1, final float x2, final float y2);
    
    static {
    	// Runs when the class is first used, so the native library is loaded before any native
    	// method here can be called.
    	System.loadLibrary("NativeModule");
    }
    
    public native static String InvokeOperation(final String method, final String requestType, String data1, String data2);
}
