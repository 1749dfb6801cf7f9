/*
 * Robolectric tests drive the sorting scan screen, OrderSortCaptureScanActivity, through an order
 * step and a box step. The bottom button moves from one step to the next, and a second press
 * finishes the run with a summary dialog. A run with missing boxes leads to
 * OrderSortDetailListActivity, and tapping a line there opens the exception form
 * OrderDuiListActivity, which is tested for scanning, photos, forced sign and verify codes. Each
 * form test first seeds its own sorting run under a distinct busiCode in StandInServer's state, so
 * the tests do not share runs. Every test is logged in as wh01.
 */
package com.solmelor.house;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.gson.JsonObject;
import com.solmelor.house.activity.OrderDuiListActivity;
import com.solmelor.house.activity.OrderQrCodeCaptureScanActivity;
import com.solmelor.house.activity.OrderSortCaptureScanActivity;
import com.solmelor.house.activity.OrderSortDetailListActivity;
import com.solmelor.house.model.DUI;
import com.solmelor.house.widget.alert.AlertConfirmDialog;
import com.solmelor.house.widget.gridview.MyGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static com.solmelor.house.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sorting scan, sorting detail and the exception form, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OrderSortTest {

	@Before
	public void setUp() {
		StandInServer.get();
		TestSupport.login(RuntimeEnvironment.getApplication(), "wh01");
	}

	/**
	 * One order with two boxes. Both boxes are scanned, each showing a running count of 1/2 and
	 * then 2/2, and finishing shows totals of 2, 2 and 0 missing.
	 */
	@Test
	public void sortingScansOrderAndBoxesThenFinishes() {
		OrderSortCaptureScanActivity a = Robolectric.setupActivity(OrderSortCaptureScanActivity.class);
		TextView top = a.findViewById(R.id.order_sort_scan_quick_top_txt);
		Button bottom = a.findViewById(R.id.rf_scan_single_top_btn);
		type(a, "SO1001");
		idleUntil(() -> top.getText().toString().contains("SO1001"));
		assertTrue(top.getText().toString().startsWith("总单数：1"));
		// The first press moves from the order step to the box step and relabels the button to
		// finish the scan.
		bottom.performClick();
		assertEquals("扫描完成", bottom.getText().toString());
		type(a, "12345678");
		assertEquals("箱码12345678分拣成功, 已扫1/2箱", dialogText("分拣成功"));
		type(a, "23456789");
		assertEquals("箱码23456789分拣成功, 已扫2/2箱", dialogText("2/2"));
		bottom.performClick();
		assertEquals("订单总箱数:2\n当前已扫箱数:2\n差异箱数:0", dialogText("订单总箱数"));
		Dialog summary = ShadowDialog.getLatestDialog();
		// With no missing boxes the confirm part of the summary is hidden, leaving only cancel,
		// which returns the screen to the order step.
		assertEquals(View.GONE, summary.findViewById(R.id.alert_confirm_dialog_confirm_layout).getVisibility());
		summary.findViewById(R.id.alert_confirm_dialog_cancel_btn).performClick();
		assertEquals("扫描订单", ((TextView) a.findViewById(R.id.order_sort_scan_title)).getText().toString());
	}

	/**
	 * A pause and resume between the order step and the box step must keep the scanned order, so
	 * the first box still counts as 1/2.
	 */
	@Test
	public void pauseAfterTheOrderScanKeepsTheSession() {
		ActivityController<OrderSortCaptureScanActivity> c = Robolectric.buildActivity(OrderSortCaptureScanActivity.class).setup();
		OrderSortCaptureScanActivity a = c.get();
		type(a, "SO1001");
		idleUntil(() -> ((TextView) a.findViewById(R.id.order_sort_scan_quick_top_txt)).getText().toString().contains("SO1001"));
		c.pause().resume();
		a.findViewById(R.id.rf_scan_single_top_btn).performClick();
		type(a, "12345678");
		assertEquals("箱码12345678分拣成功, 已扫1/2箱", dialogText("分拣成功"));
	}

	/**
	 * KH1002 is not an order code itself; the test expects it to resolve to order SO1002. The
	 * right-hand image toggles between the 8- and 18-digit box modes, and SO1002 counts a single
	 * box, hence 1/1.
	 */
	@Test
	public void boxModesCheckTheLabelLength() {
		OrderSortCaptureScanActivity a = Robolectric.setupActivity(OrderSortCaptureScanActivity.class);
		TextView title = a.findViewById(R.id.order_sort_scan_title);
		type(a, "KH1002");
		idleUntil(() -> ((TextView) a.findViewById(R.id.order_sort_scan_quick_top_txt)).getText().toString().contains("SO1002"));
		a.findViewById(R.id.rf_scan_single_top_btn).performClick();
		// the box step starts in 8-digit mode ("ET"), which refuses the 18-digit logistics code
		type(a, "123456789012345678");
		// The refusal is only a toast, so the test waits on the latest toast text.
		idleUntil(() -> "箱码应为8位: 123456789012345678".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		a.findViewById(R.id.order_sort_scan_right_img).performClick();
		assertEquals("扫描箱码18位", title.getText().toString());
		type(a, "123456789012345678");
		assertTrue(dialogText("分拣成功").endsWith("已扫1/1箱"));
		a.findViewById(R.id.order_sort_scan_right_img).performClick();
		assertEquals("扫描箱码8位", title.getText().toString());
	}

	/**
	 * An unknown order is refused, and the bottom button does nothing but warn until an order is
	 * scanned. A box code belonging to no scanned order is refused with a toast.
	 */
	@Test
	public void unknownOrderAndForeignBoxAreRefused() {
		OrderSortCaptureScanActivity a = Robolectric.setupActivity(OrderSortCaptureScanActivity.class);
		Button bottom = a.findViewById(R.id.rf_scan_single_top_btn);
		type(a, "SO9999");
		idleUntil(() -> "订单SO9999不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		bottom.performClick();
		assertEquals("请先扫描订单.", ShadowToast.getTextOfLatestToast());
		type(a, "SO1001");
		idleUntil(() -> ((TextView) a.findViewById(R.id.order_sort_scan_quick_top_txt)).getText().toString().contains("SO1001"));
		bottom.performClick();
		type(a, "87654321");
		idleUntil(() -> "箱码87654321不属于已扫订单".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	/**
	 * Finishing after 1 of 2 boxes shows totals of 2, 1 and 1 missing. The confirm button, now
	 * labelled as the exception action, opens the detail list with one line.
	 */
	@Test
	public void finishWithMissingBoxesOpensTheDetailList() {
		OrderSortCaptureScanActivity a = Robolectric.setupActivity(OrderSortCaptureScanActivity.class);
		type(a, "SO1001");
		idleUntil(() -> ((TextView) a.findViewById(R.id.order_sort_scan_quick_top_txt)).getText().toString().contains("SO1001"));
		a.findViewById(R.id.rf_scan_single_top_btn).performClick();
		type(a, "12345678");
		dialogText("分拣成功");
		a.findViewById(R.id.rf_scan_single_top_btn).performClick();
		assertEquals("订单总箱数:2\n当前已扫箱数:1\n差异箱数:1", dialogText("订单总箱数"));
		Button exception = ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm_dialog_confirm_btn);
		assertEquals("异常", exception.getText().toString());
		exception.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderSortDetailListActivity.class.getName(), next.getComponent().getClassName());
		OrderSortDetailListActivity list = Robolectric.buildActivity(OrderSortDetailListActivity.class, next).setup().get();
		idleUntil(() -> list.listView.getAdapter().getCount() == 1);
	}

	/**
	 * The exception form intent carries the line id D2, the form title and a list of six UI
	 * elements.
	 */
	@Test
	public void detailListOpensTheExceptionFormOfALine() {
		Intent form = openForm("detail-run");
		assertEquals("D2", form.getStringExtra(OrderDuiListActivity.orderIdExtraKey));
		assertEquals("异常登记", form.getStringExtra(OrderDuiListActivity.titleExtraKey));
		assertEquals(6, ((List<?>) form.getSerializableExtra(OrderDuiListActivity.duiListExtraKey)).size());
	}

	/**
	 * The box field's scan icon is found as a sibling in the field's parent. It starts the QR
	 * scanner with the field's label as title, and the scanner's result is fed back to fill the
	 * field. A picked photo is then uploaded, the empty description is refused, and the filled
	 * form is submitted; the test checks the stored exception and that the location broadcast was
	 * sent.
	 */
	@Test
	public void exceptionFormTakesAScannedCodeAndAPhotoAndSubmits() throws Exception {
		OrderDuiListActivity a = Robolectric.buildActivity(OrderDuiListActivity.class, openForm("form-run")).setup().get();
		View root = a.getWindow().getDecorView();
		EditText box = (EditText) find(root, EditText.class, "箱码");
		((View) box.getParent()).findViewById(R.id.scan_text_image).performClick();
		Intent scan = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderQrCodeCaptureScanActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("箱码", scan.getStringExtra(OrderQrCodeCaptureScanActivity.EXTRA_SCAN_TITLE));
		OrderQrCodeCaptureScanActivity qr = Robolectric.buildActivity(OrderQrCodeCaptureScanActivity.class, scan).setup().get();
		qr.onScanResult(new Result("23456789", null, null, BarcodeFormat.QR_CODE), null, 1f);
		assertTrue(qr.isFinishing());
		shadowOf(a).receiveResult(scan, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
		assertEquals("23456789", box.getText().toString());
		// a photo: the add tile opens the source chooser, the picked image is uploaded
		ViewGroup page = a.findViewById(R.id.ui_relativeLayout_page1);
		// Keeps the last MyGridView among the page's direct children; the grid is assumed to be
		// present.
		MyGridView grid = null;
		for (int i = 0; i < page.getChildCount(); i++) {
			grid = page.getChildAt(i) instanceof MyGridView ? (MyGridView) page.getChildAt(i) : grid;
		}
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		find(root, Button.class, "从相册选择").performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File jpg = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
		MyGridView photos = grid;
		idleUntil(() -> photos.getAdapter().getCount() == 2);
		// the required description is checked before sending
		find(root, Button.class, "异常登记").performClick();
		assertEquals("异常说明必须填写", ShadowToast.getTextOfLatestToast());
		((EditText) find(root, EditText.class, "异常说明")).setText("少一箱");
		find(root, Button.class, "异常登记").performClick();
		idleUntil(a::isFinishing);
		assertTrue(broadcastSent());
		JsonObject last = lastException();
		assertEquals("异常登记", last.get("button").getAsString());
		assertEquals("少一箱", last.getAsJsonObject("values").get("异常说明").getAsString());
		assertEquals("23456789", last.getAsJsonObject("values").get("箱码").getAsString());
		assertTrue(last.getAsJsonObject("values").get("images").getAsString().startsWith("[\"att"));
	}

	/**
	 * The forced-sign button does not send at once: it asks first, and the form stays open until
	 * the confirm button is pressed. The stored exception then has the forced-sign value set to 1.
	 */
	@Test
	public void forcedSignIsConfirmedThenResent() {
		OrderDuiListActivity a = Robolectric.buildActivity(OrderDuiListActivity.class, openForm("force-run")).setup().get();
		find(a.getWindow().getDecorView(), Button.class, "强制签收").performClick();
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertConfirmDialog);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) confirm.findViewById(R.id.alert_confirm_dialog_content_text)).getText().toString().contains("强制签收"));
		assertFalse(a.isFinishing());
		confirm.findViewById(R.id.alert_confirm_dialog_confirm_btn).performClick();
		idleUntil(a::isFinishing);
		JsonObject last = lastException();
		assertEquals("强制签收", last.get("button").getAsString());
		assertEquals("1", last.getAsJsonObject("values").get("强制签收").getAsString());
	}

	/**
	 * A form holding only a verify-code button, of type b. A reply starts a countdown on the
	 * button, disables it and keeps the form open.
	 */
	@Test
	public void verifyCodeReplyStartsTheCountdownAndKeepsTheForm() {
		ArrayList<DUI> uis = new ArrayList<DUI>();
		uis.add(new DUI("b", "获取校验码", false));
		Intent it = new Intent(RuntimeEnvironment.getApplication(), OrderDuiListActivity.class)
				.putExtra(OrderDuiListActivity.orderIdExtraKey, "D2").putExtra(OrderDuiListActivity.duiListExtraKey, uis);
		OrderDuiListActivity a = Robolectric.buildActivity(OrderDuiListActivity.class, it).setup().get();
		Button verify = (Button) find(a.getWindow().getDecorView(), Button.class, "获取校验码");
		verify.performClick();
		idleUntil(() -> verify.getText().toString().startsWith("获取验证码("));
		assertFalse(a.isFinishing());
		assertFalse(verify.isEnabled());
	}

	/** Seeds a sorting run of SO1001 with one box scanned, lists it, and taps the missing line. */
	private static Intent openForm(String busiCode) {
		// The run lists order O1001 with box 12345678 already scanned, so the detail list shows
		// one line for SO1001, the order of that run.
		JsonObject run = new JsonObject();
		JsonArray orders = new JsonArray();
		orders.add("O1001");
		JsonArray boxes = new JsonArray();
		boxes.add("12345678");
		run.add("orders", orders);
		run.add("boxes", boxes);
		StandInServer.get().state.getAsJsonObject("sortRuns").add(busiCode, run);
		OrderSortDetailListActivity list = Robolectric.buildActivity(OrderSortDetailListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderSortDetailListActivity.class).putExtra("busiCode", busiCode)).setup().get();
		idleUntil(() -> list.listView.getAdapter().getCount() == 1);
		View row = list.listView.getAdapter().getView(0, null, list.listView);
		assertEquals("订单号: SO1001", ((TextView) row.findViewById(R.id.ordersort_detail_list_item_boxno)).getText().toString());
		list.listView.performItemClick(row, 0, 0);
		// The line click starts the form asynchronously, so the test waits for an intent before
		// taking it.
		idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(OrderDuiListActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Same entry path as the scanner's input button: set the text, then call the handler with a
	 * null view.
	 */
	private static void type(OrderSortCaptureScanActivity a, String code) {
		((EditText) a.findViewById(R.id.order_sort_scan_single_top_input)).setText(code);
		a.singleInputBtn(null);
	}

	/** Waits for a showing confirm dialog whose text contains part, and returns its text. */
	private static String dialogText(String part) {
		String[] text = new String[1];
		idleUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			if (!(d instanceof AlertConfirmDialog) || !d.isShowing()) {
				return false;
			}
			text[0] = ((TextView) d.findViewById(R.id.alert_confirm_dialog_content_text)).getText().toString();
			return text[0].contains(part);
		});
		return text[0];
	}

	/** The first view of the type whose text or hint is the given label. */
	static View find(View v, Class<? extends TextView> type, String label) {
		if (type.isInstance(v) && (label.equals(((TextView) v).getText().toString()) || label.equals(String.valueOf(((TextView) v).getHint())))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), type, label);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * True if any broadcast sent through the application carries the action the exception form is
	 * expected to send after a submit.
	 */
	private static boolean broadcastSent() {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.melnolix.locationlib.sevice.REPAIR_UP_LOCATION_BROADCAST".equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the newest entry of sortExceptions; the array must not be empty, or get(-1) throws.
	 */
	private static JsonObject lastException() {
		JsonArray all = StandInServer.get().state.getAsJsonArray("sortExceptions");
		return all.get(all.size() - 1).getAsJsonObject();
	}
}
