/*
 * A ViewPager whose swiping can be turned off, while setCurrentItem can still change pages from
 * code.
 */
package com.solmelor.house.widget.noscrollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager 
{
	/**
	 * Starts as true, so swiping stays off until setNoScroll(false) is called.
	 */
	private boolean noScroll = true;

	public NoScrollViewPager(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public NoScrollViewPager(Context context) 
	{
		super(context);
	}

	public void setNoScroll(boolean noScroll)
	{
		this.noScroll = noScroll;
	}

	@Override
	public void scrollTo(int x, int y) 
	{
		super.scrollTo(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		// When both touch methods return false, the pager neither takes nor handles the gesture.
		// The touch then passes to child views and the current page stays put.
		return noScroll ? false : super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) 
	{
		return noScroll ? false : super.onInterceptTouchEvent(ev);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) 
	{
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public void setCurrentItem(int item) 
	{
		super.setCurrentItem(item);
	}
}
