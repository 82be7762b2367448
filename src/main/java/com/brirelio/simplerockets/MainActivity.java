/*
 * Hosts the game. On creation it makes sure the bundled assets exist as files on disk. It then
 * starts the native engine with their location and any game code or file from the launching
 * intent, shows the game view with its keyboard, and creates the store manager. JNI reaches the
 * activity through its static instance. Stop, restart and back presses are forwarded to native
 * code. The storage path is saved in the instance state, so a recreated activity can reuse it
 * after checking the files are still there.
 */
package com.brirelio.simplerockets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.game.plugin.protocol;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import utils.gamebox.req.ProtocolBase;

public class MainActivity extends Activity 
{ 
	/**
	 * Set at the start of onCreate. Static helpers here and in JNI dereference it, so they must
	 * not run before that.
	 */
	public static MainActivity _instance;
	public static MainActivity Instance() { return _instance; }
	public static Context _applicationContext;
	public static Context GetApplicationContext() { return _applicationContext; }
	
	RelativeLayout _layoutRoot;
	private GameKeyboardView _keyboardView;
	private Keyboard _keyboard;
	private StoreManager _storeManager;

	private String _storageLocation;
	
	public StoreManager GetStoreManager() { return _storeManager; }
		
    /**
     * Shows the alert on the UI thread; when killApp is true, pressing OK finishes the activity.
     */
    public static void ShowError(final String errorMessage, final boolean killApp) {
    	Instance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(Instance());
				builder.setMessage(errorMessage);
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (killApp) {
							Instance().finish();
						}
					}
				});
				builder.create().show();
			}
    	});
    }
	
	/**
	 * Returns false as soon as a checked asset is missing, or on any exception; an empty asset
	 * list passes. Only .txt, .png, .ang, .fnt and .wav files are checked, though
	 * WriteAssetsToStorage also copies .xml files.
	 */
	private boolean VerifyAssetStorage(String storageLocation) {
		boolean foundAllAssets = true;
		
		try {
			String[] assetList = getAssets().list("");		
			for (String assetFileName : assetList) {				
				if (assetFileName.endsWith(".txt") ||
					assetFileName.endsWith(".png") ||						
					assetFileName.endsWith(".ang") ||
					assetFileName.endsWith(".fnt") ||
					assetFileName.endsWith(".wav")) {
					
					File assetFile = new File(storageLocation, assetFileName);
					if (!assetFile.exists()) {
						return false;
					}
				}
			}
		} catch (Exception e) {
			foundAllAssets = false;
			e.printStackTrace();
		}
		
		return foundAllAssets;
	}
	
	/**
	 * Copies assets with the listed extensions into a files folder on external storage. If any
	 * step throws, the whole copy is retried in the app's internal files directory. The chosen
	 * folder is returned with a trailing slash.
	 */
	private String WriteAssetsToStorage() {		
	    File resultFile = new File(Environment.getExternalStorageDirectory(), "Android/data/com.brirelio.simplerockets/");
	    
	    boolean externalStorageSuccess = true;
		try {
		    // mkdir results are ignored; a missing folder shows up as an exception when an output
		    // file is opened, which triggers the internal fallback.
		    resultFile.mkdir();
		    resultFile = new File(resultFile, "files");
		    resultFile.mkdir();
			
		    String[] assetList = getAssets().list("");
			for (String assetFileName : assetList) {				
				if (assetFileName.endsWith(".txt") ||
					assetFileName.endsWith(".png") ||
					assetFileName.endsWith(".xml") ||
					assetFileName.endsWith(".ang") ||
					assetFileName.endsWith(".fnt") ||
					assetFileName.endsWith(".wav")) {										
					File outputFile = new File(resultFile, assetFileName);
					try (InputStream inputStream = getAssets().open(assetFileName);
						FileOutputStream outputStream = new FileOutputStream(outputFile)) {
						// Copies in 8 KB chunks until read returns no bytes.
						byte buf[] = new byte[8192];
						while (true) {
							int len = inputStream.read(buf, 0, buf.length);
							if (len > 0) {
								outputStream.write(buf, 0, len);
							} else {
								break;
							}
						}
						outputStream.flush();
					}
				}
			}
		} catch(Exception e) {
			externalStorageSuccess = false;
			e.printStackTrace();
		}	
		
		// If we failed to write to external storage, try internal
		boolean internalStorageSuccess = true;
		if (!externalStorageSuccess) {
			resultFile = getFilesDir();
			try {
				resultFile.mkdir();
				
			    String[] assetList = getAssets().list("");
				for (String assetFileName : assetList) {				
					if (assetFileName.endsWith(".txt") ||
						assetFileName.endsWith(".png") ||
						assetFileName.endsWith(".xml") ||
						assetFileName.endsWith(".ang") ||
						assetFileName.endsWith(".fnt") ||
						assetFileName.endsWith(".wav")) {										
						File outputFile = new File(resultFile, assetFileName);
						try (InputStream inputStream = getAssets().open(assetFileName);
							FileOutputStream outputStream = new FileOutputStream(outputFile)) {
							byte buf[] = new byte[8192];
							while (true) {
								int len = inputStream.read(buf, 0, buf.length);
								if (len > 0) {
									outputStream.write(buf, 0, len);
								} else {
									break;
								}
							}
							outputStream.flush();
						}
					}
				}
			} catch(Exception e) {
				internalStorageSuccess = false;
				e.printStackTrace();
			}
		}		
				
		String storageLocation;
		// When both attempts fail, the app is set to close after the dialog, and "error/" is
		// returned so callers still get a path.
		if (!externalStorageSuccess && !internalStorageSuccess) {
			ShowError("Unable to access the internal or external storage.", true);
			storageLocation = "error";
		} else {
			storageLocation = resultFile.toString();
		}
		
		// For example, a path ending in files becomes files/.
		if (!storageLocation.endsWith("/")) {
			storageLocation += "/";
		}
		return storageLocation;
	}
	
	/**
	 * Empty, so ManageAd requests from JNI.StartRequest have no visible effect.
	 */
	public void SetAdVisibility(boolean isVisible) {
	}
	
    public void ShowKeyboard(boolean keyboardVisible) {    	
    	if (keyboardVisible) {
    		_keyboardView.setVisibility(View.VISIBLE);
    		// Shift is turned on each time the keyboard appears, so the first letter typed is
    		// capitalized.
    		_keyboardView.enableShift(true);
    	} else {
    		_keyboardView.setVisibility(View.GONE);    		
    	}
    }
    
    // Allow device to be paused
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	// Allow device to be restarted
	@Override
	protected void onRestart() {
		JNI.RestartApplication();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		ProtocolBase.postRequest(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Native code is told to stop on every onStop and to restart in onRestart, which Android
		// calls after onStop when the activity comes back.
		JNI.StopApplication();
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The store manager is missing when onCreate failed before creating it.
		if (_storeManager != null) {
			_storeManager.OnActivityDestroyed();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the storage path is kept across recreation. onCreate reads it back from the bundle
		// itself, so onRestoreInstanceState adds nothing.
		outState.putString("_storageLocation", _storageLocation);
		super.onSaveInstanceState(outState);
	}
		
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes from 1000 to 1999 go to the store manager; all others are dropped.
		if (requestCode >= 1000 && 
			requestCode < 2000) { // Messages from the purchase service			
			_storeManager.OnPurchaseResult(requestCode, resultCode, data);
		}
	}

    @Override
    public void onBackPressed() {
    	// super is not called, so the back key goes to the engine and never finishes the activity
    	// by default.
    	JNI.QueueBackButtonEvent();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The static references are set first so ShowError can reach the activity even if the
		// setup below throws.
		_applicationContext = getApplicationContext();
		_instance = this;
		
		try	{
			// Window flags and the no-title feature are requested before any content is added, as
			// requestWindowFeature requires.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
					
			protocol.r(this);
			super.onCreate(savedInstanceState);
			
			// Restore our state if we can, otherwise start from scratch and write assets to the system again
			_storageLocation = null;
			if (savedInstanceState != null && savedInstanceState.containsKey("_storageLocation")) {
				// The saved path is reused only if every checked asset still exists there;
				// otherwise the assets are copied again.
				if (VerifyAssetStorage(savedInstanceState.getString("_storageLocation"))) {
					// Saved instance is good! Use this storage location.
					_storageLocation = savedInstanceState.getString("_storageLocation");
				}
			}
			if (_storageLocation == null) {
				// saved instance is missing, write assets to storage
				_storageLocation = WriteAssetsToStorage();
			}
						
			ViewManager.Initialize(this);
			
			boolean isKindleFire = false;
			// The flag passed to native Initialize is set only by an exact model name match.
			if (Build.MODEL.equals("Kindle Fire")) {
				isKindleFire = true;
			}
			
			// Handle any external intent data, open files sent from email or websites for example
			Intent intent = getIntent();
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {			
				String dataString = intent.getData().toString();
				if (dataString.startsWith("simplerockets://")) {
					String stringCode = dataString.replace("simplerockets://", "");
					Log.d(Constants.LogTag, "Loading game code: " + stringCode);
					JNI.Initialize(stringCode, _storageLocation, "", isKindleFire);
				} else if (dataString.startsWith("file:/")) {
					Log.d(Constants.LogTag, "Loading file: " + dataString);
					
					// Copy file into tempmods
					InputStream is = getContentResolver().openInputStream(intent.getData());
					File sourceFile = new File(dataString);
					// _storageLocation already ends in a slash, so this path has a double slash,
					// which File normalizes.
					File tempDir = new File(_storageLocation + "/tempmods");
					if (!tempDir.exists()) {
						tempDir.mkdir();
					}					
					
					File tempMod = new File(tempDir.getAbsolutePath() + "/" + sourceFile.getName());
					Log.d(Constants.LogTag, tempMod.getAbsolutePath());
					// An earlier copy with the same name is replaced.
					if (tempMod.exists()) {
						tempMod.delete();
					}
					tempMod.createNewFile();
					Log.d(Constants.LogTag, "Created: " + tempMod.getAbsolutePath());
					FileOutputStream targetFile = new FileOutputStream(tempMod);
					
		            byte[] buffer = new byte[1024];
		            int length;
		            while ((length=is.read(buffer))!=-1) {
		            	targetFile.write(buffer,0,length);              
		            }
		            targetFile.flush();
		            targetFile.close();
		            is.close();
	            		            					
					JNI.Initialize("", _storageLocation, tempMod.getAbsolutePath(), isKindleFire);
				} else {
					Log.d(Constants.LogTag, "Unknown intent: " + dataString);
				}				
			} else {
				JNI.Initialize("", _storageLocation, "", isKindleFire);
			}
			
			// The views are built only after native Initialize. The keyboard view comes from the
			// wrapper's layout and is later shown or hidden by ShowKeyboard.
			GameViewWrapper gameViewWrapper = GameViewWrapper.Create();
			ViewManager.ShowView(gameViewWrapper);
			_layoutRoot = (RelativeLayout)gameViewWrapper.findViewById(R.id.layoutRoot);
			_keyboard = new Keyboard(this, R.layout.keyboard);
			_keyboardView = (GameKeyboardView)gameViewWrapper.findViewById(R.id.keyboard_view);
			_keyboardView.setKeyboard(_keyboard);
			
			_storeManager = new StoreManager(this);
        } catch (Exception e) {        	
        	e.printStackTrace();
        	// Any exception during setup shows its message and finishes the activity once OK is
        	// pressed.
        	ShowError("A fatal error occurred!\n" + e.getMessage(), true);
        }
	}	
}
