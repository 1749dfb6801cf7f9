/*
 * Serves content-provider calls over a SQLite database. A URI is matched to a code, the subclass
 * maps that code to a table name, and a TableAccessor runs insert, update or delete on that table.
 * Codes 1 and 2 instead treat the selection string as raw SQL, either returning a cursor or
 * executing it with no result. Each write that changes rows records its URI in pendingNotifyUris.
 * notifyChanged, called by the base class once a write has marked it dirty, sends one change
 * notification per recorded URI and empties the set. The subclass must supply the helper and
 * assign openHelper.
 */
package com.melnolix.locationlib.database.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.melnolix.locationlib.database.contract.ProviderContract;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * SQLite查询帮助类
 */
public abstract class MelnoLixLBSCommonProvider extends SQLiteContentProvider {
   
    /**
     * 访问路径匹配器
     */
    public static UriMatcher uriMatcher =
	    new UriMatcher(UriMatcher.NO_MATCH);
   
    /**
     * Maps table name to accessor and is reset in initialize. getTableAccessor reads from it, but
     * a missing entry gives a fresh accessor that is not stored.
     */
    private HashMap<String, TableAccessor> tableAccessors;

    static {
	// Codes 1 and 2 are taken by the raw-SQL paths in query. Table paths must use other codes, as
	// MelnoLixLBSProvider does with 17.
	uriMatcher.addURI(ProviderContract.authority, "querySql", 1);
	uriMatcher.addURI(ProviderContract.authority, "executeSql", 2);
    }
    /**
     * 数据库
     */
    protected SQLiteOpenHelper openHelper;

    /**
     * 待通知的访问路径
     */
    private Set<Uri> pendingNotifyUris;

    /**
     * 通过SQL语句直接查询
     */
    private Cursor rawQuery(String sql, String[] selectionArgs) {
        // Returns null when there is no helper or no database. Otherwise sql is run as the full
        // statement, with selectionArgs bound to its ? placeholders.
        if (openHelper == null || openHelper.getWritableDatabase() == null)
            return null;
        else
            return openHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
        }
    
    /**
     * 通过访问路径获取表名。
     *
     * @param uri 访问路径
     * @return 表名
     */
    private String tableNameForUri(Uri uri) {
	// An unknown URI matches UriMatcher.NO_MATCH (-1), which the subclass maps to no table.
	return uri != null ? tableNameForMatch(uriMatcher.match(uri)) : null;
    }
    
    /**
     * 获取一个TableAccessor
     *
     * @param uri 访问路径
     * @return TableAccessor
     */
    private TableAccessor getTableAccessor(Uri uri) {
	TableAccessor tableAccessor = null;
	String tableName = tableNameForUri(uri);
	// A null table name gives a null accessor. The write methods then report 0 rows, or no URI for
	// insert.
	if (tableName != null) {
	    tableAccessor = tableAccessors.get(tableName);
	    if (tableAccessor == null)
		tableAccessor = new TableAccessor(tableName);
	}
	return tableAccessor;
    }
    
    private void markChanged(Uri uri) {
	// Takes the same lock that notifyChanged holds, so a URI added during a notification waits
	// until the set has been drained.
	synchronized (pendingNotifyUris) {
	    pendingNotifyUris.add(uri);
	}
    }
    
    /**
     * 初始化。
     */
    private boolean initialize() {
	// Opening the writable database here runs the helper's create or upgrade steps when the
	// provider starts. With no helper, the sets are not created and the method returns false.
	SQLiteDatabase openDatabase = null;
	if (getOpenHelper() != null) {
	    openDatabase =
		    getOpenHelper().getWritableDatabase();
	    resetPendingUris();
	    resetTableAccessors();
	}
	return openDatabase != null;
    }
    
    /**
     * 重置tableAccessors。
     */
    private void resetTableAccessors() {
	tableAccessors = new HashMap<String, TableAccessor>();
    }
    
    /**
     * 重置pendingNotifyUris。
     */
    private void resetPendingUris() {
	// Wrapped as a synchronized set because provider calls on different threads add to it
	// concurrently.
	pendingNotifyUris =
		Collections.synchronizedSet(new HashSet<Uri>());
    }
    
    @Override
    protected int doUpdate(Uri uri, ContentValues values, String selection,
	    String[] selectionArgs, SQLiteDatabase dbase) {
		// -1 means there is no helper or no database. 0 means no table matched or values was null.
		// Otherwise the value is SQLiteDatabase.update's row count. The dbase argument is ignored,
		// and the database is fetched again from openHelper.
		int updates = -1;
		if (openHelper != null) {
			SQLiteDatabase writableDatabase = openHelper.getWritableDatabase();
			if (writableDatabase != null) {

				TableAccessor tableAccessor = getTableAccessor(uri);
				if (tableAccessor == null) {
					updates = 0;
				} else if (values != null) {
					updates = tableAccessor.update(writableDatabase, values, selection, selectionArgs);
				} else {
					updates = 0;
				}

				// Only a positive count records the URI, so an update that matches no rows sends
				// no notification.
				if (updates > 0) {
					uriMatcher.match(uri);
					markChanged(uri);
				}

			}
		}
		return updates;
	}
    
