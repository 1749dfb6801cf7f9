/*
 * Robolectric tests of the dispatch screens, run as wh01 against the records StandInServer keeps
 * in state. They cover choosing a company, the dispatch list and its rows, a dispatch's detail
 * with confirm, cancel and swipe-to-delete, and adding orders on the capture screen. They also
 * create dispatches and drivers with photos from the Gallery provider defined here, and follow
 * links into the web view. Screens are built from the intents earlier screens started, so extras
 * pass along as the app sets them. Replies arrive on the main looper, so tests wait with
 * TestSupport.idleUntil on a visible result, then check both screen and server record.
 */
package com.solmelor.house;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.melnolix.android.common.widget.showImage.ImagePagerActivity;
import com.solmelor.house.activity.AddDriverActivity;
import com.solmelor.house.activity.CaptureActivity;
import com.solmelor.house.activity.DispatchOrderInfoActivity;
import com.solmelor.house.activity.DispatchOrderListActivity;
import com.solmelor.house.activity.OrderDetailListActivity;
import com.solmelor.house.activity.ShowImageActivity;
import com.solmelor.house.activity.SwitchCompany;
import com.solmelor.house.activity.WebViewActivity;
import com.solmelor.house.activity.jsbridge.PhotoJsBridge;
import com.solmelor.house.model.DispatchOrderDetail;
import com.solmelor.house.widget.SwipeMenuLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Company choice, dispatch list and detail, adding orders, drivers, web pages. */
@RunWith(RobolectricTestRunner.class)
public class DispatchTest {
	private Context app;

	@Before
	public void setUp() {
		StandInServer.get();
		app = RuntimeEnvironment.getApplication();
		TestSupport.login(app, "wh01");
		// The company id is stored with a decimal point, like the cid values in the companyList
		// entries; companyIdWithoutADotFindsTheDriverAndSaves tries "1".
		prefs().edit().putString("SWITCH_COMPANY_ID", "1.0").commit();
	}

	private SharedPreferences prefs() {
		// The same file the screens read their settings from, so values put here reach them.
		return app.getSharedPreferences("melnoLix_House_Client_SP", Context.MODE_PRIVATE);
	}

	private static JsonObject shipment(String id) {
		// Searches the server's shipments by record id (S1, S3, …), not by DD dispatch code.
		// Returns the live record, or null when none matches.
		for (JsonElement e : StandInServer.get().state.getAsJsonArray("shipments")) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static int position(Adapter adapter, String disCode) {
		// Returns the index of the row whose dispatch code matches, or -1; the adapter must hold
		// DispatchOrderDetail items.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (disCode.equals(((DispatchOrderDetail) adapter.getItem(i)).getDisCode())) {
				return i;
			}
		}
		return -1;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Opens the dispatch list and taps the shipment's row; returns the detail screen it starts, once its orders are shown. */
	private DispatchOrderInfoActivity openShipment(String code) {
		DispatchOrderListActivity list = Robolectric.setupActivity(DispatchOrderListActivity.class);
		ListView listView = list.findViewById(R.id.list_view);
		// The list fills only after its request returns, so the test waits until the row exists.
		TestSupport.idleUntil(() -> position(listView.getAdapter(), code) >= 0);
		// The row's own view is clicked rather than the list item, and that click starts the
		// detail screen.
		listView.getAdapter().getView(position(listView.getAdapter(), code), null, listView).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		// Built from the started intent so the detail screen gets the extras the list put in it.
		DispatchOrderInfoActivity info = Robolectric.buildActivity(DispatchOrderInfoActivity.class, next).setup().get();
		ListView orders = info.findViewById(R.id.list_view);
		// The orders load separately, so the method returns only once at least one order is shown.
		TestSupport.idleUntil(() -> orders.getAdapter().getCount() > 0);
		return info;
	}

	private static void confirmAlert() {
		// Presses confirm on the most recently shown confirm dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm_dialog_confirm_btn).performClick();
	}

