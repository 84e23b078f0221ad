package com.lorritix.utils;

/**
 * Log levels for the helpers' log lines.
 */
public class Console {

	public enum Level {
		DEBUG,
		ERROR
	}

}
