/*
 * Scans order barcodes with the camera, or takes a typed code, and sends each one to the house
 * server as a ship or receive scan. onCreate shows a loading dialog and starts a location lookup.
 * locationHandler stores the location, closes the dialog and only then starts the camera.
 * onScanResult drops repeats through lastCode and passes new codes to handleScanCode, which picks
 * one of three submit methods by scanMode and orderType. Replies come back through onDataResponse,
 * showError and onSpecialResponse. A receive reply fans out into one detail query per session, and
 * openSessionTask gathers those replies before it opens the next screen.
 */
package com.solmelor.house.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.melnolix.android.common.component.model.KeyValue;
import com.melnolix.android.common.util.JsonUtils;
import com.melnolix.android.common.util.PreferenceUtils;
import com.melnolix.android.common.widget.dialog.LoadingDialog;
import com.melnolix.android.common.widget.zxing.decoding.CaptureManager;
import com.melnolix.android.common.widget.zxing.view.ScanCaptureBaseActivity;
import com.melnolix.android.common.widget.zxing.view.ViewfinderView;
import com.solmelor.house.R;
import com.solmelor.house.message.MessageSessionCache;
import com.solmelor.house.model.DMessage;
import com.solmelor.house.model.DMessageSession;
import com.solmelor.house.model.ScanOrderInfo;
import com.solmelor.house.model.UMessage;
import com.solmelor.house.model.UUI;
import com.solmelor.house.request.HouseWebRequest;
import com.solmelor.house.request.SessionRequest;
import com.solmelor.house.utils.JSONUtils;
import com.solmelor.house.widget.alert.ScanOrderDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses fields and helpers that it sets or calls but does not declare here, such as surfaceView,
 * viewfinderView, captureManager, context, callback, initCamera, restartPreviewAfterDelay and
 * startLocation.
 */
public class OrderCaptureScanActivity extends ScanCaptureBaseActivity {
	
	/**
	 * Intent extra key read by initViews. Its int value becomes orderType, where 2 selects the
	 * ship flow and any other value selects the receive flow.
	 */
	public static String queryOrderTypeKey = "QUERY_ORDER_TYPE_KEY";
	/**
	 * Static, so every instance of this activity shares it and sees the value from whichever
	 * instance last ran initViews. The initializer 2 is also the default when the extra is absent.
	 */
	private static int orderType = 2;
	/**
	 * The codes counted in this visit, like the totals, which are instance fields and start at zero
	 * each time.
	 */
	private ArrayList scannedOrders = new ArrayList();
	
	private LoadingDialog loadingDialog;
	private LinearLayout quickInputLayout = null;
	private RelativeLayout singleInputLayout = null;
	
	private TextView summaryView;
	private EditText singleInputEdit;
	private Button rightButton;
	private TextView titleView;
	/**
	 * The last code that reached handling, from the camera or from typed input. A camera result
	 * equal to it is skipped, so holding the camera over one barcode sends it only once. It is
	 * also passed to TaskUIConfirmActivity as the ishandleDecode extra.
	 */
	private String lastCode = "";
	
	/**
	 * Empty until the location message arrives, and onResume keeps the preview hidden while it is
	 * empty.
	 */
	private String location = "";
	/**
	 * 0 means single scan and 1 means continuous (series) scan. initViews always sets 0, and only
	 * swtichScanClick flips it.
	 */
	private int scanMode = 0;
	/**
	 * Passed as the confirm argument of every ship single scan. It is "1" only while
	 * showConfirmDialog resends a code the user confirmed.
	 */
	private String confirmFlag = "0";
	private String sessionId = "";
	private String timestamp;
	/**
	 * Maps of every detail message gathered across the session replies for one scan.
	 * openSessionTask uses its size to choose between the single-task screen and the list screen.
	 */
	private List<HashMap<String, Object>> messageMaps = new ArrayList<HashMap<String, Object>>();
	/**
	 * Ids of the sessions whose detail replies have arrived for the current scan. Its size is
	 * compared with the number of ids in sessionIds to tell when all replies are in.
	 */
	private List sessionIdList = new ArrayList();
	/**
	 * The code last sent by a ship or series scan. The summary bar and the confirm dialog use it,
	 * and it is the key of the duplicate check in scannedOrders.
	 */
	private String currentCode = "";
	/**
	 * Comma-separated session ids from the last receive-scan reply, for example "11,12". onResume
	 * reads it again to drop those sessions from the cache.
	 */
	private String sessionIds;
	/**
	 * Kept so that a new beMore reply can close the dialog still showing before it opens another.
	 */
	private ScanOrderDialog scanInfoDialog = null;
	private int orderCount = 0; // 当前已计算总单数
	private int itemCount = 0; // 当前已计算总件数
	