	@Test
	public void switchCompanyListsCompaniesAndOpensDispatchList() {
		// companyList is stored as a single string; it holds two entries here.
		prefs().edit().putString("companyList", "[{cid=1.0, name=上海物流有限公司}, {cid=2.0, name=苏州运输有限公司}]").commit();
		Intent intent = new Intent(app, SwitchCompany.class).putExtra("nextClass", 1);
		SwitchCompany activity = Robolectric.buildActivity(SwitchCompany.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.switch_Complay_listView);
		// Lets the list lay out its children so getChildAt finds rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// Two companies give three rows: the last is the footer, a group whose first child is the
		// switch button.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("苏州运输有限公司", text(list.getAdapter().getView(1, null, list), R.id.switch_company_name));
		// Selects the second company, at position 1.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Button footer = (Button) ((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0);
		assertEquals("切换公司", footer.getText().toString());
		footer.performClick();
		// The test expects the dialog's negative button to carry out the switch.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2.0", prefs().getString("SWITCH_COMPANY_ID", ""));
		assertEquals("苏州运输有限公司", prefs().getString("SWITCH_COMPANY_NAME", ""));
		// nextClass 1 sends the switch on to the dispatch list, and the chooser finishes.
		assertEquals(DispatchOrderListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void oneCompanyGoesStraightToDriverCreation() {
		prefs().edit().putString("companyList", "[{cid=1.0, name=上海物流有限公司}]").commit();
		// No nextClass extra is given here.
		SwitchCompany activity = Robolectric.buildActivity(SwitchCompany.class, new Intent(app, SwitchCompany.class)).setup().get();
		// With a single company there is nothing to choose: it is stored at once and driver
		// creation opens directly.
		assertEquals("1.0", prefs().getString("SWITCH_COMPANY_ID", ""));
		assertEquals(AddDriverActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dispatchListShowsCompanyShipmentsAndNewOpensDispatchCreation() {
		DispatchOrderListActivity list = Robolectric.setupActivity(DispatchOrderListActivity.class);
		ListView listView = list.findViewById(R.id.list_view);
		TestSupport.idleUntil(() -> position(listView.getAdapter(), "DD1001") >= 0);
		// DD2001 must not be listed.
		assertEquals(-1, position(listView.getAdapter(), "DD2001"));
		View row = listView.getAdapter().getView(position(listView.getAdapter(), "DD1001"), null, listView);
		// The list row puts a half-width colon after its label; the detail's order rows use a
		// full-width one.
		assertEquals("调度单号:DD1001", text(row, R.id.tv_orderNum));
		assertEquals("赵师傅", text(row, R.id.tv_masterName));
		assertEquals("沪A12345", text(row, R.id.tv_license));
		assertEquals("1-1", text(row, R.id.tv_msgNumber));
		TextView newText = list.findViewById(R.id.common_head_right_txt);
		assertEquals(View.VISIBLE, newText.getVisibility());
		assertEquals("新建", newText.getText().toString());
		newText.performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(AddDriverActivity.class.getName(), next.getComponent().getClassName());
		// The creation type reaches the next screen as the string "1".
		assertEquals("1", next.getStringExtra("ACTIVITY_CREATE_TYPE"));
	}

	@Test
	public void rowWithoutStatusOrCountsIsShownAndItsViewReusedShowsTheNextStatus() {
		DispatchOrderListActivity list = Robolectric.setupActivity(DispatchOrderListActivity.class);
		ListView listView = list.findViewById(R.id.list_view);
		// Waits for DD1003, the row needed last; DD1001 is looked up after that.
		TestSupport.idleUntil(() -> position(listView.getAdapter(), "DD1003") >= 0);
		DispatchOrderDetail bare = (DispatchOrderDetail) listView.getAdapter().getItem(position(listView.getAdapter(), "DD1001"));
		// Blanks the adapter's own item in place, so the next getView sees the empty status and
		// counts.
		bare.setDisStatus("");
		bare.setDisPoint("");
		bare.setDisOrderNum("");
		View row = listView.getAdapter().getView(position(listView.getAdapter(), "DD1001"), null, listView);
		// An empty status hides the status label, and empty counts hide the count layout.
		assertEquals(View.GONE, row.findViewById(R.id.tv_type).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.msgNubLayout).getVisibility());
		// Reuses the same row as convertView for DD1003. getView must make the status label
		// visible again, not only hide it, or a recycled row would stay blank.
		listView.getAdapter().getView(position(listView.getAdapter(), "DD1003"), row, listView);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_type).getVisibility());
		assertEquals("新建", text(row, R.id.tv_type));
	}

	@Test
	public void userWhoIsNotBusiGetsNoNewDispatch() {
		TestSupport.login(app, "wh02");
		// BUSIUSER is stored as true beforehand, yet for wh02 the new-dispatch text must still end
		// up hidden and the list empty.
		prefs().edit().putBoolean("BUSIUSER", true).commit();
		DispatchOrderListActivity list = Robolectric.setupActivity(DispatchOrderListActivity.class);
		TextView newText = list.findViewById(R.id.common_head_right_txt);
		TestSupport.idleUntil(() -> newText.getVisibility() == View.GONE);
		assertEquals(0, ((ListView) list.findViewById(R.id.list_view)).getAdapter().getCount());
	}

	@Test
	public void dispatchInfoShowsOrdersAndTapOpensOrderLines() {
		DispatchOrderInfoActivity info = openShipment("DD1001");
		View root = info.getWindow().getDecorView();
		assertEquals("DD1001", text(root, R.id.tv_dispatch_detail_order_number));
		assertEquals("13900000001", text(root, R.id.tv_dispatch_order_driver_phone));
		assertEquals("新建", text(root, R.id.tv_dispatch_detail_order_status));
		ListView orders = info.findViewById(R.id.list_view);
		View row = orders.getAdapter().getView(0, null, orders);
		// Order rows use a full-width colon after the label.
		assertEquals("单号：SO1001", text(row, R.id.tv_orderNum));
		assertEquals("前往江苏省苏州市工业园区星湖街1号", text(row, R.id.tv_destination));
		orders.performItemClick(row, 0, 0);
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(OrderDetailListActivity.class.getName(), next.getComponent().getClassName());
		// The extra carries the order's id, O1001, not its code SO1001.
		assertEquals("O1001", next.getStringExtra("orderId"));
	}

	@Test
	public void confirmAndCancelChangeTheShipment() {
		DispatchOrderInfoActivity info = openShipment("DD1003");
		info.findViewById(R.id.bt_confirm).performClick();
		// Confirming the dialog sends the request; the screen finishes when the reply comes back.
		confirmAlert();
		TestSupport.idleUntil(info::isFinishing);
		assertEquals("调度单DD1003已生效", ShadowToast.getTextOfLatestToast());
		// The shipment record is S3 even though the dispatch code is DD1003; its status changes to
		// 生效.
		assertEquals("生效", shipment("S3").get("status").getAsString());

		DispatchOrderInfoActivity cancelled = openShipment("DD1004");
		cancelled.findViewById(R.id.bt_cancel).performClick();
		confirmAlert();
		TestSupport.idleUntil(cancelled::isFinishing);
		assertEquals("调度单DD1004已取消", ShadowToast.getTextOfLatestToast());
		// A fresh list is opened and the test waits for DD1001 before checking DD1004, since a
		// list that hasn't loaded yet would also lack DD1004.
		DispatchOrderListActivity list = Robolectric.setupActivity(DispatchOrderListActivity.class);
		ListView listView = list.findViewById(R.id.list_view);
		TestSupport.idleUntil(() -> position(listView.getAdapter(), "DD1001") >= 0);
		assertEquals(-1, position(listView.getAdapter(), "DD1004"));
	}

	@Test
	public void effectiveShipmentHidesConfirmAndAddOrder() {
		DispatchOrderInfoActivity info = openShipment("DD1002");
		// An effective dispatch keeps confirm and add-order invisible, so their space in the
		// layout is kept, while cancel stays visible.
		assertEquals(View.INVISIBLE, info.findViewById(R.id.bt_confirm).getVisibility());
		assertEquals(View.INVISIBLE, info.findViewById(R.id.bt_addOrder).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.bt_cancel).getVisibility());
	}

