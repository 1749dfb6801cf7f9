/*
 * Runs a camera scan screen that submits each newly scanned code to the server together with the
 * device location, then reacts to the server's reply. onCreate shows a loading dialog and starts
 * location updates. Each message to locationHandler stores the location, shows the preview and
 * dismisses the dialog. onScanResult drops a code equal to the previous one and otherwise calls
 * sendLocation, which sends request code 1 through the shared callback. The reply arrives in
 * onDataResponse or showError, which either open another screen, show a dialog or restart the
 * preview. The title, group code, operation type, message type and timestamp come from the
 * launching screen's intent extras and are forwarded with every request.
 */
package com.solmelor.house.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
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
import com.solmelor.house.application.MelnolixWLHouseApplication;
import com.solmelor.house.model.ScanOrderInfo;
import com.solmelor.house.model.UMessage;
import com.solmelor.house.model.UUI;
import com.solmelor.house.request.LocationScanRequest;
import com.solmelor.house.widget.alert.AlertConfirmDialog;
import com.solmelor.house.widget.alert.ScanOrderDialog;

import org.json.JSONObject;

/**
 * 节点扫描捕获
 * 
 */
public class NodeScanCaptureActivity extends ScanCaptureBaseActivity {

	/**
	 * Shown from onCreate until the first location message arrives, so no scan can happen before a
	 * location is known.
	 */
	private LoadingDialog loadingDialog;
	private String scanTitleType;
	private String groupCode;
	private String operationType;
	private String messageType;
	/**
	 * Read from the "timestatims" extra; it is passed unchanged with each request and to the
	 * confirm screen, so one scan session shares one value.
	 */
	private String timestamp;

	private Long messageId;
	private LinearLayout resultLayout;
	private TextView resultText;
	private TextView titleText;
	/**
	 * Code of the last submitted scan. It starts empty, so the first non-empty scan always counts
	 * as new. It also fills the error text when no message is given and is passed on as
	 * "ishandleDecode".
	 */
	private String lastScanCode = "";
	/**
	 * Holds the string from the latest location message; sendLocation sends whatever it holds at
	 * the moment of the scan.
	 */
	private String locationValue = ""; // 定位

	/**
	 * Kept in a field so that a dialog still showing is dismissed before a new order dialog
	 * replaces it.
	 */
	private ScanOrderDialog orderDialog = null;

	/**
	 * Must run after setContentView because it looks up views. Both shown launching screens set
	 * all five extras read here; a missing extra reads as null.
	 */
	private void initViews() {

		// 取景框
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		viewfinderView.setShowTips(false);// 不显示提示
		viewfinderView.setTipsRectTop(false);
		// 主要显示surfaceView
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		// 是否有预览
		hasSurface = false;
		// 扫描管理器
		captureManager = new CaptureManager(this);

		resultLayout = (LinearLayout) findViewById(R.id.node_scan_capture_result_layout);

		resultText = (TextView) findViewById(R.id.node_scan_capture_result_txt);

		titleText = (TextView) findViewById(R.id.node_scan_capture_title);

		// 获取扫描类型，上一个页面传过来的
		scanTitleType = this.getIntent().getStringExtra("scanTitleType");
		// 组的Code值
		groupCode = this.getIntent().getStringExtra("groupCode");
		// 操作类型
		operationType = this.getIntent().getStringExtra("operationType");
		// 消息类型
		messageType = this.getIntent().getStringExtra("messageType");

		// 作为唯一的时间戳
		timestamp = this.getIntent().getStringExtra("timestatims");

		// 标题 内容
		titleText.setText(scanTitleType);
	}

	/**
	 * 开始传输扫到的 UI 数据结果
	 * 
	 * @param location
	 */
	private void sendLocation(String location) {
		// Builds a message whose button is the screen title and whose single UI entry, named 定位点
		// with type "st", carries locationValue. The scanned code travels separately as the
		// location argument. Request code 1 routes the reply to the requestCode == 1 branches of
		// showError and onDataResponse.
		UMessage message = new UMessage();
		message.setMessageId(messageId);
		message.setButton(scanTitleType);
		UUI uui = new UUI();
		uui.setName("定位点");
		uui.setType("st");
		uui.setValue(locationValue);
		message.addUI(uui);

		// 获取用户名
		String username = (String) PreferenceUtils.getValue(context,
				"melnoLix_House_Client_SP", "XMPP_USERNAME", "");
		// 获取houseId
		String houseId = (String) PreferenceUtils.getValue(NodeScanCaptureActivity.this,
				"melnoLix_House_Client_SP", "SWITCH_HOUSE_ID", "");

		// 将其转换为 JSON 字符串
		String messageJson = JsonUtils.toJson(message);

		// 设置节点请求的 请求
		LocationScanRequest locationScanRequest = new LocationScanRequest(
				context, 1, callback);
		// 发送网络请求
		locationScanRequest.scanLocationWithShipUi(messageJson, username, houseId,
				timestamp, location, groupCode, operationType, messageType,
				"", "", "处理中请稍后...");
	}

