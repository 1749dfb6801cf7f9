/*
 * Shows the scan nodes of the first group returned for the stored user and house in a
 * pull-to-refresh list. A tap opens NodeScanCaptureActivity configured for that node. onRefresh is
 * the only caller of loadViews, so the first load goes through the refresh layout started in
 * initView. Request 101 is answered in onDataResponse or showError, which end the refresh and set
 * which pulls stay allowed.
 */
package com.solmelor.house.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.melnolix.android.common.component.model.KeyValue;
import com.melnolix.android.common.util.PreferenceUtils;
import com.melnolix.android.common.widget.pullrefreshlist.PullRefreshListener;
import com.melnolix.android.common.widget.pullrefreshlist.PullToRefreshLayout;
import com.melnolix.android.common.widget.pullrefreshlist.PullableListView;
import com.solmelor.house.R;
import com.solmelor.house.activity.adapter.NodeScanListAdapter;
import com.solmelor.house.model.GroupViewUI;
import com.solmelor.house.model.ViewUI;
import com.solmelor.house.request.LocationScanRequest;
import com.solmelor.house.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 节点扫描列表类型
 */

@SuppressLint("HandlerLeak")
public class NodeScanListActivity extends BasicActivity implements AdapterView.OnItemClickListener, PullRefreshListener {
	
	/**
	 * Null until a successful response; onItemClick reads its title and code.
	 */
	private GroupViewUI groupViewUI; // 内容值
	private PullToRefreshLayout refreshLayout;
	public PullableListView listView;
	private NodeScanListAdapter listAdapter; // 列表视图适配器
	/**
	 * Replaced by the response's list. Item clicks index it by position, so it must match the
	 * adapter's items.
	 */
	private List<ViewUI> viewList = new ArrayList<ViewUI>(); // 控件对象集合

	/**
	 * 初始化视图
	 */
	private void initView() {
		setHeadTitle(getResources().getString(R.string.node_scan_title));
		setRightIcon(0);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.node_scan_refresh_view);
		// Registered before autoRefresh so that the refresh it starts reaches onRefresh.
		refreshLayout.setOnRefreshListener(this);
		listView = (PullableListView) refreshLayout.findViewById(R.id.node_scan_list_view);
		listAdapter = new NodeScanListAdapter(this, viewList);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);// 注册列表项单击事件
		refreshLayout.autoRefresh();// 刷新数据
	}

	/**
	 * 加载位置节点列表
	 */
	private void loadViews() {
		// 获取用户名
		String userName = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "XMPP_USERNAME", "");
		// 获取houseId
		String houseId = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "SWITCH_HOUSE_ID", "");
		// 设置节点请求的 请求
		LocationScanRequest locationScanRequest = new LocationScanRequest(this, 101, callback);
		// 发送网络请求
		locationScanRequest.getLocationNodeList(userName, houseId, "");
	}

	@Override
	protected void showError(int requestCode, KeyValue keyValue) {
		// On failure, pull-down stays enabled so the user can pull to retry, and pull-up stays
		// off.
		if (requestCode == 101) {
			refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			// 不允许加载更多
			listView.setCanPullUpFlag(false);
			listView.setCanPullDownFlag(true);
		}
	}

	@Override
	protected void onDataResponse(int requestCode, String response) {
		if (requestCode == 101) {
			try {
				// 获取UI配置数据
				List<GroupViewUI> groupViewUIs = JSONUtils.getGroupViewUI(response);
				// Only the first group is shown; an empty list throws, and the catch ends the
				// refresh as failed.
				groupViewUI = groupViewUIs.get(0);
				viewList = groupViewUI.getViews();
				listAdapter.setItems(viewList);
				listAdapter.notifyDataSetChanged();
				// Success passes 0 to refreshFinish. Both pulls are then disabled, so the list
				// cannot be refreshed again by pulling once it has loaded.
				refreshLayout.refreshFinish(0);
				listView.setCanPullUpFlag(false);
				listView.setCanPullDownFlag(false);
			} catch (Exception e) {
				e.printStackTrace();
				refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		loadViews();// 加载位置列表
	}

	/**
	 * Nothing to load in pages; pull-up is disabled in both response paths.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_node_scan_list_activity);
		initView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast keeps only the low 32 bits of the milliseconds, so the value can be negative.
		// It travels to the capture screen as the session timestamp.
		String timestamp = String.valueOf((int) System.currentTimeMillis());

		ViewUI viewUI = viewList.get(position);

		// 跳转Activity
		Intent intent = new Intent(NodeScanListActivity.this, NodeScanCaptureActivity.class);
		// The title is "group-item", the same format the grid screen builds, for the capture
		// screen's title and dialogs.
		intent.putExtra("scanTitleType", groupViewUI.getTitle() + "-" + viewUI.getTitle());
		intent.putExtra("groupCode", groupViewUI.getCode());
		intent.putExtra("operationType", viewUI.getOperationType());
		intent.putExtra("messageType", viewUI.getMessageType());
		// The key must stay "timestatims", the spelling NodeScanCaptureActivity reads.
		intent.putExtra("timestatims", timestamp);

		this.startActivity(intent);
	}

}
