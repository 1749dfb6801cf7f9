/*
 * Pick-check scanning screen that runs in two steps under one requestId. Order codes are scanned
 * first, then box codes, and finally the server sums up the run. onCreate shows a loading dialog
 * and starts location, and the camera preview stays hidden until locationHandler gets a location.
 * Each scanned or typed code is sent as request 0 for an order or 1 for a box. The bottom button
 * moves to step 2 once an order is accepted, then sends request 2, whose counts can open
 * OrderSortDetailListActivity for this requestId.
 */
package com.solmelor.house.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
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
import com.solmelor.house.request.HouseWebRequest;
import com.solmelor.house.widget.alert.AlertConfirmDialog;

import java.util.Map;

/**
 * 拣货校验模块_订单扫描(包括订单详情、订单箱贴扫描_8位箱码，18为物流码)
 */
public class OrderSortCaptureScanActivity extends ScanCaptureBaseActivity {
    private TextView titleView, quickTopText;
    private Button bottomButton, rightImgButton;
    private EditText singleInput;
    private LoadingDialog progressDialog;
    /**
     * userName and houseId come from preferences in initViews; requestId tags every request of one
     * scanning session and is renewed in onCreate and onResume.
     */
    private String userName, houseId, requestId;

    private LinearLayout quickInputLayout = null;
    private RelativeLayout singleInputLayout = null;
    // 扫描到的码
    private String scannedCode = "";
    /**
     * Empty until the location handler fires; onResume keeps the preview invisible while it is
     * empty.
     */
    private String location = "";
    // 扫描步骤：1 扫订单，2 扫箱贴
    private int scanStep = 1;
    /**
     * codeType 1 sends box type "ET" and 2 sends "E"; swtichBoxCodeScanClick toggles it and each
     * reset puts it back to 1.
     */
    private int codeType = 1;
    /**
     * Set on the first successful order reply; it gates the move to step 2 and keeps requestId
     * unchanged across onResume.
     */
    private boolean orderScanned = false;


