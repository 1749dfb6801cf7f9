/*
 * Shows the scan nodes of the first group returned for the stored user and house as a grid. A tap
 * opens NodeScanCaptureActivity configured for that node. onCreate binds an adapter to an empty
 * list and sends request 101; onDataResponse swaps in the group's views.
 */
package com.solmelor.house.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melnolix.android.common.component.model.KeyValue;
import com.melnolix.android.common.util.PreferenceUtils;
import com.solmelor.house.R;
import com.solmelor.house.activity.adapter.NodeScanGridAdapter;
import com.solmelor.house.model.GroupViewUI;
import com.solmelor.house.model.ViewUI;
import com.solmelor.house.request.LocationScanRequest;
import com.solmelor.house.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 节点扫描网格类型
 * 
 */
@SuppressLint("HandlerLeak")
public class NodeScanGridViewActivity extends BasicActivity implements AdapterView.OnItemClickListener {

	public GridView gridView; // 网格视图
	private NodeScanGridAdapter gridAdapter; // 网格视图适配器
	/**
	 * Replaced by the response's list. onItemClick indexes it by position, so it must stay the
	 * same list the adapter holds.
	 */
	private List<ViewUI> viewList = new ArrayList<ViewUI>(); // 控件对象集合
	/**
	 * Null until the first successful response; onItemClick reads its title and code.
	 */
	private GroupViewUI groupViewUI; // 内容值

	/**
	 * 初始化视图
	 */
	private void initView() {
		setHeadTitle(getResources().getString(R.string.node_scan_title));
		setRightIcon(0);
		gridView = (GridView) findViewById(R.id.node_scan_gridview);
		gridAdapter = new NodeScanGridAdapter(this, viewList);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);// 注册网格项单击事件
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

	/**
	 * Failures are ignored, so the grid stays empty with no message.
	 */
	@Override
	protected void showError(int requestCode, KeyValue keyValue) {

	}

	@Override
	protected void onDataResponse(int requestCode, String response) {
		if (requestCode == 101) {
			try {
				// 获取UI配置数据
				List<GroupViewUI> groupViewUIs = JSONUtils.getGroupViewUI(response);
				// Only the first group is used. An empty result throws here and is only printed,
				// leaving the grid as it was.
				groupViewUI = groupViewUIs.get(0);
				viewList = groupViewUI.getViews();
				gridAdapter.setItems(viewList);
				gridAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_node_scan_gridview_activity);
		initView();
		loadViews();// 加载位置列表
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast keeps only the low 32 bits of the milliseconds, so the string can be negative.
		// It still differs between taps that are not too close in time.
		String timestamp = String.valueOf((int) System.currentTimeMillis());

		ViewUI viewUI = viewList.get(position);

		// 跳转Activity
		Intent intent = new Intent(NodeScanGridViewActivity.this, NodeScanCaptureActivity.class);
		// The title is "group-item"; for example, group "入库" and item "卸货" give "入库-卸货". The
		// capture screen shows it as its title and strips the "-" in its driver dialog.
		intent.putExtra("scanTitleType", groupViewUI.getTitle() + "-" + viewUI.getTitle());
		intent.putExtra("groupCode", groupViewUI.getCode());
		intent.putExtra("operationType", viewUI.getOperationType());
		intent.putExtra("messageType", viewUI.getMessageType());
		// The key is spelled "timestatims" to match what NodeScanCaptureActivity reads.
		intent.putExtra("timestatims", timestamp);

		this.startActivity(intent);
	}
}
