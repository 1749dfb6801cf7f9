/*
 * Hashes a string with MD5 after appending an optional salt in braces, and returns lowercase hex.
 * digest treats an empty salt as none and rejects null or empty input. It builds "str{salt}"
 * through salted, encodes it as UTF-8 and hex-encodes the 16-byte hash into 32 characters.
 */
package com.melnolix.android.common.sign;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Digest extends AbstractDigest {
	private final static String ALGORITHM = "MD5";
	private String salt = null;

	public Md5Digest(String salt) {
		this.setSalt(salt);
	}

	@Override
	public String digest(String str) {
		String salt = getSalt();
		if (org.apache.commons.lang3.StringUtils.isEmpty(salt)) {
			salt = "";
		}
		// Empty input throws NullPointerException as well, not only null input.
		if (str==null||str.equals("")) {
			throw new NullPointerException("str is null");
		}
		str = salted(str, salt, false);
		MessageDigest messageDigest = createMd5();
		byte[] bytesOfMessage = null;
		try {
			bytesOfMessage = messageDigest.digest(str
					.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("UTF-8 not supported!");
		}
		return String.copyValueOf(org.apache.commons.codec.binary.Hex.encodeHex(bytesOfMessage));
	}

	protected String salted(String password, Object salt, boolean strict) {

		if (password == null) {
			password = "";
		}

		// digest passes strict=false, so braces in the salt are accepted on that path.
		if (strict && (salt != null)) {
			if ((salt.toString().lastIndexOf("{") != -1)
					|| (salt.toString().lastIndexOf("}") != -1)) {
				throw new IllegalArgumentException(
						"Cannot use { or } in salt.toString()");
			}
		}

		// An empty salt leaves the password unchanged; "abc" with salt "x" becomes "abc{x}".
		if ((salt == null) || "".equals(salt)) {
			return password;
		} else {
			return password + "{" + salt.toString() + "}";
		}
	}

	/**
	 * getInstance returns a new MessageDigest on each call, so no digest state is shared between
	 * calls.
	 */
	protected final MessageDigest createMd5() {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance(ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("No such algorithm [" + ALGORITHM
					+ "]");
		}

		return digest;
	}

	public String getSalt() {
		return salt;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}
}
