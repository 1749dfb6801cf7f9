/*
 * Robolectric tests drive the order scanning screen, OrderCaptureScanActivity, and follow it into
 * the task list and task form screens, checking both the UI and the records StandInServer keeps.
 * Each test logs in and opens the scanner with an order type: 1 for the receive flows and 2 for
 * the ship flows. Codes are entered in one of two ways: typed into the single input and sent with
 * singleInputBtn, or handed to onScanResult as a decoded barcode after swtichScanClick turns on
 * continuous mode. Replies arrive asynchronously, so every check polls with idleUntil. The
 * server's shared state JSON accumulates scanRecords across tests, and lastRecord reads the newest
 * record for a code.
 */
package com.solmelor.house;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.solmelor.house.activity.MainActivity;
import com.solmelor.house.activity.MessageDetailListActivity;
import com.solmelor.house.activity.OrderCaptureScanActivity;
import com.solmelor.house.activity.OrderDetailListActivity;
import com.solmelor.house.activity.SingleListActivity;
import com.solmelor.house.activity.TaskUIConfirmActivity;
import com.solmelor.house.activity.WebViewActivity;
import com.solmelor.house.model.DMessage;
import com.solmelor.house.model.DUI;
import com.solmelor.house.widget.alert.AlertConfirmDialog;
import com.solmelor.house.widget.alert.ScanOrderDialog;
import com.solmelor.house.widget.gridview.MyGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Map;

import standin.StandInServer;

