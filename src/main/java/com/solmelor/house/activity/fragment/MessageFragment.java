/*
 * Shows the message-center list of sessions, drawing them from MessageSessionCache, from the local
 * SessionStore and from server pulls made with SessionRequest. A pull-down calls refreshSessions,
 * which asks the server for sessions "DOWN" from the first cached session's timestamp. A pull-up
 * calls loadMore, which reads older sessions locally first and asks the server "UP" only when the
 * local page is short; while searching, both gestures page through SessionStore.searchSessions
 * instead. Server replies arrive in onMessageResponse keyed by the code given to each request, and
 * each branch ends by rebuilding sessionList through reloadSessions. Edit mode removes the search
 * header and turns on row selection; the read and delete buttons send the selected ids, and the
 * matching reply updates cache and store and then leaves edit mode.
 */
package com.solmelor.house.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnolix.android.common.component.model.KeyValue;
import com.melnolix.android.common.util.JsonUtils;
import com.melnolix.android.common.util.PreferenceUtils;
import com.melnolix.android.common.widget.pullrefreshlist.PullRefreshListener;
import com.melnolix.android.common.widget.pullrefreshlist.PullToRefreshLayout;
import com.melnolix.android.common.widget.pullrefreshlist.PullableListView;
import com.solmelor.house.R;
import com.solmelor.house.activity.BasicActivity;
import com.solmelor.house.activity.MainActivity;
import com.solmelor.house.activity.MessageDetailListActivity;
import com.solmelor.house.activity.adapter.MessageCenterAdapter;
import com.solmelor.house.message.MessageSessionCache;
import com.solmelor.house.model.DMessage;
import com.solmelor.house.model.DMessageSession;
import com.solmelor.house.model.DTask;
import com.solmelor.house.request.MessageRequest;
import com.solmelor.house.request.SessionRequest;
import com.solmelor.house.store.SessionStore;
import com.solmelor.house.utils.JSONUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 消息中心Fragment
 * 
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,PullRefreshListener{

	/**
	 * Assigned in onActivityCreated; every helper below dereferences it, so none may run before
	 * that.
	 */
	protected MainActivity activity;
	//用于下拉刷新的标志
	private static int REFRESH_CODE=1001;
	//用于上拉加载更多的标志
	private static int LOAD_MORE_CODE=1002;
	/**
	 * Its refresh and load-more indicators are ended by onMessageResponse, onErrorResponse or
	 * loadMore, depending on which path served the request.
	 */
	private PullToRefreshLayout refreshLayout;
	//聊天列表
	public PullableListView listView;
	//列表Adapter
	private MessageCenterAdapter adapter;
	//用于暂存session
	private List<DMessageSession> sessionList = new ArrayList<DMessageSession>();
	private View rootView;
	private LinearLayout selectedLayout;
	private CheckBox selectAllCheckBox;
	private TextView readButton,deleteButton;
	private RelativeLayout bottomLayout;
	private View searchHeaderView;
	private EditText searchEdit;
	private Button searchButton;
	//编辑模式
	private boolean editMode = false;
	//是否是搜素状态
	private boolean searching=false;
	//当前页数
	private int page = 1;
	//每页的大数量
	private int pageSize = 10;
	//搜索分页的页码
	private int pageIndex = 0;
	private int offset = 0;
	//多选 消息 session id
	private Set selectedSessionIds = new HashSet();
	
	public MessageFragment(){
		super();
	}
	
	@SuppressLint("ValidFragment")
	public MessageFragment(String str){
		super();
		fragmentName = str;
	}
	
	//处理同步返回
	private void handleSyncResponse(String response,int requestCode){
		// sessions stays null unless the reply carries pullSessionList; the LOAD_MORE branch below
		// relies on that null to leave the pull flags as they are.
		List<DMessageSession> sessions=null;
		String sessionIds=null;
		String taskIds=null;
		try {
			if(response!=null){
				Map map = JsonUtils.fromJson(response, Map.class);
				if(map==null||(map!=null&&map.isEmpty())){
					return;
				}
				//处理会话	
				if(!activity.isNullOrEmptyValue(map.get("pullSessionList"))){
					String sessionJsonArr = JsonUtils.toJson(map.get("pullSessionList"));
					sessions =  JSONUtils.getDMessageSessionList(sessionJsonArr);
					sessionIds =  MessageSessionCache.getInstance().deleteSessions(sessions, activity);
				}
				//处理消息
				if(!activity.isNullOrEmptyValue(map.get("delMessageList"))){
					String messageJsonArr = JsonUtils.toJson(map.get("delMessageList"));
					List<DTask> tasks =  JSONUtils.getDTaskList(messageJsonArr);
					taskIds = MessageSessionCache.getInstance().deleteTasks(tasks, activity);
				}
				// The id strings returned by deleteSessions and deleteTasks are what gets reported
				// back; a sync request goes out if either is non-null, and its reply (code 1) only
				// reloads the list.
				if(taskIds!=null||sessionIds!=null){
					requestSessionSync(sessionIds, taskIds);				
				}
				
				// After a refresh both pulls are re-enabled; after a load-more a short page turns
				// pull-up off, e.g. 7 sessions with pageSize 10 gives 7 < 10, so there is no
				// further pull-up.
				if(requestCode==REFRESH_CODE){
					//表示还有更多
					listView.setCanPullUpFlag(true);
					listView.setCanPullDownFlag(true);
				}else if(requestCode==LOAD_MORE_CODE){
					if(sessions!=null&&(sessions.size()<pageSize)){
						//数据小于大小，不可往上拉取
						listView.setCanPullUpFlag(false);
						listView.setCanPullDownFlag(true);
					}
				}

				// Runs for any non-empty reply map, even when neither list was present.
				reloadSessions();
			}			
		} catch (Exception e) {
			// A parse failure is only printed; onMessageResponse still ends the indicator after
			// this returns.
			e.printStackTrace();
		}		
	}
	
	/**
	 * 发送确认报文同步信息
	 */
	private void requestSessionSync(String sessionSyncResult,String taskSyncResult){
		// Code 1 routes the reply to the branch of onMessageResponse that only reloads the list;
		// the account comes from the XMPP_USERNAME preference, or "" if it is unset.
		MessageRequest request = new MessageRequest(activity,1, callback);
		String acount = (String) PreferenceUtils.getValue(activity,"melnoLix_House_Client_SP", "XMPP_USERNAME", "");
		request.updateReceiveMessage(acount, sessionSyncResult, taskSyncResult);
	}
	
	/**
	 * 分页拉取消息
	 */
	private void requestSessions(String dir,String stamp,int code){
		// refreshSessions passes "DOWN" with the first cached session's timestamp, and loadMore
		// passes "UP" with the oldest known one; code is REFRESH_CODE or LOAD_MORE_CODE, which
		// picks both the flag handling in handleSyncResponse and the indicator that gets ended.
		SessionRequest request = new SessionRequest(activity,code, callback);
		String acount = (String) PreferenceUtils.getValue(activity,"melnoLix_House_Client_SP", "XMPP_USERNAME", "");
		request.pullSessionList(acount, dir, stamp);
		
	}
	/**
	 * 设置编辑模式
	 * @param isEdit true:编辑模式
	 */
	private void setEditMode(boolean isEdit){
		// The activity's editMode and this fragment's are set together so both stay in step;
		// entering clears the right icon (0) and shows the right text, and leaving restores the
		// edit icon.
		adapter.setSelectMode(isEdit);
		adapter.notifyDataSetChanged();
		activity.editMode = isEdit;
		this.editMode = isEdit;
		if(isEdit){
			bottomLayout.setVisibility(View.VISIBLE);
			activity.setRightIcon(0);
			activity.setRightTxtVisible(true);
			
		}else{
			bottomLayout.setVisibility(View.GONE);
			activity.setRightIcon(R.mipmap.msg_edit_icon);
			activity.setRightTxtVisible(false);
			
		}
		//编辑模式不可上拉刷新
		listView.setCanPullUpFlag(!isEdit);
		// Leaving edit mode re-enables both pulls whether or not more data exists.
		listView.setCanPullDownFlag(!isEdit);
	}
	
	/**
	 * 初始化Views
	 */
	private void initViews(){
		// Views are looked up through the activity, so the fragment's layout must already be
		// attached; this is why the call sits in onActivityCreated.
		refreshLayout = ((PullToRefreshLayout)activity.findViewById(R.id.message_center_refresh_view));
		refreshLayout.setOnRefreshListener(this);
		listView = ((PullableListView)refreshLayout.findViewById(R.id.message_center_list_view));
		
		//添加搜索头
		searchHeaderView = activity.getLayoutInflater().inflate(R.layout.layout_message_center_list_top_search_sub, null);
		// With the header attached, list position 0 is the search box and sessions start at
		// position 1; onItemClick subtracts one for this.
		listView.addHeaderView(searchHeaderView);
		searchEdit = (EditText) searchHeaderView.findViewById(R.id.message_center_list_top_edit);
		searchButton = (Button) searchHeaderView.findViewById(R.id.message_center_list_top_btn);
		// Returning false lets the EditText still handle the touch itself after the keyboard is
		// forced open.
		searchEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
				return false;
			}
		});
		
		adapter = new MessageCenterAdapter(activity, sessionList,this);
		listView.setAdapter(adapter);		
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(null);
		
		//设置点击事件
		selectedLayout = (LinearLayout) activity.findViewById(R.id.message_center_selected_layout);
		selectAllCheckBox = (CheckBox) activity.findViewById(R.id.message_center_list_item_checkbox);
		readButton = (TextView) activity.findViewById(R.id.message_center_read);
		deleteButton = (TextView) activity.findViewById(R.id.message_center_delete);
		bottomLayout = (RelativeLayout) activity.findViewById(R.id.message_center_bottom_layout);
		
		//设置事件
		selectedLayout.setOnClickListener(MessageFragment.this);
		readButton.setOnClickListener(MessageFragment.this);
		deleteButton.setOnClickListener(MessageFragment.this);
		searchButton.setOnClickListener(MessageFragment.this);
		
		//注册监听
		refreshReceiver = new BaseFragment.MessageCenterRefreshReceiver();
		IntentFilter filter = new IntentFilter(BasicActivity.sendMessageRefreshBroadcast);
		activity.localBroadcastManager.registerReceiver(refreshReceiver, filter);		
		
	}	
	
	/**
	 * 加载聊天列表
	 */
	private void loadLocalSessions(){
		// The IS_NEW_MESSAGE intent extra forces a server refresh even when the cache has data.
		boolean isNewMessage = activity.getIntent().getBooleanExtra("IS_NEW_MESSAGE", false);
		if(isNewMessage){
			refreshLayout.autoRefresh();
			return;
		}
		// A non-empty cache is shown with no network request; a null or empty cache starts the
		// pull-down refresh instead.
		List<DMessageSession> cachedSessions = MessageSessionCache.getInstance().getSessions();
		if (cachedSessions != null && cachedSessions.size() > 0) {
			sessionList.clear();
			sessionList.addAll(cachedSessions);
			adapter.setSessions(sessionList);
			adapter.notifyDataSetChanged();
			return;
		} else {
			// 如果本地没有session,就去查询服务端sessionList, 向下拉取
			refreshLayout.autoRefresh();
		}
		
	}
	
	/**
	 * 最新消息
	 */
	private void refreshSessions(){
		// Clearing searching and the query text returns loadMore to local and server paging; with
		// an empty cache the stamp sent is null.
		searching = false;
		searchEdit.setText("");
		DMessageSession messageSession = MessageSessionCache.getInstance().getFirstSession();
		if(messageSession==null){
			requestSessions("DOWN",null,REFRESH_CODE);
		}else{
			requestSessions("DOWN",messageSession.getTimestamp(),REFRESH_CODE);			
		}
	}
	
	/**
	 * 搜索本地会话
	 */
	private void searchSessions(){
		// An empty query falls back to a normal refresh. Otherwise the search restarts at
		// pageIndex 0 and replaces the list; a full page (size >= pageSize) leaves pull-up on so
		// that loadMore fetches pageIndex 1.
		searching = true;
		String msgStr = searchEdit.getText().toString();
		if(TextUtils.isEmpty(msgStr)){			
			refreshSessions();
		}else{
			pageIndex = 0;
			DMessageSession messageSession = MessageSessionCache.getInstance().getFirstSession();
			java.util.Date date = null;
			if(messageSession!=null){
				date = messageSession.getUpdateTime();
			}else{
				date = new Date();
			}
			
			List<DMessageSession> sessions = SessionStore.getInstance(activity).searchSessions(msgStr, pageSize, pageIndex);
			sessionList.clear();
			if(sessions!=null&&sessions.size()>=pageSize){
				listView.setCanPullUpFlag(true);
				listView.setCanPullDownFlag(true);
			}else{
				listView.setCanPullUpFlag(false);
				listView.setCanPullDownFlag(true);
			}
			sessionList.addAll(sessions);
			adapter.setSessions(sessionList);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Ends the indicator matching the code; the other codes (1, 101, 102) only get the toast.
	 */
	@Override
	protected void onErrorResponse(int requestCode, KeyValue error) {
		//下拉刷新或者加载更多时结束刷新状态
		if(requestCode==REFRESH_CODE||requestCode==LOAD_MORE_CODE){
			if(requestCode==REFRESH_CODE){
				refreshLayout.refreshFinish(0);				
			}else if(requestCode==LOAD_MORE_CODE){
				refreshLayout.loadMoreFinish(0);
			}
		}
		if(error!=null){
			Toast.makeText(activity, error.getValue(), Toast.LENGTH_LONG).show();			
		}
	}

	/**
	 * Dispatches on request code: 1001/1002 server pulls, 1 sync report, 101 mark-read, 102
	 * delete. handleSyncResponse runs before the indicator is ended.
	 */
	@Override
	protected void onMessageResponse(int requestCode, String response) {
		if(requestCode==REFRESH_CODE||requestCode==LOAD_MORE_CODE){
			handleSyncResponse(response,requestCode);			
			if(requestCode==REFRESH_CODE){//下拉刷新
				refreshLayout.refreshFinish(0);	
			}else if(requestCode==LOAD_MORE_CODE){//加载更多数据
				refreshLayout.loadMoreFinish(0);
			}		
		}else if(requestCode==1){	
			reloadSessions();
		}else if(requestCode==101){
			//标记已读
			try {
				// Ids were collected in markSelectedRead before the request was sent; they are
				// cleared after the local update succeeds, and before the next collection.
				Iterator iterator = selectedSessionIds.iterator();
				// For each selected id, every cached session with that id gets status FINISH, an
				// unread count of "0" and all its messages FINISH, and is then saved to the store.
				while (iterator.hasNext()) {
					long sessionId = (Long) iterator.next();
					for (DMessageSession session : MessageSessionCache.getInstance().getSessions()) {
						if(sessionId==session.getSessionId()){
							session.setStatus("FINISH");
							session.setMessageNum("0");
							for (DMessage message : session.getMessages()) {
								message.setStatus("FINISH");
							}
							SessionStore.getInstance(activity).saveSession(session);
						}
					}			
				}
				reloadSessions();
				selectedSessionIds.clear();
				//清除选中状态
				adapter.clearSelection();
				adapter.notifyDataSetChanged();
				
				// The header is put back because actionRightLabel removed it when edit mode began.
				listView.addHeaderView(searchHeaderView);
				setEditMode(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(requestCode==102){
			//删除会话
			try {
				// Iterates a copy so that removing sessions from the cache's own list inside the
				// loop does not disturb this iterator; each match is dropped from both the cache
				// and the store.
				List sessions = new ArrayList();
				sessions.addAll(MessageSessionCache.getInstance().getSessions());
				Iterator iterator = selectedSessionIds.iterator();
				while (iterator.hasNext()) {
					long sessionId = (Long) iterator.next();
					Iterator sessionIterator = sessions.iterator();
					while (sessionIterator.hasNext()) {
						DMessageSession session = (DMessageSession) sessionIterator.next();
						if(sessionId==session.getSessionId()){
							MessageSessionCache.getInstance().getSessions().remove(session);
							SessionStore.getInstance(activity).deleteSession(session.getSessionId());
						}
					}
				}
				sessions.clear();
				reloadSessions();
				selectedSessionIds.clear();
				adapter.clearSelection();
				adapter.notifyDataSetChanged();
				listView.addHeaderView(searchHeaderView);
				setEditMode(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {		
		// 下拉刷新操作
		refreshSessions();
	}
	
	
	/**
	 * Back only acts while the adapter is in select mode, restoring the header and leaving edit
	 * mode.
	 */
	@Override
	public void actionBack(int position) {
		if(adapter.isSelectMode()){
			//取消编辑
			listView.addHeaderView(searchHeaderView);
			setEditMode(false);
		}
	}

	/**
	 * Removing the header in edit mode makes list positions equal adapter indices, which
	 * onItemClick relies on.
	 */
	@Override
	public void actionRightLabel(int position) {		
		//取消搜索头
		listView.removeHeaderView(searchHeaderView);
		setEditMode(true);
	}

	@Override
	public void actionRightTxt(int position) {
		//添加搜索头
		listView.addHeaderView(searchHeaderView);
		setEditMode(false);
	}

	@Override
	public void onCenterRefresh() {
		refreshSessions();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		loadMore();
	}
	/**
	 * 刷新聊天列表
	 */
	public void reloadSessions(){
		// Sorts the cache and then copies it into sessionList, the same list the adapter was built
		// with, and updates the unread badge through activity.fragment.
		MessageSessionCache.getInstance().sortCachedSessions();
		sessionList.clear();
		sessionList.addAll(MessageSessionCache.getInstance().getSessions());
		adapter.setSessions(sessionList);
		adapter.notifyDataSetChanged();
		//更新数字
		activity.fragment.refreshBadge();
	}
	/**
	 * 分页加载
	 */
	public void loadMore(){
		
		//搜索加载更多
		if(searching){
			// Search paging is purely local: pageIndex moves to the next page, whose results are
			// appended. For example, pageSize 10 with 3 results on page 1 appends 3 and turns
			// pull-up off; the indicator is ended here because no request is made.
			pageIndex ++;
			String msgStr = searchEdit.getText().toString();
			List<DMessageSession> sessions = SessionStore.getInstance(activity).searchSessions(msgStr, pageSize, pageIndex);
			if(!sessions.isEmpty()){
				sessionList.addAll(sessions);
			}
			if(sessions!=null&&sessions.size()>=pageSize){
				listView.setCanPullUpFlag(true);
				listView.setCanPullDownFlag(true);
			}else{
				//数据小于大小，不可往上拉取
				listView.setCanPullUpFlag(false);
				listView.setCanPullDownFlag(true);
			}
			adapter.setSessions(sessionList);
			adapter.notifyDataSetChanged();
			refreshLayout.loadMoreFinish(0);
		}else{
			// The anchor is the last cached session's updateTime, or now if the cache is empty;
			// querySessionsBefore returns up to pageSize local sessions older than it.
			DMessageSession messageSession = MessageSessionCache.getInstance().getLastSession();
			java.util.Date date = null;
			if(messageSession!=null){
				date = messageSession.getUpdateTime();
			}else{
				date = new Date();
			}
			List<DMessageSession> sessions = SessionStore.getInstance(activity).querySessionsBefore(date, pageSize);
			if(!sessions.isEmpty()){
				MessageSessionCache.getInstance().cacheNoticeSessions(sessions);
				reloadSessions();
			}
			// Example with pageSize 10: 4 local results give 4 < 10, so they are cached and the
			// 4th one's timestamp becomes the stamp for an "UP" server pull, whose reply ends the
			// indicator. With 0 local results the stamp is the last cached session's timestamp, or
			// "" if the cache is empty. A full page reloads and ends the indicator here.
			if(sessions.size()<pageSize){//少于一页数据，去拉取
				String stamp = "";
				if(messageSession!=null){
					stamp = messageSession.getTimestamp();
				}
				if(!sessions.isEmpty()){
					MessageSessionCache.getInstance().cacheNoticeSessions(sessions);
					stamp = sessions.get(sessions.size()-1).getTimestamp();
				}
				requestSessions("UP", stamp, LOAD_MORE_CODE);
			}else{
				//有完整数据行，刷新
				reloadSessions();
				refreshLayout.loadMoreFinish(0);
			}
		}
		
		
	}

	/**
	 * An empty list does nothing; otherwise all rows are toggled together and the header checkbox
	 * follows.
	 */
	public void toggleSelectAll(){
		if(sessionList==null || sessionList.size()==0){
			//无数据时不处理
		}
		else if(adapter.isAllSelected()){
			adapter.selectAll(false);
			selectAllCheckBox.setChecked(false);
			adapter.notifyDataSetChanged();
		}else{
			adapter.selectAll(true);
			selectAllCheckBox.setChecked(true);;
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Needs at least one selected session, otherwise a tip toast is shown. The ids are joined with
	 * commas in set iteration order, e.g. 12 and 30 give "12,30"; code 101 sends the reply to the
	 * mark-read branch, which reads the same set.
	 */
	public void markSelectedRead(){
		//至少选一个
		if(adapter.getSelectedSessions()==null||adapter.getSelectedSessions().size()==0){			
			activity.showToastById(R.string.message_center_tips);
			return;
		}
		 MessageRequest request = new MessageRequest(activity, 101, callback);
		 String acount = (String) PreferenceUtils.getValue(activity,"melnoLix_House_Client_SP", "XMPP_USERNAME", "");
		selectedSessionIds.clear();
		for (int i = 0; i < adapter.getSelectedSessions().size(); i++) {
			DMessageSession session = adapter.getSelectedSessions().get(i);
			selectedSessionIds.add(session.getSessionId());
		}

		request.finishNoticeSession(acount, TextUtils.join(",", selectedSessionIds));
		
		
	}
	
	/**
	 * Same selection check and id collection as markSelectedRead; code 102 sends the reply to the
	 * delete branch, which removes the sessions from cache and store.
	 */
	public void deleteSelected(){
		//至少选一个
		if(adapter.getSelectedSessions()==null||adapter.getSelectedSessions().size()==0){
			activity.showToastById(R.string.message_center_tips);
			return;
		}
		 MessageRequest request = new MessageRequest(activity, 102, callback);
		 String acount = (String) PreferenceUtils.getValue(activity,"melnoLix_House_Client_SP", "XMPP_USERNAME", "");
		selectedSessionIds.clear();
		for (int i = 0; i < adapter.getSelectedSessions().size(); i++) {
			DMessageSession session = adapter.getSelectedSessions().get(i);
			selectedSessionIds.add(session.getSessionId());
		}

		request.deleteSession(acount, TextUtils.join(",", selectedSessionIds));
		
	}
	
	/**
	 * initViews must run before loadLocalSessions, because the latter uses the adapter and
	 * refreshLayout that it creates.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
		initViews();
		loadLocalSessions();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		

	}

	/**
	 * The checkbox tag holds the row index as text; Integer.parseInt throws if it is not an
	 * integer.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.message_center_list_item_checkbox:
			if(isChecked){
				if(adapter!=null){
					adapter.selectSession(adapter.getSession(Integer.parseInt(buttonView.getTag().toString())));
				}
			}else{
				if(adapter!=null){
					adapter.deselectSession(adapter.getSession(Integer.parseInt(buttonView.getTag().toString())));
				}
			}	
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Routes clicks from the search button, the select-all area and the read and delete buttons
	 * wired in initViews.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_center_list_top_btn:
			searchSessions();
			break;
		case R.id.message_center_selected_layout://全选
			toggleSelectAll();
			break;
		case R.id.message_center_delete://删除
			deleteSelected();
			break;
		case R.id.message_center_read://标记已读
			markSelectedRead();
			break;
			
		default:
			break;
		}
	}

	/**
	 * Retaining the instance keeps fields such as rootView and sessionList across configuration
	 * changes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}
	
	/**
	 * The view is inflated once and the same rootView is returned on later calls.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(rootView==null){
			rootView = inflater.inflate(R.layout.layout_message_fragment_view, null);		
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.localBroadcastManager.unregisterReceiver(refreshReceiver);
	}
	
	/**
	 * In select mode with editMode true the header is gone, so position is the adapter index;
	 * otherwise one is subtracted for the header. Outside select mode, position 0 (the header) is
	 * ignored, and any other row hides the keyboard and opens MessageDetailListActivity with that
	 * session's id.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(adapter!=null&&adapter.isSelectMode()){//编辑模式
			DMessageSession session = null;
			if(editMode){
				session = adapter.getSession(position);
			}else{
				session = adapter.getSession(position-1);
			}
			adapter.toggleSelection(session);
			if (adapter.isAllSelected()) {
				selectAllCheckBox.setChecked(true);
			} else {
				selectAllCheckBox.setChecked(false);
			}
			return;
		}else{
			//打开消息明细
			if(position==0||sessionList.get(position-1)==null){
				return;
			}	
			Intent intent = new Intent(activity,MessageDetailListActivity.class);
			intent.putExtra("sessionId", sessionList.get(position-1).getSessionId());
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm!=null){
				 imm.hideSoftInputFromWindow(searchEdit.getWindowToken(),InputMethodManager.RESULT_UNCHANGED_SHOWN);
			}
			
			startActivity(intent);
		}
	}

	
}
