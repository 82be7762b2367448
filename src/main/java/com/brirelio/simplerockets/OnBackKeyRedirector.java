/*
 * Key listener that moves focus from its own view to a target view and hands the back key event
 * there. Repeated back events and all other keys are left to default handling.
 */
package com.brirelio.simplerockets;

import android.view.KeyEvent;
import android.view.View;

public class OnBackKeyRedirector implements View.OnKeyListener {
	private View _redirectView;
	
	public OnBackKeyRedirector(View redirectView) {
		_redirectView = redirectView;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			v.clearFocus();
			_redirectView.requestFocus();
			return _redirectView.dispatchKeyEvent(event);
		}
		return false;
	}

}