import static com.solmelor.house.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Receive, ship and continuous scanning, the task list and the task form, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OrderScanTest {

	/**
	 * Runs before every test. It logs in as wh02, grants both location permissions and feeds one
	 * simulated GPS fix, so a scan can carry a location value.
	 */
	@Before
	public void setUp() {
		// Touches the StandInServer singleton before login; the same instance is read later
		// through its state field.
		StandInServer.get();
		Context app = RuntimeEnvironment.getApplication();
		TestSupport.login(app, "wh02");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled before the fix is simulated, and the fix is stamped with the
		// current time.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
	}

	/**
	 * Order type 1 is the receive flow. A single-line order skips any list and starts
	 * TaskUIConfirmActivity directly, with the task message serialized under DMessageInfo.
	 */
	@Test
	public void receiveScanOfASingleLineOrderOpensItsTaskWithTheLocation() {
		OrderCaptureScanActivity a = scanner(1);
		type(a, "RO2001");
		Intent next = nextStarted(a);
		assertEquals(TaskUIConfirmActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("RECEIVER_DELIVERY_SCAN", next.getStringExtra("TaskFlagKey"));
		assertEquals("收货 牛奶", ((DMessage) next.getSerializableExtra("DMessageInfo")).getTitle());
		JsonObject rec = lastRecord("RO2001");
		assertEquals("RECEIVE", rec.get("group").getAsString());
		// A non-empty location value in the stored record shows that the simulated fix from setUp
		// reached the server.
		assertFalse(rec.getAsJsonObject("values").get("定位点").getAsString().isEmpty());
	}

	/**
	 * Order type 2 is the ship flow. An order that is not yet received first raises a plain alert
	 * asking for confirmation, and the shipping result is shown only after that alert is
	 * confirmed.
	 */
	@Test
	public void shipScanConfirmsAnUnreceivedOrderThenShowsTheResultWhoseLinkOpensTheWebView() {
		OrderCaptureScanActivity a = scanner(2);
		type(a, "SH3001");
		idleUntil(() -> latestAlertMessage().contains("订单SH3001尚未收货，确认发货吗？"));
		// On this alert the negative button is the one that goes on with shipping; the next dialog
		// is the result.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The result dialog uses a custom layout, so the wait is for its sing_from_content view
		// rather than for an alert message.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sing_from_content) != null);
		TextView result = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sing_from_content);
		assertEquals("订单SH3001发货成功\n客户：北区仓店\n车牌：沪D30010\n订单详情", result.getText().toString());
		// Tapping the link text inside the result starts WebViewActivity with a URL that carries
		// the order code as a query parameter.
		TestSupport.tap(result, "订单详情");
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/pages/order.html?code=SH3001", web.getStringExtra("url"));
	}

	/**
	 * Confirming one unreceived order does not carry over: CS4002 is confirmed, and SH3001 scanned
	 * next on the same screen still raises its own prompt.
	 */
	@Test
	public void aConfirmedShipScanLeavesTheNextUnreceivedOrderToBeConfirmedAgain() {
		OrderCaptureScanActivity a = scanner(2);
		type(a, "CS4002");
		idleUntil(() -> latestAlertMessage().contains("订单CS4002尚未收货"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Once confirmed, CS4002 goes on to the ship form with the SHIPNodes flag.
		assertEquals("SHIPNodes", nextStarted(a).getStringExtra("TaskFlagKey"));
		type(a, "SH3001");
		idleUntil(() -> latestAlertMessage().contains("订单SH3001尚未收货，确认发货吗？"));
	}

	/**
	 * SH3002 needs no confirmation and opens the ship form directly, with the scanned code passed
	 * under ishandleDecode. Submitting the plate number finishes the form with RESULT_OK and
	 * stores a SHIP record.
	 */
	@Test
	public void shipScanOfAFormOrderOpensTheShipFormAndSubmitsIt() {
		OrderCaptureScanActivity a = scanner(2);
		type(a, "SH3002");
		Intent next = nextStarted(a);
		assertEquals("SHIPNodes", next.getStringExtra("TaskFlagKey"));
		assertEquals("SH3002", next.getStringExtra("ishandleDecode"));
		TaskUIConfirmActivity form = Robolectric.buildActivity(TaskUIConfirmActivity.class, next).setup().get();
		((EditText) find(form, EditText.class, "车牌号")).setText("沪D99999");
		find(form, Button.class, "确认发货").performClick();
		// Submission is asynchronous; the form finishing marks that the server has replied.
		idleUntil(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		JsonObject rec = lastRecord("SH3002");
		assertEquals("SHIP", rec.get("group").getAsString());
		assertEquals("沪D99999", rec.getAsJsonObject("values").get("车牌号").getAsString());
	}

	/**
	 * In continuous mode the summary line keeps running totals, and each code decides the screen
	 * that follows. An order code adds to the totals, a code resolving to an order opens
	 * ScanOrderDialog, a form order opens the task form, and a multi-line receive order opens its
	 * line list.
	 */
	@Test
	public void continuousScanCountsOrdersAndOpensDialogListOrForm() {
		OrderCaptureScanActivity a = scanner(2);
		a.swtichScanClick(null);
		TextView summary = a.findViewById(R.id.delivert_scan_quick_top_txt);
		assertEquals(View.VISIBLE, a.findViewById(R.id.delivert_scan_quick_input_layout).getVisibility());
		scan(a, "CS4001");
		// After CS4001 the summary reads one order with 6 pieces, followed by the last scanned
		// code.
		idleUntil(() -> summary.getText().toString().equals("总单数：1      总件数: 6\n CS4001"));
		// CB400201 is not an order code itself; the test expects it to resolve to order CS4002 and
		// show that order in ScanOrderDialog.
		scan(a, "CB400201");
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ScanOrderDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("订单号：CS4002", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_order_list_dialog_ordercode)).getText().toString());
		// Scanning the order code CS4002 opens the form with the NewNodes flag and SHIP as
		// groupCode.
		scan(a, "CS4002");
		Intent next = nextStarted(a);
		assertEquals("NewNodes", next.getStringExtra("TaskFlagKey"));
		assertEquals("SHIP", next.getStringExtra("groupCode"));
		scan(a, "XX404");
		// An unknown code leaves the totals at 1 order and 6 pieces and only replaces the second
		// line with the refusal.
		idleUntil(() -> summary.getText().toString().equals("总单数：1      总件数: 6\n 单号XX404不存在"));

		// The receive scanner passes the order id without the leading R, O2002 for RO2002. The
		// line list then loads the order's two lines.
		OrderCaptureScanActivity r = scanner(1);
		r.swtichScanClick(null);
		scan(r, "RO2002");
		Intent lines = nextStarted(r);
		assertEquals(OrderDetailListActivity.class.getName(), lines.getComponent().getClassName());
		assertEquals("O2002", lines.getStringExtra("orderId"));
		OrderDetailListActivity list = Robolectric.buildActivity(OrderDetailListActivity.class, lines).setup().get();
		idleUntil(() -> list.listView.getAdapter().getCount() == 2);
	}

	/**
	 * Each pass opens a new scanner and scans CS4001 once. Both passes expect the same totals, one
	 * order and 6 pieces, so the second visit neither doubles the count nor starts from zero.
	 */
	@Test
	public void aCodeOfAnEarlierVisitCountsInTheNextVisitsTotals() {
		for (int visit = 0; visit < 2; visit++) {
			OrderCaptureScanActivity a = scanner(2);
			a.swtichScanClick(null);
			scan(a, "CS4001");
			TextView summary = a.findViewById(R.id.delivert_scan_quick_top_txt);
			idleUntil(() -> summary.getText().toString().equals("总单数：1      总件数: 6\n CS4001"));
			// Finishes the screen before the next pass builds a new one.
			a.finish();
		}
	}

	/**
	 * Logs in again as wh01, replacing setUp's wh02, then enters the scanner from the home list
	 * rather than by a direct intent. The submitted record must carry wh01 as userId.
	 */
	@Test
	public void continuousShipFormFromTheHomeGridCarriesTheLoggedInUser() {
		TestSupport.login(RuntimeEnvironment.getApplication(), "wh01");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home list and its adapter appear only after loading, so both are awaited before a
		// row is built.
		idleUntil(() -> main.findViewById(R.id.list_view) != null && ((ListView) main.findViewById(R.id.list_view)).getAdapter() != null);
		ListView home = main.findViewById(R.id.list_view);
		// Builds row 0 and clicks its right-hand layout; the intent that click starts is the one
		// used to build the scanner.
		home.getAdapter().getView(0, null, home).findViewById(R.id.home_right_layout).performClick();
		OrderCaptureScanActivity a = scanner(nextStarted(main));
		a.swtichScanClick(null);
		scan(a, "CS4002");
		TaskUIConfirmActivity form = Robolectric.buildActivity(TaskUIConfirmActivity.class, nextStarted(a)).setup().get();
		((EditText) find(form, EditText.class, "车牌号")).setText("沪E40021");
		find(form, Button.class, "确认发货").performClick();
		idleUntil(form::isFinishing);
		assertEquals("wh01", lastRecord("CS4002").get("userId").getAsString());
	}

	/**
	 * A multi-line receive order typed in single mode opens SingleListActivity with its two tasks.
	 * A row and its text both open the same task, and submitting the task reloads the list with
	 * the first task marked FINISH.
	 */
	@Test
	public void taskListOpensATaskAndReloadsAfterTheSubmit() {
		OrderCaptureScanActivity a = scanner(1);
		type(a, "RO2002");
		Intent next = nextStarted(a);
		assertEquals(SingleListActivity.class.getName(), next.getComponent().getClassName());
		SingleListActivity list = Robolectric.buildActivity(SingleListActivity.class, next).setup().get();
		assertEquals(2, list.listView.getAdapter().getCount());
		View row = list.listView.getAdapter().getView(0, null, list.listView);
		assertEquals("收货 果汁", ((TextView) row.findViewById(R.id.task_title)).getText().toString());
		// The row click and the click on the row's content text must start intents with the same
		// flag and the same message.
		list.listView.performItemClick(row, 0, 0);
		Intent task = shadowOf(list).getNextStartedActivity();
		row.findViewById(R.id.task_content).performClick();
		Intent textTask = shadowOf(list).getNextStartedActivity();
		assertEquals(textTask.getStringExtra("TaskFlagKey"), task.getStringExtra("TaskFlagKey"));
		assertEquals(textTask.getSerializableExtra("DMessageInfo"), task.getSerializableExtra("DMessageInfo"));
		TaskUIConfirmActivity form = Robolectric.buildActivity(TaskUIConfirmActivity.class, task).setup().get();
		((EditText) find(form, EditText.class, "实收件数")).setText("6");
		((EditText) find(form, EditText.class, "收货人")).setText("张三");
		find(form, Button.class, "确认收货").performClick();
		idleUntil(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// Hands the form's result back to the list, which is what starts the reload.
		shadowOf(list).receiveResult(task, Activity.RESULT_OK, null);
		idleUntil(() -> list.listView.getAdapter().getCount() == 2
				&& "FINISH".equals(((Map<?, ?>) list.listView.getAdapter().getItem(0)).get("status")));
		View done = list.listView.getAdapter().getView(0, null, list.listView);
		assertEquals(View.GONE, done.findViewById(R.id.task_image_text).getVisibility());
		// The entered count 6 comes back formatted as 6.0.
		assertTrue(((TextView) done.findViewById(R.id.task_content)).getText().toString().contains("实收件数: 6.0"));
		// the finished task opens neither from its row nor from its text, and the taps leave the
		// cached message as it was: the message centre shows its values once
		list.listView.performItemClick(done, 0, 0);
		list.listView.performItemClick(done, 0, 0);
		done.findViewById(R.id.task_content).performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
		// The detail screen is opened by the session_id of the task intent, with 0 when that extra
		// is absent.
		MessageDetailListActivity detail = Robolectric.buildActivity(MessageDetailListActivity.class, new Intent()
				.putExtra("sessionId", task.getLongExtra("session_id", 0))).setup().get();
		String shown = ((Map<?, ?>) detail.listView.getAdapter().getItem(0)).get("content").toString();
		// The first and last positions being equal means the field label appears exactly once in
		// the shown content.
		assertTrue(shown.indexOf("实收件数") >= 0 && shown.indexOf("实收件数") == shown.lastIndexOf("实收件数"));
	}

	/**
	 * Two scans give two sessions: RO2001 with one task and RO2002 with two. Once the ids are
	 * joined, the reload after a submit must list 1 + 2 = 3 tasks.
	 */
	@Test
	public void taskListOfSeveralSessionsReloadsTheTasksOfEach() {
		OrderCaptureScanActivity a = scanner(1);
		type(a, "RO2001");
		// Keeps the first scan's session id so it can be joined with the second scan's ids.
		long first = nextStarted(a).getLongExtra("session_id", 0);
		OrderCaptureScanActivity b = scanner(1);
		type(b, "RO2002");
		Intent next = nextStarted(b);
		// a scan reply may name several sessions, "12,15"
		next.putExtra("sessionIDs", first + "," + next.getStringExtra("sessionIDs"));
		SingleListActivity list = Robolectric.buildActivity(SingleListActivity.class, next).setup().get();
		// A null view is passed; only position 1 decides which task starts.
		list.listView.performItemClick(null, 1, 0);
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, null);
		idleUntil(() -> list.listView.getAdapter().getCount() == 3);
	}

	@Test
	public void upgradeButtonClosesTheFormWhenTheInstallIsNotOlder() {
		// the install is 1.0
		for (String remote : new String[] {"0.9", "1"}) {
			// A minimal message whose only UI element is a button of type ub, with the remote
			// version as its value.
			DMessage m = new DMessage(0L, 0L, "版本", "1", "receive", "请核对版本", new Date(), new Date(), new Date(), "OPEN", "");
			m.addUI(new DUI("ub", "检查版本", false, remote));
			TaskUIConfirmActivity form = Robolectric.buildActivity(TaskUIConfirmActivity.class, new Intent()
					.putExtra("TaskFlagKey", "RECEIVER_DELIVERY_SCAN").putExtra("DMessageInfo", m)).setup().get();
			find(form, Button.class, "检查版本").performClick();
			// Passing remote as the message makes a failure name the version that did not close
			// the form.
			assertTrue(remote, form.isFinishing());
		}
	}

	/**
	 * Validation happens before any request is sent. An empty required field and a count of -3 or
	 * "." each show a toast, the submit button stays enabled and the form stays open.
	 */
	@Test
	public void taskFormRefusesAnEmptyRequiredFieldAndANonPositiveNumber() {
		TaskUIConfirmActivity form = receiveTask();
		Button submit = (Button) find(form, Button.class, "确认收货");
		submit.performClick();
		assertEquals("必须填写", ShadowToast.getTextOfLatestToast());
		assertTrue(submit.isEnabled());
		((EditText) find(form, EditText.class, "收货人")).setText("张三");
		((EditText) find(form, EditText.class, "实收件数")).setText("-3");
		submit.performClick();
		assertEquals("不允许输入负数,0和非数字", ShadowToast.getTextOfLatestToast());
		((EditText) find(form, EditText.class, "实收件数")).setText(".");
		submit.performClick();
		assertEquals("不允许输入负数,0和非数字", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	/**
	 * The first grid tile opens a source picker, and item 1 of that picker starts a pick intent.
	 * Returning a 40x30 JPEG grows the grid from one tile to two. A received count of 10 against
	 * an expected 12 then asks for confirmation, and confirming stores the count, the flag 拦截提醒
	 * set to 1, and a list of uploaded attachment ids.
	 */
	@Test
	public void taskFormUploadsAPhotoAndAsksToConfirmAnotherCount() throws Exception {
		TaskUIConfirmActivity form = receiveTask();
		MyGridView grid = (MyGridView) find(form, MyGridView.class, null);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(picker).clickOnItem(1);
		Intent pick = shadowOf(form).getNextStartedActivity();
		File jpg = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
		// The upload is asynchronous; the tile count changes only after it completes.
		idleUntil(() -> grid.getAdapter().getCount() == 2);

		((EditText) find(form, EditText.class, "实收件数")).setText("10");
		((EditText) find(form, EditText.class, "收货人")).setText("李四");
		find(form, Button.class, "确认收货").performClick();
		// The count mismatch opens AlertConfirmDialog instead of submitting at once.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("实收10.0件，应收12件，确认提交吗？", ((TextView) confirm.findViewById(R.id.alert_confirm_dialog_content_text)).getText().toString());
		confirm.findViewById(R.id.alert_confirm_dialog_confirm_btn).performClick();
		idleUntil(form::isFinishing);
		JsonObject values = lastRecord("RO2001").getAsJsonObject("values");
		assertEquals("10.0", values.get("实收件数").getAsString());
		assertEquals("1", values.get("拦截提醒").getAsString());
		assertTrue(values.get("images").getAsString().startsWith("[\"att"));
	}

	/**
	 * The header icon is loaded asynchronously from the server, so the test only waits for a
	 * drawable to appear.
	 */
	@Test
	public void taskFormHeaderShowsTheServedIcon() {
		ImageView icon = receiveTask().findViewById(R.id.orgnImage);
		idleUntil(() -> icon.getDrawable() != null);
	}

	/**
	 * An unknown code shows the refusal as an alert message and starts no activity.
	 */
	@Test
	public void unknownOrderIsRefused() {
		OrderCaptureScanActivity a = scanner(1);
		type(a, "NOPE9");
		idleUntil(() -> latestAlertMessage().equals("单号NOPE9不存在"));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Opens the single-line receive task for RO2001, the form used by the validation, photo and
	 * icon tests.
	 */
	private static TaskUIConfirmActivity receiveTask() {
		OrderCaptureScanActivity a = scanner(1);
		type(a, "RO2001");
		return Robolectric.buildActivity(TaskUIConfirmActivity.class, nextStarted(a)).setup().get();
	}

	/**
	 * Builds the scanner intent with the order type under queryOrderTypeKey.
	 */
	private static OrderCaptureScanActivity scanner(int type) {
		return scanner(new Intent(RuntimeEnvironment.getApplication(), OrderCaptureScanActivity.class)
				.putExtra(OrderCaptureScanActivity.queryOrderTypeKey, type));
	}

	/**
	 * A scanner is treated as ready once its camera preview view is visible.
	 */
	private static OrderCaptureScanActivity scanner(Intent it) {
		OrderCaptureScanActivity a = Robolectric.buildActivity(OrderCaptureScanActivity.class, it).setup().get();
		idleUntil(() -> a.findViewById(R.id.preview_view).getVisibility() == View.VISIBLE);
		return a;
	}

	/**
	 * Puts the code in the single input, then triggers the same handler the input button uses; the
	 * handler ignores the null view.
	 */
	private static void type(OrderCaptureScanActivity a, String code) {
		((EditText) a.findViewById(R.id.delivert_scan_single_top_input)).setText(code);
		a.singleInputBtn(null);
	}

	/**
	 * Feeds a decoded CODE_128 result with no raw bytes, no result points, no bitmap and a scale
	 * factor of 1.
	 */
	private static void scan(OrderCaptureScanActivity a, String code) {
		a.onScanResult(new Result(code, null, null, BarcodeFormat.CODE_128), null, 1f);
	}

	/**
	 * Peeks first because getNextStartedActivity consumes the intent; the wait ends only once an
	 * intent exists.
	 */
	private static Intent nextStarted(Activity a) {
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Returns an empty string when there is no alert or no message. The contains and equals checks
	 * inside idleUntil then just stay false instead of throwing.
	 */
	private static String latestAlertMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString();
	}

	/**
	 * Walks the whole scanRecords array and keeps the last match, so the newest record for the
	 * code wins; it returns null when none match. It locks the state object while reading.
	 */
	private static JsonObject lastRecord(String code) {
		JsonObject last = null;
		synchronized (StandInServer.get().state) {
			for (JsonElement e : StandInServer.get().state.getAsJsonArray("scanRecords")) {
				if (code.equals(e.getAsJsonObject().get("scanCode").getAsString())) {
					last = e.getAsJsonObject();
				}
			}
		}
		return last;
	}

	/** The first view of a type in the screen whose hint or text is the label (any, for a null label). */
	private static View find(Activity a, Class<?> type, String label) {
		return find(a.getWindow().getDecorView(), type, label);
	}

	/**
	 * Depth-first search in child order. With a label, only a TextView whose hint or text equals
	 * it matches, and String.valueOf turns a missing hint into "null". Children of AdapterViews
	 * are not searched, so list and grid rows are never returned, while the AdapterView itself can
	 * match.
	 */
	private static View find(View v, Class<?> type, String label) {
		if (type.isInstance(v) && (label == null || (v instanceof TextView && (label.equals(String.valueOf(((TextView) v).getHint()))
				|| label.equals(((TextView) v).getText().toString()))))) {
			return v;
		}
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), type, label);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
