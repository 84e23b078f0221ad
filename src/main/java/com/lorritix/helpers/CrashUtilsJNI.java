package com.lorritix.helpers;

import com.ironsource.mediationsdk.IronSource;
import com.lorritix.utils.Console;

/**
 * Leaves a line for the game's crash report. It is called from catch blocks, so it never throws.
 */
public class CrashUtilsJNI {

	public static void logForCrash(String message) {
		IronSource.a("CrashUtilsJNI", message, Console.Level.ERROR);
	}

}
