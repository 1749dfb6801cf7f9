/*
 * Lists the line items of an order, showing for each OrderDetailInfo its box number, product name,
 * product code and qwv text. The list passed in is used directly, and setOrders replaces it
 * without notifying observers. The image view in each row is looked up but never filled here.
 */
package com.solmelor.house.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmelor.house.R;
import com.solmelor.house.model.OrderDetailInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情适配器
 */
public class OrderDetailAdapter extends BaseAdapter {

    private Context context;
    /**
     * The empty initial list is replaced by the constructor argument.
     */
    private List<OrderDetailInfo> orders = new ArrayList<OrderDetailInfo>();

    public OrderDetailAdapter(List<OrderDetailInfo> orders, Context context) {
		this.context = context;
		this.orders = orders;
	}

	/**
	 * 设置订单
	 * @param orders 订单
	 */
    public void setOrders(List<OrderDetailInfo> orders) {
		// Stores the list without calling notifyDataSetChanged; the caller refreshes the view.
		this.orders = orders;
	}
	
    @Override
	public int getCount() {
		// orders must be non-null, because getCount and getItem use it unchecked, unlike getView.
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the id never identifies a row.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.layout_order_detail_list_view_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.order_detail_list_img);
			holder.boxNoView = (TextView) convertView.findViewById(R.id.order_detail_list_boxno);
			holder.nameView = (TextView) convertView.findViewById(R.id.order_detail_list_name);
			holder.productCodeView = (TextView) convertView.findViewById(R.id.order_detail_list_productcode);
			holder.qwvView = (TextView) convertView.findViewById(R.id.order_detail_list_qwv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Outside the list's range, a recycled row keeps the text it showed before.
		if (holder != null && orders != null && orders.size() > 0 && orders.size() > position) {
			OrderDetailInfo info = orders.get(position);
			
			// A null or empty box number shows "无" after the label; the other fields are joined as
			// they come, so a null name prints as "null".
			if (TextUtils.isEmpty(info.getBoxNo())) {
				holder.boxNoView.setText("箱号: " + "无");
			} else {
				holder.boxNoView.setText("箱号: " + info.getBoxNo());
			}
			holder.nameView.setText("产品名称: " + info.getProductName());
			holder.productCodeView.setText("产品编码: " + info.getProductCode());
			holder.qwvView.setText("件重体: " + info.getQwvOrderDetail());
			
		}
		return convertView;
	}

	/** 订单对象*/
	static class ViewHolder {
		/** 箱号*/
		TextView boxNoView;
		
		/** 产品名称*/
		TextView nameView;
		
		/** 产品编码*/
		TextView productCodeView;
		
		/** 件重体*/
		TextView qwvView;
		
		/** 图片*/
		ImageView imageView;
	}
}