    /**
     * Receives the posted location result. It shows the camera preview, stores msg.obj as text,
     * closes the loading dialog and stops location, so a single fix is enough.
     */
    @SuppressLint("HandlerLeak")
    private Handler locationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            surfaceView.setVisibility(View.VISIBLE);
            // msg.obj must be non-null here, since toString is called on it directly.
            location = msg.obj.toString();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            stopLocation(context);
        }
    };

    /*** 初始化布局 **/
    private void initViews() {
        // An empty string is used when no user or house is stored.
        userName = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "XMPP_USERNAME", "");
        houseId = (String) PreferenceUtils.getValue(this, "melnoLix_House_Client_SP", "SWITCH_HOUSE_ID", "");

        codeType = 1;
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setShowTips(true);
        viewfinderView.setTipsRectTop(false);
        viewfinderView.setTextSpacing(20);
        viewfinderView.setTipsStr(getResources().getString(R.string.node_scan_tips));
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        hasSurface = false;
        captureManager = new CaptureManager(this);
        quickInputLayout = (LinearLayout) findViewById(R.id.order_sort_scan_quick_input_layout);
        singleInputLayout = (RelativeLayout) findViewById(R.id.order_sort_scan_single_input_layout);

        rightImgButton = (Button) findViewById(R.id.order_sort_scan_right_img);
        bottomButton = (Button) findViewById(R.id.rf_scan_single_top_btn);
        titleView = (TextView) findViewById(R.id.order_sort_scan_title);
        quickTopText = (TextView) findViewById(R.id.order_sort_scan_quick_top_txt);
        singleInput = (EditText) findViewById(R.id.order_sort_scan_single_top_input);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * 通讯失败 **
     */
    @Override
    protected void showError(int requestCode, KeyValue result) {
        // The preview is restarted on every failure so scanning can go on, and the error sound and
        // server message tell the user why.
        restartPreviewAfterDelay(0L);
        beepManager.playErrorSound();
        showToast(result.getValue());
    }

    /**
     * 通讯成功 **
     */
    @Override
    protected void onDataResponse(int requestCode, String responseString) {
        // Every reply restarts the preview first; the JSON is parsed into a Map once and then read
        // according to the request code.
        restartPreviewAfterDelay(0L);
        Map resultMap = JsonUtils.fromJson(responseString, Map.class);
        // 请求码0：扫描订单
        if (requestCode == 0) {
            beepManager.playSuccessSound();
            // The order counts as scanned even when the map is null or empty, so the bottom button
            // can still move to step 2.
            orderScanned = true;
            if (resultMap != null && !resultMap.isEmpty()) {
                // The quick panel shows scanNum and code from the reply, for example 总单数：3
                // followed by the code on a new line.
                quickTopText.setText("总单数：" + resultMap.get("scanNum") + "\n " + resultMap.get("code"));
                quickInputLayout.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 1) {
            // The box reply is not parsed; its raw text becomes the dialog content.
            beepManager.playSuccessSound();
            final AlertConfirmDialog dialog = new AlertConfirmDialog(this);
            dialog.setTitleText("提示");
            dialog.setContentText(responseString);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setConfirmText(R.string.confirm);
            dialog.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        } else if (requestCode == 2) {
            // The summary dialog is built only when the reply map has entries, and it cannot be
            // dismissed by touching outside.
            if (resultMap != null && !resultMap.isEmpty()) {
                final AlertConfirmDialog dialog = new AlertConfirmDialog(this);
                dialog.setTitleText(R.string.account_dialog_tips);
                dialog.setContentText("订单总箱数:" + resultMap.get("sumBoxNum") + "\n当前已扫箱数:" + resultMap.get("scanNum") + "\n差异箱数:" + resultMap.get("diffNum"));
                dialog.setCanceledOnTouchOutside(false);
                // diffNum is read as a String; for example "2" parses to 2 and adds the exception
                // button, while "0", an empty value or a missing key leave only the finish button.
                if (!TextUtils.isEmpty((String) resultMap.get("diffNum")) && 0 != Integer.parseInt((String) resultMap.get("diffNum"))) {
                    dialog.setConfirmText(R.string.order_sort_detail_exception);
                    dialog.setConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent it = new Intent(OrderSortCaptureScanActivity.this, OrderSortDetailListActivity.class);
                            // requestId is passed as busiCode, which the detail screen sends to
                            // the server to list this session's orders.
                            it.putExtra("busiCode", requestId);
                            startActivity(it);
                            // Both buttons reset to step 1 and type 1 so the next order starts
                            // fresh; the run is handed to the detail list, so a new session
                            // starts when the screen resumes.
                            orderScanned = false;
                            scanStep = 1;
                            codeType = 1;
                            titleView.setText("扫描订单");
                            bottomButton.setText("扫描箱码");
                            rightImgButton.setVisibility(View.GONE);
                            quickInputLayout.setVisibility(View.GONE);
                        }
                    });
                }
                // The finish button resets the screen to step 1 but leaves orderScanned set, so
                // requestId is kept on resume and a later order scan continues the same session.
                dialog.setCancelText(R.string.setting_choose_house_finish);
                dialog.setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        scanStep = 1;
                        codeType = 1;
                        titleView.setText("扫描订单");
                        bottomButton.setText("扫描箱码");
                        rightImgButton.setVisibility(View.GONE);
                        quickInputLayout.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Manual entry path: it sends the typed text with the same request codes and step rules as a
     * camera scan, but without the duplicate and empty checks of onScanResult.
     */
    public void singleInputBtn(View view) {
        scannedCode = singleInput.getText().toString();
        if (scanStep == 1) {
            HouseWebRequest taskRequest = new HouseWebRequest(context, 0, callback);
            taskRequest.orderSorting(userName, scannedCode, houseId, requestId, "处理中,请稍后...");
        } else {
            String boxType = codeType == 1 ? "ET" : "E";
            HouseWebRequest taskRequest = new HouseWebRequest(context, 1, callback);
            taskRequest.orderDetailSorting(userName, scannedCode, houseId, boxType, requestId, "处理中,请稍后...");
        }
    }

    /**
     * Leaves the screen after a toast; no request is sent.
     */
    public void quickInputBtn(View view) {
        showToastById(R.string.delivery_scan_success);
        finish();
    }

    /*** 扫描成功后回调此方法 **/
    @Override
    public void onScanResult(Result scanResult, Bitmap bitmap, float scaleFactor) {
        super.onScanResult(scanResult, bitmap, scaleFactor);
        // 连续扫相同二维码不处理
        if (scannedCode.equals(scanResult.getText())) {
            restartPreviewAfterDelay(0L);
        } else {
            // scannedCode is updated before the empty check, so an empty result also becomes the
            // last code.
            scannedCode = scanResult.getText();
            // 根据步骤分别提交后台
            if (TextUtils.isEmpty(scanResult.getText())) {
                restartPreviewAfterDelay(0L);
            } else {
                if (scanStep == 1) {
                    HouseWebRequest taskRequest = new HouseWebRequest(context, 0, callback);
                    taskRequest.orderSorting(userName, scannedCode, houseId, requestId, "处理中,请稍后...");
                } else {
                    // For example codeType 1 gives "ET" and codeType 2 gives "E".
                    String boxType = codeType == 1 ? "ET" : "E";
                    HouseWebRequest taskRequest = new HouseWebRequest(context, 1, callback);
                    taskRequest.orderDetailSorting(userName, scannedCode, houseId, boxType, requestId, "处理中,请稍后...");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_order_sort_scan_activity);
        progressDialog = new LoadingDialog(context);
        progressDialog.setMessage(getResources().getString(R.string.arrive_options_location));
        progressDialog.show();
        // The current time in milliseconds, cast to int, gives the id for this session.
        requestId = String.valueOf((int) System.currentTimeMillis());
        initViews();
        // Location starts after initViews because the handler touches surfaceView, which is set
        // there.
        startLocation(locationHandler, context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no location yet the preview stays invisible until locationHandler makes it visible.
        if (TextUtils.isEmpty(location)) {
            surfaceView.setVisibility(View.INVISIBLE);
        }
        // A new id is taken when the screen resumes with no order scanned in this session, so
        // returning from the detail list starts a new session and a pause mid-session keeps it.
        if (!orderScanned) {
            requestId = String.valueOf((int) System.currentTimeMillis());
        }
    }

    /**
     * 返回按钮
     *
     * @param view
     */
    public void scanBack(View view) {
        finish();
    }

    /**
     * 底部按钮 （完成）
     * @param view
     */
    public void scanBottomBtnClick(View view) {
            // In step 1 the button switches to box scanning only after an order was accepted; in
            // step 2 it sends the finish request with the session requestId.
            if (scanStep == 1) {
                if (orderScanned) {
                    scanStep = 2;
                    rightImgButton.setVisibility(View.VISIBLE);
                    quickInputLayout.setVisibility(View.GONE);
                    titleView.setText("扫描箱码18位");
                    bottomButton.setText("扫描完成");
                } else {
                    showToast("请先扫描订单.");
                }
            } else {
                HouseWebRequest taskRequest = new HouseWebRequest(context, 2, callback);
                taskRequest.sortingFinish(userName, houseId, requestId, "处理中,请稍后...");
            }

    }

    /**
     * *切换扫箱码的时候效果区分
     *
     * @param view
     */
    @SuppressLint("SetTextI18n")
    public void swtichBoxCodeScanClick(View view) {
        // Toggles between the two box code types and restarts the preview; the right button's
        // label names the other choice, so codeType 2 shows "8位" and codeType 1 shows "18位".
        restartPreviewAfterDelay(0L);
        if (codeType == 1) {
            codeType = 2;
            titleView.setText("扫描箱码18位");
            rightImgButton.setText("8位");
        } else {
            codeType = 1;
            titleView.setText("扫描箱码8位");
            rightImgButton.setText("18位");
        }
    }
}