	/**
	 * Only request code 1 is handled. An HTML error body becomes a generic failure text, and the
	 * literal string "null" becomes the "order not dispatched" text. For example, a value of
	 * "null" shows "总单数：0 总件数: 0" followed by 订单未调度，请核实。 on a red background.
	 */
	@Override
	protected void showError(int requestCode, KeyValue keyValue) {
		String errorMessage = keyValue.getValue();
		if (requestCode == 1) {
			if (!TextUtils.isEmpty(errorMessage)
					&& errorMessage.contains("<html>")) {
				errorMessage = "因异常情况操作失败!";
			}
			if ("null".equals(errorMessage)) {
				errorMessage = "订单未调度，请核实。";
			}
			resultLayout.setBackgroundResource(R.drawable.corners_red);
			// A real null value has no text to show, so the scanned code is displayed in its
			// place.
			if (errorMessage == null) {
				resultText.setText("总单数：0      总件数: 0\n " + this.lastScanCode);
			} else {
				resultText.setText("总单数：0      总件数: 0\n " + errorMessage);
			}
			beepManager.playErrorSound();
			// The 6000 ms delay keeps the error on screen for 6 seconds before scanning resumes.
			restartPreviewAfterDelay(6000L);
			// Clearing the last code lets the same code be submitted again after a failure;
			// otherwise onScanResult would skip it as a repeat.
			lastScanCode = "";
		}
	}

