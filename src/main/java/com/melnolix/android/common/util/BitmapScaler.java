package com.melnolix.android.common.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapScaler {
    //
    // maxWidth: maximum width of the result.
    // maxHeight: maximum height of the result.
    // rotation: rotation in degrees to apply; 90 and 270 swap the limits.
    //

    public static Bitmap scale(Bitmap image, int maxWidth, int maxHeight,
                               int rotation) {

        int width = image.getWidth();
        int height = image.getHeight();

        int iw;
        int ih;
        // A 90 or 270 degree turn swaps width and height, so the limits are swapped to fit the
        // unrotated source.
        if (rotation == 90 || rotation == 270) {
            iw = maxHeight;
            ih = maxWidth;
        } else {
            iw = maxWidth;
            ih = maxHeight;
        }

        int destWidth;
        int destHeight;
        boolean scaleRequired = false;
        if (width > iw || height > ih) {
            scaleRequired = true;
            // The image is fitted to the limit it exceeds more, so it keeps within both.
            // Example: 1600x1200 with limits 800x800 gives 800x600.
            if ((float) iw / width < (float) ih / height) {
                destWidth = iw;
                destHeight = (int) ((float) iw / width * height);
            } else {
                destHeight = ih;
                destWidth = (int) ((float) ih / height * width);
            }
        } else {
            destWidth = width;
            destHeight = height;
        }

        // Any nonzero rotation always produces a new bitmap, even when no scaling is needed.
        if (scaleRequired || rotation != 0) {
            if (rotation == 0) {
                image = Bitmap.createScaledBitmap(image, destWidth, destHeight,
                        true);
            } else {
                Matrix matrix = new Matrix();
                // Scale is applied first, then rotation, both to the original width and height.
                matrix.postScale((float) destWidth / width,
                        (float) destHeight / height);
                matrix.postRotate(rotation);
                image = Bitmap.createBitmap(image, 0, 0, width, height, matrix,
                        true);
            }
        }

        // May return the same instance it was given; callers compare identity before recycling.
        return image;
    }
}
