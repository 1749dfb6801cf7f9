/*
 * Content provider for the house tables, built on a shared base provider, with getTableName
 * mapping matcher codes to table names. The static block registers table codes 17 to 23 against
 * whatever authority is set when the class loads. createDatabaseHelper then reads the authority
 * from the app's meta-data and rebuilds the matcher with codes 1 and 2 for raw SQL plus the same
 * table codes. It resets the raw-SQL URIs and returns a HouseDatabaseHelper that is created once
 * and reused.
 */
package com.solmelor.house.database.provider;

import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.melnolix.android.common.component.database.provider.MelnoLixAndroidProvider;
import com.melnolix.android.common.component.database.uri.AndroidUris;
import com.solmelor.house.database.HouseDatabaseHelper;

public class MelnoLixHouseProvider extends MelnoLixAndroidProvider {

    static {
        uriMatcher.addURI(AndroidUris.AUTHORITY, "message_session", 17);
        uriMatcher.addURI(AndroidUris.AUTHORITY, "message", 18);
        uriMatcher.addURI(AndroidUris.AUTHORITY, "ui", 19);
        uriMatcher.addURI(AndroidUris.AUTHORITY, "user", 20);
        uriMatcher.addURI(AndroidUris.AUTHORITY, "message_remind", 21);
        uriMatcher.addURI(AndroidUris.AUTHORITY, "receipt_delivery", 22);
        uriMatcher.addURI(AndroidUris.AUTHORITY, "app_track_log", 23);
    }

    /**
     * Codes here must match both sets of uriMatcher registrations; codes 1 and 2 and any unknown
     * code return null, since they name no table.
     */
    @Override
    protected String getTableName(int tableCode) {
        String tableName = null;
        switch (tableCode) {
            case 17:
                tableName = "message_session";
                break;
            case 18:
                tableName = "message";
                break;
            case 19:
                tableName = "ui";
                break;
            case 20:
                tableName = "user";
                break;
            case 21:
                tableName = "message_remind";
                break;
            case 22:
                tableName = "receipt_delivery";
                break;
            case 23:
                tableName = "app_track_log";
                break;
        }
        return tableName;
    }

    @Override
    protected SQLiteOpenHelper createDatabaseHelper(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // If reading the meta-data throws, the empty catch below leaves the authority, matcher
            // and URIs as they were, and the helper is still created.
            AndroidUris.AUTHORITY = appInfo.metaData.getString("SOLMELOR_HOUSE_AUTHORITY_VALUE");
            // authority 取自 meta-data，需用它重建匹配器
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            uriMatcher.addURI(AndroidUris.AUTHORITY, "querySql", 1);
            uriMatcher.addURI(AndroidUris.AUTHORITY, "executeSql", 2);
            uriMatcher.addURI(AndroidUris.AUTHORITY, "message_session", 17);
            uriMatcher.addURI(AndroidUris.AUTHORITY, "message", 18);
            uriMatcher.addURI(AndroidUris.AUTHORITY, "ui", 19);
            uriMatcher.addURI(AndroidUris.AUTHORITY, "user", 20);
            uriMatcher.addURI(AndroidUris.AUTHORITY, "message_remind", 21);
            uriMatcher.addURI(AndroidUris.AUTHORITY, "receipt_delivery", 22);
            uriMatcher.addURI(AndroidUris.AUTHORITY, "app_track_log", 23);
            // The raw-SQL URIs are rebuilt for the same reason; HouseUris values stay as computed
            // when that class first loaded.
            AndroidUris.QUERY_SQL_URI = Uri.parse("content://"
                    + AndroidUris.AUTHORITY + "/querySql");
            AndroidUris.EXECUTE_SQL_URI = Uri.parse("content://"
                    + AndroidUris.AUTHORITY + "/executeSql");
        } catch (Exception e) {

        }
        // Created on the first call and returned again on later calls.
        if (dbHelper == null) {
            dbHelper = new HouseDatabaseHelper(context);
        }
        return dbHelper;
    }

}
