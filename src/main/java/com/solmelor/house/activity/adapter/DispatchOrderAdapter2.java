/*
 * Lists dispatch orders in swipeable rows, each with an order number, a destination and a delete
 * button. Tapping delete opens a confirmation dialog. Confirming closes the swipe menu and sends a
 * cancelStowage request with the user code and company id fixed at construction, plus the row's
 * dispatch code and shipment id. The result goes to the callback given at construction, so
 * updating the shown orders is up to the caller; setOrders replaces the list and redraws it.
 */
package com.solmelor.house.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnolix.android.common.net.ApiRequest;
import com.solmelor.house.R;
import com.solmelor.house.model.DispatchOrderDetail;
import com.solmelor.house.request.HouseWebRequest;
import com.solmelor.house.widget.SwipeMenuLayout;
import com.solmelor.house.widget.alert.AlertConfirmDialog;

import java.util.List;

/**
 * 配载订单模块 适配器
 * 
 */
public class DispatchOrderAdapter2 extends BaseAdapter {

    private Context context;

    /**
     * Null until setOrders is called, and getCount reports zero rows in that state.
     */
    private List<DispatchOrderDetail> orders;

    private String userCode;

    private String companyId;

    /**
     * Receives the result of each delete request; the adapter itself never removes an order from
     * the list.
     */
    private ApiRequest.ResultListener callback;

    /**
     * Stores the given list as it is and redraws straight away through notifyDataSetChanged.
     */
    public void setOrders(List<DispatchOrderDetail> orders) {
        this.orders = orders;
        this.notifyDataSetChanged();
    }

    /**
     * userCode and companyId are stored once and used for every delete request; a changed companyId needs
     * a new adapter.
     */
    public DispatchOrderAdapter2(Context context, ApiRequest.ResultListener callback,
            String userCode, String companyId) {
        this.context = context;
        this.callback = callback;
        this.userCode = userCode;
        this.companyId = companyId;
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no list has been set.
        return orders == null ? null : orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            // Inflating against the parent with false gives the row the parent's layout params
            // without attaching it; the ListView adds the row itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.order_info_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // bind runs on every call, so a recycled holder is pointed at the order for the new
        // position.
        viewHolder.bind(position);
        return convertView;
    }

    /**
     * A non-static inner class, so it can reach the adapter's context, orders, userCode, companyId
     * and callback.
     */
    class ViewHolder {
        private TextView orderNumView;

        private TextView destinationView;

        private TextView deleteView;

        private SwipeMenuLayout swipeLayout;

        /**
         * Rebuilt on each delete tap; keeping it in a field lets the button listeners inside the
         * dialog dismiss it.
         */
        private AlertConfirmDialog dialog;

        /**
         * Reassigned by bind, so after recycling it refers to the order now on screen; the click
         * listeners read it when tapped, not when they are set.
         */
        private DispatchOrderDetail order;

        public ViewHolder(View itemView) {
            destinationView = (TextView) itemView
                    .findViewById(R.id.tv_destination);

            orderNumView = (TextView) itemView.findViewById(R.id.tv_orderNum);

            deleteView = (TextView) itemView.findViewById(R.id.tv_delete);

            // The inflated root is cast to the swipe layout, so the root of order_info_item must
            // be a SwipeMenuLayout or this cast fails.
            swipeLayout = (SwipeMenuLayout) itemView;
        }

        private void deleteOrder() {
            HouseWebRequest request = new HouseWebRequest(
                    context, 4, callback);
            // Sends only identifiers taken from the current order; the order object itself is not
            // modified here.
            request.cancelStowage(userCode, companyId,
                    order.getDisCode(), order.getShipmentId(),
                    "处理中,请稍后...");
        }

        public void bind(int position) {
            order = orders.get(position);

            // A blank dispatch code still shows the label, with nothing after it.
            orderNumView
                    .setText(TextUtils.isEmpty(order.getDisCode()) ? "单号："
                            : "单号：" + order.getDisCode());

            destinationView.setText(TextUtils.isEmpty(order.getDisName()) ? ""
                    : order.getDisName());

            // Each bind replaces the previous listener, so a recycled delete button always acts on
            // the order currently shown.
            deleteView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog = new AlertConfirmDialog(context);
                    dialog.setTitleText(R.string.account_dialog_tips);
                    dialog.setContentText("确定要移除【" + order.getDisCode()
                            + "】的订单吗？");
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setConfirmText(R.string.confirm);
                    dialog.setCancelText(R.string.cancel);
                    dialog.setConfirmClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Closes the swipe menu before the request is sent, so the row is back
                            // in its normal state while the result is pending.
                            swipeLayout.close();
                            deleteOrder();
                            dialog.dismiss();

                        }
                    });
                    dialog.setCancelClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });

                }
            });
        }
    }
}