	/**
	 * A Handler made without a looper binds to the thread that creates the activity, which is the
	 * main thread, so handleMessage may touch views. msg.obj must not be null, or toString throws.
	 */
	@SuppressLint("HandlerLeak")
	private Handler locationHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			surfaceView.setVisibility(View.VISIBLE);
			location = msg.obj.toString();
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}	
			// The camera starts only here, after location is set, so the first scan is sent with a
			// known location.
			initCamera(surfaceView.getHolder()); //初始化扫描环境
		};
	};
	
	/**
	 * Replaces one URLSpan with a ClickableSpan over the same start, end and flags. The link keeps
	 * its range, and taps go to the onClick below instead of the default URL handling.
	 */
	private void makeSpanClickable(SpannableStringBuilder strBuilder, final URLSpan span) { 
		 int start = strBuilder.getSpanStart(span); 
		 int end = strBuilder.getSpanEnd(span); 
		 int flags = strBuilder.getSpanFlags(span); 
		 ClickableSpan clickable = new ClickableSpan() { 
			 public void onClick(View view) { 
				 if(!TextUtils.isEmpty(span.getURL())){					
					 // A "tel:" URL dials the number, and this check comes before the "http"
					 // check. Other links without "http" do nothing when tapped.
					 int phoneIndex = span.getURL().indexOf("tel:");
					 int urlIndex = span.getURL().indexOf("http");
					 
					 if(phoneIndex == 0) {
						 Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(span.getURL()));
						 context.startActivity(dialIntent);
					 } else if(urlIndex >= 0) {
						 // Any URL that contains "http" anywhere, not only at the start, opens in
						 // the in-app WebViewActivity with a fixed title.
						 Intent webIntent = new Intent(context, WebViewActivity.class);
						 webIntent.putExtra("title", "订单详情");
						 webIntent.putExtra("url", span.getURL());
						 context.startActivity(webIntent);
					 }
				 }
			 } 
		};
		// Start, end and flags are read before the old span is removed, because getSpanStart
		// returns -1 once a span is gone.
		strBuilder.setSpan( clickable, start, end, flags);
		strBuilder.removeSpan(span);
	}
	
	/**
	 * Sets only the single-scan title for the current orderType. The continuous-scan titles are
	 * set only by swtichScanClick.
	 */
	private void updateTitle() {
		if(2 == orderType){
			titleView.setText(R.string.delivery_scan_single_title);
		}else{
			titleView.setText(R.string.receiver_scan_single_title);
		}
	}
	
	/**
	 * 缓存明细会话，全部明细返回后进入任务处理或单号列表界面
	 * @param ids
	 * @param taskId
	 */
	private void openSessionTask(String ids, Long taskId){
		// Runs once per detail reply. With sessionIds "11,12", the first reply brings
		// sessionIdList to size 1, which differs from 2, so nothing opens; the second reply brings
		// it to 2 and navigation runs. Any exception is printed, and that reply is otherwise
		// dropped.
		try{
			List<DMessage> allMessages = new ArrayList<DMessage>();
			// The id is added before parsing, so a reply whose JSON fails still counts toward the
			// expected number of replies.
			sessionIdList.add(taskId);
			
			List<DMessageSession> sessionList = JSONUtils.getDMessageSessionList(ids);
			for (Iterator iterator = sessionList.iterator(); iterator.hasNext();) {
				DMessageSession session = (DMessageSession) iterator.next();
				MessageSessionCache.getInstance().cacheNoticeSession(session);//保存session到缓存
				List<DMessage> dMessages = session.getMessages();
				Iterator <DMessage> iterator_ = dMessages.iterator();
				while(iterator_.hasNext()){
					DMessage message = iterator_.next();
					
					allMessages.add(message);

					HashMap<String, Object> notice = MessageSessionCache.getInstance().toMap(message);
					messageMaps.add(notice);
				}
			}
			
			String[] split = sessionIds.split(",");
			if(taskId != null&& split.length > 0 && sessionIdList.size() == split.length){
				// Exactly one message from exactly one session goes straight to task handling. Any
				// other mix, such as one session with three messages, opens the list screen with
				// the JSON of this last reply.
				if(messageMaps.size() == 1&& split.length == 1){ //直接进入任务处理界面
					Long task_id = (Long) messageMaps.get(0).get("task_id");
					
					Intent intent = new Intent(this, TaskUIConfirmActivity.class);
					Bundle bundle = new Bundle();
					bundle.putLong("task_id", task_id);
					// The session id is taken from sessionIds, not from the message, so it matches
					// the single id that was queried.
					bundle.putLong("session_id", Long.parseLong(split[0]));
					intent.putExtra("TaskFlagKey", "RECEIVER_DELIVERY_SCAN");
					intent.putExtra("DMessageInfo", (Serializable) allMessages.get(0));
					intent.putExtras(bundle);
					startActivity(intent);
				}else{ //进入单号列表界面
					Intent intent = new Intent(this, SingleListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("sessionIDs", sessionIds);
					bundle.putString("DmessageKey", ids);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 连续扫描提交
	 * @param code
	 * @param operType
	 */
	private void submitSeriesScan(String code, String operType) {
		// Stored because replies and errors arrive later without the code, and the summary bar has
		// to show it.
		currentCode = code;
		UMessage message = new UMessage();
		
		UUI location_ui = new UUI();
		location_ui.setName("定位点");
		location_ui.setType("st");
		location_ui.setValue(location);	
		message.addUI(location_ui);
		String ms = JsonUtils.toJson(message);
		String sw_name = (String) PreferenceUtils.getValue(OrderCaptureScanActivity.this,
				"melnoLix_House_Client_SP", "XMPP_USERNAME", "");
		String sw_houseId = (String) PreferenceUtils.getValue(OrderCaptureScanActivity.this,
				"melnoLix_House_Client_SP", "SWITCH_HOUSE_ID", "");
		
		// Request code 2 is the value that onDataResponse and showError test for series replies,
		// which update the running totals.
		HouseWebRequest request = new HouseWebRequest(context,
				2, this.callback);
		request.seriesScan(ms, sw_name, timestamp, code, operType, "series_scan", "55", "0", "", sw_houseId, "处理中,请稍后...");
	}
	
	/**
	 * 处理条码信息
	 * @param code
	 */
	private void handleScanCode(String code) {
		// Both lists collect detail results for a single scan, so they are cleared first. Leftover
		// entries would make openSessionTask count replies from an earlier code.
		if(messageMaps!=null){
			messageMaps.clear();
		}	
		if(null != sessionIdList){
			sessionIdList.clear();
		}		
		if (scanMode == 0) { //单次扫描
			if (2 == orderType) {
				submitShipScan(code);
			} else {
				submitReceiveScan(code);
			}
		} else {
			if (2 == orderType) {
				submitSeriesScan(code, "SHIP");
			} else {
				submitSeriesScan(code, "RECEIVE");
			}
		}
	}
	
	/**
	 * 异常信息提示
	 * @param message
	 * @param code
	 */
	private void showConfirmDialog(String message, final String code){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setTitle("系统提示");
		// The button labelled cancel is the positive one and only closes the dialog. The button
		// labelled confirm is the negative one and resends the code.
		builder.setPositiveButton("取消",
				new DialogInterface.OnClickListener()

				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming re-sends the ship scan with confirmFlag set to "1". The flag
						// is reset once that scan is sent, so later ship scans are checked again.
						confirmFlag = "1";
						submitShipScan(code);
						// submitShipScan reads the flag into its call arguments before it returns,
						// so resetting the flag right after does not change the request already
						// sent.
						confirmFlag = "0";
						dialog.dismiss();
					}
				});
		builder.show();
	}
	
	/**
	 * 收货单次扫描提交
	 * @param orderNo
	 */
	private void submitReceiveScan(String orderNo) {
		// Receive scans do not set currentCode, so a later summary or confirm dialog still refers
		// to the last ship or series code.
		UMessage message = new UMessage();
		UUI location_ui = new UUI();
		location_ui.setName("定位点");
		location_ui.setType("st");
		location_ui.setValue(location);	
		message.addUI(location_ui);
		String jsonString = JsonUtils.toJson(message);
		
		String sw_name = (String) PreferenceUtils.getValue(OrderCaptureScanActivity.this,
				"melnoLix_House_Client_SP", "XMPP_USERNAME", "");
		String sw_houseId = (String) PreferenceUtils.getValue(OrderCaptureScanActivity.this,
				"melnoLix_House_Client_SP", "SWITCH_HOUSE_ID", "");
		// Request code 0 matches the dataType 0 branch of onDataResponse. That branch turns the
		// reply's session ids into detail queries.
		HouseWebRequest request = new HouseWebRequest(
				context, 0, this.callback);
		request.scan(jsonString, sw_name, timestamp, orderNo,
				"RECEIVE", "single_scan", "55", "", "", sw_houseId, "处理中，请稍后...");
	}

	/**
	 * 发货单次扫描提交
	 * @param orderNo
	 */
	private void submitShipScan(String orderNo) {
		// Stored for onSpecialResponse, which offers to resend this code with confirmation.
		currentCode = orderNo;
		UMessage message = new UMessage();
		UUI location_ui = new UUI();
		location_ui.setName("定位点");
		location_ui.setType("st");
		location_ui.setValue(location);	
		message.addUI(location_ui);
		String ms = JsonUtils.toJson(message);
		
		String sw_name = (String) PreferenceUtils.getValue(OrderCaptureScanActivity.this,
				"melnoLix_House_Client_SP", "XMPP_USERNAME", "");
		String sw_houseId = (String) PreferenceUtils.getValue(OrderCaptureScanActivity.this,
				"melnoLix_House_Client_SP", "SWITCH_HOUSE_ID", "");
		// Request code 1 matches the dataType 1 branch of onDataResponse.
		HouseWebRequest request = new HouseWebRequest(
				context, 1, this.callback);
		request.scanConfirm(ms, sw_name, timestamp, orderNo, "SHIP", 
				"single_scan", "55", confirmFlag, "SHIP_UI", sw_houseId, "处理中,请稍后...");
	}
	
	/**
	 * 获取服务器明细（发货、收货）
	 */
	private void queryDetailList(String sessionId){
		// Overwritten on each call, so when several ids are queried in a row it holds the last
		// one.
		this.sessionId = sessionId;
		try{
			String sw_name = (String) PreferenceUtils.getValue(OrderCaptureScanActivity.this,
					"melnoLix_House_Client_SP", "XMPP_USERNAME", "");
			String sw_houseId = (String) PreferenceUtils.getValue(OrderCaptureScanActivity.this,
					"melnoLix_House_Client_SP", "SWITCH_HOUSE_ID", "");
			SessionRequest request = new SessionRequest(context,
					4, callback);
			// Long.valueOf throws on a non-numeric id. The catch prints the error, and no request
			// is sent for that id.
			request.getSessionById(sw_name, Long.valueOf(sessionId) , sw_houseId, "获取明细列表，请稍后...");
		} catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		// Read on every creation, replacing the static value that any earlier instance left.
		orderType = getIntent().getIntExtra(queryOrderTypeKey, 2);
		scanMode = 0; //恒定为单次扫描
		
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		viewfinderView.setShowTips(true);
		viewfinderView.setTipsRectTop(false);
		viewfinderView.setTextSpacing(20);
		viewfinderView.setTipsStr(getResources().getString(R.string.node_scan_tips));
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		hasSurface = false;
		captureManager = new CaptureManager(this);
		
		quickInputLayout = (LinearLayout)findViewById(R.id.delivert_scan_quick_input_layout);
		singleInputLayout = (RelativeLayout)findViewById(R.id.delivert_scan_single_input_layout);
		rightButton = (Button)findViewById(R.id.delivert_scan_right_img);
		titleView = (TextView)findViewById(R.id.delivert_scan_title);
		summaryView = (TextView)findViewById(R.id.delivert_scan_quick_top_txt);
		singleInputEdit = (EditText)findViewById(R.id.delivert_scan_single_top_input);
		
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Parses the server text as HTML and converts every link in it through makeSpanClickable.
	 * Exceptions are swallowed: if Html.fromHtml fails the result is null, and if a later step
	 * fails the partly converted builder is returned.
	 */
	public CharSequence toClickableText(String s) {  
		SpannableStringBuilder strBuilder = null;
		try {
			Spanned spannedString = Html .fromHtml(s);
			strBuilder = new SpannableStringBuilder(spannedString);
			URLSpan[] urls = strBuilder.getSpans(0, spannedString.length(),	URLSpan. class );
			for (URLSpan span : urls) {
				 makeSpanClickable(strBuilder, span);
			}
		} catch (Exception e) {}
		return  strBuilder;
	}
	
	/**
	 * 请求失败处理
	 * @param type
	 * @param values
	 */
	@Override
	protected void showError(int type, KeyValue values) {
		// The preview restarts before the error is shown, so scanning resumes behind the dialog or
		// the summary text.
		restartPreviewAfterDelay(0);
		
		String msg = values.getValue();
		// Series errors (type 2) go into the summary bar in the fail style and keep the totals
		// visible. All other types show a dialog instead.
		if(2 == type) {
			// A reply that contains "<html>" is a page rather than a message, so a fixed text
			// replaces it.
			if (!TextUtils.isEmpty(msg) && msg.contains("<html>")) {
				msg = "因异外情况操作失败!";
			}
			
			loadingDialog.cancel();
			summaryView.setBackgroundResource(R.drawable.scan_fail_btn_corners);
			// A null message falls back to the code that was sent. For example, the bar shows
			// totals 3 and 7 on the first line and the code on the second.
			if(msg == null) {
				summaryView.setText("总单数：" + orderCount + "      总件数: " + itemCount + "\n " + currentCode);
			} else {
				summaryView.setText("总单数：" + orderCount + "      总件数: " + itemCount + "\n " + msg);				
			}
			
		} else {
			if (!TextUtils.isEmpty(msg) && msg.contains("<html>")) {
				msg = "因异外情况操作失败!";
			}
			
			// The literal string "null" is treated the same as an empty message.
			if(TextUtils.isEmpty(msg) || "null".equals(msg)) {
				msg = "因异外情况操作失败!";
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("温馨提示");
			builder.setMessage(msg);
			builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
			builder.show();
			
		}
	}

	/**
	 * 请求结果处理
	 * @param dataType
	 * @param data
	 */
	@Override
	protected void onDataResponse(int dataType, String data) {
		// dataType carries the request code, and each branch below handles the reply of one submit
		// method or of the detail query.
		restartPreviewAfterDelay(0);

		if (dataType == 0) {
			loadingDialog.dismiss();
			DMessage message = JsonUtils.fromJson(data.trim(), DMessage.class);
			if (message != null && !TextUtils.isEmpty(message.getMessage())) {
				// The reply's message field holds the session ids, for example "11,12", and each
				// id starts one detail query. queryDetailList sends those queries with request
				// code 4, the value tested by the last branch below.
				sessionIds = message.getMessage();
				
				String[] split = sessionIds.split(",");
				for (int i = 0; i < split.length; i++) {
					 queryDetailList(split[i].toString());
				}				
			} else {
				// Without session ids, the raw reply is shown, with each <br/> turned into a line
				// break.
				String msg = data.replaceAll("<br/>", "\n");
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("温馨提示");
				builder.setMessage(msg);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
				builder.show();
			}

		} else if (dataType == 1) {
			loadingDialog.dismiss();
			String messageId = "";
			try {
				JSONObject jsonObject = new JSONObject(data);
				messageId = jsonObject.optString("messageId", "");
			} catch (Exception e) { }

			// A messageId of "-1" sends the whole reply to TaskUIConfirmActivity. A parse failure
			// leaves messageId empty, so the reply falls through to the dialog.
			if (messageId != null && "-1".equals(messageId)) {
				Intent intent = new Intent(this, TaskUIConfirmActivity.class);
				Bundle bundle = new Bundle();

				intent.putExtra("TaskFlagKey", "SHIPNodes");
				intent.putExtra("DmessageKey", data);
				intent.putExtras(bundle);
				intent.putExtra("userID", getIntent().getStringExtra("userID"));
				intent.putExtra("groupCode", "SHIP");
				intent.putExtra("operationType", timestamp);
				intent.putExtra("messageType", "55");
				intent.putExtra("timestatims", timestamp);
				intent.putExtra("ishandleDecode", lastCode);
				startActivity(intent);
			} else {
					// Any other reply is shown as HTML text with tappable links in a dialog that
					// cannot be cancelled.
					View layout = LayoutInflater.from(this).inflate(
							R.layout.sing_form_dialoglayout, null);
					TextView scanInfo = (TextView)layout
							.findViewById(R.id.sing_from_content);
					scanInfo.setText(toClickableText(data));
					scanInfo.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					
					// setTextIsSelectable exists only from API 14 onward, which is why the version
					// is checked.
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						scanInfo.setTextIsSelectable(true);
					}
					// LinkMovementMethod is what lets the ClickableSpans react to taps.
					scanInfo.setMovementMethod(LinkMovementMethod.getInstance());
					
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setCancelable(false);
					builder.setTitle("发货扫描");
					builder.setView(layout);
					
					builder.setPositiveButton("关闭",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {	
									long currentTime = System.currentTimeMillis();
									// The int cast keeps only the low 32 bits of the millisecond
									// time, so the string can be negative. onCreate and onResume
									// use the same cast.
									timestamp = String.valueOf((int)currentTime);							
									finish();
								}
							});
		
					builder.show();
			}
		} else if(dataType == 2) {
			String messageId = "";
			String orderNos = "";
			String orderId = "";
			String orderNum = "";//单数
			String detailNum = "";//明细数量
			boolean beReturn = false;
			// A parse failure leaves the defaults in place. A non-JSON reply then skips the first
			// three branches and reaches the counting branch, where its own parse fails and it
			// lands in the text dialog.
			try {
				JSONObject jsonObject = new JSONObject(data);
				orderNos = jsonObject.optString("beMore", "");
				messageId = jsonObject.optString("messageId", "");
				beReturn = jsonObject.optBoolean("beReturn");
				orderId = jsonObject.optString("orderId", "");
			} catch (Exception e) {
			}

			// The checks run in order: messageId "-1", then a non-empty beMore, then beReturn,
			// then counting. A reply that matches several of them takes only the first.
			if (messageId != null && "-1".equals(messageId)) {
				loadingDialog.dismiss();
				try {
					Intent intent = new Intent(this, TaskUIConfirmActivity.class);
					Bundle bundle = new Bundle();

					intent.putExtra("TaskFlagKey", "NewNodes");
					intent.putExtra("DmessageKey", data);
					intent.putExtras(bundle);
					intent.putExtra("userID", getIntent().getStringExtra("userID"));
					if (2 == orderType) {
						intent.putExtra("groupCode", "SHIP");
					} else {
						intent.putExtra("groupCode", "RECEIVE");
					}
					intent.putExtra("operationType", timestamp);
					intent.putExtra("messageType", "55");
					intent.putExtra("timestatims", timestamp);
					intent.putExtra("ishandleDecode", lastCode);
					startActivity(intent);
				} catch (Exception e) {}
			} else if(null != orderNos && !"".equals(orderNos)){
				// Only one order info dialog is shown at a time.
				if(scanInfoDialog != null && scanInfoDialog.isShowing()) {
					scanInfoDialog.dismiss();
				}
				
				// The full reply is also parsed into ScanOrderInfo for the dialog, and the dialog
				// title comes from the scanTitleType extra.
				ScanOrderInfo scanOrderInfo = JsonUtils.fromJson(data, ScanOrderInfo.class);
				scanInfoDialog = new ScanOrderDialog(this);
				scanInfoDialog.setTitleText(getIntent().getStringExtra("scanTitleType"));
				scanInfoDialog.setCanceledOnTouchOutside(false);
				scanInfoDialog.setCancelable(false);
				scanInfoDialog.showOrderInfo(scanOrderInfo);
				scanInfoDialog.setConfirmClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						scanInfoDialog.dismiss();
					}
				});
			} else if(beReturn) {
				// A beReturn reply opens the order detail screen for orderId instead of counting.
				Intent intent = new Intent(this, OrderDetailListActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
			} else {
				try {
					JSONObject jsonObject = new JSONObject(data);
					orderNum = jsonObject.optString("orderNum", "");//单数
					detailNum = jsonObject.optString("detailNum", "");//明细数量

					if(scannedOrders != null) {
						if(scannedOrders.size() > 0) {
							// The totals grow only for a code not yet in scannedOrders. Scanning A
							// with orderNum 1 and detailNum 3 gives 1 and 3. Scanning A again
							// leaves both at 1 and 3, and the summary bar is not updated.
							if(scannedOrders.indexOf(currentCode) == -1) {
								// A missing or non-numeric orderNum or detailNum makes
								// Integer.valueOf throw NumberFormatException, which the catch
								// below handles as a reply that is not a count.
								orderCount += Integer.valueOf(orderNum);
								itemCount += Integer.valueOf(detailNum);
								summaryView.setBackgroundResource(R.drawable.scan_success_btn_corners);
								summaryView.setText("总单数：" + orderCount + "      总件数: " + itemCount + "\n " + currentCode);
							}
						} else {
							// An empty list has nothing to compare against, so the first code
							// always counts.
							orderCount += Integer.valueOf(orderNum);
							itemCount += Integer.valueOf(detailNum);
							summaryView.setBackgroundResource(R.drawable.scan_success_btn_corners);
							summaryView.setText("总单数：" + orderCount + "      总件数: " + itemCount + "\n " + currentCode);
						}
					} 
					
					// Reached only when both counts parsed, so a failed reply does not mark the
					// code as counted. A repeated code is added again, but indexOf needs only one
					// copy.
					scannedOrders.add(currentCode);
					
				} catch (JSONException | NumberFormatException e) {
					// A reply that is not JSON, or holds no numeric counts, is shown as plain
					// text, and an empty reply is ignored.
					if (!TextUtils.isEmpty(data)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(data);
						builder.setTitle("连续扫描");
						builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
	
						builder.create().show();
					}
				}
			}
		} else if(dataType == 4) {
			// Passes the id that queryDetailList last stored, and openSessionTask counts it toward
			// the expected replies.
			openSessionTask(data, Long.valueOf(sessionId));
		}
	}
	
	@Override
	public void onScanResult(Result result, Bitmap barcode,
			float scaleFactor) {
		super.onScanResult(result, barcode, scaleFactor);

		// Each code is compared with the previous one, so a barcode that stays in view is decoded
		// again and again but sent once. A different code in between allows it to be sent again.
		if (!lastCode.equals(result.getText())) {
			lastCode = result.getText();

			if (TextUtils.isEmpty(result.getText())) {
				 // Every path that does not send a request must call restartPreviewAfterDelay, or scanning
				 // stays paused.
				 restartPreviewAfterDelay(0);
			} else {
				 handleScanCode(result.getText());
			}
		} else {
			 restartPreviewAfterDelay(0);
		}
	}
	
	@Override
	protected void onSpecialResponse(int msgType, String message) {
		// The preview restarts before the dialog opens, so scanning can go on while the user
		// decides. The dialog resends currentCode, the last ship or series code.
		restartPreviewAfterDelay(0);
		showConfirmDialog(message, currentCode);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_delivery_receiver_scan_activity);

		// Stays on screen until locationHandler receives a location and dismisses it.
		loadingDialog = new LoadingDialog(context);
		loadingDialog.setMessage(getResources().getString(R.string.arrive_options_location));
		loadingDialog.show();
		
		initViews();
		updateTitle();

		// 定位
		startLocation(locationHandler, context);
		// The handler runs only after onCreate returns, so this timestamp exists before the camera
		// can deliver any scan.
		long currentTime = System.currentTimeMillis();
		timestamp = String.valueOf((int)currentTime);	
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The preview stays hidden until a location arrives, and locationHandler shows it again.
		if (TextUtils.isEmpty(location)) {
			surfaceView.setVisibility(View.INVISIBLE);
		}
		
		long currentTime = System.currentTimeMillis();
		timestamp = String.valueOf((int)currentTime);	
		
		// Sessions cached by openSessionTask are dropped whenever the activity resumes, for
		// example after returning from the task or list screen. parseLong throws on a non-numeric
		// id.
		if(sessionIds != null && sessionIds.length() > 0){ //去掉指定onSession
			String[] split = sessionIds.split(",");
			for (int i = 0; i < split.length; i++) {
				MessageSessionCache.getInstance().removeSession(Long.parseLong(split[i]));
			}
		}
	}

	// 确认发件扫描（连续扫描）扫描完成
	public void quickInputBtn(View v) {
		// Shows the success toast and closes the activity without sending anything more.
		showToastById(R.string.delivery_scan_success);
		finish();
	}

	// 返回
	public void scanBack(View v) {
		finish();
	}

	// 单次扫描
	public void singleInputBtn(View v) {
		// Setting lastCode makes the camera skip this same code if it is scanned afterwards.
		lastCode = singleInputEdit.getText().toString();
		handleScanCode(singleInputEdit.getText().toString());
	}

	// 切换扫描按钮
	public void swtichScanClick(View v) {
		 // Restarting the preview and clearing lastCode let the code just scanned be sent again in
		 // the new mode.
		 restartPreviewAfterDelay(0);
		lastCode = "";
		// Continuous mode shows the quick layout with its totals bar. Single mode shows the layout
		// with the typed-input field.
		if (scanMode == 0) {
			scanMode = 1;
			quickInputLayout.setVisibility(View.VISIBLE);
			singleInputLayout.setVisibility(View.GONE);
			rightButton.setText(R.string.delivery_scan_single_btn);
			if(2 == orderType){
				titleView.setText(R.string.delivery_scan_quick_title);
			}else{
				titleView.setText(R.string.receiver_scan_quick_title);
			}
		} else {
			scanMode = 0;
			quickInputLayout.setVisibility(View.GONE);
			singleInputLayout.setVisibility(View.VISIBLE);
			rightButton.setText(R.string.delivery_scan_quick_btn);
			if(2 == orderType){
				titleView.setText(R.string.delivery_scan_single_title);
			}else{
				titleView.setText(R.string.receiver_scan_single_title);
			}
		}
	}
}