	@Test
	public void swipingAnOrderRowRemovesItFromTheShipment() {
		DispatchOrderInfoActivity info = openShipment("DD1005");
		ListView orders = info.findViewById(R.id.list_view);
		// Lets the orders list lay out so that getChildAt(0) returns the first row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		SwipeMenuLayout row = (SwipeMenuLayout) orders.getChildAt(0);
		assertEquals("单号：SO1001", text(row, R.id.tv_orderNum));
		// Drags left from x 250 to 20 over three events, 230 px in all, at a fixed y.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 20, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 20, 10, 0));
		// Lets the menu settle; a scroll equal to the delete button's width means the menu is
		// fully open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View delete = row.findViewById(R.id.tv_delete);
		assertEquals(delete.getWidth(), row.getScrollX());
		delete.performClick();
		confirmAlert();
		// Deleting goes to the server, and the list's count drops to one once the reply arrives.
		TestSupport.idleUntil(() -> orders.getAdapter().getCount() == 1);
		assertEquals("单号：SO1002", text(orders.getAdapter().getView(0, null, orders), R.id.tv_orderNum));
		assertEquals(1, shipment("S5").getAsJsonArray("orders").size());
	}

	private CaptureActivity capture(String shipId, ArrayList<DispatchOrderDetail> orders) {
		Intent intent = new Intent(app, CaptureActivity.class).putExtra("locationId", "1").putExtra("userID", "wh01")
				.putExtra("shipID", shipId).putExtra("businessType", "DISPATH_SCAN_TYPE");
		// orders lists what the dispatch already holds; the extra may be left out.
		if (orders != null) {
			intent.putExtra("orders", orders);
		}
		return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
	}

