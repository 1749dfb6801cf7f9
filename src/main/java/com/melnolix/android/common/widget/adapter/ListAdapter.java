/*
 * Base adapter for rows that each hold `columns` data items. getCount counts rows, not items.
 * getView gets a holder from ListViewHolder and hands it and the row's first item to the
 * subclass's convert.
 */
package com.melnolix.android.common.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 每行显示columns个数据项的列表适配器
 */
public abstract class ListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> items;
	protected int layoutId;
	/**
	 * Must be at least 1, since getCount divides by it.
	 */
	protected int columns;

	public ListAdapter(Context context, List<T> items, int layoutId, int columns) {
		this.context = context;
		this.items = items;
		this.layoutId = layoutId;
		this.columns = columns;
	}

	@Override
	public int getCount() {
		// Rounds up: 7 items at 3 per row give (7 + 2) / 3 = 3 rows.
		return (items.size() + columns - 1) / columns;
	}

	/**
	 * 按数据项序号取数据, 超出范围返回null
	 */
	@Override
	public T getItem(int position) {
		// Takes an item index, not a row index, and returns null past either end, so a short last
		// row is safe to read.
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder holder = ListViewHolder.get(context, convertView, parent, layoutId);
		// Passes the first item of the row: row 2 with 3 columns gives item 6. The row number
		// itself goes as `position`, so convert can fetch the row's other items through getItem.
		convert(holder, getItem(position * columns), position);
		return holder.getConvertView();
	}

	public abstract void convert(ListViewHolder holder, T item, int position);
}
