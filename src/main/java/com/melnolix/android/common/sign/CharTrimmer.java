/*
 * Strips repeated copies of one character from the ends of a string. trim removes the trailing
 * copies first and then the leading ones. A string with no match is returned as the same instance.
 */
package com.melnolix.android.common.sign;

public class CharTrimmer {
	public static String trim(String str, Character character) {
		return trimStart(trimEnd(str, character), character);
	}

	public static String trimEnd(String str, Character character) {
		int len = str.length();
		int st = 0;
		char[] val = str.toCharArray();

		// st stays 0, so val[len-1] is the last kept char: "a=1&&" with '&' stops at len 3 and
		// gives "a=1".
		while ((st < len) && val[st + (len - 1)] == (char) character) {
			len--;
		}
		return (len < str.length()) ? str.substring(st, len) : str;
	}

	public static String trimStart(String str, Character character) {
		int len = str.length();
		int st = 0;
		char[] val = str.toCharArray();

		while ((st < len) && val[st + 0] == (char) character) {
			st++;
		}
		return (st > 0 || len < str.length()) ? str.substring(st, len) : str;
	}
}