    @Override
    protected int doDelete(Uri uri, String selection, String[] selectionArgs,
	    SQLiteDatabase dbase) {

		// Starts at 0, so a URI with no table reports 0 rows. -1 is returned only when the helper
		// or the database is missing.
		int affected = 0;

		if (openHelper == null) {
			affected = -1;
		} else {
			SQLiteDatabase writableDatabase = openHelper.getWritableDatabase();
			if (writableDatabase == null) {
				affected = -1;
			} else {
				// 通过访问路径获取表名
				TableAccessor tableAccessor = getTableAccessor(uri);
				if (tableAccessor != null) {
					affected = tableAccessor.delete(writableDatabase, selection, selectionArgs);
					if (affected > 0) {
						markChanged(uri);
					}
				}
			}
		}

		return affected;
	}
    
    @Override
    protected abstract SQLiteOpenHelper createOpenHelper(Context context);
    
    @Override
    protected Uri doInsert(Uri uri, ContentValues values,
	    SQLiteDatabase dbase) {

    	// Returns null for no helper, no database, no table, null values, or a failed insert.
    	// SQLiteDatabase.insert returns -1 on failure, for example on a primary-key conflict.
    	Uri insertedUri = null;

    	if (openHelper != null) {
    		SQLiteDatabase writableDatabase = openHelper.getWritableDatabase();
    		if (writableDatabase != null) {
    			// 通过访问路径获取表名
    			TableAccessor tableAccessor = getTableAccessor(uri);

    			if (tableAccessor != null) {
    				if (values != null) {
    					// 插入
    					uriMatcher.match(uri);
    					long id = tableAccessor.insert(writableDatabase, null, values);
    					if (id > 0) {
    						insertedUri = ContentUris.withAppendedId(uri, id);
    						markChanged(uri);
    					}
    				}
    			}
    		}
    	}

    	return insertedUri;
	}

    /**
     * @param uriMatcherType 匹配结果
     * @return 表名
     */
    protected abstract String tableNameForMatch(int uriMatcherType);

    
    /**
     * 通知已变更的访问路径。
     */
    @Override
    protected void notifyChanged() {
	// Each entry is removed as it is sent, so the set ends empty. Because the set drops
	// duplicates, a URI recorded by several writes is announced once. A null observer means every
	// registered observer is told.
	synchronized (pendingNotifyUris) {
	    ContentResolver resolver = getContext().getContentResolver();
	    for (Iterator<Uri> iter = pendingNotifyUris.iterator(); iter
		    .hasNext();) {
		resolver.notifyChange(iter.next(), null);
		iter.remove();
	    }
	}
    }

    @Override
    public String getType(Uri uri) {
	// No MIME type is reported for any URI.
	return null;

    }

    @Override
    public boolean onCreate() {
	// super.onCreate must run first. It calls createOpenHelper, which assigns openHelper in the
	// subclass and sets the helper that initialize uses. Any RuntimeException while opening the
	// database makes the provider report failure instead of throwing.
	super.onCreate();
	boolean ret = true;
	try {
	    ret = initialize();
	} catch (RuntimeException ex) {
	    ret = false;
	}
	return ret;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
	    String[] selectionArgs, String sortOrder) {
	Cursor crs = null;
	// 使用UriMatcher来匹配
	if (openHelper != null) {

	    // 获取一个数据库
	    SQLiteDatabase writableDatabase = openHelper.getWritableDatabase();
	    if (writableDatabase != null) {
		String table = null;

		// Code 1 runs selection as a complete query. Code 2 executes selection with selectionArgs
		// bound and leaves the cursor null. Any other code queries the mapped table using
		// projection, selection and sortOrder.
		int type = uriMatcher.match(uri);
		switch (type) {
		case 1:
		    // 通过SQL语句直接查询
		    crs = rawQuery(selection, selectionArgs);

		    break;
		case 2:
		    // 执行SQL语句，不返回Cursor
		    writableDatabase.execSQL(selection, selectionArgs != null ? selectionArgs : new String[0]);

		    // This path bypasses the base class write methods, so no dirty flag would trigger a
		    // notification. The URI is therefore recorded and announced at once.
		    markChanged(uri);
		    notifyChanged();
		    break;
		default:
		    // 通过SQLiteQueryBuilder按表名查询
		    SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		    table = tableNameForMatch(type);
		    builder.setTables(table);
		    crs = builder.query(writableDatabase, projection,
			    selection, selectionArgs,
			    null, null, sortOrder, null);

		    break;
		}

		// 设置通知notification的路径
		if (crs != null) {
		    // Registers the cursor on the request URI, so a later change notification for that URI
		    // tells the cursor's holders to re-query.
		    crs.setNotificationUri(getContext()
			    .getContentResolver(), uri);
		}

	    }

	}
	return crs;
    }
    
    /**
     * Binds one table name to SQLiteDatabase's insert, update and delete. The where clause and its
     * arguments pass through unchanged, and a null where clause affects every row.
     */
    private class TableAccessor {
	
	private String tableName;
	
	public TableAccessor(String name) {
	    tableName = name;
	}
	
	public int update(SQLiteDatabase db, ContentValues values,
		String where, String[] whereArgs) {
	    return db.update(tableName, values, where, whereArgs);
	}
	
	public int delete(SQLiteDatabase db, String where, String[] whereArgs) {
	    return db.delete(tableName, where, whereArgs);
	}
	
	public long insert(SQLiteDatabase db, String nullColumnHack, ContentValues values) {
	    return db.insert(tableName, nullColumnHack, values);
	}
	
    }
}
