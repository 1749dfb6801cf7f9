/*
 * Helpers that look up images in the Android MediaStore through a ContentResolver. They read an
 * image row and its thumbnail path from a content Uri, map a file path back to a content Uri, and
 * choose a storage root. Each lookup queries a cursor, reads the first row by column index, and
 * closes the cursor before returning. Thumbnail lookups query the thumbnails table by the image's
 * _ID and fall back to the image's own DATA path when that lookup throws.
 */
package com.solmelor.house.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.solmelor.house.model.ImageFile;

import java.io.File;

public class FileUtils {
	/**
	 * Builds an ImageFile from the row the Uri points at. The reads below use proj[0] to proj[4]
	 * by position, so adding or reordering a column means changing both the array and the matching
	 * setter call.
	 */
	public static ImageFile getFileMapFromContentUri(Uri uri, ContentResolver resolver) {
		String[] proj = new String[] {
				MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.TITLE, MediaStore.Images.Media._ID };
		ImageFile imageFile = new ImageFile();

		Cursor cursor = resolver.query(uri, proj, null, null, null);
		cursor.moveToFirst();

		imageFile.setSize(cursor.getInt(cursor.getColumnIndex(proj[0])));
		imageFile.setData(cursor.getString(cursor.getColumnIndex(proj[1])));
		imageFile.setDisplay_name(cursor.getString(cursor.getColumnIndex(proj[2])));
		imageFile.setTitle(cursor.getString(cursor.getColumnIndex(proj[3])));
		imageFile.setId(cursor.getInt(cursor.getColumnIndex(proj[4])));

		cursor.close();

		imageFile.setUri(uri);
		/**
		 * 获得缩略图
		 */
		try {
			String[] thumbProj = new String[] {
					MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID,
					MediaStore.Images.Thumbnails.DATA };
			// Thumbnail rows are matched on IMAGE_ID equal to the _ID read above, so this query
			// must come after the main cursor has been read. Any exception in this block, such as
			// a missing thumbnail row, drops to the catch below.
			Cursor thumb_cursor = resolver.query(
					MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbProj,
					MediaStore.Images.Thumbnails.IMAGE_ID + "=" + imageFile.getId(), null, null);
			thumb_cursor.moveToFirst();
			imageFile.setThumbnailsData(thumb_cursor.getString(thumb_cursor
					.getColumnIndex(thumbProj[2])));
			thumb_cursor.close();
		}
		catch (Exception e) {
			// With no thumbnail available, the full image's DATA path is stored as the thumbnail
			// path, so callers can display the original image instead.
			imageFile.setThumbnailsData(imageFile.getData());
		}
		return imageFile;
	}

	/**
	 * Returns only the DATA column, the stored file path, of the first row for the Uri.
	 */
	public static String getFilePathFromContentUri(Uri uri, ContentResolver resolver) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		Cursor cursor = resolver.query(uri, filePathColumn, null, null, null);
		cursor.moveToFirst();

		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

		String picturePath = cursor.getString(columnIndex);

		cursor.close();

		return picturePath;
	}
	
	public static Uri getImageContentUri(Context context, File imageFile) {
	     String filePath = imageFile.getAbsolutePath();
	     
	     Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	    		 new String[] { MediaStore.Images.Media._ID },
	    		 "_data=? ", new String[] {filePath}, null);
	     
	     if (cursor != null && cursor.moveToFirst()) {
	         int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
	         cursor.close();
	         Uri baseUri = Uri.parse("content://media/external/images/media");
	         return Uri.withAppendedPath(baseUri, "" + id);
	     } else {
	         // A cursor can be non-null but empty, so it is closed on this path as well.
	         if (cursor != null) {
	             cursor.close();
	         }
	         if (imageFile.exists()) {
	             ContentValues values = new ContentValues();
	             values.put(MediaStore.Images.Media.DATA, filePath);
	             return context.getContentResolver().insert(
	                     MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	         } else {
	             return null;
	         }
	     }
	 }
	
	/**
	 * Uses the external storage root when hasSdCard reports it mounted, and otherwise the app's
	 * private files directory.
	 */
	public static String getSysPath(Context context){
		String sysPath = null;
		if(hasSdCard()){
			sysPath = Environment.getExternalStorageDirectory().getPath();
		}else{
			sysPath = context.getFilesDir().toString();
		}
		return sysPath;
	}
	
	/**
	 * Returns the thumbnail's DATA path for the image the Uri points at. It returns the original
	 * picture path instead when the thumbnail path is null or empty, or when the thumbnail query
	 * throws.
	 */
	public static String getThumbnailsFilePathFromContentUri(Uri uri, ContentResolver resolver) {
		String picturePath = null;
		String[] originPictureColumn = { MediaStore.Images.ImageColumns._ID ,MediaStore.Images.Media.DATA };
		Cursor originPictureCursor = resolver.query(uri, originPictureColumn, null, null, null);
		originPictureCursor.moveToFirst();

		Integer originPictureId = originPictureCursor.getInt(originPictureCursor.getColumnIndex(originPictureColumn[0]));
		picturePath = originPictureCursor.getString(originPictureCursor.getColumnIndex(originPictureColumn[1]));

		originPictureCursor.close();
		
		try {
			String[] thumbProj = new String[] {
					MediaStore.Images.Thumbnails._ID, 
					MediaStore.Images.Thumbnails.IMAGE_ID,
					MediaStore.Images.Thumbnails.DATA };
			
			Cursor thumbCursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbProj,
					MediaStore.Images.Thumbnails.IMAGE_ID + "=" + originPictureId, null, null);
			thumbCursor.moveToFirst();
			
			String thumbPath = thumbCursor.getString(thumbCursor.getColumnIndex(thumbProj[2]));

			thumbCursor.close();
			
			// Fall back to the original image when no thumbnail exists
			if(thumbPath == null || thumbPath.equals("")){
				return picturePath;
			}
			
			return thumbPath;
		}
		catch (Exception e) {
			return picturePath;
		}

	}
	
	/**
	 * True only for MEDIA_MOUNTED; a read-only mount reports a different state and gives false.
	 */
	public static boolean hasSdCard(){
		String status = Environment.getExternalStorageState();
		return status.equals(Environment.MEDIA_MOUNTED);
	}
}
