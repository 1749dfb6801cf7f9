package com.solmelor.house;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.SoundPool;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melnolix.android.common.widget.zxing.view.ScanCaptureBaseActivity;
import com.melnolix.android.common.widget.zxing.view.ViewfinderView;
import com.solmelor.house.activity.BindingBoxCodeScanCaptureActivity;
import com.solmelor.house.activity.OrderQrCodeCaptureScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Barcode scanning: Robolectric's camera is the device; frames are NV21 images holding a code drawn by ZXing's writer. */
@RunWith(RobolectricTestRunner.class)
public class ScanCaptureTest {

	/**
	 * Frames passed to the camera must be this size; frame() builds exactly W x H.
	 */
	private static final int W = 640, H = 480; // the shadow camera's preview size

	@Before
	public void setUp() {
		StandInServer.get();
	}

	/** A 640x480 NV21 frame: white, with a QR code of text in the middle (blank when text is null). */
	private static byte[] frame(String text) throws Exception {
		// NV21 is a W*H luma plane followed by interleaved VU chroma at a quarter of the size:
		// 640*480 = 307200 luma bytes, 460800 in total.
		byte[] data = new byte[W * H * 3 / 2];
		// 235 is white on the 16..235 video luma scale; 67 writes 16, black.
		Arrays.fill(data, 0, W * H, (byte) 235);
		// 128 in both chroma bytes means no colour, so the frame is grey-scale.
		Arrays.fill(data, W * H, data.length, (byte) 128);
		if (text != null) {
			// Only set modules are written, so the code's quiet zone stays white.
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
			for (int y = 0; y < 160; y++) {
				for (int x = 0; x < 160; x++) {
					if (m.get(x, y)) {
						// Centred: rows 160..319 of 480 and columns 240..399 of 640, since
						// (480-160)/2 = 160 and (640-160)/2 = 240.
						data[(160 + y) * W + 240 + x] = 16;
					}
				}
			}
		}
		return data;
	}

