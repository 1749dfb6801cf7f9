/*
 * Shows the tasks of one or more message sessions in a list. The sessions come as JSON in the
 * "DmessageKey" extra. Each task is kept both as a DMessage in messages and as a row map from
 * MessageSessionCache.toMap in itemList, and the two are appended together so they stay
 * index-aligned. Tapping a row or its text opens TaskUIConfirmActivity for a result unless the
 * task is finished or of type "0". A RESULT_OK return clears both lists and re-requests every id
 * in "sessionIDs" with request code 2, and onDataResponse refills the lists and refreshes the
 * cached sessions.
 */
package com.solmelor.house.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.melnolix.android.common.component.image.ImageCallback;
import com.melnolix.android.common.component.image.ImageLoader;
import com.melnolix.android.common.component.model.KeyValue;
import com.melnolix.android.common.util.PreferenceUtils;
import com.melnolix.android.common.widget.pullrefreshlist.PullToRefreshLayout;
import com.melnolix.android.common.widget.pullrefreshlist.PullableListView;
import com.solmelor.house.R;
import com.solmelor.house.message.MessageSessionCache;
import com.solmelor.house.message.MessageUtils;
import com.solmelor.house.model.DMessage;
import com.solmelor.house.model.DMessageSession;
import com.solmelor.house.request.SessionRequest;
import com.solmelor.house.utils.JSONUtils;
import com.solmelor.house.widget.gridview.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SingleListActivity extends BasicActivity {

    MyGridView gridView;
    private PullToRefreshLayout refreshLayout;
    public PullableListView listView;
    private SimpleAdapter adapter;
    /**
     * Rows backing the adapter; entry i describes the same task as messages entry i, since every
     * fill and clear touches both lists.
     */
    private List<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();
    private List selectedList = new ArrayList();
    // 任务任务列表
    List<DMessage> messages = new ArrayList<DMessage>();

    /**
     * Read from the "sessionIDs" extra as a comma-separated list; when the extra is absent it
     * stays null, and a RESULT_OK return clears the list without reloading it.
     */
    private String sessionIds;//当前任务所在的服务器SessionId

    /**
     * Does nothing for any method code, so a failed session request shows no message and leaves
     * the list as onActivityResult cleared it.
     */
    @Override
    protected void showError(int method, KeyValue errData) {

    }

    /**
     * 请求任务列表
     */
    private void requestSession(String sessionId) {
        // A bad id only loses its own request: Long.parseLong throws NumberFormatException for a
        // piece such as " 34" (from "12, 34") or an empty piece (from "12,,34"), and the catch
        // prints it and returns.
        try{
            // Username and warehouse id come from shared preferences and default to empty strings
            // when not yet stored.
            String username = (String) PreferenceUtils.getValue(context, "melnoLix_House_Client_SP",
                    "XMPP_USERNAME", "");
            String wId = (String) PreferenceUtils.getValue(this,"melnoLix_House_Client_SP","SWITCH_HOUSE_ID","");
            // Request code 2 is the value onDataResponse switches on to parse the session reply.
            SessionRequest request = new SessionRequest(context, 2, callback);
            request.getSessionById(username, Long.parseLong(sessionId),wId,"");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDataResponse(int method, String response) {
        switch (method) {
            case 2:   //根据ID返回任务对象
                // onActivityResult clears itemList before the requests, so with several session
                // ids each response adds its tasks to those of the others.
                List<DMessageSession> sessionList = JSONUtils.getDMessageSessionList(response);
                for (DMessageSession s : sessionList){
                    // The row click reads the task's status from the cache, so the reloaded
                    // session replaces the cached one.
                    MessageSessionCache.getInstance().cacheNoticeSession(s);
                    List<DMessage> taskItems = s.getMessages();
                    for (DMessage m : taskItems){
                        // messages is cleared with itemList on reload; the text click handler
                        // takes the first match by ids.
                        messages.add(m);
                        HashMap<String, Object> map = MessageSessionCache.getInstance().toMap(m);
                        itemList.add(map);
                    }
                }
                // One notify per response, after all of its sessions' tasks are appended.
                adapter.notifyDataSetChanged();
                break;
            default:
        }
    }

    public AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // getItem returns the HashMap that itemList holds at this position, whose
                // "task_id" and "session_id" values are read as Long.
                final HashMap hashMap = (HashMap) (parent.getAdapter()).getItem(position);
                if (hashMap != null) {
                    final Long taskId = (Long) hashMap.get("task_id");
                    final Long sessionid = (Long) hashMap.get("session_id");
                    // 用缓存的数据
                    DMessage tms = MessageSessionCache.getInstance().findMessage(sessionid, taskId);
                    // 已完成或类型为"0"时不跳转
                    if ("FINISH".equals(tms.getStatus()) || "0".equals(tms.getType())) return;

                    // Notification 153 is cancelled only on this row path; the text click below
                    // opens the same screen without cancelling it.
                    NotificationManager notifyManager = (NotificationManager) SingleListActivity.this
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    notifyManager.cancel(153);
                    Intent intent = new Intent(SingleListActivity.this, TaskUIConfirmActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("task_id", taskId);
                    bundle.putLong("session_id", sessionid);
                    intent.putExtras(bundle);
                    intent.putExtra("TaskFlagKey", "RECEIVER_DELIVERY_SCAN");
                    intent.putExtra("DMessageInfo", tms);
                    // Request code 0; onActivityResult checks only the result code, so any
                    // RESULT_OK from the confirm screen triggers a reload.
                    startActivityForResult(intent, 0);
                }
            }
        };
    }

    /**
     * 返回任务界面刷新
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode, not requestCode, so a RESULT_OK from either click path reloads,
        // and any other result leaves the list untouched.
        switch (resultCode) {
            case RESULT_OK:
                // 清空选择列表和任务列表
                itemList.clear();
                messages.clear();
                selectedList.clear();
                // Notifying right away shows the emptied list while the requests are pending.
                adapter.notifyDataSetChanged();
                if(sessionIds!=null){
                    // For "101,102" this sends two requests, and each reply appends its tasks in
                    // the order the replies arrive.
                    String[] idArr = sessionIds.split(",");
                    for (int i = 0; i < idArr.length; i++){
                        String sessionId = idArr[i];
                        requestSession(sessionId);//请求服务器
                    }
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_task);
        setHeadTitle(getResources().getString(R.string.order_list_tasklist));
        setBackIcon(R.mipmap.common_head_back_icon);
        setRightIcon(0);

        List<DMessageSession> sessionList = null;
        Intent intent = this.getIntent();

        sessionIds = intent.getStringExtra("sessionIDs");

        String jsonStr = intent.getStringExtra("DmessageKey");
        sessionList = JSONUtils.getDMessageSessionList(jsonStr);

        // This is the same fill as case 2 of onDataResponse, but it does not cache the sessions,
        // so the row click reads whatever MessageSessionCache already holds for these ids.
        for (DMessageSession s : sessionList){
            List<DMessage> taskItems = s.getMessages();
            for (DMessage m : taskItems){
                messages.add(m);
                HashMap<String, Object> map = MessageSessionCache.getInstance().toMap(m);
                itemList.add(map);
            }
        }
        // listview下拉刷新
        refreshLayout = (PullToRefreshLayout) this.findViewById(R.id.tasklist_refresh_view);
        listView = (PullableListView) refreshLayout.findViewById(R.id.task_listView);
        listView.setOnItemClickListener(createItemClickListener());

        gridView = (MyGridView) LayoutInflater.from(this).inflate(
                R.layout.gridview, null);

        // 设置listView相应
        adapter = new SimpleAdapter(this, itemList, R.layout.listviewlayout,
                new String[] { "image", "title", "task_date", "content" },
                new int[] { R.id.task_image, R.id.task_title,
                        R.id.task_date, R.id.task_content }) {
            // super.getView binds the "image", "title", "task_date" and "content" map values to
            // the four row views; this override then resets the content text, loads the image and
            // adds click handling.
            @SuppressLint("NewApi")
            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Reads itemList directly rather than getItem, which yields the same map since
                // itemList is the adapter's data.
                final HashMap taskItem = itemList.get(position);

                // A throwaway DMessage rebuilt from the row map, used only for display and the
                // status checks; it is not the instance stored in messages.
                final DMessage tms = new DMessage();
                tms.setMessageId((Long) taskItem.get("task_id"));
                tms.setImageName((String) taskItem.get("image"));
                tms.setMessage((String) taskItem.get("content"));
                tms.setStatus((String) taskItem.get("status"));
                tms.setSessionId((Long) taskItem.get("session_id"));
                tms.setType((String) taskItem.get("type"));

                // 单据图片
                final ImageView img = (ImageView) view.findViewById(R.id.task_image);
                TextView labText = (TextView) view.findViewById(R.id.task_image_text);
                TextView txt = (TextView) view.findViewById(R.id.task_content);
                txt.setText(parseHtmlLinks(tms.getMessage()));
                // 已完成或类型为"0"
                if ("FINISH".equals(tms.getStatus()) || "0".equals(tms.getType())) {
                    // Finished or type "0" tasks get this transformation and, on API level 14 and
                    // up, selectable text.
                    txt.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        txt.setTextIsSelectable(true); // 设置可选择
                    }
                }
                // The text view takes its own clicks, so it refuses finished or type "0" tasks as
                // the row's own click listener does.
                txt.setClickable(true);
                // A new listener is set on each bind, so a reused view always carries the taskItem
                // and tms of the row it now shows.
                txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (taskItem == null) return;
                        if ("FINISH".equals(tms.getStatus()) || "0".equals(tms.getType())) return;
                        Long taskId = (Long) taskItem.get("task_id");
                        Long sessionId = (Long) taskItem.get("session_id");

                        Intent intent = new Intent(SingleListActivity.this, TaskUIConfirmActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("task_id", taskId);
                        bundle.putLong("session_id", sessionId);
                        intent.putExtras(bundle);
                        // Like the row click path, this passes "TaskFlagKey" and the DMessage.
                        intent.putExtra("TaskFlagKey", "RECEIVER_DELIVERY_SCAN");

                        // Takes the first DMessage whose session and task ids both match; when
                        // none matches, "DMessageInfo" is simply not added.
                        for (int i = 0; i < messages.size(); i++) {
                            if (messages.get(i).getSessionId() == sessionId && messages.get(i).getMessageId() == taskId) {
                                intent.putExtra("DMessageInfo", messages.get(i));
                                break;
                            }
                        }
                        startActivityForResult(intent, 0);
                    }
                });

                // The image name is both the key passed to ImageLoader and the input to
                // getDrawableUrl; the callback sets the drawable on the ImageView it is handed.
                ImageLoader.loadFromUrl(tms.getImageName(), img, getDrawableUrl(tms.getImageName()),
                        new ImageCallback() {
                            @Override
                            public void onImageLoaded(Drawable imageDrawable, ImageView img) {
                                img.setImageDrawable(imageDrawable);
                            }
                        });
                // Both branches set visibility because row views are reused;
                // MessageUtils.isUnfinished decides from the rebuilt DMessage.
                if (MessageUtils.isUnfinished(tms)) {
                    labText.setVisibility(View.VISIBLE);
                } else {
                    labText.setVisibility(View.GONE);
                }
                return view;
            }
        };

        listView.setAdapter(adapter);
        // Both pull directions are off, so the refresh layout never triggers a reload; only
        // onActivityResult does.
        listView.setCanPullDownFlag(false);
        listView.setCanPullUpFlag(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 返回按钮
     */
    public void taskList_back(View view){
        // Finishes without setting a result.
        finish();
    }
}
