package com.pelderex.traps.utils;

/**
 * Log helpers.
 */
public class LogUtils {

	private LogUtils() {
	}

	/**
	 * The log tag of a class is its simple name.
	 */
	public static String makeLogTag(Class<?> cls) {
		return cls.getSimpleName();
	}
}