	/** Scans or types the code and returns the message of the dialog that the reply brings. */
	private static String addCode(CaptureActivity activity, String code, boolean scanned) {
		// Remembering the dialog shown before lets the wait end only on a new dialog, not on one
		// left from an earlier code.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		if (scanned) {
			// The scanned path goes through onScanResult with a CODE_128 result; the typed path
			// fills the input and presses its button.
			activity.onScanResult(new Result(code, null, null, BarcodeFormat.CODE_128), null, 1f);
		} else {
			((EditText) activity.findViewById(R.id.binding_boxcode_top_input)).setText(code);
			activity.bindingBoxCodeInputBtn(null);
		}
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void captureAddsScannedAndTypedOrdersToTheShipment() {
		DispatchOrderDetail known = new DispatchOrderDetail();
		known.setDisCode("SO1001");
		ArrayList<DispatchOrderDetail> orders = new ArrayList<DispatchOrderDetail>();
		orders.add(known);
		CaptureActivity activity = capture("S6", orders);
		// S6 ends with two orders after this single successful scan.
		assertEquals("添加订单成功", addCode(activity, "SO1002", true));
		assertEquals(2, shipment("S6").getAsJsonArray("orders").size());
		// SO1001 is in the orders extra, so it is reported as already in the dispatch.
		assertEquals("该订单已存在调度单中", addCode(activity, "SO1001", false));
		// An unknown code is named in the message.
		assertEquals("订单SO9999不存在", addCode(activity, "SO9999", false));
	}

	@Test
	public void codeAddedInThisScreenGetsTheDuplicateMessage() {
		CaptureActivity activity = capture("S1", null);
		// With no orders extra, the second SO1002 still gets the duplicate message, so the screen
		// also remembers codes it added itself.
		assertEquals("添加订单成功", addCode(activity, "SO1002", false));
		assertEquals("该订单已存在调度单中", addCode(activity, "SO1002", false));
	}