	/** The window system's part: the preview surface appears, so the screen opens the camera. */
	private static Camera surfaceCreated(ScanCaptureBaseActivity a) {
		SurfaceView view = (SurfaceView) a.findViewById(R.id.preview_view);
		SurfaceHolder holder = view.getHolder();
		// Iterates over a copy, so a callback that adds or removes callbacks while running can't
		// break the loop.
		for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
			cb.surfaceCreated(holder);
		}
		// Read by the field name "camera"; renaming that field breaks every test here.
		Camera camera = ReflectionHelpers.getField(a.getCameraManager(), "camera");
		assertNotNull(camera);
		return camera;
	}

	/** The preview callback the scanner last gave the camera (a new one each time it asks for a frame). */
	private static Object frameRequest(Camera camera) {
		return ReflectionHelpers.getField(shadowOf(camera), "previewCallback");
	}

	private static boolean played(ScanCaptureBaseActivity a, int rawId) {
		Object beepManager = ReflectionHelpers.getField(a, "beepManager");
		SoundPool pool = ReflectionHelpers.getField(beepManager, "soundPool");
		return shadowOf(pool).wasResourcePlayed(rawId);
	}

	@Test
	public void codeInFrameReachesScreenAsItsResult() throws Exception {
		OrderQrCodeCaptureScanActivity a = Robolectric.buildActivity(OrderQrCodeCaptureScanActivity.class).setup().get();
		Camera camera = surfaceCreated(a);
		// Frames only reach the scanner while the preview runs.
		assertTrue(shadowOf(camera).isPreviewing());

		shadowOf(camera).invokePreviewCallback(frame("QR-0001"));
		// Decoding runs off the main thread and the result is posted back, so the looper has to
		// run until the screen finishes.
		TestSupport.idleUntil(a::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("QR-0001", shadowOf(a).getResultIntent().getStringExtra(OrderQrCodeCaptureScanActivity.EXTRA_RECEIVER_QR_CODE));
		assertTrue(played(a, R.raw.beep));
	}

	@Test
	public void frameWithoutCodeGivesNoResultAndAsksForNextFrame() throws Exception {
		OrderQrCodeCaptureScanActivity a = Robolectric.buildActivity(OrderQrCodeCaptureScanActivity.class).setup().get();
		Camera camera = surfaceCreated(a);
		Object first = frameRequest(camera);

		shadowOf(camera).invokePreviewCallback(frame(null));
		// Identity compare: a different callback object means the scanner asked for another frame.
		TestSupport.idleUntil(() -> frameRequest(camera) != first);
		assertFalse(a.isFinishing());

		shadowOf(camera).invokePreviewCallback(frame("QR-0002"));
		TestSupport.idleUntil(a::isFinishing);
		assertEquals("QR-0002", shadowOf(a).getResultIntent().getStringExtra(OrderQrCodeCaptureScanActivity.EXTRA_RECEIVER_QR_CODE));
	}

	@Test
	public void pausedScreenReleasesCameraAndScansAgainOnResume() throws Exception {
		ActivityController<OrderQrCodeCaptureScanActivity> c = Robolectric.buildActivity(OrderQrCodeCaptureScanActivity.class).setup();
		OrderQrCodeCaptureScanActivity a = c.get();
		Camera before = surfaceCreated(a);

		c.pause();
		assertTrue(shadowOf(before).isReleased());
		// No handler means no decoding is going on while paused.
		assertNull(a.getHandler());

		// The surface still exists, so resuming opens the camera again without a new surface callback.
		c.resume();
		Camera after = ReflectionHelpers.getField(a.getCameraManager(), "camera");
		// Resume opens a fresh camera rather than reusing the released one.
		assertNotSame(before, after);
		shadowOf(after).invokePreviewCallback(frame("QR-0003"));
		TestSupport.idleUntil(a::isFinishing);
		assertEquals("QR-0003", shadowOf(a).getResultIntent().getStringExtra(OrderQrCodeCaptureScanActivity.EXTRA_RECEIVER_QR_CODE));
	}

	@Test
	public void previewRestartsWhenScreenAsksAfterItsReply() throws Exception {
		TestSupport.login(RuntimeEnvironment.getApplication(), "wh01");
		BindingBoxCodeScanCaptureActivity a = Robolectric.buildActivity(BindingBoxCodeScanCaptureActivity.class).setup().get();
		Camera camera = surfaceCreated(a);
		Object first = frameRequest(camera);

		// A decoded code goes to the server; the next frame is asked for only when the reply restarts the preview.
		shadowOf(camera).invokePreviewCallback(frame("SO-RESTART-1"));
		// Either sound counts: this test only checks that the reply, accepted or refused, restarts
		// the preview.
		TestSupport.idleUntil(() -> played(a, R.raw.beep) || played(a, R.raw.waring));
		TestSupport.idleUntil(() -> frameRequest(camera) != first);

		// The same code again is not sent: the screen restarts the preview at once.
		Object second = frameRequest(camera);
		shadowOf(camera).invokePreviewCallback(frame("SO-RESTART-1"));
		TestSupport.idleUntil(() -> frameRequest(camera) != second);
	}

	@Test
	public void viewfinderDrawsFrameAndPossibleResultPoints() throws Exception {
		OrderQrCodeCaptureScanActivity a = Robolectric.buildActivity(OrderQrCodeCaptureScanActivity.class).setup().get();
		ViewfinderView view = a.getViewfinderView();
		List<String> ops = new ArrayList<>();
		// Records draw calls as text instead of painting; the expected top mask uses this canvas's
		// width.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(float l, float t, float r, float b, Paint p) {
				ops.add("rect " + (int) l + "," + (int) t + "," + (int) r + "," + (int) b);
			}

			@Override
			public void drawCircle(float cx, float cy, float radius, Paint p) {
				ops.add("circle " + (int) cx + "," + (int) cy + "," + radius + "," + Integer.toHexString(p.getColor()));
			}
		};
		// Before the camera is open there is no framing rect: nothing is drawn.
		view.onDraw(canvas);
		assertTrue(ops.isEmpty());

		surfaceCreated(a);
		Rect frame = a.getCameraManager().getFramingRect();
		// Corner length is 20 dp in pixels, e.g. 20 at density 1.0.
		int corner = (int) (20 * a.getResources().getDisplayMetrics().density);
		view.addPossibleResultPoint(new ResultPoint(10, 20));
		view.onDraw(canvas);
		int color = a.getResources().getColor(zxing.qrcode.R.color.possible_result_points);
		assertTrue(ops.toString(), ops.contains("rect 0,0," + canvas.getWidth() + "," + frame.top));
		assertTrue(ops.toString(), ops.contains("rect " + frame.left + "," + frame.top + "," + (frame.left + 10) + "," + (frame.top + corner)));
		// The point is drawn at an offset from the framing rect's top-left: (frame.left + 10,
		// frame.top + 20), radius 6.
		assertTrue(ops.toString(), ops.contains("circle " + (frame.left + 10) + "," + (frame.top + 20) + ",6.0," + Integer.toHexString(color)));

		// On the next pass the point is drawn again, smaller, as the last set.
		ops.clear();
		view.onDraw(canvas);
		assertTrue(ops.toString(), ops.stream().anyMatch(s -> s.startsWith("circle " + (frame.left + 10) + "," + (frame.top + 20) + ",3.0,")));
	}
}
