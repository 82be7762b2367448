package com.brirelio.simplerockets;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not part of the test run: MainActivity through its launcher intent, or through a VIEW
 * intent with the URI given as -Duri. It prints the log, the engine stand-in's calls among it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
	@Test
	public void Start() {
		ShadowLog.stream = System.out;
		String uri = System.getProperty("uri", "");
		Intent intent = uri.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
			: new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		Device.Start(intent);
	}
}
