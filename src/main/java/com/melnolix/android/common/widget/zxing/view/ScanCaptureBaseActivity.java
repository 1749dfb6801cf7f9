package com.melnolix.android.common.widget.zxing.view;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.melnolix.android.common.ResourceIds.ColorIds;
import com.melnolix.android.common.ResourceIds.StringIds;
import com.melnolix.android.common.ResourceIds.ViewIds;
import com.melnolix.android.common.activity.AbstractActivity;
import com.melnolix.android.common.widget.zxing.camera.CameraManager;
import com.melnolix.android.common.widget.zxing.capture.AmbientLightManager;
import com.melnolix.android.common.widget.zxing.capture.BeepManager;
import com.melnolix.android.common.widget.zxing.capture.CaptureActivityHandler;
import com.melnolix.android.common.widget.zxing.decoding.CaptureManager;
import com.melnolix.android.common.widget.zxing.capture.FinishListener;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
 * @Description: 扫描基类，其他需要扫描的功能，可以基于此类结构扩展
 */
public class ScanCaptureBaseActivity extends AbstractActivity implements SurfaceHolder.Callback {

	protected CameraManager cameraManager;
	protected CaptureActivityHandler handler;
	protected ViewfinderView viewfinderView;
	/** 是否已经有表面宣告过，表面回调发送后第一时间它不会被称为前扣押（ SurfaceView not be called before） */
	protected boolean hasSurface;
	/** IDecodeFree 对象会被要求解码时使用. */
	protected Collection<BarcodeFormat> decodeFormats;
	/** IDecodeFree 对象会被要求解码使用的其他照明或额外的工作时使用. */
	protected Map<DecodeHintType, ?> decodeHints;
	/** 字符集帮助我们解释的条形码内容.  */
	protected String characterSet;
	/** 活动停机管理,会自动关闭设备时，充电足以节省电池寿命.*/
	protected CaptureManager captureManager;
	protected BeepManager beepManager;
	/** 管理环境（光）传感器.打开/关闭了灯时，感官光线变暗/亮 */
	protected AmbientLightManager ambientLightManager;
	/** 如果扫描获取产生，这些对象将包含结果，否则为空，也许如果活动暂停过  */
	protected Result lastResult;
	protected Result pendingResult;
	protected String resultText = "";
	protected SurfaceView surfaceView;

	/**
	 * 显示点上的条形码，并可能会尝试我们还没有 扫描。
	 */
	private void drawResultPoints(Bitmap barcode, float scaleFactor,
			Result rawResult) {
		// Only a non-empty array from getResultPoints() is drawn. A null or empty array leaves the bitmap
		// untouched.
		ResultPoint[] points = rawResult.getResultPoints();
		if (points != null && points.length > 0) {
			Canvas canvas = new Canvas(barcode);
			Paint paint = new Paint();
			paint.setColor(getResources().getColor(ColorIds.result_points));
			// Two points give one line. Four points give two separate lines, but only for UPC_A
			// and EAN_13. Any other count draws each point as a dot.
			if (points.length == 2) {
				paint.setStrokeWidth(4.0f);
				drawResultLine(canvas, paint, points[0], points[1], scaleFactor); // 画结果线
			} else if (points.length == 4 && (rawResult.getBarcodeFormat() == BarcodeFormat.UPC_A || rawResult.getBarcodeFormat() == BarcodeFormat.EAN_13)) {
				drawResultLine(canvas, paint, points[0], points[1], scaleFactor);
				drawResultLine(canvas, paint, points[2], points[3], scaleFactor);
			} else {
				paint.setStrokeWidth(10.0f);
				for (ResultPoint point : points) {
					if (point != null) {
						// Coordinates are multiplied by scaleFactor to match the bitmap; a point
						// at x=100 with scaleFactor 0.5 is drawn at x=50. Null entries are
						// skipped.
						canvas.drawPoint(scaleFactor * point.getX(), scaleFactor * point.getY(), paint); // 画结果点
					}
				}
			}
		}
	}

	/**
	 * 处理解码后调用解码器。 如果成功解码，返回位图（二进制图像），加上结果元数据。 否则，只需在解码器为尝试再次返回。
	 * @param barcode 二进制图像
	 * @param result 解码结果
	 */
	private void handleDecode(Bitmap barcode, Result result) {
		// Without a handler the result is only kept in lastResult. It is sent later, when
		// initCamera calls handleDecode(null, null) right after creating the handler.
		if (handler == null) {
			lastResult = result;
		} else {
			if (result != null) {
				lastResult = result;
			}
			if (lastResult != null) {
				Message message = Message.obtain(handler, ViewIds.decode_succeeded, lastResult); // 发送消息，处理扫描结果
				handler.sendMessage(message);
			}
			// Cleared after sending, so a later call with a null result does not send the same
			// result again.
			lastResult = null;
		}
	}

