/*
 * Shows an on-screen keyboard on a black background and sends each key press to the native side as
 * a queued key event. The view listens to its own keys. Code 13 becomes an enter event and 127 a
 * delete event, each with a zero character. Any other positive code is sent as that character. The
 * key labeled SH works as a one-shot shift: it is found on first use, cached, and switched off
 * after it uppercases one character.
 */
package com.brirelio.simplerockets;

import android.content.Context;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import java.util.List;

public class GameKeyboardView extends KeyboardView implements KeyboardView.OnKeyboardActionListener {

	public GameKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		setOnKeyboardActionListener(this);
	}
	
	public void enableShift(boolean enabled) {
		// getShiftKey returns null when no key is labeled SH, so the keyboard set on this view
		// needs one before shift is toggled or a key is pressed.
		getShiftKey().on = enabled;
		invalidateAllKeys();
	}
	
	Keyboard.Key _shiftKey = null;
	Keyboard.Key getShiftKey() {
		if (_shiftKey == null) {
			// The lookup needs a keyboard already set on the view. The key found is cached and
			// reused even if a different keyboard is set later.
			List<Keyboard.Key> keys = getKeyboard().getKeys();			
			for (int i = 0; i < keys.size(); i++) {
				if (keys.get(i).label.equals("SH")) {
					_shiftKey = keys.get(i);
					break;
				}
			}
		}
		return _shiftKey;
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		Keyboard.Key shiftKey = getShiftKey();
		char letter = 0;
		if (primaryCode == 13) { // enter
			JNI.QueueKeyEvent((char)0, true, false);
		} else if (primaryCode == 127) { // delete
			JNI.QueueKeyEvent((char)0, false, true);
		} else if (primaryCode > 0) { // char
			letter = (char)primaryCode;
			// Space and period pass through without using up shift. For example, after the
			// keyboard is shown, typing ' ' then 'a' sends ' ' and then 'A'.
			if (letter != ' ' && letter != '.' && shiftKey.on) {
				letter = Character.toUpperCase(letter);
				enableShift(false);
			}
			JNI.QueueKeyEvent(letter, false, false);
		}		
	}

	@Override
	public void onPress(int primaryCode) {
	}
	
	@Override
	public void onRelease(int primaryCode) {
	}
	
	@Override
	public void swipeDown() {		
	}
	
	@Override
	public void swipeLeft() {		
	}
	
	@Override
	public void swipeRight() {		
	}
	
	@Override
	public void swipeUp() {		
	}

	@Override
	public void onText(CharSequence text) {		
	}
}
