/*
 * Camera screen that scans a single QR code and returns its text to the caller. onCreate sets the
 * layout, and initViews configures the viewfinder tip, the preview surface and a CaptureManager on
 * fields of ScanCaptureBaseActivity. The title comes from the SCAN_TITLE extra or a fixed default.
 * When the base class reports a decode through onScanResult, a success sound plays, the text is
 * put under RECEIVER_QR_CODE with RESULT_OK, and the screen closes.
 */
package com.solmelor.house.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.Result;
import com.melnolix.android.common.widget.zxing.decoding.CaptureManager;
import com.melnolix.android.common.widget.zxing.view.ScanCaptureBaseActivity;
import com.melnolix.android.common.widget.zxing.view.ViewfinderView;
import com.solmelor.house.R;

public class OrderQrCodeCaptureScanActivity extends ScanCaptureBaseActivity {
    /***
     * @描述 二维码扫描界面
     */
    public static String EXTRA_SCAN_TITLE = "SCAN_TITLE";
    /**
     * Both extra keys are public statics so callers can use them when starting this screen and
     * when reading its result.
     */
    public static String EXTRA_RECEIVER_QR_CODE = "RECEIVER_QR_CODE";

    /*** 初始化布局 **/
    private void initViews() {
        // 自定义控件
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setShowTips(true);
        viewfinderView.setTipsRectTop(false);
        viewfinderView.setTipsStr(getResources().getString(R.string.node_scan_tips));
        // Spacing and text size tune the tip drawn under the scan frame; hintTextSize is static,
        // so it applies to every ViewfinderView.
        viewfinderView.setTextSpacing(34);
        ViewfinderView.hintTextSize = 13;
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        hasSurface = false;
        captureManager = new CaptureManager(this);
        // A missing or empty SCAN_TITLE extra falls back to the fixed default title.
        if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_SCAN_TITLE))) {
            ((TextView) findViewById(R.id.delivert_scan_title)).setText("二维码扫描");
        } else {
            ((TextView) findViewById(R.id.delivert_scan_title)).setText(getIntent().getStringExtra(EXTRA_SCAN_TITLE));
        }

        /*** 返回 ***/
        ImageView rebackButton = (ImageView) findViewById(R.id.canture_toptitle_reback);
        rebackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /*** 扫描成功后回调此方法，返回扫描到的内容 **/
    @Override
    public void onScanResult(Result scanResult, Bitmap bitmap, float scaleFactor) {
        beepManager.playSuccessSound();
        // The base handler runs after the sound; the result is set before finish so the caller
        // receives it.
        super.onScanResult(scanResult, bitmap, scaleFactor);
        Intent intent = new Intent();
        // The result extra holds the text of the scan result as returned by getText(); callers read it
        // with EXTRA_RECEIVER_QR_CODE.
        intent.putExtra(EXTRA_RECEIVER_QR_CODE, scanResult.getText());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_order_qrcode_scan_activity);
        // initViews must run after setContentView because it looks up views in that layout.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
