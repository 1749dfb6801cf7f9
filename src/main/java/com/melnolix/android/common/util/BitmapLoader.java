/*
 * Loads an image from a file path or a file, content, http or https URI as a Bitmap scaled down to
 * a target size. It opens the stream once and reads only the header to learn the image size, then
 * closes it. From that size and the EXIF orientation it derives a sample size. decodeWithRetry
 * then reopens the source, decodes it subsampled, and hands the result to BitmapScaler for exact
 * fitting and rotation. When decoding runs out of memory, the sample size grows by one and
 * decoding starts over.
 */
package com.melnolix.android.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapLoader {
    /**
     * Both targets must be positive, which loadScaled checks. Example: a 4000x3000 image at
     * rotation 90 is treated as 3000x4000. Against 1200x1200 this gives ratios 2.5 and 3.33, and
     * ceil gives 4.
     */
    private static int computeSampleSize(int imageWidth, int imageHeight,
                                         int targetWidth, int targetHeight, int rotation) {
        double w;
        double h;
        if (rotation == 0 || rotation == 180) {
            w = imageWidth;
            h = imageHeight;
        } else {
            w = imageHeight;
            h = imageWidth;
        }
        double convW;
        double convH;
        convW = w / targetWidth;
        convH = h / targetHeight;
        return (int) Math.ceil(Math.max(convW, convH));
    }

    public static Bitmap loadScaled(Context context, Uri imageUri,
                                    int targetWidth, int targetHeight) {

        Bitmap bitmap = null;

        // The first stream only serves the size read, because that read consumes it.
        InputStream stream = openStream(context, imageUri);

        if (stream != null) {
            int rotation = ExifHelper.getOrientation(context, imageUri);

            int[] imageSize = new int[2];
            boolean sizeAvailable = BitmapLoader.readImageSize(stream,
                    imageSize);

            // Closed here, because decodeWithRetry opens a fresh stream for the actual decode.
            IoUtils.closeSilently(stream);

            if (sizeAvailable) {
                int width = imageSize[0];
                int height = imageSize[1];

                int sampleSize = 1;

                if (targetWidth > 0 && targetHeight > 0) {

                    // Targets are enlarged by 1.2 so the sampled decode keeps extra pixels for the
                    // final BitmapScaler pass. A zero or negative target keeps sample size 1.
                    sampleSize = BitmapLoader.computeSampleSize(width, height,
                            (int) (targetWidth * 1.2), (int) (targetHeight * 1.2), rotation);

                }
                BitmapFactory.Options options = BitmapLoader
                        .createDecodeOptions();

                options.inSampleSize = sampleSize;

                // retries with a larger sample size if decoding runs out of memory
                bitmap = decodeWithRetry(context, imageUri, options,
                        targetWidth, targetHeight, rotation, 0);
            }
        }

        return bitmap;
    }

    // decode and trying handling OutOfMemory
    static Bitmap decodeWithRetry(Context context, Uri imageUri,
                                  BitmapFactory.Options options, int targetWidth, int targetHeight,
                                  int rotation, int retryCount) {
        // Returns null when every attempt fails, when the source cannot be reopened, or when the
        // decoder returns null.
        Bitmap bitmap = null;

        // give up after 20 retries
        if (retryCount <= 20) {
            InputStream stream = openStream(context, imageUri);
            if (stream != null) {
                Bitmap outBmp = null;
                try {

                    outBmp = BitmapFactory.decodeStream(stream, null,
                            options);

                    IoUtils.closeSilently(stream);

                    if (outBmp != null && targetWidth > 0 && targetHeight > 0) {
                        Bitmap newBmp = BitmapScaler.scale(outBmp,
                                targetWidth, targetHeight, rotation);
                        // BitmapScaler returns its input unchanged when no scaling or rotation is
                        // needed, so only a different bitmap lets the original be recycled.
                        if (outBmp != newBmp) {
                            outBmp.recycle();
                            outBmp = null;
                        }
                        bitmap = newBmp;
                    } else {
                        bitmap = outBmp;
                    }

                } catch (OutOfMemoryError e) {
                    IoUtils.closeSilently(stream);
                    if (outBmp != null) {
                        outBmp.recycle();
                        outBmp = null;
                    }

                    // Example: an out-of-memory error at sample size 4 retries at 5, which decodes
                    // fewer pixels.
                    options.inSampleSize += 1;
                    bitmap = decodeWithRetry(context, imageUri,
                            options, targetWidth, targetHeight, rotation,
                            retryCount + 1);
                }
            }
        }

        return bitmap;
    }

    static BitmapFactory.Options createDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // inScaled false stops density scaling, so the decoded size depends only on inSampleSize.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        options.inJustDecodeBounds = false;

        options.inPurgeable = true;
        options.inInputShareable = true;
        // A 16 KiB scratch buffer for the decoder.
        byte[] buffer = new byte[16384];
        options.inTempStorage = buffer;

        return options;
    }

    /**
     * Returns null for a null URI or an unsupported scheme. A URI without a scheme is treated as a
     * plain file path.
     */
    public static InputStream openStream(Context context, Uri imageUri) {

        InputStream stream = null;
        if (imageUri != null) {
            String scheme = imageUri.getScheme();

            if (scheme != null) {
                if ("file".equals(scheme)) {

                    stream = openFileStream(imageUri.getPath());

                } else if ("content".equals(scheme)) {

                    stream = openContentStream(context, imageUri);

                } else if ("http".equals(scheme) || "https".equals(scheme)) {

                    stream = openHttpStream(imageUri, 0);

                }
            } else {
                stream = openFileStream(imageUri.getPath());
            }
        }
        return stream;
    }

    static InputStream openHttpStream(Uri imageUri, int redirects) {
        InputStream stream = null;
        URL url;
        try {
            url = new URL(imageUri.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Redirects are followed by hand, recursing on the Location header for 301, 302 and 303,
        // up to 20 of them as HttpURLConnection does.
        connection.setInstanceFollowRedirects(false);
        try {
            // check if code is a redirect code
            if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
                    || connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
                    || connection.getResponseCode() == HttpURLConnection.HTTP_SEE_OTHER) {
                // try to get location header
                String location = connection.getHeaderField("Location");
                // Disconnects before following the redirect so each hop releases its connection.
                connection.disconnect();
                // After 20 followed redirects, a further redirect yields null.
                return redirects < 20 ? openHttpStream(Uri.parse(location), redirects + 1) : null; // recursively follow redirect
            } else {
                try {
                    stream = connection.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return stream;
    }

    static InputStream openFileStream(String filePath) {
        InputStream stream = null;
        try {
            stream = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * inJustDecodeBounds reads only the header, so no pixel memory is allocated. sizeBuffer must
     * hold at least two ints, and it receives the width at index 0 and the height at index 1.
     * Returns false, leaving the buffer untouched, when either dimension is not positive.
     */
    public static boolean readImageSize(InputStream stream, int[] sizeBuffer) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(stream, null, options);

        boolean rst;
        if (options.outHeight > 0 && options.outWidth > 0) {
            sizeBuffer[0] = options.outWidth;
            sizeBuffer[1] = options.outHeight;
            rst = true;
        } else {
            rst = false;
        }
        return rst;
    }

    static InputStream openContentStream(Context context, Uri imageUri) {
        InputStream stream = null;

        try {
            // A missing content entry yields null after the stack trace is printed.
            stream = context.getContentResolver().openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return stream;
    }
}
