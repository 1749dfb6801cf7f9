/*
 * Adds two switches to a ListView and reports whether it is scrolled to its top or bottom edge,
 * which PullToRefreshLayout checks before it starts a pull-down or pull-up.
 */
package com.melnolix.android.common.widget.pullrefreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的ListView，两个方向可分别关闭
 */
public class PullableListView extends ListView {
	private boolean canPullDownFlag = true;
	private boolean canPullUpFlag = true;

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCanPullDownFlag(boolean canPullDownFlag) {
		this.canPullDownFlag = canPullDownFlag;
	}

	public void setCanPullUpFlag(boolean canPullUpFlag) {
		this.canPullUpFlag = canPullUpFlag;
	}

	/**到达顶部时可下拉*/
	public boolean canPullDown() {
		// An empty list can always be pulled. Otherwise the first item must be the first adapter
		// row and its top must not be above the list's top edge.
		return canPullDownFlag && (getChildCount() == 0
				|| (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0));
	}

	/**到达底部时可上拉*/
	public boolean canPullUp() {
		// Needs the last adapter row on screen with its bottom inside the list's measured height;
		// a list shorter than its view meets both edge tests at once.
		return canPullUpFlag && (getChildCount() == 0
				|| (getLastVisiblePosition() == getCount() - 1 && getChildAt(getChildCount() - 1).getBottom() <= getMeasuredHeight()));
	}
}
