/*
 * Stores and reads location records through a ContentResolver. Inserts go through an execute-SQL
 * URI as a raw "replace into" statement, and queries through a query-SQL URI. Updates and deletes
 * are batched ContentProviderOperations on the location-info URI, matching rows by the deivceId
 * and locationTime pair. The two query methods split a device's open records at an upCount of 3,
 * each returning at most the 20 newest rows, and updateLocationInfos writes records back with
 * upCount raised by one. A single instance is shared through getInstance.
 */
package com.melnolix.locationlib.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.melnolix.locationlib.database.LbsDatabaseHelper;
import com.melnolix.locationlib.database.contract.LocationInfoContract;
import com.melnolix.locationlib.database.contract.ProviderContract;
import com.melnolix.locationlib.gps.DTempLocation;
import com.melnolix.locationlib.gps.DriverPosition;
import com.melnolix.locationlib.gps.UpLoadPosition;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * destription:定位信息的数据库操作
 */

public class DriverPositionDao {

	/**
	 * Used only to stamp startPositionTime with the moment a row is read, not with a stored value.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private ContentResolver contentResolver;
	/**
	 * Built from the first context passed to getInstance; contexts passed in later calls are
	 * ignored.
	 */
	private static DriverPositionDao instance;

	private DriverPositionDao(Context context) {
		contentResolver = context.getContentResolver();
	}

