package utils.gamebox.req;

import android.app.Activity;

/**
 * Stand-in for an outside store/ad SDK's request call, which can't be had here. MainActivity
 * posts a request through it on every start; this stand-in sends nothing.
 */
public class ProtocolBase
{
	public static void postRequest(Activity activity) {
	}
}
