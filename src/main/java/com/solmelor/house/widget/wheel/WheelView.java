/*
 * A vertical picker drawn entirely in onDraw. The adapter supplies the item texts, and currentItem
 * picks which one sits in the middle row. Drags in onTouchEvent move currentItem by whole rows
 * through setCurrentItem, which clamps the index and notifies every registered listener. Row
 * height and text size are fixed in the constructor from screen density, and onMeasure asks for
 * visibleItems rows of that height. setViewAdapter has to come before any drag that crosses a row,
 * since setCurrentItem reads the adapter's count.
 */
package com.solmelor.house.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solmelor.house.widget.wheel.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件: 上下拖动切换当前项, 当前项显示在中间一行
 */
public class WheelView extends View {

	private ArrayWheelAdapter<?> viewAdapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	private final int itemHeight;
	private float lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// Each row is 40 dp, e.g. 80 px at density 2; layout, touch and drawing all measure in
		// this unit.
		itemHeight = (int) (40 * density);
		paint.setTextSize(18 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
		this.viewAdapter = viewAdapter;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void setCurrentItem(int index) {
		// Clamps to the adapter's range: with 10 items, 12 becomes 9 and -3 becomes 0; with no
		// items, min gives -1 and max lifts it to 0.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		// Listeners fire and the view redraws only when the clamped index differs, so a drag past
		// either end reports nothing.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onWheelChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is resolved against the parent's spec from visibleItems rows, e.g. 5 × 80 px =
		// 400 px at density 2; width takes the default size.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// 每拖过一行高度切换一项, 向上拖动选择后面的项
			int steps = (int) ((lastY - event.getY()) / itemHeight);
			if (steps != 0) {
				// Only whole rows are taken off lastY, so the leftover travel carries into the
				// next event: with 80 px rows, dragging up from 500 to 330 gives steps 2 (170 / 80
				// truncated) and lastY 340, with 10 px carried toward the next row.
				lastY -= steps * itemHeight;
				setCurrentItem(currentItem + steps);
			}
			break;
		}
		// Returning true for DOWN keeps the MOVE and UP events of the same gesture coming to this
		// view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null) {
			return;
		}
		int center = getHeight() / 2;
		paint.setColor(Color.LTGRAY);
		// The two lines frame the middle row, half a row above and half a row below the centre.
		canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, paint);
		canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, paint);
		for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
			// Each item sits a whole number of rows from the centre, set by its distance from
			// currentItem; only items whose centre falls strictly inside the view are drawn.
			int y = center + (i - currentItem) * itemHeight;
			if (y > 0 && y < getHeight()) {
				paint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
				// Subtracting half of descent plus ascent (ascent is negative) moves the baseline
				// so the text is centred vertically on y.
				canvas.drawText(viewAdapter.getItemText(i).toString(), getWidth() / 2, y - (paint.descent() + paint.ascent()) / 2, paint);
			}
		}
	}
}
