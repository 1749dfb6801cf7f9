/*
 * Drives the scan loop on the UI thread. A preview frame is requested for the decode thread, and
 * the result arrives as a message here. A success goes to the activity; a failure triggers a
 * request for the next frame. State guards the loop: a new frame is requested by restart only from
 * SUCCESS. quit stops the preview, asks the decode thread to end and drops result messages still
 * queued.
 */
package com.melnolix.android.common.widget.zxing.capture;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.melnolix.android.common.ResourceIds.ViewIds;
import com.melnolix.android.common.widget.zxing.camera.CameraManager;
import com.melnolix.android.common.widget.zxing.decoding.DecodeThread;
import com.melnolix.android.common.widget.zxing.view.ScanCaptureBaseActivity;
import com.melnolix.android.common.widget.zxing.view.ViewfinderResultPointCallback;

import java.util.Collection;
import java.util.Map;

/**
 * @Description: 扫描界面的消息处理：开预览、要帧解码，把结果交给界面，按界面要求重新预览
 */
public final class CaptureActivityHandler extends Handler {

	private final ScanCaptureBaseActivity activity;
	private final DecodeThread decodeThread;
	private final CameraManager cameraManager;
	private State state;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	public CaptureActivityHandler(ScanCaptureBaseActivity activity, Collection<BarcodeFormat> decodeFormats,
			Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
		this.activity = activity;
		decodeThread = new DecodeThread(activity, decodeFormats, baseHints, characterSet,
				new ViewfinderResultPointCallback(activity.getViewfinderView()));
		decodeThread.start();
		// Starting in SUCCESS lets the restartPreviewAndDecode call below pass its check and
		// request the first frame.
		state = State.SUCCESS;
		this.cameraManager = cameraManager;
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == ViewIds.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == ViewIds.decode_succeeded) {
			// After a success, no new frame is requested; scanning resumes only when a
			// restart_preview message arrives.
			state = State.SUCCESS;
			Bundle bundle = message.getData();
			Bitmap barcode = bundle.getParcelable(DecodeThread.BARCODE_BITMAP);
			float scaleFactor = bundle.getFloat(DecodeThread.BARCODE_SCALED_FACTOR, 1.0f);
			activity.onScanResult((Result) message.obj, barcode, scaleFactor);
		} else if (message.what == ViewIds.decode_failed) {
			// 本帧没解出，马上要下一帧
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), ViewIds.decode);
		}
	}

	public void quit() {
		state = State.DONE;
		cameraManager.stopPreview();
		Message.obtain(decodeThread.getHandler(), ViewIds.quit).sendToTarget();
		try {
			// Waits at most half a second for the decode thread, then continues either way.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		// Removing queued results keeps a decode that finished during shutdown from reaching the
		// activity after quit.
		removeMessages(ViewIds.decode_succeeded);
		removeMessages(ViewIds.decode_failed);
	}

	private void restartPreviewAndDecode() {
		// Outside SUCCESS this does nothing, so a restart during PREVIEW does not request a second
		// frame and a restart after quit (DONE) is ignored.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), ViewIds.decode);
			activity.drawViewfinder();
		}
	}
}
