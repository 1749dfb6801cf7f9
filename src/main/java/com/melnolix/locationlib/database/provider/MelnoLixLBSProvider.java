/*
 * Binds the common provider to LbsDatabaseHelper and to table lbs_location_info, which is
 * registered under match code 17. When the helper is created, it reads the authority from
 * application meta-data. It then rebuilds the shared matcher and the raw-SQL URIs for that
 * authority, so URIs using the new authority resolve.
 */
package com.melnolix.locationlib.database.provider;

import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.melnolix.locationlib.database.LbsDatabaseHelper;
import com.melnolix.locationlib.database.contract.ProviderContract;

public class MelnoLixLBSProvider extends MelnoLixLBSCommonProvider {

	static {
		// Adds to the superclass's static matcher, which already holds codes 1 and 2.
		uriMatcher.addURI(ProviderContract.authority, "lbs_location_info", 17);

	}

	@Override
	protected SQLiteOpenHelper createOpenHelper(Context context) {

		// 从meta-data读取authority，并以此重建UriMatcher和相关Uri
		try {
			String metaDataString = "SOLMELOR_LBS_AUTHORITY_VALUE";
			// If the meta-data lookup throws, the empty catch keeps the current authority, matcher
			// and URIs.
			ProviderContract.authority = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(metaDataString);

			// A new matcher replaces the static one, so none of the old authority's entries
			// remain. All three paths are therefore registered again.
			uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			uriMatcher.addURI(ProviderContract.authority, "querySql", 1);
			uriMatcher.addURI(ProviderContract.authority, "executeSql", 2);

			uriMatcher.addURI(ProviderContract.authority, "lbs_location_info", 17);

			ProviderContract.querySqlUri = Uri.parse("content://"+ProviderContract.authority+"/querySql");

			ProviderContract.executeSqlUri = Uri.parse("content://"+ProviderContract.authority+"/executeSql");
		} catch (Exception e) {
		}

		// An existing helper is reused, so repeated calls return the same object.
		if (openHelper == null)
			openHelper = new LbsDatabaseHelper(context);
		return openHelper;
	}

	@Override
	protected String tableNameForMatch(int uriMatcherType) {
		String table = null;
		switch (uriMatcherType) {

		// Code 17 is the only code mapped to a table. Every other code gives null.
		case 17:
			table = "lbs_location_info";
			break;
		default:
			break;
		}
		return table;
	}

}
