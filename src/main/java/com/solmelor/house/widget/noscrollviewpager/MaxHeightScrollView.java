/*
 * A ScrollView whose height is capped at 65% of the display height, which it reads from the
 * hosting Activity on each measure.
 */
package com.solmelor.house.widget.noscrollviewpager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ScrollView;

@SuppressLint("DrawAllocation") 
public class MaxHeightScrollView extends ScrollView 
{
	private Context context;
	
	public MaxHeightScrollView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		setContext(context);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		setContext(context);
	}

	public MaxHeightScrollView(Context context) 
	{
		super(context);
		setContext(context);
	}

	private void setContext(Context context) 
	{
		this.context = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		int newHeightMeasureSpec = heightMeasureSpec;
		try 
		{
			// If the Context is not an Activity, this cast throws ClassCastException, and the
			// catch keeps the parent's height spec unchanged.
			Activity activity = (Activity) context;
			Display display = activity.getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			// AT_MOST lets shorter content keep its own height. On a 1920 px tall display the cap
			// is 1248 px. Once the cap is computed, the parent's height spec is no longer used.
			newHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (dm.heightPixels * 0.65), MeasureSpec.AT_MOST);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
	}
}
