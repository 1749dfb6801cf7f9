/*
 * Two-step scan screen. An order code is scanned or typed and checked with checkExistsOrder (task
 * 1); box codes are then scanned and bound to that order with bindOrderBoxNo (task 2). scanMode
 * selects the step. A successful task 1 switches to box mode and copies lastScanResult into
 * scannedOrderCode, and the next button returns to order mode. Login name and house id are read
 * from the shared preferences on each request, and both success and error paths restart the camera
 * preview.
 */
package com.solmelor.house.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.Result;
import com.melnolix.android.common.util.PreferenceUtils;
import com.melnolix.android.common.component.model.KeyValue;
import com.melnolix.android.common.widget.zxing.decoding.CaptureManager;
import com.melnolix.android.common.widget.zxing.view.ScanCaptureBaseActivity;
import com.melnolix.android.common.widget.zxing.view.ViewfinderView;
import com.solmelor.house.R;
import com.solmelor.house.request.LocationOrderRequest;

public class BindingBoxCodeScanCaptureActivity extends ScanCaptureBaseActivity{
	
	private EditText boxCodeInput;
	private Button nextButton;
	
	private TextView titleText;
	
	/**
	 * Set only when task 1 succeeds. bindBoxCode sends it as the order for every box until another
	 * order is verified.
	 */
	private String scannedOrderCode = "";
	
	// 扫码模式,0：订单，1：箱号
	private int scanMode = 0;
	
	/**
	 * Repeated identical decodes are skipped, so the same code is not sent twice in a row. A
	 * failed request clears it, so rescanning the same code sends it again.
	 */
	private String lastScanResult = "";

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.layout_binding_boxcode_scan_capture_activity);
		
		initViews();
	}
	
	/**
	 * Request id 1 marks the order check; onDataResponse uses the taskId to choose the next step.
	 */
	private void queryOrderByCode(String orderCode) {
		// get login name and house id from preference
		String loginName = (String) PreferenceUtils.getValue(this,
				"melnoLix_House_Client_SP", "XMPP_USERNAME", "");
		String houseId = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "SWITCH_HOUSE_ID", "");
		LocationOrderRequest request = new LocationOrderRequest(context, 1, callback);
		request.checkExistsOrder(loginName, orderCode, houseId, "检查单号...");
	}
	
	private void bindBoxCode(String boxCode) {
		// get login name and house id from preference
		String loginName = (String) PreferenceUtils.getValue(this,
				"melnoLix_House_Client_SP", "XMPP_USERNAME", "");
		String houseId = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "SWITCH_HOUSE_ID", "");
		LocationOrderRequest request = new LocationOrderRequest(context, 2, callback);
		request.bindOrderBoxNo(loginName, scannedOrderCode, boxCode, houseId, "检查单号...");
	}
	
	@Override
	protected void showError(int taskId, KeyValue keyValue) {
		beepManager.playErrorSound();
		showToast(keyValue.getValue());
		lastScanResult = "";
		restartPreviewAfterDelay(0L);
	}

	@Override
	protected void onDataResponse(int taskId, String response) {
		beepManager.playSuccessSound();
		if (taskId == 1) {
			scanMode = 1;
			
			titleText.setText("扫描箱码");
			boxCodeInput.setHint("请输入箱号");
			nextButton.setVisibility(View.VISIBLE);
			
			// lastScanResult still holds the code that was sent, whether it came from onScanResult
			// or the input button. Example: order "A1" succeeds, so later box scans "B1" and "B2"
			// bind to "A1".
			scannedOrderCode = lastScanResult;
			
			restartPreviewAfterDelay(0L);
		}
		else if (taskId == 2) {
			showToast("箱号绑定成功");
			// Box mode and lastScanResult are kept, so a different box can be scanned next, but
			// the same box code is skipped as a repeat.
			restartPreviewAfterDelay(0L);
		}
	}
	
	private void initViews() {
		// These fields belong to ScanCaptureBaseActivity and are looked up by id, so this must run
		// after setContentView.
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		viewfinderView.setShowTips(true);
		viewfinderView.setTextSpacing(20);
		viewfinderView.setTipsRectTop(false);
		viewfinderView.setTipsStr(getResources().getString(R.string.node_scan_tips));
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		hasSurface = false;

		captureManager = new CaptureManager(this);

		titleText = (TextView)findViewById(R.id.binding_boxcode_scan_capture_title);
		boxCodeInput = (EditText)findViewById(R.id.binding_boxcode_top_input);
		nextButton = (Button)findViewById(R.id.binding_boxcode_next_btn);
		
	}

	@Override
	public void onScanResult(Result rawResult, Bitmap barcode, float scaleFactor) {
		super.onScanResult(rawResult, barcode, scaleFactor);
		// An empty decode is still stored in lastScanResult but is not sent; the preview just
		// restarts.
		if (!lastScanResult.equals(rawResult.getText())) {
			lastScanResult = rawResult.getText();
			if (TextUtils.isEmpty(rawResult.getText())) {
				restartPreviewAfterDelay(0L);
			} else {
				
				if (scanMode == 0) {
					queryOrderByCode(rawResult.getText());
				}
				else {
					bindBoxCode(rawResult.getText());
				}
			}
		} else {
			restartPreviewAfterDelay(0L);
		}
	}
	
	public void bindingBoxCodeInputBtn(View view) {
		// The typed text, empty included, becomes lastScanResult and is sent for the current mode.
		// A later scan of the same text is then skipped as a repeat.
		lastScanResult = boxCodeInput.getText().toString();
		if (scanMode == 0) {
			queryOrderByCode(lastScanResult);
		}
		else {
			bindBoxCode(lastScanResult);
		}
	}
	
	public void bindingBoxCodeNextBtn(View view) {
		// Returns to order mode. scannedOrderCode and lastScanResult keep their values until the
		// next order is sent.
		scanMode = 0;
		titleText.setText("扫描订单");
		boxCodeInput.setHint("请输入单号或客户单号");
		nextButton.setVisibility(View.GONE);
	}
	
	public void scanBack(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
