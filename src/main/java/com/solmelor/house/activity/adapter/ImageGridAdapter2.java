/*
 * Backs an image picker grid: each entry in a list of maps is shown either as a picked image with
 * a remove button or as an "add" cell. getView reuses inflated cells through a ViewHolder kept in
 * the view tag, reads the entry's "type", and for images loads a scaled bitmap from the entry's
 * Uri. Taps on a remove button are passed to an ImageRemoveCallback with the cell's position. The
 * adapter never edits the list itself, so the callback owner must change it and call
 * notifyDataSetChanged.
 */
package com.solmelor.house.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melnolix.android.common.util.BitmapLoader;
import com.solmelor.house.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint({ "ViewHolder", "InflateParams" })
public class ImageGridAdapter2 extends BaseAdapter {
	private List<Map<String, Object>> images = new ArrayList<Map<String,Object>>();
	private ImageRemoveCallback removeCallback;
	private Context context;
	private LayoutInflater inflater;

	public ImageGridAdapter2(List<Map<String, Object>> images, Context context,
			ImageRemoveCallback removeCallback) {
		// The caller's list is kept by reference, so the owner's later changes to it show up once
		// the adapter is notified.
		this.images = images;
		this.context = context;
		this.removeCallback = removeCallback;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list or an out-of-range position gives null instead of throwing.
		if (images != null && images.size() > 0)
			if (images.size() > position) {
				return images.get(position);
			}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A fresh cell is inflated without a parent and its three ImageViews are looked up once;
		// recycled cells take them back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_image_gridview_item,
					null);
			holder = new ViewHolder();
			holder.itemImage = (ImageView) convertView
					.findViewById(R.id.image_item);
			holder.cancelImage = (ImageView) convertView
					.findViewById(R.id.image_cancel_item);
			holder.addImage = (ImageView) convertView
					.findViewById(R.id.gridview_add_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// type 0 is a picked image; anything else shows the "add" cell
		Map<String, Object> map = (Map<String, Object>)getItem(position);
		if(map.get("type") != null){
			// The type goes through toString and Integer.valueOf, so both an Integer 0 and the
			// String "0" select the image branch; a non-numeric value throws
			// NumberFormatException.
			int type = Integer.valueOf(map.get("type").toString());
			if(type == 0){
				holder.itemImage.setVisibility(View.VISIBLE);
				holder.cancelImage.setVisibility(View.VISIBLE);
				holder.addImage.setVisibility(View.GONE);
				Uri uri = (Uri)map.get("IMAGE_FILE");
				// The bitmap is reloaded from IMAGE_FILE on every bind, with 1080 and 1920 passed
				// as the scaling bounds.
				Bitmap bitmap = BitmapLoader.loadScaled(context.getApplicationContext(), uri, 1080, 1920);
				holder.itemImage.setImageBitmap(bitmap);
				// A new listener is set on each bind so a recycled cell reports its current
				// position, not the one it was first built for.
				holder.cancelImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeCallback.onRemove(position);
					}
				});
			} else{
				holder.itemImage.setVisibility(View.GONE);
				holder.cancelImage.setVisibility(View.GONE);
				holder.addImage.setVisibility(View.VISIBLE);
			}
		}else{
			holder.itemImage.setVisibility(View.GONE);
			holder.cancelImage.setVisibility(View.GONE);
			holder.addImage.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public final class ViewHolder {
		public ImageView itemImage;
		public ImageView cancelImage;
		public ImageView addImage;
	}

}
