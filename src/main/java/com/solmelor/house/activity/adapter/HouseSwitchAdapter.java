/*
 * Backs a warehouse-picker list of HouseInfo rows, using the same row layout as the company
 * picker. A row shows the online icon when its wId equals onlineWId, and the arrow when its wId
 * equals selectedWId, so one row can show both. Only the selection can change after construction,
 * through setSelectedWId, and the caller must refresh the list afterwards.
 */
package com.solmelor.house.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmelor.house.R;
import com.solmelor.house.model.HouseInfo;

import java.util.List;

/**
 * 切换仓库
 * 
 */
public class HouseSwitchAdapter extends BaseAdapter {

    /**
     * The placeholder made in the constructor is overwritten by the first getView; after that the
     * field only holds the row being bound.
     */
    private HouseInfo house;

    private List<HouseInfo> houses;

    /**
     * Used only as the argument of equals, so a null value matches no row.
     */
    private String selectedWId ;
    private String onlineWId;
    private Context context;

    public HouseSwitchAdapter(List<HouseInfo> houses, String onlineWId, String selectedWId, Context context) {
        this.houses = houses;
        this.context = context;
        this.house = new HouseInfo();
        this.onlineWId = onlineWId;
        this.selectedWId = selectedWId;
    }
    
    /**
     * 设置选中仓库
     * @param wId 选中仓库编号
     */
    public void setSelectedWId(String wId) {
    	// Only stores the id; the arrow moves once the caller calls notifyDataSetChanged.
    	this.selectedWId = wId;
    }
    
    @Override
    public int getCount() {
        return houses.size();
    }

    @Override
    public Object getItem(int position) {
        return houses != null && houses.size() > 0 && houses.size() > position ? houses.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.switch_company_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.switch_company_name);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.switch_company_arrow);
            holder.onlineView = (ImageView) convertView.findViewById(R.id.company_online);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Read through getItem, which returns null past the end of the list, so getView relies on
        // there being an entry at position.
        house = (HouseInfo) getItem(position);
        holder.nameView.setText(house.getName());

        // Each row's wId must be non-null, because equals is called on it; the online check and
        // the selection check are made independently.
        if (house.getwId().equals(onlineWId)) {
        	holder.onlineView.setVisibility(View.VISIBLE);
        } else {
        	holder.onlineView.setVisibility(View.GONE);
        }       
        
        if (house.getwId().equals(selectedWId)) {
            holder.arrowView.setVisibility(View.VISIBLE);
        } else {
            holder.arrowView.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        ImageView arrowView;
        ImageView onlineView;
    }
    

}
