/*
 * Gives the app's SQLite database a content-provider front end, with subclasses supplying the
 * database helper and the mapping from URI codes to table names. Table URIs run ordinary query,
 * insert, update and delete; the querySql URI runs the selection as a whole SELECT; and the
 * executeSql URI runs the selection as a non-query statement through query(). Insert, update and
 * delete only record the URI that changed. Each recorded URI is notified later, in notifyChanged,
 * so several writes to one URI give one notification.
 */
package com.melnolix.android.common.component.database.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.melnolix.android.common.component.database.uri.AndroidUris;
import com.melnolix.locationlib.database.provider.SQLiteContentProvider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 公共Provider：按表名增删改查，querySql直接查询，executeSql执行SQL（selection为SQL语句）
 */
public abstract class MelnoLixAndroidProvider extends SQLiteContentProvider {

	/**
	 * Codes 1 and 2 are taken by the two SQL URIs, so subclasses must register their table URIs
	 * under other codes and resolve those codes in getTableName.
	 */
	public static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		uriMatcher.addURI(AndroidUris.AUTHORITY, "querySql", 1);
		uriMatcher.addURI(AndroidUris.AUTHORITY, "executeSql", 2);
	}

	protected SQLiteOpenHelper dbHelper;

	private Set<Uri> pendingNotifyUris = Collections.synchronizedSet(new HashSet<Uri>());

	protected abstract String getTableName(int tableCode);

	protected abstract SQLiteOpenHelper createDatabaseHelper(Context context);

	@Override
	protected SQLiteOpenHelper createOpenHelper(Context context) {
		return createDatabaseHelper(context);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		int code = uriMatcher.match(uri);
		if (code == 1) {
			// The selection is the complete SQL and selectionArgs fill its placeholders; sortOrder
			// "id desc" on "select * from t" gives "select * from t order by id desc".
			cursor = db.rawQuery(sortOrder != null ? selection + " order by " + sortOrder : selection, selectionArgs);
		} else if (code == 2) {
			// This branch leaves the cursor null, so the caller gets null back. Its notification
			// is sent at once rather than queued in pendingNotifyUris.
			db.execSQL(selection, selectionArgs != null ? selectionArgs : new String[0]);
			getContext().getContentResolver().notifyChange(uri, null);
		} else if (getTableName(code) != null) {
			cursor = db.query(getTableName(code), projection, selection, selectionArgs, null, null, sortOrder);
		}
		if (cursor != null) {
			// Lets a cursor from a table URI refresh when notifyChanged later signals the same
			// URI.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	protected Uri doInsert(Uri uri, ContentValues values, SQLiteDatabase db) {
		long id = db.insert(getTableName(uriMatcher.match(uri)), null, values);
		// db.insert returns -1 on failure; returning null skips the notification.
		if (id < 0) {
			return null;
		}
		pendingNotifyUris.add(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	protected int doUpdate(Uri uri, ContentValues values, String selection, String[] selectionArgs, SQLiteDatabase db) {
		int count = db.update(getTableName(uriMatcher.match(uri)), values, selection, selectionArgs);
		// A write that touched no rows queues nothing, so observers are not woken for a no-op.
		if (count > 0) {
			pendingNotifyUris.add(uri);
		}
		return count;
	}

	@Override
	protected int doDelete(Uri uri, String selection, String[] selectionArgs, SQLiteDatabase db) {
		int count = db.delete(getTableName(uriMatcher.match(uri)), selection, selectionArgs);
		if (count > 0) {
			pendingNotifyUris.add(uri);
		}
		return count;
	}

	@Override
	protected void notifyChanged() {
		// Iterating a synchronized set needs the set's own lock, or a concurrent add could break
		// the iterator. Removing each URI after notifying it empties the queue for the next batch.
		synchronized (pendingNotifyUris) {
			for (Iterator<Uri> it = pendingNotifyUris.iterator(); it.hasNext(); ) {
				getContext().getContentResolver().notifyChange(it.next(), null);
				it.remove();
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
