/*
 * Backs a ListView of dispatch orders. setOrders swaps the list and refreshes the rows. getView
 * inflates dispatch_order_item only for a new row and keeps a holder in its tag; each bind fills
 * the row from the order at that position, putting fixed placeholders in empty fields. Tapping a
 * row opens DispatchOrderInfoActivity with the order as the "KeyDetail" extra, so
 * DispatchOrderDetail has to be storable in an Intent.
 */
package com.solmelor.house.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solmelor.house.R;
import com.solmelor.house.activity.DispatchOrderInfoActivity;
import com.solmelor.house.model.DispatchOrderDetail;

import java.util.List;

public class DispatchOrderAdapter extends BaseAdapter {
    private Context context = null;
    private List<DispatchOrderDetail> orders;

    /**
     * Inner class so bind can read the adapter's orders and context directly.
     */
    class DispatchOrderViewHolder {
        private final View itemView;
        private TextView msgNumberView;
        private TextView typeView;
        private TextView stateView;
        private TextView modelsView;
        private TextView licenseView;
        private TextView masterNameView;
        private TextView orderNumView;
        private View msgNumLayout;
        /**
         * The order last bound to this row; the click listener reads it at click time, so a
         * recycled row opens the order it now shows.
         */
        private DispatchOrderDetail detail;

        public DispatchOrderViewHolder(View itemView) {
            msgNumberView = (TextView) itemView.findViewById(R.id.tv_msgNumber);
            typeView = (TextView) itemView.findViewById(R.id.tv_type);
            stateView = (TextView) itemView.findViewById(R.id.tv_state);
            modelsView = (TextView) itemView.findViewById(R.id.tv_models);
            licenseView = (TextView) itemView.findViewById(R.id.tv_license);
            masterNameView = (TextView) itemView.findViewById(R.id.tv_masterName);
            orderNumView = (TextView) itemView.findViewById(R.id.tv_orderNum);
            msgNumLayout = itemView.findViewById(R.id.msgNubLayout);

            this.itemView = itemView;
        }

        public void bind(int position) {
            detail = orders.get(position);
            // An empty code gives empty text rather than a bare label.
            orderNumView.setText(TextUtils.isEmpty(detail.getDisCode())? "": "调度单号:"+detail.getDisCode());
            masterNameView.setText(TextUtils.isEmpty(detail.getDisName())?"未知":detail.getDisName());
            licenseView.setText(TextUtils.isEmpty(detail.getDisVehicleNo())?"":detail.getDisVehicleNo());
            modelsView.setText(TextUtils.isEmpty(detail.getDisVehicleType())?"无":detail.getDisVehicleType());
            // The status label is hidden when empty, so no blank tag shows.
            if(TextUtils.isEmpty(detail.getDisStatus())){
                typeView.setVisibility(View.GONE);
            }else{
                typeView.setVisibility(View.VISIBLE);
                typeView.setText(detail.getDisStatus());
            }
            stateView.setText(TextUtils.isEmpty(detail.getDisBusiGroup())?"无":detail.getDisBusiGroup());
            // disPoint and disOrderNum must hold decimal integers when not empty, or parseInt
            // throws out of bind.
            int pointNumber = TextUtils.isEmpty(detail.getDisPoint())?0:Integer.parseInt(detail.getDisPoint());
            // The badge needs both counts positive; an order count of "3" and a point of "2" shows
            // "3-2", while a point of "0" hides it.
            if (pointNumber > 0 && !TextUtils.isEmpty(detail.getDisOrderNum()) && Integer.parseInt(detail.getDisOrderNum()) > 0){
                msgNumLayout.setVisibility(View.VISIBLE);
                msgNumberView.setText(detail.getDisOrderNum() + "-" + detail.getDisPoint());
            } else {
                msgNumLayout.setVisibility(View.GONE);
            }
            // A new listener replaces the old one on every bind of a recycled row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DispatchOrderInfoActivity.class);
                    intent.putExtra("KeyDetail", detail);
                    context.startActivity(intent);
                }
            });
        }
    }


    public DispatchOrderAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference; later edits to it show only after another setOrders or
     * notifyDataSetChanged.
     */
    public void setOrders(List<DispatchOrderDetail> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null list shows as an empty one.
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders == null ? null : orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DispatchOrderViewHolder  viewHolder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false keeps the item layout's own layout
            // params.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dispatch_order_item, parent, false);
            viewHolder = new DispatchOrderViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DispatchOrderViewHolder) convertView.getTag();
        }
        viewHolder.bind(position);

        return convertView;
    }
}
