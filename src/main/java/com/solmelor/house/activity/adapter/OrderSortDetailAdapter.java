/*
 * Lists sorted OrderInfo entries. Each row shows the order code, the product code, and a line
 * combining the product name with the qwv value. All three are formatted through string resources
 * and drawn in one fixed color. setOrders stores a new list without notifying observers.
 */
package com.solmelor.house.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solmelor.house.R;
import com.solmelor.house.model.OrderInfo;

import java.util.List;

@SuppressLint("ViewHolder")
public class OrderSortDetailAdapter extends BaseAdapter {

    private Context context;
    /**
     * Used as given; it must be non-null, because getCount reads it unchecked.
     */
    private List<OrderInfo> orders;

    public OrderSortDetailAdapter(List<OrderInfo> orders, Context context) {
		this.context = context;
		this.orders = orders;
	}

	/**
	 * 设置订单
	 * @param orders 订单
	 */
    public void setOrders(List<OrderInfo> orders) {
		// Replaces the list without calling notifyDataSetChanged; the caller refreshes the view.
		this.orders = orders;
	}
	
    @Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders != null && orders.size() > 0 && orders.size() > position ? orders.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ResourceAsColor", "DefaultLocale" })
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.layout_ordersort_detail_listview_item, null);
			holder.boxNoView = (TextView) convertView.findViewById(R.id.ordersort_detail_list_item_boxno);
			holder.productCodeView = (TextView) convertView.findViewById(R.id.ordersort_detail_list_item_product_code);
			holder.qwvView = (TextView) convertView.findViewById(R.id.ordersort_detail_list_item_product_qwv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Outside the list's range, a recycled row keeps the text it showed before.
		if (holder != null && orders != null && orders.size() > 0 && orders.size() > position) {
			OrderInfo info = orders.get(position);
			// getString fills the resource's format placeholders, so the resource's wording and
			// argument order decide the text shown.
			holder.boxNoView.setText(context.getString(R.string.order_sort_detail_ordercode,info.getOrderCode()));
			holder.productCodeView.setText(context.getString(R.string.order_sort_detail_code,info.getProductCode()));
			String  productName=info.getProductName();
			// A null or empty product name is replaced by "无名称", so the formatted line always has
			// a name in its first argument.
			if(TextUtils.isEmpty(productName)){
				productName="无名称";
			}
			holder.qwvView.setText(context.getString(R.string.order_sort_detail_no,productName,info.getQwv()));
			
			// All three texts get the same RGB color on every bind, so every row looks the same
			// whatever colors a recycled view held.
			holder.boxNoView.setTextColor(Color.rgb(66, 171, 157)); 
			holder.productCodeView.setTextColor(Color.rgb(66, 171, 157)); 
			holder.qwvView.setTextColor(Color.rgb(66, 171, 157)); 
		}
		return convertView;
	}

	/** 订单对象*/
	private static class ViewHolder {
		/** 箱号*/
		TextView boxNoView;
		
		/** 产品编码*/
		TextView productCodeView;
		
		/** 件重体*/
		TextView qwvView;
	}
}
