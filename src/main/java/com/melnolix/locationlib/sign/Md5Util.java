/*
 * Computes MD5 digests of UTF-8 text and returns them as lowercase hexadecimal strings.
 */
package com.melnolix.locationlib.sign;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	private static String[] hexDigits = { "0", "1", "2", "3", "4", "5", "6",
			"7", "8", "9", "a", "b", "c", "d", "e", "f" };

	public static String byteToHex(byte b) {
		// Turns a signed byte into 0..255. For example, -1 becomes 255, giving digits 15 and 15,
		// so "ff". 10 gives digits 0 and 10, so "0a".
		int n = b;
		if (n < 0) {
			n = 256 + n;
		}
		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigits[d1] + hexDigits[d2];
	}

	public static String md5(String origin) {
		// Null input yields an empty string rather than a digest.
		if(origin == null){
			return "";
		}
		return md5WithOffset(origin, 0);
	}

	public static String md5WithOffset(String origin, int offset) {
		String resultString = null;
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			byte[] bs = origin.getBytes("UTF8");
			// Hashes only the bytes from offset to the end of the UTF-8 encoding. If either caught
			// exception occurs, the result stays null.
			md.update(bs, offset, bs.length - offset);
			resultString = toHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
		} catch (UnsupportedEncodingException e) {
		}
		return resultString;
	}

	/**
	 * A 16-byte MD5 digest becomes 32 characters.
	 */
	public static String toHex(byte[] data) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			sb.append(byteToHex(data[i]));
		}
		return sb.toString();
	}

}
