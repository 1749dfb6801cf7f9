/*
 * Shows the messages of one session, picked by the sessionId extra, as a paged pull-to-refresh
 * list. On create the list is filled from the in-memory session cache, falling back to the message
 * database, and it refreshes from the server when both are empty. Pulling down resets to page 0
 * and pulling up moves to the next page; each reply is merged into the shown rows and written back
 * to the cache and the stores. Marking a message read sends a commit request whose reply updates
 * the cached session status, the matching row and other screens through a local broadcast.
 */
package com.solmelor.house.activity;

import android.content.Intent;
import android.os.Bundle;

import com.melnolix.android.common.component.model.KeyValue;
import com.melnolix.android.common.util.JsonUtils;
import com.melnolix.android.common.util.PreferenceUtils;
import com.melnolix.android.common.widget.pullrefreshlist.PullRefreshListener;
import com.melnolix.android.common.widget.pullrefreshlist.PullToRefreshLayout;
import com.melnolix.android.common.widget.pullrefreshlist.PullableListView;
import com.solmelor.house.R;
import com.solmelor.house.activity.adapter.MessageDetailAdapter;
import com.solmelor.house.activity.adapter.MessageReadListener;
import com.solmelor.house.message.MessageSessionCache;
import com.solmelor.house.model.DMessage;
import com.solmelor.house.model.DMessageSession;
import com.solmelor.house.model.SessionMessageStatus;
import com.solmelor.house.model.UMessage;
import com.solmelor.house.request.SessionRequest;
import com.solmelor.house.store.MessageStore;
import com.solmelor.house.store.SessionStore;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailListActivity extends BasicActivity implements PullRefreshListener , MessageReadListener{

    /**
     * Pull-up is enabled only after a full page; see parseMessages.
     */
    public PullableListView listView;
    private PullToRefreshLayout refreshLayout;
    private MessageDetailAdapter adapter;
    /**
     * Row maps shown by the adapter, which holds this same list, so it is cleared and refilled in
     * place and never replaced.
     */
    private List<HashMap<String, Object>> messages = new ArrayList<HashMap<String, Object>>();
    /**
     * Zero-based page of the latest request: page 0 replaces the rows, later pages append.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    private long sessionId;

    /**
     * Codes routed through the shared callback: message pages versus read-status commits.
     */
    private static int messageListRequestCode = 0;

    private static int statusRequestCode = 1;

    /**
     * Expects a root object with a messages array; a missing array throws JSONException and leaves
     * the rows untouched.
     */
    private void parseMessages(String json) {
        try {
            try {
                if (null != json) {
                    JSONObject root = new JSONObject(json);
                    JSONArray jsonArray = root.getJSONArray("messages");
                    List<DMessage> fromServer = new ArrayList<DMessage>();
                    // An empty page 0 keeps the rows loaded locally instead of blanking the list.
                    if(pageIndex==0 && jsonArray.length()>0){
                        messages.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
                        // A zero or missing validTime, createTime or finishTime becomes the
                        // current time, and the last argument is createTime as text, "" when
                        // absent. Other defaults: id 0, type COMMIT, status OPEN.
                        DMessage dmsg=new DMessage(jsonObj.optLong("messageId", 0l),jsonObj.optString("title", ""),
                                jsonObj.optString("type", "COMMIT"),jsonObj.optString("imageName", ""),jsonObj.optString("message", ""),
                                0l!=jsonObj.optLong("validTime", 0l)?new Date(jsonObj.optLong("validTime", 0l)):new Date(),
                                0l!=jsonObj.optLong("createTime", 0l)?new Date(jsonObj.optLong("createTime", 0l)):new Date(),
                                0l!=jsonObj.optLong("finishTime", 0l)?new Date(jsonObj.optLong("finishTime", 0l)):new Date(),
                                jsonObj.optString("status", "OPEN"),jsonObj.optString("createTime", ""));
                        dmsg.setSessionId(sessionId);
                        fromServer.add(dmsg);
                        HashMap<String, Object> m = MessageSessionCache.getInstance().toMap(dmsg);
                        if (this.messages.size() > 0){
                            // indexOf uses map equality, so a row equal in every entry to one
                            // already shown is moved to the end instead of duplicated.
                            int idx = this.messages.indexOf(m);
                            if (idx != -1){
                                messages.remove(idx);
                            }
                        }
                        messages.add(m);
                    }
                    // 更新缓存和数据库
                    if (fromServer != null) {
                        // forShow becomes the cached messages minus those just received (by
                        // DMessage equality), with the received ones appended.
                        List<DMessage> forShow = new ArrayList<DMessage>();
                        DMessageSession s = MessageSessionCache.getInstance().findSession(sessionId);
                        // A session opened from a search of the store may not be cached: only its
                        // messages are saved then.
                        if (s == null) {
                            MessageStore.getInstance(context).saveMessages(fromServer, sessionId);
                        } else {
                            forShow.addAll(s.getMessages());
                            forShow.removeAll(fromServer);
                            forShow.addAll(fromServer);
                            // 更新数据库
                            s.setMessages(fromServer);
                            SessionStore.getInstance(context).saveSession(s);
                            // 更新缓存
                            s.setMessages(forShow);
                            MessageSessionCache.getInstance().cacheNoticeSession(s);
                        }
                        // Fewer than pageSize (10) items marks the last page: 7 messages disable
                        // pull-up, while exactly 10 keep it on.
                        if(fromServer.size()<pageSize){
                            listView.setCanPullUpFlag(false);
                            listView.setCanPullDownFlag(true);
                        }else{
                            listView.setCanPullUpFlag(true);
                            listView.setCanPullDownFlag(true);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleStatusUpdate(String json) {
        // The broadcast is sent for any non-null body, even when parsing gives no status.
        try {
            if (null != json) {
                SessionMessageStatus status = JsonUtils.fromJson(json, SessionMessageStatus.class);
                if (null != status) {
                    DMessageSession s = MessageSessionCache.getInstance().updateStatus(status);
                    SessionStore.getInstance(this).saveSession(s);
                    updateMessageStatus(status);
                }
                //给活动界面发送广播：
                Intent intent = new Intent(sendMessageRefreshBroadcast);
                localBroadcastManager.sendBroadcast(intent);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception se) {
                se.printStackTrace();
            }
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        //Intent传递参数
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing.
        sessionId = intent.getLongExtra("sessionId",0l);
        //子类重写父类工具栏
        setHeadTitle(getResources().getString(R.string.message_center_title));
        setBackIcon(R.mipmap.common_head_back_icon);
        setRightIcon(0);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.message_detail_refresh_view);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullableListView) refreshLayout.findViewById(R.id.message_detail_list_view);
        // This activity is passed after the list for both remaining arguments; it implements
        // MessageReadListener, whose markRead sends the read commit.
        adapter = new MessageDetailAdapter(messages, this, this);
        listView.setAdapter(adapter);
    }

    /**
     * 读取本地消息
     */
    private void loadLocalMessages() {
        // 读缓存
        List<HashMap<String, Object>> cached = MessageSessionCache.getInstance().getMessagePage(sessionId, pageIndex,pageSize);
        if (cached == null || cached.size() == 0) {// 缓存没有, 读取数据库
            List<DMessage> ds = MessageStore.getInstance(context).queryMessagesPage("" + sessionId, pageIndex, pageSize);
            if (ds != null && ds.size() > 0) {
                cached = MessageSessionCache.getInstance().toMapList(ds);
                // 写缓存, when the session is cached (one opened from a search may not be)
                DMessageSession s = MessageSessionCache.getInstance().findSession(sessionId);
                if (s != null) {
                    s.setMessages(ds);
                    MessageSessionCache.getInstance().cacheNoticeSession(s);
                }
            }
        }
        // 更新界面
        if (pageIndex == 0) {
            messages.clear();
        }
        // 缓存列表
        if (cached != null) {
            messages.addAll(cached);
        }
        adapter.notifyDataSetChanged();
        //无数据的情况
        if (messages.size() == 0) {
            refreshLayout.autoRefresh();
        }
    }

    private void requestMessages() {
        // The reply arrives in onDataResponse or showError under messageListRequestCode.
        SessionRequest request = new SessionRequest(context, messageListRequestCode,callback);
        try {
            String userId = (String) PreferenceUtils.getValue(context, "melnoLix_House_Client_SP","XMPP_USERNAME", "");
            DMessageSession s = MessageSessionCache.getInstance().findSession(sessionId);
            // With no cached session or no cached messages, "" is sent as the timestamp; otherwise
            // page 0 sends the first cached message's timestamp and later pages the last one's.
            if (s == null || s.getMessages().size() <= 0) {
                request.getMessagesBySessionId(userId, sessionId, "", pageIndex);
            } else {
                if(pageIndex==0){
                    DMessage m = s.getMessages().get(0);
                    request.getMessagesBySessionId(userId, sessionId,m.getTimestamp(), pageIndex);
                }else{
                    DMessage m = s.getMessages().get(s.getMessages().size() - 1);
                    request.getMessagesBySessionId(userId, sessionId,m.getTimestamp(), pageIndex);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void showError(int requestCode, KeyValue msg) {
        // Shows the server message and closes whichever indicator pageIndex says is open; errors
        // for status commits are ignored.
        if (requestCode == messageListRequestCode){
            showToast(msg.getValue());
            if(pageIndex==0){
                refreshLayout.refreshFinish(0);
            }else{
                refreshLayout.loadMoreFinish(0);
            }
        } else if (requestCode == statusRequestCode) {

        }
    }

    @Override
    protected void onDataResponse(int requestCode, String json) {
        if(requestCode==messageListRequestCode) {
            // Rows are updated before the refresh indicator is closed.
            parseMessages(json);
            if(pageIndex==0){
                refreshLayout.refreshFinish(0);
            }else{
                refreshLayout.loadMoreFinish(0);
            }
        }else if (requestCode == statusRequestCode) {
            handleStatusUpdate(json);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_message_detail_list_activity);
        initView();
        loadLocalMessages();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down always restarts from page 0.
        pageIndex = 0;
        requestMessages();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page is advanced before the request so requestMessages reads the new index.
        pageIndex++;
        requestMessages();
    }

    /**
     * Matches rows by comparing task_id and the status's message id as text, so a Long 42 matches
     * an id of 42 in any numeric type; matching rows get status FINISH.
     */
    public void updateMessageStatus(SessionMessageStatus s) {
        for (HashMap<String, Object> forCompare : messages) {
            DMessage d = new DMessage();
            d.setMessageId((Long) forCompare.get("task_id"));
            if (d.getMessageId().toString().equals(s.getMessageId().toString())) {
                forCompare.put("status", "FINISH");
            }
        }
        //刷新界面
        adapter.notifyDataSetChanged();
    }

    @Override
    public void markRead(Long messageId){
        String userId = (String) PreferenceUtils.getValue(context, "melnoLix_House_Client_SP","XMPP_USERNAME", "");
        SessionRequest request = new SessionRequest(context, statusRequestCode,callback);
        try {
            UMessage m = new UMessage();
            m.setMessageId(messageId);
            request.commitMessageForUser(userId, m);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
