/*
 * Reads the EXIF orientation tag of an image at a URI and turns it into 0, 90, 180 or 270 degrees
 * of rotation.
 */
package com.melnolix.android.common.util;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.IOException;
import java.io.InputStream;

public class ExifHelper {
    /**
     * The rotation in degrees (0, 90, 180 or 270) that the image's EXIF orientation asks for;
     * 0 when the image has none or cannot be read.
     */
    public static int getOrientation(Context context, Uri imageUri) {
        InputStream stream = BitmapLoader.openStream(context, imageUri);
        // When BitmapLoader cannot open the URI, the result is "no rotation" rather than an error.
        if (stream == null) {
            return 0;
        }
        try {
            // A missing tag reads as ORIENTATION_NORMAL. It falls to the default case, as do the
            // flipped and transposed values, so only the three pure rotations give a non-zero
            // angle.
            switch (new ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        } finally {
            // The finally block closes the stream on every return path, including the IOException
            // path.
            IoUtils.closeSilently(stream);
        }
    }
}
