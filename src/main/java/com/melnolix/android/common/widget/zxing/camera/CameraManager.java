/*
 * Controls the device camera for barcode scanning: opening and closing it, starting and stopping
 * the preview, and handing single preview frames to a Handler. It also works out a centred square
 * scan frame on screen and scales it into preview-frame coordinates. buildLuminanceSource uses
 * that scaled frame to crop the raw YUV data for zxing. openCamera must run before the other calls
 * do anything. closeCamera clears the cached rectangles so the next open computes them again. Most
 * methods are synchronized on the instance, because the camera field is shared with the thread
 * that decodes frames.
 */
package com.melnolix.android.common.widget.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * @Description: 相机管理，打开/关闭摄像头、预览，并按取景框取出预览帧交给解码
 */
public final class CameraManager {

	private final Context context;
	private Camera camera;
	/** 相机预览分辨率 */
	private Point cameraResolution;
	private Rect framingRect;
	private Rect framingRectInPreview;
	private boolean previewing;

	public CameraManager(Context context) {
		this.context = context;
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	/**
	 * 打开摄像头，并把预览画到 holder 上
	 */
	public synchronized void openCamera(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open() with no argument opens the first back-facing camera and returns null
			// when the device has none, which becomes an IOException here.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("Camera.open() failed");
			}
		}
		// Calling openCamera again while the camera is open only rebinds the preview to the new
		// surface and rereads its size.
		camera.setPreviewDisplay(holder);
		Camera.Size size = camera.getParameters().getPreviewSize();
		cameraResolution = new Point(size.width, size.height);
		if (isPortrait()) {
			// This rotates only the on-screen preview; the bytes given to preview callbacks stay
			// in the sensor's landscape layout.
			camera.setDisplayOrientation(90);
		}
	}

	public synchronized void closeCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
			// Both rectangles depend on this camera's preview size, so they are dropped along with
			// it.
			framingRect = null;
			framingRectInPreview = null;
		}
	}

	public synchronized void startPreview() {
		// The previewing flag makes repeated start or stop calls harmless.
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 请求一帧预览图像，数据以 message 送到 handler：obj 为数据，arg1/arg2 为宽高（竖屏时已转成竖向）
	 */
	public synchronized void requestPreviewFrame(final Handler handler, final int message) {
		if (camera != null && previewing) {
			// A one-shot callback delivers at most one frame per request; the receiver must call
			// again for the next frame. arg1 and arg2 carry cameraResolution.x and .y as stored,
			// and obj carries the raw frame bytes.
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					handler.obtainMessage(message, cameraResolution.x, cameraResolution.y, data).sendToTarget();
				}
			});
		}
	}

	/** 屏幕上的取景框（居中的正方形），相机未打开时为 null */
	public synchronized Rect getFramingRect() {
		if (framingRect == null && camera != null) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// On a 1080×1920 screen, side = 1080 × 3 / 4 = 810, left = 135 and top = 555, which
			// gives the square 135,555 to 945,1365.
			int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 4;
			int left = (metrics.widthPixels - side) / 2;
			int top = (metrics.heightPixels - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/** 取景框换算到（竖屏时已转向的）预览图像坐标 */
	public synchronized Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect frame = getFramingRect();
			if (frame == null) {
				return null;
			}
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// In portrait, the preview's width and height are swapped to match the screen's
			// layout.
			int previewWidth = isPortrait() ? cameraResolution.y : cameraResolution.x;
			int previewHeight = isPortrait() ? cameraResolution.x : cameraResolution.y;
			// Scales each edge in proportion. With a 1280×720 preview on that 1080×1920 portrait
			// screen, the mapped size is 720×1280, so the square becomes 90,370 to 630,910.
			framingRectInPreview = new Rect(frame.left * previewWidth / metrics.widthPixels, frame.top * previewHeight / metrics.heightPixels,
					frame.right * previewWidth / metrics.widthPixels, frame.bottom * previewHeight / metrics.heightPixels);
		}
		return framingRectInPreview;
	}

	/** 预览是横向的，屏幕竖向时需转 90 度 */
	public boolean isPortrait() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels > metrics.widthPixels;
	}

	/**
	 * 按取景框截取预览数据（YUV 的亮度部分）
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRectInPreview();
		if (rect == null) {
			return null;
		}
		// The crop must fit inside width × height. The final false passed to
		// PlanarYUVLuminanceSource means the image is not mirrored horizontally.
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
	}

	/** 闪光灯常亮/关闭 */
	public synchronized void setTorch(boolean on) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
			// Modes the camera does not list are skipped, so on a device without a flash this does
			// nothing.
			if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(mode)) {
				parameters.setFlashMode(mode);
				camera.setParameters(parameters);
			}
		}
	}
}
