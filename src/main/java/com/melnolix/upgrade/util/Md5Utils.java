/*
 * Computes MD5 digests as lowercase hex. md5 maps a null input to an empty string, md5WithOffset
 * hashes the UTF-8 bytes from a start offset, and the two hex helpers turn the digest into text at
 * two characters per byte.
 */
package com.melnolix.upgrade.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {

	private static String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5", "6",
			"7", "8", "9", "a", "b", "c", "d", "e", "f" };

	/**
	 * 把 byte 转成16进制的数据
	 */
	public static String byteToHex(byte b) {
		int n = b;
		// Java bytes are signed, so -1 becomes 255, which splits into d1 15 and d2 15 and gives
		// "ff".
		if (n < 0)
			n += 256;
		int d1 = n / 16;
		int d2 = n % 16;
		return HEX_DIGITS[d1] + HEX_DIGITS[d2];
	}

	/**
	 * 将一个字符串进行 md5 处理
	 * 
	 * @return 如果 origin 为 null，则返回 "" 空串；如果 md5 生成错误，则返回 null
	 */
	public static String md5(String origin) {
		return origin == null ? "" : md5WithOffset(origin, 0);
	}

	/**
	 * 带起始位置的md5
	 */
	public static String md5WithOffset(String origin, int offset) {
		String resultString = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = origin.getBytes("UTF8");

			// Only the bytes from offset to the end are hashed, and offset 0 hashes the whole
			// string. The offset must lie within 0 to the byte length, otherwise update throws
			// IllegalArgumentException.
			md.update(bytes, offset, bytes.length - offset);
			resultString = bytesToHex(md.digest());
		} catch (NoSuchAlgorithmException ex) {
		} catch (UnsupportedEncodingException e) {
		}
		return resultString;
	}

	/**
	 * 字节转换
	 */
	public static String bytesToHex(byte[] digest) {
		StringBuffer strBuffer = new StringBuffer();
		// Each byte adds exactly two characters, so a 16-byte MD5 digest yields a 32-character
		// string.
		for (int i = 0; i < digest.length; i++) {
			strBuffer.append(byteToHex(digest[i]));
		}
		return strBuffer.toString();
	}
}
