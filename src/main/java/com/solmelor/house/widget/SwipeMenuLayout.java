/*
 * Lays the content child at the origin and the menu children in a strip beside it, then slides the
 * whole row by scrolling its view. A horizontal move past the touch slop claims the gesture from
 * the parent list. The drag then scrolls within [0, menuWidth] or [-menuWidth, 0]. On release, a
 * Scroller driven by computeScroll animates the row fully open or fully shut.
 */
package com.solmelor.house.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.solmelor.house.ResourceIds;

/**
 * 侧滑菜单行: the first child is the row's content, the children after it are menu buttons (e.g.
 * 删除) laid out beside it and shown by sliding the row. swipeEnable turns sliding on, leftSwipe
 * slides to the left (menu on the right), ios keeps only one row open at a time. A tap without a
 * slide closes an open row, or else is handed to the list as an item click.
 */
public class SwipeMenuLayout extends ViewGroup {

	/**
	 * Shared by every row: open sets it, and close clears it only while it still points at the
	 * closing row.
	 */
	private static SwipeMenuLayout openMenu;

	private boolean swipeEnable;
	private boolean ios;
	private boolean leftSwipe;
	private int menuWidth;
	private int touchSlop;
	private float downX;
	private float lastX;
	private boolean dragging;
	private Scroller scroller;

	public SwipeMenuLayout(Context context) {
		this(context, null);
	}

	public SwipeMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.SwipeMenuLayout);
		swipeEnable = ta.getBoolean(ResourceIds.Styleable.SwipeMenuLayout_swipeEnable, true);
		ios = ta.getBoolean(ResourceIds.Styleable.SwipeMenuLayout_ios, true);
		leftSwipe = ta.getBoolean(ResourceIds.Styleable.SwipeMenuLayout_leftSwipe, true);
		ta.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View content = getChildAt(0);
		measureChild(content, widthMeasureSpec, heightMeasureSpec);
		int height = content.getMeasuredHeight();
		// Reset before summing, so menuWidth is the total width of the menu children, each
		// measured at the content's height. With two 80-pixel buttons it is 160, the distance the
		// row can slide.
		menuWidth = 0;
		for (int i = 1; i < getChildCount(); i++) {
			View menu = getChildAt(i);
			menu.measure(getChildMeasureSpec(widthMeasureSpec, 0, menu.getLayoutParams().width),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			menuWidth += menu.getMeasuredWidth();
		}
		setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View content = getChildAt(0);
		content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
		// With leftSwipe the strip starts at the content's right edge and is revealed by a
		// positive scroll. Otherwise it ends at x 0, to the left of the content, and is revealed
		// by a negative scroll.
		int x = leftSwipe ? content.getMeasuredWidth() : -menuWidth;
		for (int i = 1; i < getChildCount(); i++) {
			View menu = getChildAt(i);
			menu.layout(x, 0, x + menu.getMeasuredWidth(), menu.getMeasuredHeight());
			x += menu.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				dragging = false;
				// A down event on a different row closes the row that is open before this gesture
				// goes on.
				if (ios && openMenu != null && openMenu != this) {
					openMenu.close();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (swipeEnable && Math.abs(ev.getX() - downX) > touchSlop) {
					dragging = true;
					getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (swipeEnable && (dragging || Math.abs(ev.getX() - downX) > touchSlop)) {
					dragging = true;
					getParent().requestDisallowInterceptTouchEvent(true);
					// Moving the finger left lowers getX, so the scroll grows by lastX minus getX
					// and is then clamped to the open range. For example, 30 pixels left from
					// scroll 100 with menuWidth 160 gives 130.
					int x = getScrollX() + (int) (lastX - ev.getX());
					scrollTo(leftSwipe ? Math.max(0, Math.min(menuWidth, x)) : Math.min(0, Math.max(-menuWidth, x)), 0);
				}
				lastX = ev.getX();
				return true;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					// Past half the menu width the row snaps open, otherwise it snaps shut: with
					// menuWidth 160, a scroll of 81 opens and a scroll of 80 closes.
					if (Math.abs(getScrollX()) > menuWidth / 2) {
						open();
					} else {
						close();
					}
				} else if (getScrollX() != 0) {
					close();
				} else if (getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) getParent();
					int position = list.getPositionForView(this);
					list.performItemClick(this, position, list.getItemIdAtPosition(position));
				}
				dragging = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					close();
				}
				dragging = false;
				return true;
		}
		return super.onTouchEvent(ev);
	}

	private void open() {
		openMenu = this;
		smoothScrollTo(leftSwipe ? menuWidth : -menuWidth);
	}

	/**
	 * Slides the row back so the content covers the menu again.
	 */
	public void close() {
		if (openMenu == this) {
			openMenu = null;
		}
		smoothScrollTo(0);
	}

	private void smoothScrollTo(int x) {
		// Animates from the current scroll to x over 200 ms; computeScroll then moves the scroll
		// each frame until the scroller finishes.
		scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
