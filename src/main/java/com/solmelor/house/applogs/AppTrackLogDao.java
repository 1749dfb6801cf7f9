/*
 * Keeps track log entries per user in the app_track_log table through the ContentResolver, moving
 * each row through a status cycle. insertLog stores a row as OPEN, queryOpenLogs reads up to 20
 * OPEN rows, markActioning flags given rows ACTIONING, deleteActioning removes ACTIONING rows and
 * resetOpenStatus returns every row of a user to OPEN. Raw SQL goes through QUERY_SQL_URI and
 * EXECUTE_SQL_URI, while per-row updates and deletes use HouseUris.APP_TRACK_LOG_URI.
 */
package com.solmelor.house.applogs;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.melnolix.android.common.component.database.uri.AndroidUris;
import com.solmelor.house.database.HouseDatabaseHelper;
import com.solmelor.house.database.uri.HouseUris;

import java.util.ArrayList;
import java.util.List;

public class AppTrackLogDao
{
    private static Context appContext;
    private static AppTrackLogDao instance;
    private ContentResolver resolver;

    private AppTrackLogDao(Context paramContext)
    {
        this.resolver = paramContext.getContentResolver();
    }

    private AppTrackLog readLog(Cursor cursor)
    {
        AppTrackLog log = new AppTrackLog();
        log.setType(
                cursor.getString(cursor.getColumnIndex("type")));
        log.setPostionTime(
                cursor.getString(cursor.getColumnIndex("positionTime")));
        log.setContent(
                cursor.getString(cursor.getColumnIndex("content")));
        return log;
    }

    /**
     * The resolver comes from the context of the first call; later calls only overwrite
     * appContext.
     */
    public static synchronized AppTrackLogDao getInstance(Context paramContext)
    {
        appContext = paramContext;
        if (instance == null)
            instance = new AppTrackLogDao(paramContext);
        return instance;
    }

    public List<AppTrackLog> queryOpenLogs(String userId)
    {
        Cursor cursor = null;
        List<AppTrackLog> logs = new ArrayList<AppTrackLog>();
        try
        {
            Uri localUri = AndroidUris.QUERY_SQL_URI;
            // The sort order argument also carries the limit: at most 20 rows, newest positionTime
            // first by a case-insensitive text comparison. An exception leaves the rows read so
            // far in the returned list.
            cursor = resolver.query(localUri, null, "select * from app_track_log where userId=? and status=?", new String[] {userId, AppTrackLogStatus.OPEN}, "positionTime collate nocase desc limit 20 OFFSET 0");
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    AppTrackLog log = readLog(cursor);
                    logs.add(log);
                }
            }
        }
        catch (Exception ex)
        {
        }
        finally
        {
            if (cursor != null )
            {
                cursor.close();
            }
        }
        return logs;
    }

    public void insertLog(AppTrackLog log ,String userId)
    {
        // raw SQL is passed to the provider as the selection
        Uri uri = AndroidUris.EXECUTE_SQL_URI;
        // Values bind by position, so their order (userId, type, positionTime, content, status)
        // must match the table's column order. Exceptions are not caught here.
        resolver.query(uri, null, "replace into app_track_log values(?,?,?,?,?)", new String[]{userId ,
                log.getType(),log.getPostionTime(),
                log.getContent(),AppTrackLogStatus.OPEN}, null);
    }


    public void markActioning(List<AppTrackLog> logs ,String userId )
    {
        String selection = "userId" + "=? and " + "positionTime" + "=?";
        // An empty list builds no operations and skips applyBatch. Every row of the user with a
        // matching positionTime is flagged, so entries sharing a time are all affected.
        if (logs.size() > 0){
            Uri uri = HouseUris.APP_TRACK_LOG_URI;
        ArrayList operations = new ArrayList();
        for (int i = 0; i < logs.size(); i++)
        {
            ContentValues values = new ContentValues();
            values.put("status", AppTrackLogStatus.ACTIONING);
            operations.add(ContentProviderOperation.newUpdate(uri).withSelection(
                    selection, new String[] {
                            userId,logs.get(i).getPostionTime() }).
                    withValues(values).build());
        }
        try
        {
            this.resolver.applyBatch(AndroidUris.AUTHORITY, operations);
        }
        catch (RemoteException ex)
        {
            HouseDatabaseHelper.logException(ex);
        }
        catch (OperationApplicationException ex)
        {
            HouseDatabaseHelper.logException(ex);
        }
        }
    }

    public void resetOpenStatus(String userId)
    {
        Uri uri = AndroidUris.EXECUTE_SQL_URI;
        // Also returns ACTIONING rows to OPEN, so queryOpenLogs picks them up again.
        resolver.query(uri, null, "update app_track_log set status=? where userId=?",new String[] {AppTrackLogStatus.OPEN,userId}, null);
    }

    public void deleteActioning(String userId)
    {
        try
        {
            // OPEN rows inserted after markActioning are kept; failures are ignored.
            this.resolver.delete(HouseUris.APP_TRACK_LOG_URI,"userId=? and status=? ", new String[] { userId, AppTrackLogStatus.ACTIONING });
        }
        catch (Exception localException)
        {
        }
    }
}
