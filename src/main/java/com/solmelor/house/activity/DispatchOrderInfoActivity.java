/*
 * Shows one dispatch order (调度单) and the goods orders loaded onto it, and lets the user confirm
 * it, cancel it or scan more orders onto it. onCreate must run initViews before showDetail,
 * because showDetail writes into the views and builds the adapter. showDetail also sets username,
 * companyId and detail, and loadOrders needs all three; it runs on every onResume, so the list
 * refreshes after returning from the scanner. Every request shares one callback, so replies arrive
 * in onDataResponse keyed by request code: 1 refreshes the header and list, 2 and 3 (confirm and
 * cancel) show the server text and close, 4 triggers a reload.
 */
package com.solmelor.house.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnolix.android.common.component.model.KeyValue;
import com.melnolix.android.common.util.PreferenceUtils;
import com.solmelor.house.R;
import com.solmelor.house.activity.adapter.DispatchOrderAdapter2;
import com.solmelor.house.model.DispatchOrderDetail;
import com.solmelor.house.request.HouseWebRequest;
import com.solmelor.house.widget.alert.AlertConfirmDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 调度单详情页面
 */
public class DispatchOrderInfoActivity extends BasicActivity implements View.OnClickListener {

    private TextView groupText, numberText, driverNameText, driverPhoneText, statusText;
    private ListView listView;
    private DispatchOrderAdapter2 adapter;
    private DispatchOrderDetail detail;
    /**
     * Stays null until the first code-1 reply is parsed; after that the same list instance is
     * cleared and refilled on each reload and handed to the adapter.
     */
    private List<DispatchOrderDetail> orders;
    private String username, companyId;
    /**
     * Shared by the confirm and cancel flows; the click listeners read this field, so they dismiss
     * whichever dialog was created last.
     */
    private AlertConfirmDialog dialog;

    private void showDetail() {

        // The intent must carry a DispatchOrderDetail under "KeyDetail"; its fields fill the
        // header until the first server reply overwrites status, group and code.
        detail = (DispatchOrderDetail) getIntent().getSerializableExtra("KeyDetail");
        groupText.setText(TextUtils.isEmpty(detail.getDisBusiGroup()) ? "无" : detail.getDisBusiGroup());
        numberText.setText(TextUtils.isEmpty(detail.getDisCode()) ? "无" : detail.getDisCode());
        driverNameText.setText(TextUtils.isEmpty(detail.getDisName()) ? "未知" : detail.getDisName());
        // A phone value that is the literal text "null" or "NULL" is shown as "无", the same as an
        // empty one.
        if (!detail.getDisMobile().equals("null") && !detail.getDisMobile().equals("NULL")) {
            driverPhoneText.setText(TextUtils.isEmpty(detail.getDisMobile()) ? "无" : detail.getDisMobile());
        } else {
            driverPhoneText.setText("无");
        }
        statusText.setText(TextUtils.isEmpty(detail.getDisStatus()) ? "无" : detail.getDisStatus());
        // When the status is 生效, confirm and add-order are hidden; INVISIBLE keeps their layout
        // space, and cancel stays usable.
        if ("生效".equals(detail.getDisStatus())) {
            findViewById(R.id.bt_confirm).setVisibility(View.INVISIBLE);
            findViewById(R.id.bt_addOrder).setVisibility(View.INVISIBLE);
        }
        companyId = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "SWITCH_COMPANY_ID", "");
        // The stored company id carries a decimal part; only the text before the first "." is
        // kept, so "12.0" becomes "12". With no "." present, indexOf returns -1, substring throws,
        // the exception is caught and the full value is kept.
        if (!TextUtils.isEmpty(companyId)) {
            try {
                companyId = companyId.substring(0, companyId.indexOf("."));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        username = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "XMPP_USERNAME", "");
        // The adapter gets the activity's callback, so any request it makes is answered through
        // onDataResponse.
        adapter = new DispatchOrderAdapter2(context, callback, username, companyId);
        listView.setAdapter(adapter);
    }

    private void loadOrders() {
        // Request code 1, so the reply is parsed by the first branch of onDataResponse; the empty
        // string is passed as the loading text.
        new HouseWebRequest(context, 1, callback).queryShipmentById(username,
                companyId, detail.getDisID(), "");
    }

