/*
 * Shows the game keyboard from a non-main thread through JNI.ShowKeyboard, then checks that its
 * keys reach the engine as key events and that hiding it sets the view to GONE.
 */
package com.brirelio.simplerockets;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest
{
	@Test
	public void EngineShowsKeyboardAndKeysReachIt() throws Exception {
		MainActivity activity = Device.Start(new Intent(Intent.ACTION_MAIN)).get();
		GameKeyboardView keyboard = (GameKeyboardView)activity.findViewById(R.id.keyboard_view);
		Thread engine = new Thread(() -> JNI.ShowKeyboard(true));
		engine.start();
		engine.join();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		// Shift starts on when the keyboard is shown.
		assertTrue(keyboard.getShiftKey().on);
		
		// Space and dot pass through as 32 and 46. 'a' comes out as 65 while shift is on, and
		// shift then turns off, so 'b' stays 98. Code 13 becomes 0 with the second flag true, and
		// 127 becomes 0 with the third flag true. subList(1, 7) skips Initialize and takes these
		// six entries.
		for (int code : new int[] { ' ', '.', 'a', 'b', 13, 127 }) {
			keyboard.onKey(code, new int[] { code });
		}
		assertFalse(keyboard.getShiftKey().on);
		assertEquals(Arrays.asList("QueueKeyEvent(32, false, false)", "QueueKeyEvent(46, false, false)", "QueueKeyEvent(65, false, false)",
			"QueueKeyEvent(98, false, false)", "QueueKeyEvent(0, true, false)", "QueueKeyEvent(0, false, true)"), Device.EngineLog().subList(1, 7));
		
		JNI.ShowKeyboard(false);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, keyboard.getVisibility());
	}
}
