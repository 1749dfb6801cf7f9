/*
 * Holds the provider authority and the URIs built from it. MelnoLixLBSProvider overwrites
 * authority and the two non-final URIs from application meta-data.
 */
package com.melnolix.locationlib.database.contract;

import android.net.Uri;

/**
 * 常见Uri的操作
 */
public class ProviderContract {
   
	public static String authority = "com.melnolix.lbs.common.database.provider.authority";

	/**权限*/
	public static final Uri authorityUri = Uri.parse("content://"+authority);

	public static Uri querySqlUri = Uri.parse("content://"+authority+"/querySql");

	public static Uri executeSqlUri = Uri.parse("content://"+authority+"/executeSql");


}
