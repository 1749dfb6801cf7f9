/*
 * Encodes bytes as Base64, one group of up to three input bytes at a time.
 */
package com.melnolix.locationlib.sign;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 with the standard alphabet and '=' padding, 57 input bytes (76 characters) a line.
 */
public class Base64Encoder extends StreamEncoder {

	private static final char[] CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	protected int bytesPerAtom() {
		return 3;
	}

	protected int bytesPerLine() {
		return 57;
	}

	protected void encodeAtom(OutputStream outStream, byte[] data, int offset, int len) throws IOException {
		int bits = (data[offset] & 0xff) << 16;
		if (len > 1)
			bits |= (data[offset + 1] & 0xff) << 8;
		if (len > 2)
			bits |= data[offset + 2] & 0xff;
		for (int i = 0; i < 4; i++) {
			// For len input bytes, the first len+1 characters carry data and the rest are '=': one
			// byte gives two characters and two pads, and two bytes give three characters and one
			// pad.
			outStream.write(i <= len ? CHARS[(bits >> (18 - 6 * i)) & 0x3f] : '=');
		}
	}
}
