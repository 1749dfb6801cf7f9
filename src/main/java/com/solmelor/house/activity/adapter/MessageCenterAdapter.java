/*
 * Backs the message center list. Each row shows a session's open or closed icon, its title or else
 * its name, a relative update time and a plain-text preview of its HTML content, plus a checkbox
 * in select mode. The selection lives in selectedSessions next to an allSelected flag. Toggle,
 * select and deselect recompute that flag by comparing the selection's size with the session
 * list's size; selectAll sets it directly. Each checkbox carries its position as tag and reports
 * changes to the caller's listener. formatContent turns links in content into clickable spans that
 * dial tel: links or open links containing "http" in WebViewActivity.
 */
package com.solmelor.house.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnolix.android.common.util.DateUtils;
import com.solmelor.house.R;
import com.solmelor.house.activity.WebViewActivity;
import com.solmelor.house.model.DMessageSession;
import com.solmelor.house.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<DMessageSession> sessions;
    private List<DMessageSession> selectedSessions;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private boolean allSelected = false;
    private boolean selectMode = false;

    public MessageCenterAdapter(Context context, List<DMessageSession> sessions, CompoundButton.OnCheckedChangeListener checkedListener) {
        this.context = context;
        this.sessions = sessions;
        this.checkedListener = checkedListener;
    }


    /**
     * Adds a ClickableSpan over exactly the URLSpan's range with its flags; the URLSpan itself
     * stays in the text.
     */
    private void linkifySpan(SpannableStringBuilder builder , final URLSpan span){
        int start = builder.getSpanStart(span);
        int end = builder.getSpanEnd(span);
        int flags = builder.getSpanFlags(span);
        builder.setSpan(new ClickableSpan(){
            @Override
            public void onClick(View widget) {
                if(!TextUtils.isEmpty(span.getURL())){
                    int indexTel = span.getURL().indexOf("tel:");
                    int indexHttp = span.getURL().indexOf("http");
                    // "tel:" only counts at the very start, while "http" may appear anywhere:
                    // "tel:123" dials, "x-http" opens the viewer, and "mailto:a" does nothing.
                    if(indexTel == 0){
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(span.getURL()));
                        context.startActivity(intent);
                    }else if(indexHttp >= 0){
                        Intent intent = new Intent(context, WebViewActivity.class);
                        // This title makes WebViewActivity follow the page's own title.
                        intent.putExtra("title","详情");
                        intent.putExtra("url",span.getURL());
                        context.startActivity(intent);
                    }
                }
            }
        }, start, end, flags);
    }


    /**
     * Out-of-range positions or a null list give null instead of throwing.
     */
    public DMessageSession getSession(int position) {
        return sessions != null && position < sessions.size()
                && position >= 0 ? sessions.get(position) : null;
    }

    /**
     * 转化为有链接的文本
     */
    public CharSequence formatContent(String value) {
        // Stays null if parsing throws, and getView then leaves the preview text unchanged.
        CharSequence charSequence = null;
        try {
            Spanned spannedText = Html.fromHtml(value);
            SpannableStringBuilder spannableString = new SpannableStringBuilder(spannedText);
            charSequence = spannableString;
            // Spans are read from the builder copy, so the clickable spans are added to the same
            // copy that is returned.
            URLSpan[] spans = spannableString.getSpans(0, spannedText.length(), URLSpan.class);
            for (URLSpan span : spans) {
                linkifySpan(spannableString,span);
            }
        } catch (Exception e) {
        }
        return charSequence ;
    }
    /**
     * 切换消息的选择状态
     */
    public void toggleSelection(DMessageSession session) {
        // Created lazily; every selection method creates the list when it is missing.
        if (selectedSessions == null) {
            selectedSessions = new ArrayList<DMessageSession>();
        }
        // contains and remove rely on DMessageSession.equals to match sessions.
        if (!selectedSessions.contains(session)) {
            selectedSessions.add(session);
        } else {
            selectedSessions.remove(session);
        }
        // Counts decide the flag: selecting the third of 3 sessions sets it, removing one clears
        // it; sessions must not be null here.
        if(selectedSessions.size() == sessions.size()){
            allSelected = true;
        }else{
            allSelected = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Neither clears the selection nor refreshes rows; the caller has to notify, and selected
     * entries may no longer be in the new list.
     */
    public void setSessions(List<DMessageSession> sessions) {
            this.sessions = sessions;
    }

    /**
     * 全选操作
     */
    public void selectAll(boolean selected) {
        allSelected = selected;
        if(selectedSessions == null) {
            selectedSessions = new ArrayList<DMessageSession>();
        }
        selectedSessions.clear();
        // true copies every current session into the selection; false leaves it empty.
        if(allSelected)
            selectedSessions.addAll(sessions);
        notifyDataSetChanged();
    }

    /**
     * 是否为全选
     */
    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * 选择消息
     */
    public void selectSession(DMessageSession session) {
        if (selectedSessions == null) {
            selectedSessions = new ArrayList<DMessageSession>();
        }
        if (!selectedSessions.contains(session)) {
            selectedSessions.add(session);
        }
        if(selectedSessions.size() == sessions.size()) {
            allSelected = true;
        } else {
            allSelected = false;
        }
        notifyDataSetChanged();
    }

    /**
     * 设置显示选择框
     */
    public void setSelectMode(boolean selectMode) {
        // Takes effect on the next redraw; no refresh is triggered here.
        this.selectMode = selectMode;
    }

    /**
     * 是否显示选择框
     */
    public boolean isSelectMode() {
        return this.selectMode;
    }

    /**
     * Empties the selection without resetting allSelected or refreshing rows.
     */
    public void clearSelection() {
        if (selectedSessions == null) {
            selectedSessions = new ArrayList<DMessageSession>();
        }
        selectedSessions.clear();
    }

    /**
     * 取消选择消息
     */
    public void deselectSession(DMessageSession session) {
        if (selectedSessions == null) {
            selectedSessions = new ArrayList<DMessageSession>();
        }
        if (selectedSessions.contains(session)) {
            selectedSessions.remove(session);
        }
        if(selectedSessions.size() == sessions.size()) {
            allSelected = true;
        } else {
            allSelected = false;
        }
        notifyDataSetChanged();
    }

    /**
     * 获取选中消息
     */
    public List<DMessageSession> getSelectedSessions() {
        // Returns the live list, which is null until a selection method has run.
        return selectedSessions;
    }

    @Override
    public int getCount() {
        return sessions != null ? sessions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions or a null list give null.
        return  sessions != null && sessions.size() > 0 && sessions.size() > position ? sessions.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return sessions != null ?position : 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        MessageViewHolder holder = null;
        if (null == convertView) {
            inflater = LayoutInflater.from(context);
            // With a null parent the item layout's root layout params are ignored.
            convertView = inflater.inflate(R.layout.layout_message_center_list_item, null);
            holder = new MessageViewHolder();
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.message_center_list_item_checkbox);
            holder.statusImage = (ImageView)convertView.findViewById(R.id.message_center_list_item_statue_img);
            holder.nameView = (TextView)convertView.findViewById(R.id.message_center_list_item_name);
            holder.dateView = (TextView)convertView.findViewById(R.id.message_center_list_item_date);
            holder.contentView = (TextView)convertView.findViewById(R.id.message_center_list_item_content);
            convertView.setTag(holder);
        } else{
            holder = (MessageViewHolder)convertView.getTag();
        }
        // Rows at positions the list no longer has keep whatever they last showed.
        if (holder != null && sessions != null && sessions.size() > 0 && sessions.size() > position ) {
            DMessageSession session = sessions.get(position);
            // Status "FINISH" gets the open icon; any other status, null included, gets the closed
            // one.
            if("FINISH".equals(session.getStatus())){
                holder.statusImage.setBackgroundResource(0);
                holder.statusImage.setBackgroundResource(R.mipmap.msg_open_icon);
            }else{
                holder.statusImage.setBackgroundResource(0);
                holder.statusImage.setBackgroundResource(R.mipmap.msg_close_icon);
            }
            holder.nameView.setText(TextUtils.isEmpty(session.getTitle()) ?
                    session.getName() : session.getTitle());
            // A null update time shows a blank date.
            String dateString = session.getUpdateTime() == null ? "" : DateUtils.formatRelativeTime(session.getUpdateTime());
            holder.dateView.setText(dateString);
            // Blank content clears text left over from a recycled row.
            if(JSONUtils.getNotBlank(session.getContent()).length() == 0){
                holder.contentView.setText("");
            }else{
                CharSequence charSequence = formatContent(session.getContent());
                if(charSequence != null){
                    // The preview is one line, and the links' spans are dropped by toString:
                    // "a\nb\n" becomes "a，b", since each newline turns into a full-width comma and
                    // one trailing comma is cut.
                    String text = charSequence.toString().replaceAll("\n","，");
                    if(text.endsWith("，"))
                        text = text.substring(0,text.length()-1);
                    holder.contentView.setText(text);
                }
            }
            // The box cannot be toggled by touch, so its state changes only through the selection
            // state applied here.
            holder.checkBox.setClickable(false);
            if(selectMode){
                holder.checkBox.setVisibility(View.VISIBLE);
            }else{
                holder.checkBox.setVisibility(View.GONE);
            }
            // The position tag lets the shared listener tell which row's box changed.
            holder.checkBox.setTag(position);
            if(selectedSessions == null){
                holder.checkBox.setChecked(false);
            }else{
                holder.checkBox.setChecked(selectedSessions.contains(session));
            }
            holder.checkBox.setOnCheckedChangeListener(checkedListener);
        }
        return convertView;
    }

    /*
     * 消息列表项
     */
    public final class MessageViewHolder {
        public CheckBox checkBox;
        public ImageView statusImage;
        public TextView nameView;
        public TextView dateView;
        public TextView contentView;
    }
}
