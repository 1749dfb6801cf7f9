/*
 * A ListView that swaps its selector on each touch-down so the pressed highlight matches the
 * item's place in a rounded list. The first item gets a rounded top, the last a rounded bottom, a
 * single item is rounded at both ends, and middle items get the middle shape. The measuring flag
 * records whether a measure pass has run with no layout after it.
 */
package com.solmelor.house.widget.cornerlistVie;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.solmelor.house.R;

public class CornerListView extends ListView 
{
	/**
	 * True from onMeasure until the next onLayout.
	 */
	public boolean measuring = false;
	
	public CornerListView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	public CornerListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public CornerListView(Context context) 
	{
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) 
	{
		switch (ev.getAction()) 
		{
			case MotionEvent.ACTION_DOWN:
				// With three items, position 0 gets the top shape, 2 the bottom shape and 1 the
				// middle shape, while a single item gets the fully round shape. A touch that
				// misses every item yields -1, which takes the middle shape when the adapter has
				// items.
				int currentSelectedPosition = pointToPosition((int)ev.getX(), (int)ev.getY());

				// Pick a selector shape matching the touched item's position in the list
				if (currentSelectedPosition == 0) 
				{
					if (currentSelectedPosition == getAdapter().getCount() - 1)
						setSelector(R.drawable.list_corner_round);
					else
						setSelector(R.drawable.list_corner_round_top);
				} 
				else if (currentSelectedPosition == getAdapter().getCount() - 1) 
				{
					setSelector(R.drawable.list_corner_round_bottom);
				} 
				else 
				{
					setSelector(R.drawable.list_corner_round_mid);
				}

				break;

			default:
				break;
		}

		// Choosing the selector does not affect interception, which is still decided by ListView.
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		measuring = false;
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		measuring = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
