/*
 * Checks whether a string is a plain non-negative decimal number, and whether that number is above
 * zero.
 */
package com.melnolix.android.common.util;

/**
 * 数字校验辅助类
 */
public class NumberUtils {

	/**
	 * 非负数字（整数或小数）
	 */
	public static boolean isNumeric(String str) {
		// "12" and "3.5" pass; "-1", ".5", "5." and "1e3" fail.
		return str != null && str.matches("\\d+(\\.\\d+)?");
	}

	/**
	 * 大于0的数字
	 */
	public static boolean isPositiveNumber(String str) {
		// "0" and "0.00" pass isNumeric but fail here.
		return isNumeric(str) && Double.parseDouble(str) > 0;
	}
}
