/*
 * Robolectric tests cover the node menus, NodeScanCaptureActivity's handling of scanned codes, the
 * order detail list with its form, and box binding, logged in as wh01 against StandInServer. Scans
 * are injected by calling onScanResult with a ZXing Result, with no camera involved. Robolectric
 * only records started intents, so the tests capture each one from the shadow activity and build
 * the next screen from it. Server replies arrive later, so each check waits in idleUntil for the
 * screen, dialog or toast it expects.
 */
package com.solmelor.house;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.solmelor.house.activity.BindingBoxCodeScanCaptureActivity;
import com.solmelor.house.activity.NodeScanCaptureActivity;
import com.solmelor.house.activity.NodeScanGridViewActivity;
import com.solmelor.house.activity.NodeScanListActivity;
import com.solmelor.house.activity.OrderDetailListActivity;
import com.solmelor.house.activity.TaskUIConfirmActivity;
import com.solmelor.house.model.OrderDetailInfo;
import com.solmelor.house.widget.alert.AlertConfirmDialog;
import com.solmelor.house.widget.alert.ScanOrderDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static com.solmelor.house.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Node menu, node scan, order detail lines and box binding, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NodeScanTest {

	@Before
	public void setUp() {
		StandInServer.get();
		TestSupport.login(RuntimeEnvironment.getApplication(), "wh01");
	}

	@Test
	public void nodeMenuOpensTheScannerOfANode() {
		NodeScanGridViewActivity grid = Robolectric.setupActivity(NodeScanGridViewActivity.class);
		// The default house has four nodes. The grid's second entry and the list's first lead to
		// different operation types.
		idleUntil(() -> grid.gridView.getAdapter().getCount() == 4);
		assertOpensNode(grid, grid.gridView, 1, "一号仓-装货完成", "LOAD_END");

		NodeScanListActivity list = Robolectric.setupActivity(NodeScanListActivity.class);
		idleUntil(() -> list.listView.getAdapter().getCount() == 4);
		assertOpensNode(list, list.listView, 0, "一号仓-停靠月台扫描", "DOCK_IN");
	}

	@Test
	public void nodeListThatIsEmptyOrFailsEndsTheRefresh() {
		// Preferences persist for the rest of the test, so house W9 stays selected for both
		// activities.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("melnoLix_House_Client_SP", Context.MODE_PRIVATE);
		// W9 has no node group, and the state text is expected to show the same failure word as
		// for a failed request.
		prefs.edit().putString("SWITCH_HOUSE_ID", "W9").commit();
		TextView empty = Robolectric.setupActivity(NodeScanListActivity.class).findViewById(R.id.state_tv);
		idleUntil(() -> "刷新失败".equals(empty.getText().toString()));
		// Port 1 on the local host is expected to refuse the connection, so the request fails.
		prefs.edit().putString("webUrl", "http://127.0.0.1:1/").commit();
		TextView failed = Robolectric.setupActivity(NodeScanListActivity.class).findViewById(R.id.state_tv);
		idleUntil(() -> "刷新失败".equals(failed.getText().toString()));
	}

	@Test
	public void groupWithoutViewsIsLoadedAsAnEmptyList() {
		// House W8 has a group without views. Unlike W9, it ends in the success text with zero
		// rows.
		JsonObject group = new JsonObject();
		group.addProperty("wId", "W8");
		group.addProperty("title", "八号仓");
		group.addProperty("code", "NODE_W8");
		StandInServer.get().state.getAsJsonArray("nodeGroups").add(group);
		RuntimeEnvironment.getApplication().getSharedPreferences("melnoLix_House_Client_SP", Context.MODE_PRIVATE).edit()
				.putString("SWITCH_HOUSE_ID", "W8").commit();
		NodeScanListActivity list = Robolectric.setupActivity(NodeScanListActivity.class);
		idleUntil(() -> "刷新成功".equals(((TextView) list.findViewById(R.id.state_tv)).getText().toString()));
		assertEquals(0, list.listView.getAdapter().getCount());
	}

	@Test
	public void nodeScanShowsOrderOrDriverOrOpensTheForm() {
		NodeScanCaptureActivity a = scanner("停靠月台扫描", "DOCK_IN");
		scan(a, "SO1001");
		// An order code opens ScanOrderDialog, titled with the scanTitleType extra.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ScanOrderDialog);
		assertEquals("一号仓-停靠月台扫描", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_order_list_dialog_title_text)).getText().toString());
		scan(a, "沪A12345");
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertConfirmDialog);
		// A plate number opens a confirm dialog with the driver's details. Only the prefix is
		// compared, since the text ends with the scan time.
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm_dialog_content_text)).getText().toString()
				.startsWith("司机姓名：赵师傅\n车牌号：沪A12345\n手机号： 13900000001\n一号仓停靠月台扫描时间："));

		// On the DRIVER_FAIL node the same plate opens the confirm form instead, carrying the code
		// and a form description that asks for a reason.
		NodeScanCaptureActivity form = scanner("司机验证不通过", "DRIVER_FAIL");
		scan(form, "沪A12345");
		Intent next = nextStarted(form);
		assertEquals(TaskUIConfirmActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("NewNodes", next.getStringExtra("TaskFlagKey"));
		assertEquals("沪A12345", next.getStringExtra("ishandleDecode"));
		assertTrue(next.getStringExtra("DmessageKey").contains("不通过原因"));
	}

	@Test
	public void loadingEndOfAnOpenOrderOpensItsLines() {
		NodeScanCaptureActivity a = scanner("装货完成", "LOAD_END");
		scan(a, "SO1002");
		Intent next = nextStarted(a);
		assertEquals(OrderDetailListActivity.class.getName(), next.getComponent().getClassName());
		// The extra holds the order id O1002, not the scanned code SO1002.
		assertEquals("O1002", next.getStringExtra("orderId"));
	}

	@Test
	public void unknownCodeShowsTheErrorAndMayBeScannedAgain() {
		NodeScanCaptureActivity a = scanner("出库扫描", "OUT");
		TextView result = a.findViewById(R.id.node_scan_capture_result_txt);
		scan(a, "XX404");
		idleUntil(() -> result.getText().toString().contains("单号XX404不存在"));
		// Clearing the result means the second wait passes only if the repeated scan writes the
		// error again.
		result.setText("");
		scan(a, "XX404");
		idleUntil(() -> result.getText().toString().contains("单号XX404不存在"));
	}

	@Test
	public void orderLineFormIsSubmittedAndTheListReloads() {
		OrderDetailListActivity list = Robolectric.buildActivity(OrderDetailListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderDetailListActivity.class).putExtra("orderId", "O1001")).setup().get();
		idleUntil(() -> list.listView.getAdapter().getCount() == 2);
		// getView with a null convertView inflates a fresh row, used both for the text check and
		// as the clicked view.
		View row = list.listView.getAdapter().getView(0, null, list.listView);
		assertEquals("箱号: 12345678", ((TextView) row.findViewById(R.id.order_detail_list_boxno)).getText().toString());
		list.listView.performItemClick(row, 0, 0);
		Intent next = nextStarted(list);
		assertEquals("LoadingComplete", next.getStringExtra("TaskFlagKey"));
		assertEquals("D1", next.getStringExtra("OrderDetailId"));

		TaskUIConfirmActivity form = Robolectric.buildActivity(TaskUIConfirmActivity.class, next).setup().get();
		((EditText) OrderSortTest.find(form.getWindow().getDecorView(), EditText.class, "实装件数")).setText("10");
		OrderSortTest.find(form.getWindow().getDecorView(), Button.class, "装货完成").performClick();
		// Submitting the form finishes it with RESULT_OK.
		idleUntil(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// The result is handed to the list as the framework would. The list reloads, and the first
		// line's status becomes "1".
		shadowOf(list).receiveResult(next, Activity.RESULT_OK, null);
		idleUntil(() -> "1".equals(((OrderDetailInfo) list.listView.getAdapter().getItem(0)).getStatus()));
	}

	@Test
	public void boxCodesAreBoundToTheCheckedOrderOnce() {
		BindingBoxCodeScanCaptureActivity a = Robolectric.setupActivity(BindingBoxCodeScanCaptureActivity.class);
		TextView title = a.findViewById(R.id.binding_boxcode_scan_capture_title);
		EditText input = a.findViewById(R.id.binding_boxcode_top_input);
		input.setText("KH1001");
		a.bindingBoxCodeInputBtn(null);
		// A known order moves the screen to the box step, changing the title and showing the next
		// button.
		idleUntil(() -> "扫描箱码".equals(title.getText().toString()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.binding_boxcode_next_btn).getVisibility());
		input.setText("BX0001");
		a.bindingBoxCodeInputBtn(null);
		idleUntil(() -> "箱号绑定成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// The input still holds BX0001, so this third call binds the same box again. The server
		// refuses and names the order it is already bound to.
		a.bindingBoxCodeInputBtn(null);
		idleUntil(() -> "箱号BX0001已绑定订单SO1001".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals("SO1001", StandInServer.get().state.getAsJsonObject("boxBindings").get("BX0001").getAsString());
	}

	@Test
	public void unknownOrderIsRefusedForBinding() {
		BindingBoxCodeScanCaptureActivity a = Robolectric.setupActivity(BindingBoxCodeScanCaptureActivity.class);
		((EditText) a.findViewById(R.id.binding_boxcode_top_input)).setText("NOPE1");
		a.bindingBoxCodeInputBtn(null);
		idleUntil(() -> "订单NOPE1不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// An unknown order keeps the screen at the order step, with the next button hidden.
		assertEquals("扫描订单", ((TextView) a.findViewById(R.id.binding_boxcode_scan_capture_title)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.binding_boxcode_next_btn).getVisibility());
	}

	@Test
	public void orderScannedAgainAfterAFailedCheckIsCheckedAgain() {
		BindingBoxCodeScanCaptureActivity a = Robolectric.setupActivity(BindingBoxCodeScanCaptureActivity.class);
		a.onScanResult(new Result("NOPE2", null, null, BarcodeFormat.CODE_128), null, 1f);
		idleUntil(() -> "订单NOPE2不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// The toast is reset so the second wait cannot pass on the first toast's identical text.
		ShadowToast.reset();
		a.onScanResult(new Result("NOPE2", null, null, BarcodeFormat.CODE_128), null, 1f);
		idleUntil(() -> "订单NOPE2不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	private static void assertOpensNode(Activity menu, AdapterView<?> view, int position, String title, String operationType) {
		// The row view is built with getView because the item click needs a view argument. Every
		// node carries group NODE_W1 and message type 55.
		view.performItemClick(view.getAdapter().getView(position, null, (ViewGroup) view), position, 0);
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(NodeScanCaptureActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(title, next.getStringExtra("scanTitleType"));
		assertEquals("NODE_W1", next.getStringExtra("groupCode"));
		assertEquals(operationType, next.getStringExtra("operationType"));
		assertEquals("55", next.getStringExtra("messageType"));
	}

	private static NodeScanCaptureActivity scanner(String node, String operationType) {
		// Builds the intent the menu would send for a node of group NODE_W1. The (int) cast keeps
		// only the low 32 bits of the millisecond time, so the value may be negative.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), NodeScanCaptureActivity.class)
				.putExtra("scanTitleType", "一号仓-" + node).putExtra("groupCode", "NODE_W1")
				.putExtra("operationType", operationType).putExtra("messageType", "55")
				.putExtra("timestatims", String.valueOf((int) System.currentTimeMillis()));
		return Robolectric.buildActivity(NodeScanCaptureActivity.class, it).setup().get();
	}

	private static void scan(NodeScanCaptureActivity a, String code) {
		// The code arrives as a QR_CODE result with no raw bytes or points; the remaining
		// arguments are null and 1f.
		a.onScanResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null, 1f);
	}

	private static Intent nextStarted(Activity a) {
		// peek waits without consuming the intent, and get then removes it so a later call sees
		// the next one.
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}
}
