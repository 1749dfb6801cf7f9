/*
 * Logs a user in, builds MainActivity under Robolectric and checks the role-dependent home grid,
 * tab switching, a recreated screen, the logged-in-elsewhere dialog, a silent relogin and choosing
 * a warehouse in SettingChooseHouseWheelActivity. Helpers from StartLoginTest read view text and
 * preferences, return the next started intent and run the looper until a condition holds. The
 * server's loginDevices object is shared state, so tearDown removes the wh01 entry under the state
 * lock and clears AbstractActivity.activityStack before the next test.
 */
package com.solmelor.house;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melnolix.android.common.activity.AbstractActivity;
import com.solmelor.house.activity.LoginActivity;
import com.solmelor.house.activity.MainActivity;
import com.solmelor.house.activity.NodeScanGridViewActivity;
import com.solmelor.house.activity.SettingChooseHouseWheelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static com.solmelor.house.StartLoginTest.nextStarted;
import static com.solmelor.house.StartLoginTest.prefs;
import static com.solmelor.house.StartLoginTest.runUntil;
import static com.solmelor.house.StartLoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs, the login-status check, the silent relogin and the choice of another warehouse. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Live object inside the server state, so the test's writes to it are seen by the server;
	 * mapping a user here to another device makes that user appear logged in elsewhere.
	 */
	private final JsonObject devices = StandInServer.get().state.getAsJsonObject("loginDevices");

	@Before
	public void setUp() {
		// Granted before any activity is built, since every test builds MainActivity.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void tearDown() {
		synchronized (StandInServer.get().state) {
			devices.remove("wh01");
		}
		// activityStack is static; without clearing it, activities from earlier tests would stay
		// listed.
		AbstractActivity.activityStack.clear();
	}

	@Test
	public void homeGridShowsTheJobsOfTheRolesAndTabsSwitch() {
		MainActivity m = main("wh01");
		ListView list = homeList(m);
		// wh01's roles give eight jobs shown as four rows of two; rows holds each row's expected
		// left and right labels.
		assertEquals(4, list.getAdapter().getCount());
		String[][] rows = {{"收货", "发货"}, {"绑定箱码", "订单分拣"}, {"车辆分拣", "节点扫描"}, {"创建司机", "调度"}};
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i][0], text(row.findViewById(R.id.home_left_layout), R.id.tv_iconType));
			assertEquals(rows[i][1], text(row.findViewById(R.id.home_right_layout), R.id.tv_iconType));
		}
		// The right cell of row 2 is the node-scan job, so its click must start
		// NodeScanGridViewActivity.
		list.getAdapter().getView(2, null, list).findViewById(R.id.home_right_layout).performClick();
		assertEquals(NodeScanGridViewActivity.class.getName(), nextStarted().getComponent().getClassName());

		m.findViewById(R.id.main_content_third_layout).performClick();
		// The tab switch completes asynchronously, so the looper runs until the header title
		// changes.
		runUntil(() -> "设置".equals(text(m, R.id.common_head_title_txt)));
		assertTrue(m.findViewById(R.id.main_content_third_layout).isSelected());
		assertEquals("wh01/wh01", text(m, R.id.accountName));
		assertEquals("一号仓", text(m, R.id.choose_house_name_txt));
		m.findViewById(R.id.main_content_second_layout).performClick();
		runUntil(() -> "消息".equals(text(m, R.id.common_head_title_txt)));
		assertEquals(View.VISIBLE, m.findViewById(R.id.common_head_right_img).getVisibility());
	}

	@Test
	public void rotatedMainScreenKeepsOneTabBarThatSwitches() {
		TestSupport.login(RuntimeEnvironment.getApplication(), "wh01");
		// recreate() destroys and rebuilds the activity as a rotation would; the tab bar container
		// must still hold exactly one child, not a second copy.
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		assertEquals(1, ((ViewGroup) m.findViewById(R.id.maincontent_tab_layout)).getChildCount());
		m.findViewById(R.id.main_content_third_layout).performClick();
		runUntil(() -> "设置".equals(text(m, R.id.common_head_title_txt)));
		assertTrue(m.findViewById(R.id.main_content_third_layout).isSelected());
	}

	@Test
	public void nodeUserSeesNodeScanDriverAndDispatchOnly() {
		ListView list = homeList(main("wh02"));
		// wh02 gets three jobs, so two rows; the second row has dispatch on the left and an
		// invisible right cell.
		assertEquals(2, list.getAdapter().getCount());
		View last = list.getAdapter().getView(1, null, list);
		assertEquals("调度", text(last.findViewById(R.id.home_left_layout), R.id.tv_iconType));
		assertEquals(View.INVISIBLE, last.findViewById(R.id.home_right_layout).getVisibility());
	}

	@Test
	public void loginElsewhereShowsOfflineDialogAndLogsOut() {
		synchronized (StandInServer.get().state) {
			// With wh01 mapped to another device, the main screen's login-status check must report
			// a login elsewhere.
			devices.addProperty("wh01", "another-device");
		}
		main("wh01");
		runUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.app_offline_tips).equals(StartLoginTest.dialogText()));
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm_dialog_confirm_btn).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Confirming the dialog must clear the saved username and login mark as well as open the
		// login screen.
		assertEquals("", prefs().getString("XMPP_USERNAME", ""));
		assertEquals("", prefs().getString("isLogin", ""));
	}

	@Test
	public void failedLoginIsRetriedSilently() {
		TestSupport.login(RuntimeEnvironment.getApplication(), "wh01");
		// Simulates an earlier failed login; the screen must retry without asking, store success,
		// hide the tips banner and save the user name from the server.
		prefs().edit().putString("IS_LOGIN_SUCCESS", "false").putString("IS_LOGIN_TXT", "网络或服务器异常！").commit();
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		runUntil(() -> "true".equals(prefs().getString("IS_LOGIN_SUCCESS", "")));
		runUntil(() -> m.findViewById(R.id.title_tips_layout).getVisibility() == View.GONE);
		assertEquals("张仓管", prefs().getString("USER_NAME", ""));
	}

	@Test
	public void settingsChooseAnotherWarehouse() {
		MainActivity m = main("wh01");
		Intent wheel = chooseHouse(m);
		SettingChooseHouseWheelActivity w = Robolectric.buildActivity(SettingChooseHouseWheelActivity.class, wheel).setup().get();
		// Dragging one row up selects the second warehouse in the wheel.
		drag(w.findViewById(R.id.setting_choosehouse_wheel), 1);
		StartLoginTest.click(w, "完成");
		runUntil(w::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
		assertEquals("W2", prefs().getString("SWITCH_HOUSE_ID", ""));
		assertFalse(prefs().getBoolean("HOUSEADMIN", true));
		// The wheel was built separately, so its result is handed to the main screen by hand,
		// which must then show the new warehouse name.
		shadowOf(m).receiveResult(wheel, Activity.RESULT_OK, shadowOf(w).getResultIntent());
		assertEquals("二号仓", text(m, R.id.choose_house_name_txt));
	}

	@Test
	public void warehouseWithoutRoleIsNotTaken() {
		// new01 has no role in the second warehouse: a toast is shown, the wheel stays open and
		// SWITCH_HOUSE_ID keeps W1.
		MainActivity m = main("new01");
		SettingChooseHouseWheelActivity w = Robolectric.buildActivity(SettingChooseHouseWheelActivity.class, chooseHouse(m)).setup().get();
		drag(w.findViewById(R.id.setting_choosehouse_wheel), 1);
		StartLoginTest.click(w, "完成");
		runUntil(() -> "您没有此仓库权限，请更换仓库或退出程序。".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(w.isFinishing());
		assertEquals("W1", prefs().getString("SWITCH_HOUSE_ID", ""));
	}

	private static MainActivity main(String userId) {
		TestSupport.login(RuntimeEnvironment.getApplication(), userId);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		return c.get();
	}

	private static ListView homeList(MainActivity m) {
		// The list only exists with its adapter after the home content loads, so the looper runs
		// until both are present.
		runUntil(() -> m.findViewById(R.id.list_view) != null && ((ListView) m.findViewById(R.id.list_view)).getAdapter() != null);
		return (ListView) m.findViewById(R.id.list_view);
	}

	private static Intent chooseHouse(MainActivity m) {
		m.findViewById(R.id.main_content_third_layout).performClick();
		// The settings content appears only after the tab switch, so the looper runs until its
		// choose-house row exists.
		runUntil(() -> m.findViewById(R.id.setting_choose_house_layout) != null);
		m.findViewById(R.id.setting_choose_house_layout).performClick();
		Intent wheel = nextStarted();
		assertEquals(SettingChooseHouseWheelActivity.class.getName(), wheel.getComponent().getClassName());
		return wheel;
	}

	/** Drags the wheel up by the given number of rows. */
	private static void drag(View wheel, int rows) {
		// Row height of 40 dp in pixels; at density 1.0 a one-row drag moves from y 200 to 159,
		// the extra pixel carrying the move past the row boundary.
		float row = 40 * wheel.getResources().getDisplayMetrics().density;
		// obtain takes down time, event time, action, x, y and meta state; the three events form
		// one complete drag gesture.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 200 - rows * row - 1, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 200 - rows * row - 1, 0));
	}
}
