package com.brirelio.simplerockets;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The host's part, shared by the start and the tests: it makes Robolectric's fake device behave as
 * a device does before MainActivity starts, and reads what the engine stand-in received.
 */
public class Device
{
	/**
	 * A device's external storage has an Android/data folder; Robolectric's starts empty.
	 */
	public static ActivityController<MainActivity> Start(Intent intent) {
		new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}
	
	public static List<String> EngineLog() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeModule")) {
			messages.add(item.msg);
		}
		return messages;
	}
	
	/**
	 * Robolectric lists the framework's nested assets by their paths (images/android-logo-mask.png),
	 * where a device lists only the top-level names (images). Set in robolectric.properties.
	 */
	@Implements(value = AssetManager.class, minSdk = 35)
	public static class TopLevelAssets extends ShadowArscAssetManager14
	{
		@Implementation
		protected static String[] nativeList(long ptr, String path) throws IOException {
			LinkedHashSet<String> names = new LinkedHashSet<String>();
			for (String name : ShadowArscAssetManager10.nativeList(ptr, path)) {
				names.add(name.split("/")[0]);
			}
			return names.toArray(new String[0]);
		}
	}
}
