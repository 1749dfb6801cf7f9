/*
 * Decodes barcodes on its own looper thread. The scan screen sends decode messages that hold a
 * preview frame. Each frame is decoded by a reader configured once from the formats, charset and
 * hints, and the outcome goes back to the activity's handler. That outcome is decode_succeeded,
 * with the result and a thumbnail, or decode_failed. getHandler blocks until run has created the
 * thread's handler, so a caller can start the thread and then ask for the handler at once.
 */
package com.melnolix.android.common.widget.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.melnolix.android.common.ResourceIds.ViewIds;
import com.melnolix.android.common.widget.zxing.camera.CameraManager;
import com.melnolix.android.common.widget.zxing.view.ScanCaptureBaseActivity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * @Description: 解码线程，在自己的 Looper 上收 decode 消息，解出结果后把 decode_succeeded/decode_failed 发回界面的 handler
 */
public final class DecodeThread extends Thread {

	public static final String BARCODE_BITMAP = "barcode_bitmap";
	public static final String BARCODE_SCALED_FACTOR = "barcode_scaled_factor";

	private final ScanCaptureBaseActivity activity;
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	public DecodeThread(ScanCaptureBaseActivity activity, Collection<BarcodeFormat> decodeFormats, Map<DecodeHintType, ?> baseHints,
			String characterSet, ResultPointCallback resultPointCallback) {
		this.activity = activity;
		// The base hints are copied into a fresh map, so the entries added below override them
		// without changing the caller's map.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (baseHints != null) {
			hints.putAll(baseHints);
		}
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
		multiFormatReader.setHints(hints);
	}

	/**
	 * Waits on the latch that run releases; the result is null only if the wait is interrupted
	 * before the handler exists.
	 */
	public Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			// continue
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what == ViewIds.decode) {
					// arg1 and arg2 carry the frame's width and height, and obj carries its bytes.
					decode((byte[]) message.obj, message.arg1, message.arg2);
				} else if (message.what == ViewIds.quit) {
					Looper.myLooper().quit();
				}
			}
		};
		// Must come after the handler is assigned and before loop, which does not return until a
		// quit message arrives.
		handlerInitLatch.countDown();
		Looper.loop();
	}

	/**
	 * 解码取景框内的图像，竖屏时先把横向的预览数据转 90 度
	 */
	private void decode(byte[] data, int width, int height) {
		CameraManager cameraManager = activity.getCameraManager();
		if (cameraManager.isPortrait()) {
			// Turns the frame a quarter turn clockwise: source pixel (x, y) moves to row x, column
			// height-1-y of an image that is height pixels wide. With width 4 and height 3, pixel
			// (0, 0) lands at index 2 and pixel (3, 2) at index 9.
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			data = rotated;
			// Width and height swap so they describe the rotated buffer before the luminance
			// source is built.
			int tmp = width;
			width = height;
			height = tmp;
		}
		Result rawResult = null;
		PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
		if (source != null) {
			try {
				rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException re) {
				// 本帧没有条码
			} finally {
				// Runs whether or not decoding threw, clearing the reader's per-frame state before
				// the next frame.
				multiFormatReader.reset();
			}
		}
		Handler resultHandler = activity.getHandler();
		if (resultHandler == null) {
			return;
		}
		if (rawResult != null) {
			Message message = Message.obtain(resultHandler, ViewIds.decode_succeeded, rawResult);
			int[] pixels = source.renderThumbnail();
			int thumbnailWidth = source.getThumbnailWidth();
			int thumbnailHeight = source.getThumbnailHeight();
			// 可变位图，界面还要在上面画结果点
			Bitmap barcode = Bitmap.createBitmap(thumbnailWidth, thumbnailHeight, Bitmap.Config.ARGB_8888);
			barcode.setPixels(pixels, 0, thumbnailWidth, 0, 0, thumbnailWidth, thumbnailHeight);
			Bundle bundle = new Bundle();
			bundle.putParcelable(BARCODE_BITMAP, barcode);
			// Maps source coordinates to thumbnail ones: a 600-wide source with a 300-wide
			// thumbnail gives 0.5.
			bundle.putFloat(BARCODE_SCALED_FACTOR, (float) thumbnailWidth / source.getWidth());
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message.obtain(resultHandler, ViewIds.decode_failed).sendToTarget();
		}
	}
}
