/*
 * Lists the orders of one pick-check session, given by the busiCode extra, and opens exception
 * registration for a tapped order. onCreate sets up a list with both pull directions off and sends
 * the list query; its reply replaces orderList and is pushed into the adapter. A row tap stores
 * the index and asks the server for that order's screen data under code 999. A parsed DMessage
 * then opens OrderDuiListActivity with the row's detail id, the message id and the UI list.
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
import com.melnolix.android.common.widget.pullrefreshlist.PullableListView;
import com.solmelor.house.R;
import com.solmelor.house.activity.adapter.OrderSortDetailAdapter;
import com.solmelor.house.model.DMessage;
import com.solmelor.house.model.OrderInfo;
import com.solmelor.house.model.OrderInfoList;
import com.solmelor.house.request.HouseWebRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 拣货校验模块_各个订单详情里订单明细列表
 */
public class OrderSortDetailListActivity extends BasicActivity implements AdapterView.OnItemClickListener {

    // 请求标识
    private static int REQUEST_ORDER_LIST = 1;
    /**
     * 999 tags the per-row lookup so onDataResponse can tell its reply from the list reply.
     */
    private static int REQUEST_ORDER_CHECK = 999;

    // 订单明细列表
    public PullableListView listView;
    private PullToRefreshLayout refreshLayout;
    private OrderSortDetailAdapter adapter;

    // 订单列表
    private List<OrderInfo> orderList = new ArrayList<>();
    // 当前选中的位置
    private int selectedIndex = -1;

    private void initViews() {
        setHeadTitle("货品明细");
        setBackIcon(R.mipmap.common_head_back_icon);
        setRightIcon(0);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ordersort_refresh_view);
        listView = (PullableListView) refreshLayout.findViewById(R.id.ordersort_list_view);
        adapter = new OrderSortDetailAdapter(orderList, OrderSortDetailListActivity.this);
        listView.setAdapter(adapter);
        // Pull gestures are off in both directions, so the list is loaded only once, from
        // onCreate.
        listView.setCanPullDownFlag(false);
        listView.setCanPullUpFlag(false);
        listView.setOnItemClickListener(this);
    }

    // 加载订单列表
    private void loadOrderList() {
        // User and house id come from shared preferences and default to empty strings; busiCode is
        // the session id passed in by the scan screen.
        String username = (String) PreferenceUtils.getValue(context, "melnoLix_House_Client_SP", "XMPP_USERNAME", "");
        String houseId = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "SWITCH_HOUSE_ID", "");
        String busiCode = getIntent().getStringExtra("busiCode");
        HouseWebRequest houseWebRequest = new HouseWebRequest(context, REQUEST_ORDER_LIST, callback);
        houseWebRequest.sortingFDetail(username, houseId, busiCode, "处理中,请稍后...");
    }

    /*** 通讯失败 **/
    @Override
    protected void showError(int requestCode, KeyValue result) {
        // Both requests report failures the same way, as a toast of the server message.
        showToast(result.getValue());
    }

    /*** 通讯成功 **/
    @Override
    protected void onDataResponse(int requestCode, String responseString) {
        // 点击成功后的返回
        if (requestCode == REQUEST_ORDER_CHECK) {
            DMessage dm = JsonUtils.fromJson(responseString.trim(), DMessage.class);
            if (dm != null) {
                // 当前订单明细id
                String orderDetailId = "";
                // selectedIndex was set in onItemClick before the request; the detail id stays
                // empty if that row entry is null.
                if (orderList != null && orderList.get(selectedIndex) != null) {
                    orderDetailId = orderList.get(selectedIndex).getOrderDetailId();
                }
                Intent intent = new Intent(this, OrderDuiListActivity.class);
                intent.putExtra(OrderDuiListActivity.orderIdExtraKey, orderDetailId);
                intent.putExtra(OrderDuiListActivity.typeExtraKey, "signType");
                intent.putExtra(OrderDuiListActivity.messageIdExtraKey, dm.getMessageId());
                Bundle bundle = new Bundle();
                // The UI list from the reply is passed as a Serializable extra for the exception
                // screen to display.
                intent.putExtra(OrderDuiListActivity.duiListExtraKey, (Serializable) dm.getUis());
                intent.putExtras(bundle);
                intent.putExtra(OrderDuiListActivity.titleExtraKey, "异常登记");
                startActivity(intent);
            } else {
                showToast("获取订单明细错误");
            }
        } else if (requestCode == REQUEST_ORDER_LIST) {
            OrderInfoList orderInfoList = JsonUtils.fromJson(responseString.trim(), OrderInfoList.class);
            // A reply that does not parse is shown as a toast, as for the exception lookup.
            if (orderInfoList == null) {
                showToast("获取订单明细错误");
                return;
            }
            // The field is replaced by the parsed list, so setOrders must be called for the
            // adapter to see it.
            orderList = orderInfoList.getResult();
            adapter.setOrders(orderList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_order_sort_list_activity);
        // initViews must create the adapter before loadOrderList, since the reply is written into
        // it.
        initViews();
        // 加载订单明细列表
        loadOrderList();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
        // 记录选中项
        selectedIndex = position;
        String username = (String) PreferenceUtils.getValue(context, "melnoLix_House_Client_SP", "XMPP_USERNAME", "");
        String houseId = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "SWITCH_HOUSE_ID", "");
        HouseWebRequest houseWebRequest = new HouseWebRequest(context, REQUEST_ORDER_CHECK, callback);
        // The order id is sent here; the detail id of the same row is read later, when the reply
        // opens the next screen.
        houseWebRequest.getLocationSortingUI(username, houseId, orderList.get(selectedIndex).getOrderId(), "处理中,请稍后...");
    }
}
