/*
 * Shows a header above and a footer below a PullableListView and moves all three by the drag
 * distance. Drag refreshes or loads more when pulled far enough. dispatchTouchEvent updates
 * pullDownY or pullUpY and the state from each move, and onLayout places the three views from
 * those offsets. Releasing past the header or footer height sets the matching working state and
 * calls the listener. The caller then must call refreshFinish or loadMoreFinish, which shows the
 * result and returns to INIT after one second. All of this runs on the UI thread, including the
 * delayed reset posted to `handler`.
 */
package com.melnolix.android.common.widget.pullrefreshlist;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnolix.android.common.ResourceIds;

/**
 * 下拉刷新、上拉加载更多布局：子控件为PullableListView，头部refresh_head和底部load_more由本布局加入
 */
public class PullToRefreshLayout extends RelativeLayout {
	/**结果：成功*/
	public static final int SUCCEED = 0;
	/**结果：失败*/
	public static final int FAIL = 1;

	/**
	 * States: drags are tracked only in INIT, RELEASE_TO_REFRESH and RELEASE_TO_LOAD. Touch moves
	 * are ignored while refreshing, loading, or in DONE, which lasts while a result is on screen.
	 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	private int state = INIT;
	private PullRefreshListener listener;
	private View refreshView;
	private View loadmoreView;
	private PullableListView pullableView;
	private float lastY;
	/**下拉距离（正）和上拉距离（负）*/
	private float pullDownY = 0;
	private float pullUpY = 0;
	/**
	 * 200 px is only a starting value; onLayout replaces both distances with the header and footer
	 * heights once they are measured.
	 */
	private float refreshDist = 200;
	private float loadmoreDist = 200;
	private Handler handler = new Handler();

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(PullRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The list must be the only child in the layout file. It is read before the header is
		// added at index 0, which would push it to child 1.
		pullableView = (PullableListView) getChildAt(0);
		refreshView = LayoutInflater.from(getContext()).inflate(ResourceIds.LayoutIds.refresh_head, this, false);
		loadmoreView = LayoutInflater.from(getContext()).inflate(ResourceIds.LayoutIds.load_more, this, false);
		addView(refreshView, 0);
		addView(loadmoreView);
	}

	private void text(View parent, int id, int stringId) {
		((TextView) parent.findViewById(id)).setText(stringId);
	}

	private void changeState(int to) {
		// Returning early means repeated move events in one state do not restart the arrow
		// animation each time.
		if (state == to) {
			return;
		}
		state = to;
		View pull = refreshView.findViewById(ResourceIds.ViewIds.pull_icon);
		View refreshing = refreshView.findViewById(ResourceIds.ViewIds.refreshing_icon);
		View pullup = loadmoreView.findViewById(ResourceIds.ViewIds.pullup_icon);
		View loading = loadmoreView.findViewById(ResourceIds.ViewIds.loading_icon);
		switch (to) {
			case INIT:
				// Resetting to INIT hides the result icons that a finish call showed. It also
				// restores the prompt texts and the arrows that the working states hid.
				refreshView.findViewById(ResourceIds.ViewIds.state_iv).setVisibility(View.GONE);
				loadmoreView.findViewById(ResourceIds.ViewIds.loadstate_iv).setVisibility(View.GONE);
				text(refreshView, ResourceIds.ViewIds.state_tv, ResourceIds.StringIds.pull_to_refresh);
				text(loadmoreView, ResourceIds.ViewIds.loadstate_tv, ResourceIds.StringIds.pullup_to_load);
				pull.clearAnimation();
				pull.setVisibility(View.VISIBLE);
				pullup.clearAnimation();
				pullup.setVisibility(View.VISIBLE);
				break;
			case RELEASE_TO_REFRESH:
				text(refreshView, ResourceIds.ViewIds.state_tv, ResourceIds.StringIds.release_to_refresh);
				// The arrow flips to say "release now"; INIT clears that animation if the drag
				// falls back under the distance.
				pull.startAnimation(AnimationUtils.loadAnimation(getContext(), ResourceIds.AnimIds.reverse_anim));
				break;
			case REFRESHING:
				pull.clearAnimation();
				pull.setVisibility(View.INVISIBLE);
				refreshing.setVisibility(View.VISIBLE);
				refreshing.startAnimation(AnimationUtils.loadAnimation(getContext(), ResourceIds.AnimIds.rotating));
				text(refreshView, ResourceIds.ViewIds.state_tv, ResourceIds.StringIds.refreshing);
				break;
			case RELEASE_TO_LOAD:
				text(loadmoreView, ResourceIds.ViewIds.loadstate_tv, ResourceIds.StringIds.release_to_load);
				pullup.startAnimation(AnimationUtils.loadAnimation(getContext(), ResourceIds.AnimIds.reverse_anim));
				break;
			case LOADING:
				pullup.clearAnimation();
				pullup.setVisibility(View.INVISIBLE);
				loading.setVisibility(View.VISIBLE);
				loading.startAnimation(AnimationUtils.loadAnimation(getContext(), ResourceIds.AnimIds.rotating));
				text(loadmoreView, ResourceIds.ViewIds.loadstate_tv, ResourceIds.StringIds.loading);
				break;
		}
	}

