/*
 * An ImageView that draws bitmap images with rounded corners. onDraw copies the bitmap through
 * makeRoundedBitmap, which masks it with a rounded rectangle, and then stretches the result over
 * the whole view. Both steps share one Paint, so the state left by the mask step must be reset
 * before the final draw.
 */
package com.solmelor.house.widget.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundRectImageView extends ImageView 
{
	private Paint paint;

	public RoundRectImageView(Context context) 
	{
		this(context, null);
	}

	public RoundRectImageView(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}

	public RoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) 
	{
		super(context, attrs, defStyleAttr);
		paint = new Paint();
	}

	/**
	 * Draws an opaque rounded rectangle on a transparent bitmap of the same size, then draws the
	 * source bitmap with SRC_IN so only pixels inside that shape are kept. The rectangle's colour
	 * never shows; only its alpha matters.
	 */
	private Bitmap makeRoundedBitmap(Bitmap bitmap, int radius) 
	{
		Bitmap roundBitmap = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundBitmap);
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Rect desc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(desc);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, desc, paint);

		return roundBitmap;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) 
	{
		Drawable d = getDrawable();
		// Only a bitmap drawable is rounded; any other drawable is drawn as ImageView draws it.
		if (d instanceof BitmapDrawable) 
		{
			BitmapDrawable bd = (BitmapDrawable) d;
			Bitmap bitmap = bd.getBitmap();

			// The 40 px radius applies at the bitmap's own size, so the visible corner scales with
			// the view. A 200 px wide bitmap drawn in a 400 px view shows corners about 80 px
			// wide.
			bitmap = makeRoundedBitmap(bitmap, 40);
			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			// The destination covers the full view, so scaleType and padding play no part in this
			// drawing path.
			Rect desc = new Rect(0, 0, getWidth(), getHeight());
			// Clears the SRC_IN mode left by makeRoundedBitmap; without this the rounded bitmap
			// would be drawn onto the view's canvas in that mode.
			paint.reset();

			canvas.drawBitmap(bitmap, src, desc, paint);
		} 
		else 
		{
			super.onDraw(canvas);
		}
	}

}
