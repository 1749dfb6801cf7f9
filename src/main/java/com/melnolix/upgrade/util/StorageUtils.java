/*
 * Picks a base directory: the external storage root when its state equals MEDIA_MOUNTED, otherwise
 * the app's internal files directory.
 */
package com.melnolix.upgrade.util;

import android.content.Context;
import android.os.Environment;

public class StorageUtils {

	/**
	 * 获取sd卡没有挂载情况下手机内部存储路径 其它情况为外置存储卡路径 getFilesDir()方法用于获取/data/data/<application
	 * package>目录
	 */
	public static String getStoragePath(Context context) {
		return isSdCardMounted() ? Environment.getExternalStorageDirectory()
				.getPath() : context.getFilesDir().toString();
	}

	/**
	 * 判断sd卡是否已经挂载
	 */
	public static boolean isSdCardMounted() {
		String extStorageState = Environment.getExternalStorageState();
		// Any other state, such as mounted read-only, counts as not mounted.
		return extStorageState.equals(Environment.MEDIA_MOUNTED);
	}

}
