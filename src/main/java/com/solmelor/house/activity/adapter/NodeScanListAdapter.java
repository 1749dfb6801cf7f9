/*
 * Lists ViewUI nodes, showing each one's title next to an icon chosen from that title.
 * getIconResId maps the known scan titles to the platform, box, driver, warehouse or manager icon,
 * and falls back to the customer icon. setItems swaps the data without notifying observers, so the
 * caller refreshes the list.
 */
package com.solmelor.house.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmelor.house.R;
import com.solmelor.house.model.ViewUI;

import java.util.List;

/**
 * 节点扫描列表适配器
 * 
 */
public class NodeScanListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
    private List<ViewUI> items;

	public NodeScanListAdapter(Context context, List<ViewUI> items) {
		this.context = context;
		this.items = items;
    }
	
	/**
	 * Matches exact strings, so "入库扫描" gives house_icon and any unlisted title, including an empty
	 * one, gives customer_icon; a null title throws, because equals is called on it.
	 */
	private int getIconResId(String title) {
		if(title.equals("停靠月台扫描") || title.equals("离开月台扫描")){
			return R.mipmap.platform_icon;
		}else if(title.equals("装货开始") || title.equals("装货完成")){
			return R.mipmap.box_icon;
		}else if(title.equals("箱发货扫描") || title.equals("箱收货扫描")){
			return R.mipmap.box_icon;
		}else if(title.equals("司机验证不通过") || title.equals("司机验证通过")){
			return R.mipmap.driver_icon;
		}else if(title.equals("入库扫描") || title.equals("出库扫描")){
			return R.mipmap.house_icon;
		}else if(title.equals("仓库管理员设置")){
			return R.mipmap.manager_icon;			
		}
		return R.mipmap.customer_icon;
	}

	/**
	 * 设置节点数据
	 * @param items 节点信息
	 */
	public void setItems(List<ViewUI> items) {
		// Replaces the list without calling notifyDataSetChanged.
		this.items = items;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null && items.size() > 0 && items.size() > position ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions; 0 is returned only when no list is set.
		return items != null ? position : 0;
	}

	@SuppressLint("InflateParams")
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			//第一次装载
			inflater = LayoutInflater.from(context );
			convertView = inflater.inflate(R.layout.layout_node_scan_list_item, null);
			holder = new ViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.node_scan_item_icon_img);
			holder.titleView = (TextView) convertView.findViewById(R.id.node_scan_item_title);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Outside the list's range, a recycled row keeps its earlier title and icon.
		if (holder != null && items != null && items.size() > 0 && items.size() > position) {
			String title = items.get(position).getTitle();
			
			holder.titleView.setText(title);
			// Resetting to 0 drops the drawable left from a recycled row; the next line sets the
			// icon for this title.
			holder.iconView.setBackgroundResource(0);
			holder.iconView.setBackgroundResource(getIconResId(title));			
		} 
		return convertView;
	}

	/**
	 * 视图持有者
	 * 
	 */
	public final class ViewHolder {    
		/**
		 * 标题控件
		 */
		public TextView titleView;   
		/** 图片控件*/
		public ImageView iconView; 
	}   
	
}
