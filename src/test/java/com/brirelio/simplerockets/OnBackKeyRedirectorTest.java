/*
 * Checks OnBackKeyRedirector. Only the first, unrepeated back-key press moves focus to the target
 * view and is resent there once. Repeated presses and other keys pass through unconsumed and
 * resend nothing.
 */
package com.brirelio.simplerockets;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OnBackKeyRedirectorTest
{
	@Test
	public void BackMovesFocusAndIsResentThereOnce() {
		MainActivity activity = Device.Start(new Intent(Intent.ACTION_MAIN)).get();
		View from = activity.findViewById(R.id.keyboard_view);
		GameView to = GameView.Instance();
		List<KeyEvent> resent = new ArrayList<KeyEvent>();
		to.setOnKeyListener((view, keyCode, event) -> resent.add(event));
		OnBackKeyRedirector redirector = new OnBackKeyRedirector(to);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		
		// changeTimeRepeat with a repeat count of 1 makes a held back key. Like the A key, it
		// returns false and nothing is resent.
		assertFalse(redirector.onKey(from, KeyEvent.KEYCODE_BACK, KeyEvent.changeTimeRepeat(back, 0, 1)));
		assertFalse(redirector.onKey(from, KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertTrue(resent.isEmpty());
		
		// The unrepeated press is consumed and reaches the target's key listener exactly once. It
		// also leaves the target focused.
		assertTrue(redirector.onKey(from, KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, resent.size());
		assertTrue(to.isFocused());
	}
}
