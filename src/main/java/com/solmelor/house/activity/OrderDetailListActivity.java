/*
 * Shows the detail lines of one order, whose id arrives as the "orderId" extra, in a
 * pull-to-refresh list. onCreate wires the list and adapter and calls autoRefresh, which reaches
 * loadFirstPage through onRefresh. The reply comes back in onDataResponse, which puts the list
 * into the adapter and ends the refresh animation. Tapping a row stores its position and asks the
 * server for that line's screen data; that reply opens TaskUIConfirmActivity with request code 11,
 * and a RESULT_OK from it reloads the list. Pull-up is disabled and onLoadMore is empty, so only
 * the refresh path loads data.
 */
package com.solmelor.house.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.melnolix.android.common.component.model.KeyValue;
import com.melnolix.android.common.util.JsonUtils;
import com.melnolix.android.common.util.PreferenceUtils;
import com.melnolix.android.common.widget.pullrefreshlist.PullToRefreshLayout;
import com.melnolix.android.common.widget.pullrefreshlist.PullRefreshListener;
import com.melnolix.android.common.widget.pullrefreshlist.PullableListView;
import com.solmelor.house.R;
import com.solmelor.house.activity.adapter.OrderDetailAdapter;
import com.solmelor.house.model.OrderDetailInfo;
import com.solmelor.house.model.OrderDetailInfoList;
import com.solmelor.house.request.HouseWebRequest;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailListActivity extends BasicActivity implements PullRefreshListener {

    // 请求标识
    private static int REQUEST_REFRESH = 1;
    /**
     * REQUEST_LOAD_MORE is checked in both callbacks, but no request is sent with it here because
     * onLoadMore is empty.
     */
    private static int REQUEST_LOAD_MORE = 2;

    /**
     * Tags the per-row request sent from the click listener; its reply is not parsed as a list but
     * passed raw to TaskUIConfirmActivity.
     */
    private static int REQUEST_ITEM_DETAIL = 3;

    private PullToRefreshLayout refreshLayout;
    public PullableListView listView;
    private OrderDetailAdapter adapter;
    /**
     * Read once in onCreate from the "orderId" extra and sent with every list query.
     */
    private String orderId;

    // 订单明细列表数据
    private List<OrderDetailInfo> orderDetailList = new ArrayList<OrderDetailInfo>();

    // 下一页页码
    private int nextPage = 1;
    // 每页条数
    private int pageSize = 10;
    // 当前页码
    private int currentPage = 0;
    // 当前页标
    private int offset = 0;
    // 当前选中的位置
    private int selectedPosition = -1;

    // 第一页
    private void loadFirstPage() {
        // Resets the page counter before querying; the reply replaces the whole list rather than
        // appending to it.
        nextPage = 1;
        // The user name is read from shared preferences on every call and defaults to an empty
        // string when none is stored.
        String username = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP",
                "XMPP_USERNAME", "");
        HouseWebRequest houseWebRequest = new HouseWebRequest(context, REQUEST_REFRESH, callback);
        houseWebRequest.queryOrderDetailList(username, orderId, "");
    }

    @Override
    protected void showError(int requestCode, KeyValue result) {
        // List failures only close the matching pull animation with a code of 0, while a failed
        // row request shows the server's message as a toast.
        if (requestCode == REQUEST_REFRESH) {
            refreshLayout.refreshFinish(0);
        } else if(requestCode == REQUEST_LOAD_MORE) {
            refreshLayout.loadMoreFinish(0);
        } else if(requestCode == REQUEST_ITEM_DETAIL) {
            showToast(result.getValue());
        }
    }

    @Override
    protected void onDataResponse(int requestCode, String responseString) {
        if (requestCode == REQUEST_ITEM_DETAIL) {
            // selectedPosition was set by the click listener before the request went out, so it
            // indexes the tapped row; 11 is the code onActivityResult checks to decide on a
            // reload.
            Intent intent = new Intent(this, TaskUIConfirmActivity.class);
            intent.putExtra("TaskFlagKey", "LoadingComplete");
            intent.putExtra("DmessageKey", responseString);
            intent.putExtra("OrderDetailId", orderDetailList.get(selectedPosition).getOrderDetailId());
            startActivityForResult(intent, 11);
        } else {
            // The reply is trimmed before parsing, and a null parse result closes the activity
            // instead of showing an error.
            OrderDetailInfoList orders = JsonUtils.fromJson(responseString.trim(), OrderDetailInfoList.class);
            if(orders != null) {
                nextPage = currentPage + 1;
                if (requestCode == REQUEST_REFRESH) {
                    orderDetailList.clear();
                    // A refresh replaces the field with the parsed list, so the adapter must be
                    // handed the new reference below.
                    orderDetailList = orders.getResult();
                } else if (requestCode == REQUEST_LOAD_MORE) {
                    orderDetailList.addAll(orders.getResult());
                }
                adapter.setOrders(orderDetailList);
                adapter.notifyDataSetChanged();
                // The finish call matches the request type so the pull indicator that was opened
                // is the one closed.
                if (requestCode == REQUEST_REFRESH) {
                    refreshLayout.refreshFinish(0);
                } else if (requestCode == REQUEST_LOAD_MORE) {
                    refreshLayout.loadMoreFinish(0);
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Reached both from the user's pull and from autoRefresh in onCreate.
        loadFirstPage();
    }

    /**
     * Left empty; onCreate turns pull-up off with setCanPullUpFlag(false).
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    }

    @Override
    public void actionBack(View view) {
        finish();
    }

    /**
     * 创建列表的点击监听器
     * @return AdapterView.OnItemClickListener
     */
    public AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                // 记录当前选中的位置
                selectedPosition = position;
                // The position is recorded first because onDataResponse reads it when the detail
                // reply arrives; a second tap before that reply overwrites it.
                String username = (String) PreferenceUtils.getValue(OrderDetailListActivity.this, "melnoLix_House_Client_SP",
                        "XMPP_USERNAME", "");
                HouseWebRequest orderRequest = new HouseWebRequest(context, REQUEST_ITEM_DETAIL, callback);
                orderRequest.getLocationUI(username, orderDetailList.get(position).getOrderDetailId(), "获取数据...");
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 11 matches the code used when starting TaskUIConfirmActivity; only a RESULT_OK
            // return reloads the list from the first page.
            case 11:
                if(resultCode == RESULT_OK) {
                    loadFirstPage();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_list);
        setHeadTitle(getResources().getString(R.string.order_list_order_detail));
        setBackIcon(R.mipmap.common_head_back_icon);
        setRightIcon(0);
        // Read before any request is sent, since autoRefresh below leads to a query that uses it.
        orderId = getIntent().getStringExtra("orderId");
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.orderdetaillist_refresh_view);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullableListView) refreshLayout.findViewById(R.id.orderdetaillist_listView);
        listView.setOnItemClickListener(createItemClickListener());
        // The adapter starts with the empty field list; later replies pass the new list through
        // setOrders.
        adapter = new OrderDetailAdapter(orderDetailList, OrderDetailListActivity.this);
        listView.setAdapter(adapter);
        listView.setCanPullDownFlag(true);
        // Only pull-down refresh is enabled, in line with the empty onLoadMore.
        listView.setCanPullUpFlag(false);
        // 刷新列表
        refreshLayout.autoRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
