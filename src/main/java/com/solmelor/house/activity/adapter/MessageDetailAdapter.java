/*
 * Shows message rows built from maps holding a title, a date and HTML content, and marks messages
 * read as they are displayed. Each getView copies the map into a DMessage and renders the content
 * through the activity's parseHtmlLinks, with clickable links and selectable text. For type "0"
 * messages that MessageUtils reports as unfinished, it calls the listener's markRead with the task
 * id. Every position is disabled, so the list itself delivers no item clicks.
 */
package com.solmelor.house.activity.adapter;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solmelor.house.R;
import com.solmelor.house.activity.BasicActivity;
import com.solmelor.house.message.MessageUtils;
import com.solmelor.house.model.DMessage;
import com.solmelor.house.utils.JSONUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 消息未读列表适配器（消息管理列表和消息详情）
 * 
 */
@SuppressLint("ViewHolder")
public class MessageDetailAdapter extends BaseAdapter {

	private BasicActivity activity;
	private List<HashMap<String, Object>> items;
	/**
	 * Scratch state for the row being bound; getView replaces both objects on each call.
	 */
	private HashMap<String, Object> item;
	private DMessage message;
	private MessageReadListener listener;
	
	public MessageDetailAdapter(List<HashMap<String, Object>> items, BasicActivity activity, MessageReadListener listener) {
		this.activity = activity;
		this.items = items;
		this.listener = listener;
		item = new HashMap<String, Object>();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * With every row disabled the list sends no item clicks, while taps inside the content still
	 * reach its links through LinkMovementMethod.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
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
    public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		String dateText = "";
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = View.inflate(activity, R.layout.layout_message_detail_list_item, null);
			   
			holder.titleView = (TextView) convertView.findViewById(R.id.message_detail_list_item_name);
			holder.dateView = (TextView) convertView.findViewById(R.id.message_detail_list_item_date);
			holder.contentView = (TextView) convertView.findViewById(R.id.message_detail_list_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A position with no backing entry returns the view with whatever text the recycled row
		// already held.
		if (holder != null && items != null && items.size() > 0 && items.size() > position) {
			item = (HashMap<String, Object>) getItem(position);
			
			message=new DMessage();
			// The casts require task_id and session_id to be stored as Long and the other keys as
			// String; any other type throws ClassCastException.
			message.setMessageId((Long) item.get("task_id"));
			message.setImageName((String) item.get("image"));
			message.setMessage((String) item.get("content"));
			message.setStatus((String) item.get("status"));
			message.setSessionId((Long) item.get("session_id"));
			message.setType((String) item.get("type"));
			message.setTimestamp((String) item.get("type"));
			
			//显示日期
			holder.titleView.setText("【"+ JSONUtils.getNotBlank(item.get("title")+"】"));
			// String concatenation turns a missing task_date into "null", which getNotBlank takes
			// as blank, so the date stays empty.
			if(!(JSONUtils.getNotBlank(""+item.get("task_date")).equals(""))){
			// dateText starts empty on each call, so a recycled row never keeps the date of an
			// earlier message.
			dateText ="" +item.get("task_date");
			}
			holder.dateView.setText(dateText);
			
			//解析消息内容
			if (JSONUtils.getNotBlank(message.getMessage()).equals("")) {
				holder.contentView.setText("");
			} else {
				//将输入的内容转换为表情
				CharSequence sequence = activity.parseHtmlLinks(message.getMessage());
				holder.contentView.setText(sequence);
				
				// Applies the plain transformation that shows the text unmasked.
				holder.contentView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				// Selection is enabled only on ICE_CREAM_SANDWICH and later; older devices get the
				// links without text selection.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					holder.contentView.setTextIsSelectable(true);
				}
				// Must come after setTextIsSelectable, which sets its own movement method; in the
				// other order, taps would no longer open links.
				holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
			}	
			
			//标记已读
			Boolean isUnfinished=MessageUtils.isUnfinished(message);
			// markRead is called each time such a row is bound, including when it scrolls back
			// into view, so the listener can receive the same id more than once; "0".equals also
			// accepts a null type.
			if ("0".equals(message.getType())&&(isUnfinished)) {
				listener.markRead(message.getMessageId());
			}
		}
		
	    return convertView;
    }

	/** 列表项控件*/
	private static class ViewHolder {
		/** 消息内容控件*/
		TextView contentView;
		
		/** 标题控件*/
		TextView titleView;
		
		/** 日期控件*/
		TextView dateView;

	}


}
