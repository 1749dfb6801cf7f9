/*
 * Builds a request signature from data, the current time and a key.
 */
package com.melnolix.locationlib.sign;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RequestSigner {

	public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	public static String currentTimestamp() {
		return RequestSigner.timestampFormat.format(new Date());
	}

	public static String sign(String sigData, String sigKey) {
		// The result is Base64Encoder's output for the data with the 14-digit timestamp appended,
		// using the platform charset. It is followed by the 32-character MD5 hex of the timestamp
		// plus the key.
		String timestamp = currentTimestamp();
		sigData += timestamp;
		sigData = new Base64Encoder().encode(sigData.getBytes());
		return sigData + Md5Util.md5(timestamp + sigKey);
	}
}
