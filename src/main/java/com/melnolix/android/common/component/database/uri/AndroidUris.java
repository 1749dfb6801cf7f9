/*
 * Holds the provider authority and the two SQL-statement URIs built from it; both URIs take the
 * AUTHORITY value it has when the class first loads, so a later change to AUTHORITY leaves them as
 * built.
 */
package com.melnolix.android.common.component.database.uri;

import android.net.Uri;

/**
 * 公共数据库访问路径，authority由Provider从meta-data重设
 */
public class AndroidUris {

	public static String AUTHORITY = "com.solmelor.house.database.provider.authority";

	/**通过SQL语句直接查询*/
	public static Uri QUERY_SQL_URI = Uri.parse("content://" + AUTHORITY + "/querySql");

	/**执行SQL语句*/
	public static Uri EXECUTE_SQL_URI = Uri.parse("content://" + AUTHORITY + "/executeSql");
}
