/*
 * Sends each scanned or typed order code with stowOrder, adding the userID, locationId and shipID
 * extras from the starting intent. Each reply opens a dialog whose OK button restarts the preview;
 * a success also records the code in addedOrderCodes and clears the input. On error, the dialog
 * says the order is already present when the input matches a DisCode in the "orders" extra, or, if
 * that list is missing or empty, a code added in this session; otherwise it shows the server
 * message.
 */
package com.solmelor.house.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.Result;
import com.melnolix.android.common.component.model.KeyValue;
import com.melnolix.android.common.widget.zxing.decoding.CaptureManager;
import com.melnolix.android.common.widget.zxing.view.ScanCaptureBaseActivity;
import com.melnolix.android.common.widget.zxing.view.ViewfinderView;
import com.solmelor.house.R;
import com.solmelor.house.request.SessionRequest;
import com.solmelor.house.model.DispatchOrderDetail;

import java.util.ArrayList;
import java.util.List;

public final class CaptureActivity extends ScanCaptureBaseActivity {

	private EditText codeInput;
	private String lastScanCode="";
	
	/**
	 * Created on the first success; until then it is null, which showError treats as no added
	 * codes.
	 */
	private List<String> addedOrderCodes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);

		codeInput = (EditText) findViewById(R.id.binding_boxcode_top_input);

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		viewfinderView.setShowTips(true);
		viewfinderView.setTextSpacing(20);
		viewfinderView.setTipsRectTop(false);
		viewfinderView.setTipsStr(getResources().getString(R.string.node_scan_tips));
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		hasSurface = false;

		captureManager = new CaptureManager(this);
	}

	

	@Override
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	public void bindingBoxCodeInputBtn(View view) {

		submitOrder(codeInput.getText().toString());
	}
	
	private void submitOrder(String orderCode) {
		// Every submission uses task id 1. The intent extras are passed on as read, null if the
		// starting intent lacks them.
		SessionRequest tagRequest = new SessionRequest(context, 1, callback);
		tagRequest.stowOrder(getIntent().getStringExtra("userID"),
				getIntent().getStringExtra("locationId"),
				orderCode,
				getIntent().getStringExtra("shipID"),
				"处理中请稍后...");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void showError(int taskId, KeyValue keyValue) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		beepManager.playErrorSound();
		List<DispatchOrderDetail> dodl = (List<DispatchOrderDetail>) getIntent().getSerializableExtra("orders");
		// Each pass sets the message and a match breaks the loop, so the last write wins. Example:
		// orders [A, B] with input "B": pass A sets the server text, then pass B sets the
		// duplicate text and stops.
		if(dodl!=null&&dodl.size()>0){
			for (DispatchOrderDetail dispatchOrderDetail : dodl) {
				if(codeInput.getText().toString().equals(dispatchOrderDetail.getDisCode())){
					builder.setMessage("该订单已存在调度单中");
					break;
				}else{
					builder.setMessage(keyValue.getValue());
				}
			}
		}else{
			// addedOrderCodes is consulted only when the orders extra is missing or empty.
			if(addedOrderCodes!=null){
				for (String addedCode : addedOrderCodes) {
					if(codeInput.getText().toString().equals(addedCode)){
						builder.setMessage("该订单已存在调度单中");
						break;
					}else{
						builder.setMessage(keyValue.getValue());
					}
				}
			}else{			
				builder.setMessage(keyValue.getValue());
			}
		}
		// The preview stays paused until the user confirms, because it restarts only in this
		// button handler.
		builder.setPositiveButton("确定" , new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				restartPreviewAfterDelay(0L);
			}
		});
		builder.show();
	}
	
	

	@Override
	protected void onDataResponse(int taskId, String response) {
		beepManager.playSuccessSound();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("添加订单成功");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				restartPreviewAfterDelay(0L);
			}
		});
		builder.show();
		// show() does not wait for the dialog to close, so the code is recorded and the input
		// cleared at once.
		if (addedOrderCodes == null) {
			addedOrderCodes = new ArrayList<String>();
		}
		addedOrderCodes.add(codeInput.getText().toString());
		codeInput.setText("");
	}

	@Override
	public void onScanResult(Result rawResult, Bitmap barcode, float scaleFactor) {
		super.onScanResult(rawResult, barcode, scaleFactor);
		
		// Any decode other than lastScanCode is written into codeInput before it is submitted.
		// This matters because showError and onDataResponse read the code from the input, not from
		// the decode.
		if (!lastScanCode.equals(rawResult.getText())) {
			codeInput.setText(rawResult.getText());
			if (TextUtils.isEmpty(rawResult.getText())) {
				restartPreviewAfterDelay(0L);
			} else {
			
					submitOrder(rawResult.getText());
				
			}
		} else {
			restartPreviewAfterDelay(0L);
		}
		
	}

	public void scanBack(View view) {
		finish();
	}
	
}
