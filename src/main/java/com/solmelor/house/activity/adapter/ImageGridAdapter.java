/*
 * Feeds a photo grid in which each entry is a map. Entries whose "type" is 0 show the image stored
 * under "IMAGE_FILE" together with a delete button; every other entry shows the add button.
 * Tapping delete reports the row's position to the PositionListener, which is left to remove the
 * entry and refresh the grid. The image is decoded from its Uri each time a photo row is bound.
 */
package com.solmelor.house.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melnolix.android.common.util.BitmapLoader;
import com.solmelor.house.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 拍照适配器
 * 
 */@SuppressLint({ "ViewHolder", "InflateParams" })
public class ImageGridAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	/** 图片数据*/
    private List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();

    private PositionListener listener;
    
    /**
     * 图片适配器
     * @param items 图片数据
     * @param context 上下文
     * @param listener 监听对象
     */
	public ImageGridAdapter(List<Map<String,Object>> items, Context context, PositionListener listener) {
		this.items = items;
		this.context = context;
		this.listener = listener;
		// Obtained once from the context and reused for every row that gets inflated.
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items != null && items.size() > 0 && items.size() > position ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			//第一次装载
			convertView = inflater.inflate(R.layout.layout_image_gridview_item, null);
			// The holder is created only for a new view; a recycled view brings back its holder
			// through the tag.
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image_item);
			holder.cancelView = (ImageView) convertView.findViewById(R.id.image_cancel_item);
			holder.addView = (ImageView) convertView.findViewById(R.id.gridview_add_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String,Object> item = (Map<String, Object>) getItem(position);

		// type is compared through its string form, so both 0 and "0" count as a photo; a missing
		// type shows the add cell, and a non-numeric value throws NumberFormatException.
		if (item.get("type") != null && Integer.valueOf(item.get("type").toString()) == 0) {
			//显示图片内容
			holder.imageView.setVisibility(View.VISIBLE);
			holder.cancelView.setVisibility(View.VISIBLE);
			holder.addView.setVisibility(View.GONE);
			
			Uri imagePath = (Uri) item.get("IMAGE_FILE");
			// Decoded from the Uri with 1080 and 1920 passed as the target size, using the
			// application context rather than the adapter's.
			Bitmap bitmap = BitmapLoader.loadScaled(context.getApplicationContext(), imagePath, 1080, 1920);
			holder.imageView.setImageBitmap(bitmap);

			// position is captured as final for each bind, and a recycled view gets a new
			// listener, so delete always reports the position now shown.
			holder.cancelView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onPositionSelected(position);
				}
			});			
		} else {
			// With the delete button hidden, any listener left on it from an earlier photo row
			// cannot be tapped in the add cell.
			holder.imageView.setVisibility(View.GONE);
			holder.cancelView.setVisibility(View.GONE);
			holder.addView.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	/**
	 * 视图持有者
	 * 
	 */
	public final class ViewHolder {    
		/**
		 * 图片显示
		 */
		public ImageView imageView; 
		
		/**
		 * 删除按钮
		 */
		public ImageView cancelView; 

		/**
		 * 新增按钮
		 */
		public ImageView addView; 
	}   	
}