	/**结束刷新，result为SUCCEED或FAIL，稍后收起头部*/
	public void refreshFinish(int result) {
		// Only the header's views change here; the state stays REFRESHING until finish() moves it
		// to DONE.
		View refreshing = refreshView.findViewById(ResourceIds.ViewIds.refreshing_icon);
		refreshing.clearAnimation();
		refreshing.setVisibility(View.GONE);
		View stateImage = refreshView.findViewById(ResourceIds.ViewIds.state_iv);
		stateImage.setVisibility(View.VISIBLE);
		stateImage.setBackgroundResource(result == SUCCEED ? ResourceIds.DrawableIds.refresh_succeed : ResourceIds.DrawableIds.refresh_failed);
		text(refreshView, ResourceIds.ViewIds.state_tv, result == SUCCEED ? ResourceIds.StringIds.refresh_succeed : ResourceIds.StringIds.refresh_fail);
		finish();
	}

	/**结束加载更多，result为SUCCEED或FAIL，稍后收起底部*/
	public void loadMoreFinish(int result) {
		View loading = loadmoreView.findViewById(ResourceIds.ViewIds.loading_icon);
		loading.clearAnimation();
		loading.setVisibility(View.GONE);
		View stateImage = loadmoreView.findViewById(ResourceIds.ViewIds.loadstate_iv);
		stateImage.setVisibility(View.VISIBLE);
		stateImage.setBackgroundResource(result == SUCCEED ? ResourceIds.DrawableIds.load_succeed : ResourceIds.DrawableIds.load_failed);
		text(loadmoreView, ResourceIds.ViewIds.loadstate_tv, result == SUCCEED ? ResourceIds.StringIds.load_succeed : ResourceIds.StringIds.load_fail);
		finish();
	}

	private void finish() {
		// Setting the state directly skips changeState, so the result icon and text stay visible.
		// The delayed changeState(INIT) still runs, because DONE differs from INIT.
		state = DONE;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// After one second both offsets return to zero and the layout is redone, which
				// hides the header or footer again.
				pullDownY = 0;
				pullUpY = 0;
				changeState(INIT);
				requestLayout();
			}
		}, 1000);
	}

	/**自动刷新：展开头部并回调onRefresh*/
	public void autoRefresh() {
		// Opens the header to its full height without a touch, the same position a release past
		// refreshDist leaves.
		pullDownY = refreshDist;
		pullUpY = 0;
		changeState(REFRESHING);
		requestLayout();
		if (listener != null) {
			listener.onRefresh(this);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// The drag is halved: a 100 px finger move shifts the content 50 px.
				float dy = (ev.getY() - lastY) / 2;
				lastY = ev.getY();
				if (state == INIT || state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD) {
					// A pull-down continues while the header is out. It starts only when no
					// pull-up is active, the finger moves down and the list is at its top.
					// Clamping at 0 stops an upward push from going below the resting position.
					// Example: with refreshDist 150, pullDownY 140 and dy 20, pullDownY becomes
					// 160, which reaches 150, so the state is RELEASE_TO_REFRESH.
					if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && pullableView.canPullDown())) {
						pullDownY = Math.max(0, pullDownY + dy);
						changeState(pullDownY >= refreshDist ? RELEASE_TO_REFRESH : INIT);
					} else if (pullUpY < 0 || (dy < 0 && pullableView.canPullUp())) {
						// Mirror of the pull-down: pullUpY stays at or below 0, and its size is
						// compared with loadmoreDist.
						pullUpY = Math.min(0, pullUpY + dy);
						changeState(-pullUpY >= loadmoreDist ? RELEASE_TO_LOAD : INIT);
					}
					// While either offset is non-zero, the event is consumed here so the list does
					// not scroll under the finger at the same time.
					if (pullDownY > 0 || pullUpY < 0) {
						requestLayout();
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing in a release state pins the offset to exactly the header or footer
				// height, so it stays fully visible while the work runs. Releasing in INIT snaps
				// back to zero. In the working states or DONE, the offsets stay as they are.
				if (state == RELEASE_TO_REFRESH) {
					pullDownY = refreshDist;
					changeState(REFRESHING);
					if (listener != null) {
						listener.onRefresh(this);
					}
				} else if (state == RELEASE_TO_LOAD) {
					pullUpY = -loadmoreDist;
					changeState(LOADING);
					if (listener != null) {
						listener.onLoadMore(this);
					}
				} else if (state == INIT) {
					pullDownY = 0;
					pullUpY = 0;
				}
				requestLayout();
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The distances track the measured heights once the header has been measured, so the
		// trigger point equals the header or footer size.
		if (refreshView.getMeasuredHeight() > 0) {
			refreshDist = refreshView.getMeasuredHeight();
			loadmoreDist = loadmoreView.getMeasuredHeight();
		}
		// Example: with pullDownY 120, the header spans 120 − header height to 120 and the list
		// starts at 120. With pullUpY −80, the list moves up 80 px and the footer sits directly
		// under the list's bottom edge.
		int offset = (int) (pullDownY + pullUpY);
		int width = r - l;
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(), width, offset);
		pullableView.layout(0, offset, width, offset + pullableView.getMeasuredHeight());
		loadmoreView.layout(0, offset + pullableView.getMeasuredHeight(), width,
				offset + pullableView.getMeasuredHeight() + loadmoreView.getMeasuredHeight());
	}
}
