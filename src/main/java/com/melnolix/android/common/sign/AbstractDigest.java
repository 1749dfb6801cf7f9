/*
 * Empty abstract base for Digest implementations; Md5Digest extends it.
 */
package com.melnolix.android.common.sign;

public abstract class AbstractDigest implements Digest {
	 
}
