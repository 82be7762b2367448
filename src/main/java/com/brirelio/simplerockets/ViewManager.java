package com.brirelio.simplerockets;

import android.app.Activity;
import android.view.View;

/**
 * Shows one view at a time as the activity's content, hands out view ids and runs code on the UI
 * thread.
 */
public class ViewManager {
	
	private static Activity _activity;
	private static IViewManagerView _currentView;
	private static int _lastViewId = 0;
	
	public static void Initialize(Activity activity) {
		_activity = activity;
		_currentView = null;
	}
	
	public static Activity GetActivity() {
		return _activity;
	}
	
	public static void RunOnUiThread(Runnable runnable) {
		_activity.runOnUiThread(runnable);
	}
	
	public static synchronized int GenerateUniqueViewId() {
		return ++_lastViewId;
	}
	
	public static void ShowView(IViewManagerView view) {
		if (_currentView != null) {
			_currentView.OnHide();
		}
		_currentView = view;
		_activity.setContentView((View)view);
		view.OnShow();
	}
}