	/**
	 * 画线
	 * @param canvas 画板
	 * @param paint 画笔
	 * @param a a点
	 * @param b b点
	 * @param scaleFactor 缩放因子
	 */
	private static void drawResultLine(Canvas canvas, Paint paint, ResultPoint a, ResultPoint b, float scaleFactor) {
		if (a != null && b != null) {
			canvas.drawLine(scaleFactor * a.getX(), scaleFactor * a.getY(), scaleFactor * b.getX(), scaleFactor * b.getY(), paint); // 画结果相应的点
		}
	}
	
	/**
	 * 初始化相机（注意：当相机时调用)
	 * @param surfaceHolder The surface object which the camera will draw preview frames into. 摄像头的SurfaceView容器
	 */
	protected void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		// A late surfaceCreated can arrive after the camera is already open. This returns early
		// rather than opening it a second time.
		if (cameraManager.isOpen()) {
			Log.w("ScanCaptureBaseActivity", "initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			cameraManager.openCamera(surfaceHolder); // 相机管理-->根据SurfaceHolder打开摄像头
			// The handler is built only after openCamera succeeds, and it is kept if one already
			// exists.
			if (handler == null) {
				handler = new CaptureActivityHandler(this, decodeFormats, decodeHints, characterSet, cameraManager); // 扫描界面处理类
			}
			// Sends any result that was stored while no handler existed.
			handleDecode(null, null);
		} catch (IOException ioe) {
			Log.w("ScanCaptureBaseActivity", ioe);
			showCameraError();
		} catch (RuntimeException e) {
			Log.w("ScanCaptureBaseActivity", "Unexpected error initializing camera", e);
			showCameraError();
		}
	}

	/** 摄像头访问异常提示框 */
	private void showCameraError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(StringIds.app_name));
		builder.setMessage("抱歉，Android相机出现问题。您可能需要重启设备。");
		builder.setPositiveButton("确定", new FinishListener(this));
		builder.setOnCancelListener(new FinishListener(this));
		builder.show();
	}

	/** 账户界面的实时预览 */
	private void showViewfinder() {
		viewfinderView.setVisibility(View.VISIBLE);
		pendingResult = null;
	}

	/** 重新设置账户界面的实时预览 */
	public void restartPreviewAfterDelay(long delayMS) {
		// While paused there is no handler, so no restart message is sent. The viewfinder is still
		// shown and pendingResult is cleared.
		if (handler != null) {
			handler.sendEmptyMessageDelayed(ViewIds.restart_preview, delayMS); // 发送消息，重新设置账户界面的实时预览
		}
		showViewfinder();
	}

	/**
	 * 处理解码结果
	 * @param rawResult 解码结果
	 * @param barcode 二进制图像
	 * @param scaleFactor 缩放比例
	 */
	public void onScanResult(Result rawResult, Bitmap barcode, float scaleFactor) {
		// rawResult must not be null, since getText() is called on it further down.
		captureManager.onActivity();
		pendingResult = rawResult;
		if (barcode != null) {
			drawResultPoints(barcode, scaleFactor, rawResult); // 在预览界面显示扫描结果点线，可以用于统计扫描速度
		}
		
		resultText = rawResult.getText();
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	/**
	 * 刷新屏幕
	 */
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// surfaceView and viewfinderView are not assigned here. A subclass must set both before
		// onResume, which dereferences them.
		hasSurface = false;
		captureManager = new CaptureManager(this);
		beepManager = new BeepManager(this);
		ambientLightManager = new AmbientLightManager(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		captureManager.shutdown();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The handler is quit and nulled first, so getHandler() and restartPreviewAfterDelay see no
		// handler while paused.
		if (handler != null) {
			handler.quit();
			handler = null;
		}
		captureManager.onPause();
		ambientLightManager.stop();
		beepManager.close();
		cameraManager.closeCamera();
		// The callback is removed only when no surface exists. With a surface it stays registered,
		// so surfaceDestroyed can still clear hasSurface.
		if (!hasSurface) {
			surfaceView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any camera still open is closed before a new CameraManager replaces it.
		if (cameraManager != null && cameraManager.isOpen()) {
			cameraManager.closeCamera();
		}
		cameraManager = new CameraManager(getApplication());
		// The view needs the new manager before its next draw, because onDraw calls getFramingRect
		// on it.
		viewfinderView.setCameraManager(cameraManager);
		// A null handler makes initCamera build a fresh one for the new camera manager.
		handler = null;
		pendingResult = null;
		showViewfinder();
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// hasSurface is true only between surfaceCreated and surfaceDestroyed.
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the camera.
			surfaceHolder.addCallback(this);
		}
		// These run after cameraManager is replaced, so ambientLightManager receives the current
		// instance.
		beepManager.prepare();
		ambientLightManager.start(cameraManager);
		captureManager.onResume();
	}

	/**
	 * SurfaceView改变响应（当SurfaceView布局发生变化时就会触发此方法）
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * SurfaceView创建响应（只有SurfaceView可见时才会触发创建方法）
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only logged; a null holder then makes initCamera throw IllegalStateException.
		if (holder == null) {
			Log.e("ScanCaptureBaseActivity", "*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// Guards against a repeated callback initializing the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume will register the callback and wait, instead of opening the camera
		// directly.
		hasSurface = false;
	}

}