	private ContentValues toContentValues(DriverPosition driverPosition) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("deivceId", driverPosition.getDeviceId());
		contentValues.put("latitude", driverPosition.getLatitude());
		contentValues.put("longitude", driverPosition.getLongitude());
		contentValues.put("locationTime", driverPosition.getLocationTime());
		contentValues.put("type", driverPosition.getType());
		// upCount is parsed as an int and stored one higher, so "2" becomes 3. A null or
		// non-numeric upCount throws NumberFormatException, which updateLocationInfos does not
		// catch.
		int temp = Integer.parseInt(driverPosition.getUpCount());
		temp = temp + 1;
		contentValues.put("upCount", temp);
		return contentValues;
	}

	public static synchronized DriverPositionDao getInstance(Context context) {
		if (instance == null) {
			instance = new DriverPositionDao(context);
		}
		return instance;
	}

	private DriverPosition cursorToDriverPosition(Cursor cursor) {
		DriverPosition driverPosition = new DriverPosition();
		driverPosition.setDeviceId(cursor.getString(cursor.getColumnIndex("deivceId")));
		// The coordinates are read as strings and parsed with Double.valueOf, so a null column
		// throws NullPointerException. The query methods catch it and return the rows read so far.
		driverPosition.setLatitude(Double.valueOf(cursor.getString(cursor.getColumnIndex("latitude"))));
		driverPosition.setLongitude(Double.valueOf(cursor.getString(cursor.getColumnIndex("longitude"))));
		driverPosition.setLocationTime(cursor.getString(cursor.getColumnIndex("locationTime")));
		driverPosition.setStartPositionTime(dateFormat.format(new Date()));
		driverPosition.setType(cursor.getString(cursor.getColumnIndex("type")));
		driverPosition.setUpCount(cursor.getString(cursor.getColumnIndex("upCount")));
		return driverPosition;
	}

	public long insertLocationInfo(UpLoadPosition driverPosition) {
		long result = -1;
		try {
			if (driverPosition != null) {
				// The SQL goes in as the selection argument of query() on executeSqlUri, with no
				// column list, so the nine values must follow the table's column order. The status
				// value is always DTempLocation.OPEN.
				contentResolver.query(ProviderContract.executeSqlUri,
						null,
						"replace into lbs_location_info  values(?,?,?,?,?,?,?,?,?)",
						new String[] { driverPosition.getLocationTime(), driverPosition.getOrgKey(),
								driverPosition.getDeviceId(), driverPosition.getDeviceType(),
								driverPosition.getLatitude() + "", driverPosition.getLongitude() + "",
								DTempLocation.OPEN, driverPosition.getType(), driverPosition.getUpCount() }, null);
			} else {
				Log.i("LocationInfoLogic", "insertOrUpdateLocationInfo fail, driverPosition is null...");
			}
			// Returns 0 whenever nothing throws, including the case of a null argument that was
			// only logged; -1 means the provider call threw.
			result = 0;
		} catch (Exception e) {
		}
		return result;
	}

	public long deleteLocationInfos(List<DriverPosition> driverPositions) {
		int i;
		String where = "deivceId" + " =? and " + "locationTime"
				+ " =?";

		// An empty list returns -1 without touching the provider, the same value as a failed
		// batch; a null list throws NullPointerException.
		if (driverPositions.size() > 0) {
			Uri uri = LocationInfoContract.locationInfoUri;
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			for (i = 0; i < driverPositions.size(); i++) {
				DriverPosition driverPosition = driverPositions.get(i);
				ContentProviderOperation op = ContentProviderOperation
						.newDelete(uri)
						.withSelection(where,
								new String[] { driverPosition.getDeviceId(), driverPosition.getLocationTime() })
						.build();
				operations.add(op);
			}

			try {
				// One delete per record, applied as a single batch under
				// ProviderContract.authority. The length returned is the number of operations, not
				// the number of rows deleted.
				ContentProviderResult[] results = contentResolver.applyBatch(ProviderContract.authority,
						operations);
				return results.length;
			} catch (Exception ex) {
				LbsDatabaseHelper.logException(ex);
			}
		}
		return -1;
	}

	public List<DriverPosition> queryPositionsToUpload(String deviceId) {
		Cursor cursor = null;
		List<DriverPosition> driverPositionList = new ArrayList<DriverPosition>();
		try {
			// Up to 20 newest open rows with upCount at most 3. The deviceId argument is compared
			// against the deivceId column.
			cursor = contentResolver.query(ProviderContract.querySqlUri, null,
					"select * from lbs_location_info " + "where deivceId=? and status =? and upCount <= ? "
							+ "order by locationTime " + "collate nocase desc " + "limit 0,20", new String[] {
							deviceId,
							DTempLocation.OPEN, 
							"3" }, null);
			// A null cursor yields an empty list; an exception is logged and the rows read before
			// it are still returned.
			if (cursor != null) {
				while (cursor.moveToNext()) {
					DriverPosition info = cursorToDriverPosition(cursor);
					driverPositionList.add(info);
				}
			}
		} catch (Exception e) {
			LbsDatabaseHelper.logException(e);
		} finally {
			// The cursor is closed in finally on every path, including after an exception.
			if (cursor != null) {
				cursor.close();
			}
		}
		return driverPositionList;
	}

	public long updateLocationInfos(List<DriverPosition> driverPositions) {
		int i;
		String where = "deivceId" + " =? and " + "locationTime"
				+ " =?";

		if (driverPositions.size() > 0) {
			Uri uri = LocationInfoContract.locationInfoUri;
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			for (i = 0; i < driverPositions.size(); i++) {
				DriverPosition driverPosition = driverPositions.get(i);
				// toContentValues runs before the try, so its NumberFormatException escapes this
				// method uncaught.
				ContentValues contentValues = toContentValues(driverPosition);
				ContentProviderOperation op = ContentProviderOperation
						.newUpdate(uri)
						.withSelection(where,
								new String[] { driverPosition.getDeviceId(), driverPosition.getLocationTime() })
						.withValues(contentValues).build();
				operations.add(op);
			}
			try {
				ContentProviderResult[] results = contentResolver.applyBatch(ProviderContract.authority,
						operations);
				// Example: three records give three update operations, and 3 is returned if the
				// batch applies. Failures caught below return -1.
				return results.length;
			} catch (RemoteException e) {
				LbsDatabaseHelper.logException(e);
			} catch (OperationApplicationException e) {
				LbsDatabaseHelper.logException(e);
			}
		}
		return -1;
	}

	/**
	 * query position which status is open and upload count bigger 3
	 */
	public List<DriverPosition> queryPositionsOverLimit(String deviceId) {
		Cursor cursor = null;
		List<DriverPosition> driverPositionList = new ArrayList<DriverPosition>();
		try {
			// Same query as queryPositionsToUpload but with upCount > 3, returning up to 20 of the
			// newest open rows that the other query leaves out.
			cursor = contentResolver.query(ProviderContract.querySqlUri, null,
					"select * from lbs_location_info " + "where deivceId=? and status =? and upCount > ? "
							+ "order by locationTime " + "collate nocase desc " + "limit 0,20", new String[] {
							deviceId,
							DTempLocation.OPEN, 
							"3" }, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					DriverPosition info = cursorToDriverPosition(cursor);
					driverPositionList.add(info);
				}
			}
		} catch (Exception e) {
			LbsDatabaseHelper.logException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return driverPositionList;
	}
}
