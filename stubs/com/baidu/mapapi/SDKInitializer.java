/*
 * Stand-in for the Baidu map SDK initialiser (com.baidu.mapapi), which no registry serves: it keeps
 * the application context and the coordinate type the app sets. Only the members the app calls.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context context;
	private static CoordType coordType = CoordType.BD09LL;

	public static void initialize(Context appContext) {
		context = appContext.getApplicationContext();
	}

	public static void setCoordType(CoordType type) {
		coordType = type;
	}
}