	/**
	 * Fields are read with opt defaults. If the reply is not a JSON object, messageId stays "" and
	 * beMore stays empty, so control falls to the driver-info branch, where the second parse fails
	 * too and the raw text is shown. Branch order is: messageId "-1", then a non-empty beMore,
	 * then beReturn, then driver info.
	 */
	@Override
	protected void onDataResponse(int requestCode, String resultString) {
		if (requestCode == 1) {
			// 正常返回
			resultLayout.setBackgroundResource(R.drawable.corners_theme_blue);

			String messageId = "";
			String beMore = "";
			String orderId = "";
			boolean beReturn = false;
			try {
				JSONObject json = new JSONObject(resultString);
				beMore = json.optString("beMore", "");
				messageId = json.optString("messageId", "");
				// A missing beReturn key reads as false.
				beReturn = json.optBoolean("beReturn");
				orderId = json.optString("orderId", "");
			} catch (Exception e) {
			}

			// A messageId of "-1" opens the confirm screen with the raw reply and the same session
			// extras. The preview is not restarted on this path.
			if (messageId != null && "-1".equals(messageId)) {
				beepManager.playSuccessSound();
				try {
					// 跳转UI 的页面
					String userName = (String) PreferenceUtils.getValue(this,
							"melnoLix_House_Client_SP", "XMPP_USERNAME", "");
					Intent intent = new Intent(NodeScanCaptureActivity.this,
							TaskUIConfirmActivity.class);
					Bundle mBundle = new Bundle();
					intent.putExtra("TaskFlagKey", "NewNodes");
					intent.putExtra("DmessageKey", resultString);
					intent.putExtras(mBundle);
					intent.putExtra("userID", userName);
					// 从上个Activity中获取的值
					intent.putExtra("groupCode", groupCode);
					intent.putExtra("operationType", operationType);
					intent.putExtra("messageType", messageType);
					// 唯一的时间戳
					intent.putExtra("timestatims", timestamp);
					// 扫到的代码
					intent.putExtra("ishandleDecode", lastScanCode);
					// 上一个面的标题值
					intent.putExtra("scanTitleType", scanTitleType);

					startActivity(intent);
				} catch (Exception e) {
				}
			} else {
				// A non-empty beMore takes precedence over beReturn when both are present.
				if (beMore != null && !"".equals(beMore)) {
					if (orderDialog != null && orderDialog.isShowing()) {
						orderDialog.dismiss();
					}
					// 有值则弹窗
					ScanOrderInfo orderInfo = JsonUtils.fromJson(resultString,
							ScanOrderInfo.class);
					// 自定义弹窗显示提示信息
					orderDialog = new ScanOrderDialog(
							NodeScanCaptureActivity.this);
					orderDialog.setTitleText(this.getIntent().getStringExtra(
							"scanTitleType"));
					// The dialog cannot be dismissed by touch or back; only its confirm button
					// closes it.
					orderDialog.setCanceledOnTouchOutside(false);
					orderDialog.setCancelable(false);
					orderDialog.showOrderInfo(orderInfo);
					orderDialog
							.setConfirmClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									orderDialog.dismiss();
								}
							});
					// The preview restarts at once, while the order dialog is still showing.
					restartPreviewAfterDelay(0L);
				} else if (beReturn) {
					// 跳转订单详情
					Intent intent = new Intent(
							NodeScanCaptureActivity.this,
							OrderDetailListActivity.class);
					intent.putExtra("orderId", orderId);
					// Leaves for the order detail screen without restarting the preview.
					startActivity(intent);
				} else {
					try {
						JSONObject json = new JSONObject(resultString);
						String driverName = json.optString("driverName", "");
						String mobileTel = json.optString("mobileTel", "");
						String vehicleNo = json.optString("vehicleNo", "");
						String dateStr = json.optString("dateStr", "");
						// The title loses every "-" and every "车辆" before "时间：" is appended. For
						// example, the title "A-车辆进场" yields "A进场时间：" followed by dateStr.
						String dataMessage = "司机姓名：" + driverName + "\n车牌号："
								+ vehicleNo + "\n手机号： " + mobileTel
								+ "\n"
								+ scanTitleType.replace("-", "").replace("车辆", "")
								+ "时间：" + dateStr;

						// The dialog's constructor shows it, and the preview restarts only from its
						// cancel listener.
						final AlertConfirmDialog dataMessageDialog = new AlertConfirmDialog(
								NodeScanCaptureActivity.this);
						// Per the note above, scanning stays paused until the close button's
						// listener restarts it.
						dataMessageDialog.setTitleText(scanTitleType);
						dataMessageDialog.setContentText(dataMessage);
						dataMessageDialog.setCanceledOnTouchOutside(false);
						dataMessageDialog.setConfirmText(R.string.confirm);
						dataMessageDialog.setCancelText(R.string.close);
						// 点击事件
						dataMessageDialog
								.setCancelClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// 关闭弹窗
										dataMessageDialog.dismiss();
										restartPreviewAfterDelay(0L);
									}
								});
					} catch (Exception e) {
						// When the reply is not a JSON object, it is shown verbatim in the same
						// kind of dialog. An empty reply shows nothing, and the preview is not
						// restarted here.
						if (!TextUtils.isEmpty(resultString)) {
							final AlertConfirmDialog dataMessageDialog = new AlertConfirmDialog(
									NodeScanCaptureActivity.this);
							dataMessageDialog.setTitleText(scanTitleType);
							dataMessageDialog.setContentText(resultString);
							dataMessageDialog.setCanceledOnTouchOutside(false);
							dataMessageDialog.setConfirmText(R.string.confirm);
							dataMessageDialog.setCancelText(R.string.close);
							// 点击事件
							dataMessageDialog
									.setCancelClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// 关闭弹窗
											dataMessageDialog.dismiss();
											restartPreviewAfterDelay(0L);
										}
									});
						}
					}
				}
				// The success sound for every branch other than "-1", which plays its own earlier.
				beepManager.playSuccessSound();
			}
		}
	}

	/**
	 * 扫描成功回调
	 */
	@Override
	public void onScanResult(Result result, Bitmap barcode, float scaleFactor) {
		super.onScanResult(result, barcode, scaleFactor);

		// 与上次扫码不同才进行提交
		if (!lastScanCode.equals(result.getText())) {
			lastScanCode = result.getText();
			((MelnolixWLHouseApplication) getApplication()).setScanResult(lastScanCode);

			// An empty decode still overwrites lastScanCode with "", and only the preview
			// restarts.
			if (!TextUtils.isEmpty(result.getText())) {

				// 上传扫码和定位信息
				sendLocation(result.getText());
			} else {
				restartPreviewAfterDelay(0L);
			}
		} else {
			restartPreviewAfterDelay(0L);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initViews, which looks up its views.
		setContentView(R.layout.layout_node_scan_capture_activity);

		loadingDialog = new LoadingDialog(context);
		loadingDialog.setMessage(getResources().getString(
				R.string.node_scan_capture_location));
		// Scanning is effectively blocked behind this dialog until locationHandler receives a
		// location.
		loadingDialog.show();

		// 初始化视图
		initViews();

		// 开启定位服务
		this.startLocation(locationHandler, context);

	}

	/**
	 * Runs for every location message, not just the first. Each one overwrites locationValue with
	 * msg.obj's string, so msg.obj must be non-null. The dismiss and the visibility change simply
	 * repeat on later messages.
	 */
	@SuppressLint("HandlerLeak")
	private Handler locationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			surfaceView.setVisibility(View.VISIBLE);
			// 定位坐标
			locationValue = msg.obj.toString();
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 外部返回监听
	 * 
	 * @param view
	 */
	public void scanBack(View view) {
		finish();
	}
}
