/*
 * Shows the titles of a list of ViewUI nodes in a grid, one text cell each. setItems swaps the
 * list without notifying observers, so the caller must refresh the grid. A null list gives an
 * empty grid.
 */
package com.solmelor.house.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solmelor.house.R;
import com.solmelor.house.model.ViewUI;

import java.util.List;

/**
 * 节点扫描网格适配器
 */
public class NodeScanGridAdapter extends BaseAdapter {
	
	/**
	 * Created on the first inflation and replaced on each later one; nothing else uses it.
	 */
	private LayoutInflater inflater;
	private Context context;
	private List<ViewUI> items;

	public NodeScanGridAdapter(Context context, List<ViewUI> items) {
		
		this.context = context;
		this.items = items;
    }
	
	/**
	 * 设置节点
	 * @param items 节点信息
	 */
	public void setItems(List<ViewUI> items) {
		// There is no notifyDataSetChanged here, so the grid keeps showing the old cells until the
		// caller triggers a refresh.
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
			convertView = inflater.inflate(R.layout.layout_node_scan_gridview_item, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.grid_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Outside the list's range, a recycled cell keeps the title it showed before.
		if (holder != null && items != null && items.size() > 0 && items.size() > position) {
			String title = items.get(position).getTitle();
			
			holder.titleView.setText(title);
			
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
	}   
	
}
