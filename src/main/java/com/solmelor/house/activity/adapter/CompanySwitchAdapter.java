/*
 * Backs a company-picker list in which each row shows a company name taken from a Gson map. An
 * arrow appears only on the row whose "cid" matches the selected company id. The caller changes
 * the selection through setSelectedCompanyId and then refreshes the list itself, because the
 * setter does not notify observers. The online icon in the shared row layout is always hidden
 * here.
 */
package com.solmelor.house.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.solmelor.house.R;

import java.util.List;

/**
 *  切换公司
 * 
 */
public class CompanySwitchAdapter extends BaseAdapter {

    /**
     * Holds the map of the row that getView last bound; each call reassigns it, so it carries no
     * state from one row to the next.
     */
    private LinkedTreeMap item;

    private Context context;
    private List<LinkedTreeMap> items;
    /**
     * Must not be null, because getView calls equals on it for every row.
     */
    private String selectedCompanyId = "";

    public CompanySwitchAdapter(List<LinkedTreeMap> items, String selectedCompanyId, Context context) {
        this.items = items;
        this.context = context;
        this.selectedCompanyId = selectedCompanyId;
    }
    
    /**
     * 设置选中物流公司编号
     * @param companyId 物流公司编号
     */
    public void setSelectedCompanyId(String companyId) {
    	// Only stores the id; a notifyDataSetChanged call is needed afterwards for the arrow to
    	// move to the new row.
    	this.selectedCompanyId = companyId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an out-of-range position instead of throwing; getView reads items
        // directly and does not use this guard.
        return items != null && items.size() > 0 && items.size() > position ? items.get(position) : null;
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
            convertView = View.inflate(context, R.layout.switch_company_item,
                    null);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.switch_company_name);
            holder.arrowView = (ImageView) convertView
                    .findViewById(R.id.switch_company_arrow);
            holder.onlineView = (ImageView) convertView
            		.findViewById(R.id.company_online);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        item = items.get(position);
        
        // The "name" key must be present, because toString is called on its value.
        holder.nameView.setText(item.get("name").toString());
        
        holder.onlineView.setVisibility(View.GONE);
        
        // Concatenating with "" compares the cid by its string form whatever type Gson stored, and
        // a missing cid becomes "null".
        if (selectedCompanyId.equals(item.get("cid")+"")) {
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
