/*
 * Holds the log tag and the preferences file name used across the app.
 */
package com.brirelio.simplerockets;

public class Constants
{
	public static final String	LogTag						= "SimpleRockets";
	public static final String	SharedPreferencesFile		= "SimpleRocketsPreferences";
}
