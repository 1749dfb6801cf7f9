/*
 * Contract for turning a string into a hash string; Md5Digest implements it.
 */
package com.melnolix.android.common.sign;

public interface Digest {
	String digest(String str);
}
