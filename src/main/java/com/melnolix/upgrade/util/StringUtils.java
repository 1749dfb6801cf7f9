/*
 * Counts null, empty and whitespace-only strings as blank by checking the length after trim.
 */
package com.melnolix.upgrade.util;

public abstract class StringUtils {
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
