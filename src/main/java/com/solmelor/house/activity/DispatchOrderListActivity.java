/*
 * Lists dispatch orders under pull-to-refresh, reloading on every onResume and every pull-down.
 * Each load reads the user and company from preferences, sends request code 1, and onDataResponse
 * turns the returned JSON array into DispatchOrderDetail rows for the adapter. The header's "新建"
 * text is shown only to business users and opens AddDriverActivity to create a new dispatch order.
 * An error whose key is "0" hides that entry again.
 */
package com.solmelor.house.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.melnolix.android.common.component.model.KeyValue;
import com.melnolix.android.common.util.PreferenceUtils;
import com.melnolix.android.common.widget.pullrefreshlist.PullToRefreshLayout;
import com.melnolix.android.common.widget.pullrefreshlist.PullRefreshListener;
import com.melnolix.android.common.widget.pullrefreshlist.PullableListView;
import com.melnolix.upgrade.util.PreferencesUtils;
import com.solmelor.house.R;
import com.solmelor.house.activity.adapter.DispatchOrderAdapter;
import com.solmelor.house.model.DispatchOrderDetail;
import com.solmelor.house.request.HouseWebRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 调度单列表页面
 */
public class DispatchOrderListActivity extends BasicActivity implements PullRefreshListener {

    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private DispatchOrderAdapter adapter;
    private List<DispatchOrderDetail> orders;

    private void initAdapter() {

        adapter = new DispatchOrderAdapter(this);
        listView.setAdapter(adapter);
    }

    private void loadDispatchOrders() {
        // The company id is cut at its first "." the same way as on the detail page; with no "."
        // the caught exception leaves it whole.
        String companyId = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "SWITCH_COMPANY_ID", "");
        if (!TextUtils.isEmpty(companyId)) {
            try {
                companyId = companyId.substring(0, companyId.indexOf("."));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String username = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "XMPP_USERNAME", "");
        // The reply is handled in onDataResponse, which ignores the request code because this is
        // the only request.
        new HouseWebRequest(context, 1, callback).listShipments(username, companyId,
                "");
    }

    private void initViews() {
        // BUSIUSER defaults to false, so the create entry stays hidden when the flag was never
        // stored.
        boolean isBusiUser = (boolean) PreferencesUtils.get(this, "melnoLix_House_Client_SP", "BUSIUSER", false);
        setHeadTitle("调度");
        setRightIcon(0);
        setRightTxtVisible(isBusiUser);
        setRightText("新建");
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullableListView) findViewById(R.id.list_view);
        // Only pull-down is enabled, which is why onLoadMore does nothing.
        listView.setCanPullUpFlag(false);
    }

    @Override
    protected void showError(int requestCode, KeyValue error) {

        // Stops the refresh indicator on any error.
        refreshLayout.refreshFinish(0);
        // A "0" key hides the create entry for the rest of this page's life, unless the page is
        // recreated.
        if (error.getKey() != null && error.getKey().equals("0")) {
            setRightTxtVisible(false);
        }
    }

    @Override
    protected void onDataResponse(int requestCode, String data) {

        try {
            JSONArray array = new JSONArray(data);
            if (null == orders)
                orders = new ArrayList<DispatchOrderDetail>();
            // Cleared and refilled so each refresh replaces the rows rather than adding to them.
            orders.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = new JSONObject(array.getString(i));
                DispatchOrderDetail detail = new DispatchOrderDetail();
                detail.setDisWlId(object.optString("wlId", ""));
                // Every row carries the "msgImage" extra this page was opened with, not a value
                // from the server.
                detail.setDisImage(getIntent().getStringExtra("msgImage"));
                detail.setDisID(object.optString("id", ""));
                detail.setDisName(object.optString("driverName", ""));
                detail.setDisCode(object.optString("code", ""));
                detail.setDisVehicleNo(object.optString("vehicleNo", ""));
                detail.setDisVehicleType(object.optString("vehicleType", ""));
                detail.setDisMobile(object.optString("mobileTel", ""));
                detail.setDisStatus(object.optString("status", ""));
                detail.setDisBusiGroup(object.optString("busiGroup", ""));
                detail.setDisPoint(object.optString("point", ""));
                detail.setDisOrderNum(object.optString("orderNum", ""));
                orders.add(detail);
            }
            adapter.setOrders(orders);
            // The refresh indicator is stopped only after the adapter has the new rows.
            refreshLayout.refreshFinish(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

        loadDispatchOrders();
    }

    @Override
    public void actionRightTxt(View view) {
        Intent intent = new Intent(this, AddDriverActivity.class);
        intent.putExtra("ACTIVITY_TITLE_STR", "新建调度单");
        // "1" selects the create mode of AddDriverActivity; when the user comes back, onResume
        // reloads the list.
        intent.putExtra("ACTIVITY_CREATE_TYPE", "1");
        startActivity(intent);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dispatch_order_activity);
        initViews();
        initAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDispatchOrders();
    }
}
