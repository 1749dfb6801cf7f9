/*
 * Receives a loaded drawable together with the image view it was loaded for.
 */
package com.melnolix.android.common.component.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageCallback {
	public void onImageLoaded(Drawable imageDrawable, ImageView imageView);
}
