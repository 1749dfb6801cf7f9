/*
 * A GridView that measures every row at full height and ignores drag moves, so it can sit inside a
 * scrolling parent.
 */
package com.solmelor.house.widget.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyGridView extends GridView 
{
	public MyGridView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	public MyGridView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public MyGridView(Context context) 
	{
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		// Move events are claimed and dropped, so the grid never scrolls by drag. Down and up
		// events still reach it, so taps work.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) 
		{
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// Integer.MAX_VALUE >> 2 is the largest size the spec's 30 size bits can hold. With
		// AT_MOST the grid measures all of its rows instead of a viewport.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
