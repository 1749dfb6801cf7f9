/*
 * Wraps each insert, update and delete in a SQLite transaction on the helper created in onCreate,
 * and hands the row work to doInsert, doUpdate and doDelete. A write that changes rows sets the
 * dirty flag. notifyIfDirty clears that flag and calls notifyChanged once the transaction has
 * ended. applyBatch and bulkInsert run many operations inside one transaction. During applyBatch,
 * a thread-local flag makes the single-row methods skip their own transaction and join the outer
 * one. Begin and commit events reach overridable hooks through the SQLiteTransactionListener
 * callbacks.
 */
package com.melnolix.locationlib.database.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;

import java.util.ArrayList;

/**
 * This class provides transaction support to wrap calls to delete, insert, and
 * update with calls to {@link SQLiteDatabase#beginTransactionWithListener(SQLiteTransactionListener)}.
 */
public abstract class SQLiteContentProvider extends ContentProvider implements
	SQLiteTransactionListener {
    
    /**
     * Volatile, so a flag set on one thread is seen by notifyIfDirty on another. Any successful
     * write sets it, and notifyIfDirty reads and clears it.
     */
    private volatile boolean dirty;
    /**
     * Set in onCreate from createOpenHelper. Every write method opens its database from it.
     */
    private SQLiteOpenHelper dbHelper;
    /**
     * Marks that the current thread is inside applyBatch, so the operations it applies reuse the
     * open transaction instead of starting their own.
     */
    private final ThreadLocal<Boolean> transactionFlag = new ThreadLocal<Boolean>();
    
    /**
     * Override this to handle requests to insert a new row.
     */
    protected abstract Uri doInsert(Uri uri, ContentValues values,
	    SQLiteDatabase dbase);
    
    /**
     * Override this to handle requests to delete one or more rows.
     */
    protected abstract int doDelete(Uri uri, String selection,
	    String[] selectionArgs, SQLiteDatabase dbase);
    
    /**
     * Override this to handle requests to update one or more rows.
     */
    protected abstract int doUpdate(Uri uri, ContentValues values,
	    String selection, String[] selectionArgs, SQLiteDatabase dbase);
    
    /**
     * Construct any SQLiteOpenHelper objects in this method.
     */
    protected abstract SQLiteOpenHelper createOpenHelper(Context context);
    
    /**
     * Called when a transaction is begun on this content provider.
     */
    protected void onTransactionBegin() {
    }
    
    /**
     * Called when a transaction is committed on this content provider.
     */
    protected void onTransactionCommit() {
    }
    
    /**
     * Called to notify observers after a write has changed data.
     */
    protected abstract void notifyChanged();
    
    /**
     * Helper method for determining if during updates/deletes/inserts we are in
     * a transaction.
     */
    private boolean isTransactionFlagSet() {
	// A thread that never set the flag reads null, which counts as false.
	return transactionFlag.get() != null && transactionFlag.get();
    }
    
    // 批量事务
    @Override
    public ContentProviderResult[] applyBatch(
	    ArrayList<ContentProviderOperation> operations)
	    throws OperationApplicationException {
	// Each operation calls back into this provider's insert, update or delete, which see the flag
	// and join this transaction. Earlier results are passed along so that later operations can use
	// back-references.
	SQLiteDatabase dbase = dbHelper.getWritableDatabase();
	dbase.beginTransactionWithListener(this);
	try {
	    transactionFlag.set(true);
	    final int numOperations = operations.size();
	    final ContentProviderResult[] results = new ContentProviderResult[numOperations];
	    for (int i = 0; i < numOperations; i++) {
		ContentProviderOperation operation = operations.get(i);
		if (i > 0 && operation.isYieldAllowed()) {
		    // From the second operation on, at each yield point, other threads waiting for the
		    // database get a turn. After a yield it sleeps up to 4000 ms, and rows written so far
		    // are committed at that point.
		    dbase.yieldIfContendedSafely(4000);
		}
		results[i] = operation.apply(this, results, i);
	    }
	    dbase.setTransactionSuccessful();
	    return results;
	} finally {
	    // An exception from any operation skips setTransactionSuccessful, so endTransaction rolls
	    // back everything since the last yield. The flag is cleared so that later calls on this
	    // thread open their own transactions.
	    transactionFlag.set(false);
	    dbase.endTransaction();
	    notifyIfDirty();
	}
    }
    
    protected SQLiteOpenHelper getOpenHelper() {
	return dbHelper;
    }
    
    // 批量添加
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
	// Calls doInsert directly rather than insert, so the thread-local flag is not needed. Returns
	// the number of values given, however many inserts actually succeeded.
	int numValues = values.length;
	SQLiteDatabase db = dbHelper.getWritableDatabase();
	db.beginTransactionWithListener(this);
	try {
	    for (int i = 0; i < numValues; i++) {
		Uri result = doInsert(uri, values[i], db);
		if (result != null) {
		    dirty = true;
		}
		// If another thread is waiting, this commits the rows so far and starts a new transaction.
		// Those rows stay even if a later insert throws.
		db.yieldIfContendedSafely();
	    }
	    db.setTransactionSuccessful();
	} finally {
	    db.endTransaction();
	}
	
	// Runs after endTransaction, so observers that re-query see the committed rows.
	notifyIfDirty();
	return numValues;
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
	int affected = 0;
	// Outside a batch, the delete gets its own transaction, which commits even when no rows
	// matched. Inside applyBatch it runs in the batch transaction and only sets dirty, leaving the
	// notification to applyBatch.
	if (!isTransactionFlagSet()) {
	    SQLiteDatabase dbase = dbHelper.getWritableDatabase();
	    dbase.beginTransactionWithListener(this);
	    try {
		affected = doDelete(uri, selection, selectionArgs, dbase);
		if (affected > 0) {
		    dirty = true;
		}
		dbase.setTransactionSuccessful();
	    } finally {
		dbase.endTransaction();
	    }
	    notifyIfDirty();
	} else {
	    affected = doDelete(uri, selection, selectionArgs,
		    dbHelper.getWritableDatabase());
	    if (affected > 0) {
		dirty = true;
	    }
	}
	return affected;
    }
    
    /**
     * Calls notifyChanged() if a write has marked the provider dirty.
     */
    protected void notifyIfDirty() {
	// The flag is cleared before notifyChanged runs, so a write that sets it during the call is
	// picked up by the next call.
	if (dirty) {
	    dirty = false;
	    notifyChanged();
	}
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values) {
	Uri result = null;
	// Unlike delete and update, the transaction is marked successful only when doInsert returns a
	// URI. A null result ends the transaction without a commit.
	if (!isTransactionFlagSet()) {
	    SQLiteDatabase dbase = dbHelper.getWritableDatabase();
	    dbase.beginTransactionWithListener(this);
	    try {
		result = doInsert(uri, values, dbase);
		if (result != null) {
		    dirty = true;
		    dbase.setTransactionSuccessful();
		}
	    } finally {
		dbase.endTransaction();
	    }
	    notifyIfDirty();
	} else {
	    result = doInsert(uri, values, dbHelper.getWritableDatabase());
	    if (result != null) {
		dirty = true;
	    }
	}
	return result;
    }
    
    @Override
    public void onBegin() {
	onTransactionBegin();
    }
    
    @Override
    public void onCommit() {
	onTransactionCommit();
    }
    
    @Override
    public boolean onCreate() {
	// Returns true even when createOpenHelper returns null. MelnoLixLBSCommonProvider checks for
	// the helper itself.
	dbHelper = createOpenHelper(getContext());
	return true;
    }
    
    @Override
    public void onRollback() {
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection,
	    String[] selectionArgs) {
	int affected = 0;
	// Follows the same rules as delete: it commits whatever the count, and joins the applyBatch
	// transaction when the thread flag is set.
	if (!isTransactionFlagSet()) {
	    SQLiteDatabase dbase = dbHelper.getWritableDatabase();
	    dbase.beginTransactionWithListener(this);
	    try {
		affected = doUpdate(uri, values, selection, selectionArgs,
			dbase);
		if (affected > 0) {
		    dirty = true;
		}
		dbase.setTransactionSuccessful();
	    } finally {
		dbase.endTransaction();
	    }
	    notifyIfDirty();
	} else {
	    affected = doUpdate(uri, values, selection, selectionArgs,
		    dbHelper.getWritableDatabase());
	    if (affected > 0) {
		dirty = true;
	    }
	}
	return affected;
    }
    
}
