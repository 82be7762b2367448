package com.brirelio.simplerockets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Root of a layout that ViewManager shows. Create inflates the layout with the activity given to
 * ViewManager and then runs OnCreate.
 */
public abstract class ViewBase extends FrameLayout implements IViewManagerView {
	
	private int _viewId;
	
	public static ViewBase Create(int layoutId) {
		ViewBase view = (ViewBase)LayoutInflater.from(ViewManager.GetActivity()).inflate(layoutId, null);
		view.OnCreate();
		return view;
	}
	
	public ViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		_viewId = ViewManager.GenerateUniqueViewId();
	}
	
	protected abstract void OnCreate();
	
	public int GetViewId() {
		return _viewId;
	}
	
	public void OnShow() {
	}
	
	public void OnHide() {
	}
}