	/** Stands in for the gallery's media store: one picture, content://media/external/images/media/7. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by galleryPicture before the provider is registered; query reads it for the size,
		 * path and name.
		 */
		static File file;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Only image queries are answered; any other path gets no cursor.
			if (!uri.getPath().startsWith("/external/images/media")) {
				return null;
			}
			// Builds one row with exactly the requested columns: _id gives 7, _size the file
			// length as an int, _data the file path, and any other column the file name.
			MatrixCursor c = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				row[i] = "_id".equals(projection[i]) ? (Object) 7 : "_size".equals(projection[i]) ? (Object) (int) file.length()
						: "_data".equals(projection[i]) ? file.getPath() : file.getName();
			}
			c.addRow(row);
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are ignored: nothing is inserted, deleted or updated.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Uri galleryPicture(int width, int height) throws Exception {
		Gallery.file = new File(app.getCacheDir(), "truck.jpg");
		// Writes an all-black JPEG of the requested size, so decoding sees real dimensions.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", Gallery.file);
		// Registers the provider under the authority media, so content URIs with that authority
		// reach Gallery.
		Robolectric.setupContentProvider(Gallery.class, "media");
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// openInputStream on the URI reads the file, and each request opens a fresh stream.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(Gallery.file);
			} catch (FileNotFoundException e) {
				// The supplier can't throw checked exceptions, so a missing file is rethrown
				// unchecked.
				throw new IllegalStateException(e);
			}
		});
		return uri;
	}

	private static void pickPhoto(AddDriverActivity activity, GridView grid, Uri picture) {
		// The last grid cell is the add tile, and item 1 of the choice dialog is the gallery pick.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Delivers the picture as the result of the pick.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
	}

	@Test
	public void newDispatchFindsTheDriverAndSavesWithPhoto() throws Exception {
		Uri picture = galleryPicture(40, 30);
		Intent intent = new Intent(app, AddDriverActivity.class).putExtra("ACTIVITY_TITLE_STR", "新建调度单").putExtra("ACTIVITY_CREATE_TYPE", "1");
		AddDriverActivity activity = Robolectric.buildActivity(AddDriverActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.search_driver_count_layout).getVisibility());
		((EditText) activity.findViewById(R.id.search_driver_edit)).setText("沪A54321");
		// Searching by plate fills in the name, phone and vehicle type once the reply arrives.
		activity.searchDriver(null);
		EditText name = activity.findViewById(R.id.driver_name_edit);
		TestSupport.idleUntil(() -> name.getText().length() > 0);
		assertEquals("赵师傅", name.getText().toString());
		assertEquals("13900000001", ((EditText) activity.findViewById(R.id.driver_phone_edit)).getText().toString());
		assertEquals("厢式货车", ((EditText) activity.findViewById(R.id.driver_carType_edit)).getText().toString());

		// two photos; the first is previewed and removed there
		GridView grid = activity.findViewById(R.id.driver_gridview);
		pickPhoto(activity, grid, picture);
		pickPhoto(activity, grid, picture);
		// Two photos plus the add tile make three cells.
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Tapping the first photo opens the preview with that picture's URI.
		assertEquals(picture, preview.getParcelableExtra("IMAGE_FILE"));
		ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, preview).setup().get();
		assertNotNull(((ImageView) show.findViewById(R.id.show_image)).getDrawable());
		// The header's right image removes the photo and finishes the preview.
		show.findViewById(R.id.common_head_right_img).performClick();
		assertTrue(show.isFinishing());
		// Feeding the preview's result back drops that photo, leaving two cells and one URI.
		shadowOf(activity).receiveResult(preview, Activity.RESULT_OK, shadowOf(show).getResultIntent());
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(1, activity.imageUris.size());

		activity.saveDriver(null);
		TestSupport.idleUntil(activity::isFinishing);
		// The message is matched by pattern because the dispatch number is only known to be
		// digits; it counts the one remaining photo.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("调度单DD\\d+创建成功,照片1张"));
	}

	@Test
	public void largePhotoIsShrunkToFitItsTileAndPreview() throws Exception {
		// Wider than the preview's 1080 x 1920 and between one and two times the tile's 2000 x 2000.
		Uri picture = galleryPicture(2200, 2400);
		AddDriverActivity activity = Robolectric.setupActivity(AddDriverActivity.class);
		GridView grid = activity.findViewById(R.id.driver_gridview);
		pickPhoto(activity, grid, picture);
		ImageView tile = grid.getAdapter().getView(0, null, grid).findViewById(R.id.image_item);
		// The tile bitmap is decoded at half size: 2200 / 2 = 1100.
		assertEquals(1100, ((BitmapDrawable) tile.getDrawable()).getBitmap().getWidth());
		grid.performItemClick(null, 0, 0);
		Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
		ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, preview).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) show.findViewById(R.id.show_image)).getDrawable()).getBitmap();
		// The preview scales to the 1080 width and keeps the ratio: 2400 × 1080 / 2200 = 1178.2,
		// truncated to 1178.
		assertEquals("1080x1178", shown.getWidth() + "x" + shown.getHeight());
	}

	@Test
	public void companyIdWithoutADotFindsTheDriverAndSaves() {
		// A company id without the decimal point; search and save must still work.
		prefs().edit().putString("SWITCH_COMPANY_ID", "1").commit();
		AddDriverActivity activity = findDriver("沪A54321");
		activity.saveDriver(null);
		TestSupport.idleUntil(activity::isFinishing);
		// No photos were picked, so the count is 0.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("调度单DD\\d+创建成功,照片0张"));
	}

	@Test
	public void driverIsSavedAndAnUnknownOneIsNotFound() {
		AddDriverActivity activity = Robolectric.setupActivity(AddDriverActivity.class);
		// Without a creation type the search section is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.search_driver_count_layout).getVisibility());
		((EditText) activity.findViewById(R.id.driver_phone_edit)).setText("1390000");
		// A seven-digit phone number is refused before any request, so the toast is checked at
		// once.
		activity.saveDriver(null);
		assertEquals("手机号格式错误.", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.driver_phone_edit)).setText("13911112222");
		((EditText) activity.findViewById(R.id.driver_name_edit)).setText("冯师傅");
		((EditText) activity.findViewById(R.id.driver_carNumber_edit)).setText("沪H33333");
		((EditText) activity.findViewById(R.id.driver_carType_edit)).setText("平板车");
		EditText idCard = activity.findViewById(R.id.driver_digit_edit);
		idCard.setText("3101011985");
		// Appending text that holds a non-digit character leaves the field unchanged: the whole
		// appended text is rejected, digits included.
		idCard.append("中0202");
		assertEquals("3101011985", idCard.getText().toString());
		activity.saveDriver(null);
		TestSupport.idleUntil(activity::isFinishing);
		// The new driver is saved with no photos.
		assertEquals("司机冯师傅保存成功,照片0张", ShadowToast.getTextOfLatestToast());

		AddDriverActivity search = findDriver("沪H33333");
		EditText name = search.findViewById(R.id.driver_name_edit);
		// The driver just saved is found by plate, phone included.
		assertEquals("13911112222", ((EditText) search.findViewById(R.id.driver_phone_edit)).getText().toString());

		((EditText) search.findViewById(R.id.search_driver_edit)).setText("13000000000");
		search.searchDriver(null);
		TestSupport.idleUntil(() -> "未找到司机13000000000".equals(ShadowToast.getTextOfLatestToast()));
		// An unknown number only brings a toast; the fields keep the driver found before.
		assertEquals("冯师傅", name.getText().toString());
	}

	/** Opens the driver search screen and searches for the plate until the driver's name is filled in. */
	private AddDriverActivity findDriver(String plate) {
		// Creation type "1" makes the search section visible, as
		// newDispatchFindsTheDriverAndSavesWithPhoto checks.
		AddDriverActivity search = Robolectric.buildActivity(AddDriverActivity.class,
				new Intent(app, AddDriverActivity.class).putExtra("ACTIVITY_CREATE_TYPE", "1")).setup().get();
		((EditText) search.findViewById(R.id.search_driver_edit)).setText(plate);
		search.searchDriver(null);
		EditText name = search.findViewById(R.id.driver_name_edit);
		TestSupport.idleUntil(() -> name.getText().length() > 0);
		return search;
	}

	@Test
	public void linkInAScreenOpensTheWebPageAndItsPhotoInThePager() {
		DispatchOrderListActivity screen = Robolectric.setupActivity(DispatchOrderListActivity.class);
		Spanned html = (Spanned) screen.parseHtmlLinks("订单 <a href=\"http://127.0.0.1:18080/page\">SO1001</a>");
		for (ClickableSpan span : html.getSpans(0, html.length(), ClickableSpan.class)) {
			// A URLSpan would hand the link to the system, so only the screen's own clickable span
			// is pressed, and that opens the web view screen.
			if (!(span instanceof URLSpan)) {
				span.onClick(null);
			}
		}
		Intent intent = shadowOf(screen).getNextStartedActivity();
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("订单详情", text(activity.getWindow().getDecorView(), R.id.common_head_title_txt));
		ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview));
		assertEquals("http://127.0.0.1:18080/page", web.getLastLoadedUrl());
		((PhotoJsBridge) web.getJavascriptInterface("melnolix")).showPhoto("http://127.0.0.1:18080/drawable/truck.png");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), next.getComponent().getClassName());
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, next).setup().get();
		// With one picture, the indicator reads 1/1 and the pager has one page.
		assertEquals("1/1", ((TextView) pager.findViewById(com.melnolix.android.common.R.id.indicator)).getText().toString());
		assertEquals(1, ((ViewPager) pager.findViewById(com.melnolix.android.common.R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void linkToAnotherSiteOpensOutsideTheWebView() {
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(app, WebViewActivity.class).putExtra("url", "http://127.0.0.1:18080/page")).setup().get();
		WebView view = activity.findViewById(R.id.webview);
		// A link on the same host loads in the web view, while a link to another host is sent out
		// as an ACTION_VIEW intent.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1:18080/drawable/truck.png");
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.example.com/");
		assertEquals("http://127.0.0.1:18080/drawable/truck.png", shadowOf(view).getLastLoadedUrl());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("http://www.example.com/", next.getDataString());
	}
}