    private void initViews() {

        listView = (ListView) findViewById(R.id.list_view);
        groupText = (TextView) findViewById(R.id.tv_dispatch_detail_order_group);
        numberText = (TextView) findViewById(R.id.tv_dispatch_detail_order_number);
        driverNameText = (TextView) findViewById(R.id.tv_dispatch_order_driver_name);
        driverPhoneText = (TextView) findViewById(R.id.tv_dispatch_order_driver_phone);
        statusText = (TextView) findViewById(R.id.tv_dispatch_detail_order_status);

        findViewById(R.id.bt_addOrder).setOnClickListener(this);
        findViewById(R.id.bt_confirm).setOnClickListener(this);
        findViewById(R.id.bt_cancel).setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(context, OrderDetailListActivity.class);
                // Uses the "id" that onDataResponse stored in disID for this row, so the position
                // must match the adapter's order list.
                intent.putExtra("orderId", orders.get(position).getDisID());
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected void showError(int requestCode, KeyValue error) {

    }

    @Override
    protected void onDataResponse(int requestCode, String data) {

        switch (requestCode) {
            case 1:
                try {
                    JSONObject object = new JSONObject(data);

                    if (null != object && object.length() > 0) {

                        statusText.setText(
                                TextUtils.isEmpty(object.optString("status", "")) ? "无" : object.optString("status", ""));
                        groupText.setText(TextUtils.isEmpty(object.optString("busiGroup", ""))
                                ? "无" : object.optString("busiGroup", ""));
                        numberText.setText(
                                TextUtils.isEmpty(object.optString("code", "")) ? "无" : object.optString("code", ""));
                        // The "orders" value is re-read as a string and parsed again; if it is
                        // missing, "" fails to parse, the exception is caught, and the header is
                        // already updated but the list stays as it was.
                        JSONArray array = new JSONArray(object.optString("orders", ""));
                        if (null == orders)
                            orders = new ArrayList<DispatchOrderDetail>();
                        // Clearing before refilling makes a reload replace the rows instead of
                        // appending duplicates.
                        orders.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object2 = new JSONObject(array.getString(i));
                            DispatchOrderDetail de = new DispatchOrderDetail();
                            de.setDisID(object2.optString("id", ""));
                            de.setDisCode(object2.optString("code", ""));
                            de.setDisRelateBill1(object2.optString("relateBill1", ""));
                            de.setDisImage(getIntent().getStringExtra("msgImage"));
                            StringBuffer buffer = new StringBuffer();
                            // Builds the row's destination text, stored in disName for the
                            // adapter: toProvince "A", toCity "B" and toAddress "C" give "前往ABC".
                            buffer.append("前往").append(object2.optString("toProvince", "")).append(object2.optString("toCity", "")).append(object2.optString("toAddress", ""));
                            de.setDisName(buffer.toString());
                            // Every row gets the outer shipment's id, not its own.
                            de.setShipmentId(object.optString("id", ""));
                            orders.add(de);
                        }
                        adapter.setOrders(orders);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 2:
            // Confirm (2) and cancel (3) both show the server's reply text and close the page, so
            // the list page reloads on its resume.
            case 3:
                showToast(data);
                finish();
                break;
            case 4:
                // Code 4 is not sent by this class; any request made with that code reloads the
                // order list.
                loadOrders();
                break;
            default:
                break;
        }
    }

    public void confirmDispatch() {
        // Request code 2; the final argument is the loading text shown while the request runs.
        new HouseWebRequest(context, 2, callback)
                .confirmShipment(username, companyId, detail.getDisID(), "处理中,请稍后...");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The request is sent only from the dialog's confirm button, never directly from the
            // button click.
            case R.id.bt_confirm://确认配载单
                dialog = new AlertConfirmDialog(this);
                dialog.setTitleText(R.string.account_dialog_tips);
                dialog.setContentText("您确认配载此调度单?");
                dialog.setCanceledOnTouchOutside(true);
                dialog.setConfirmText(R.string.confirm);
                dialog.setCancelText(R.string.cancel);
                dialog.setConfirmClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmDispatch();
                        dialog.dismiss();
                    }
                });
                dialog.setCancelClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });
                break;
            case R.id.bt_addOrder:
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("locationId", companyId);
                intent.putExtra("userID", username);
                intent.putExtra("shipID", detail.getDisID());
                // orders is built as an ArrayList, which is Serializable, so the scanner receives
                // the current rows.
                intent.putExtra("orders", ((Serializable) orders));
                intent.putExtra("businessType", "DISPATH_SCAN_TYPE");
                startActivity(intent);
                break;
            case R.id.bt_cancel://取消配载单
                dialog = new AlertConfirmDialog(this);
                dialog.setTitleText(R.string.account_dialog_tips);
                dialog.setContentText("您确认取消配载此调度单?");
                dialog.setCanceledOnTouchOutside(true);
                dialog.setConfirmText(R.string.confirm);
                dialog.setCancelText(R.string.cancel);
                dialog.setConfirmClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cancelDispatch();
                        dialog.dismiss();
                    }
                });
                dialog.setCancelClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispatch_order_info);
        setHeadTitle("调度单详情");
        setRightIcon(0);
        initViews();
        showDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadOrders();
    }

    public void cancelDispatch() {
        // Request code 3, so a success closes the page through the shared 2/3 branch.
        new HouseWebRequest(context, 3, callback).cancelShipment(username,
                companyId, detail.getDisID(), "处理中,请稍后...");
    }
}
