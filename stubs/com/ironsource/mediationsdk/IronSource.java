// Stand-in for the IronSource mediation SDK (not on Maven Central): only a(tag, message, level),
// the logger the game's helpers call. It writes to android.util.Log.
package com.ironsource.mediationsdk;

import android.util.Log;

import com.lorritix.utils.Console;

public class IronSource {

	public static void a(String tag, String message, Console.Level level) {
		Log.println(level == Console.Level.ERROR ? Log.ERROR : Log.DEBUG, tag, message);
	}

}
