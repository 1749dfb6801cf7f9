package com.melnolix.android.common.widget.pullrefreshlist;

/**
 * 下拉刷新和上拉加载更多的监听
 */
public interface PullRefreshListener {

	/**下拉刷新*/
	void onRefresh(PullToRefreshLayout pullToRefreshLayout);

	/**上拉加载更多*/
	void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
}
