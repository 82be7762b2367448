package com.game.plugin;

import android.app.Activity;

/**
 * Stand-in for an outside store/ad SDK's entry point, which can't be had here. MainActivity
 * registers itself with it before its content is set; this stand-in does nothing with it.
 */
public class protocol
{
	public static void r(Activity activity) {
	}
}
