/*
 * Inflates one list row and stores itself as the row view's tag, so a recycled row view leads back
 * to its holder. Child views are looked up by id once and kept in a SparseArray for later calls.
 */
package com.melnolix.android.common.widget.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 列表行视图的持有者, 按id缓存行内的视图
 */
public class ListViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	private ListViewHolder(Context context, ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	/**
	 * Any non-null convertView must come from this class, since its tag is cast to ListViewHolder.
	 */
	public static ListViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ListViewHolder(context, parent, layoutId);
		}
		return (ListViewHolder) convertView.getTag();
	}

	public View getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			// findViewById runs only on the first request for an id; later calls read the cache.
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return view;
	}

	public View getConvertView() {
		return convertView;
	}
}
