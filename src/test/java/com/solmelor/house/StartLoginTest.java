/*
 * Drives the start screen, the login screen and the warehouse switch screen, with StandInServer
 * answering their requests. Each test reads the outcome from the next activity intent started,
 * from the app's shared prefs file, or from the latest dialog or toast. Replies come back on other
 * threads, so each wait goes through runUntil, which moves the main looper's clock on in steps.
 * nextStarted, dialogText, text, click and find are package-visible helpers: click finds a
 * clickable TextView by its exact text anywhere in the screen's view tree.
 */
package com.solmelor.house;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnolix.android.common.activity.AbstractActivity;
import com.solmelor.house.activity.AppstartActivity;
import com.solmelor.house.activity.LoginActivity;
import com.solmelor.house.activity.MainActivity;
import com.solmelor.house.activity.ModifyPasswordActivity;
import com.solmelor.house.activity.SwitchWarehouseActivity;
import com.solmelor.house.widget.alert.AlertConfirmDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start screen, login and the choice of warehouse, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

	@Before
	public void setUp() {
		// Obtains StandInServer's instance before any screen is built, since each test expects
		// server replies.
		StandInServer.get();
		// Lets the start screen read the device id; the second test takes this permission away
		// again through the telephony shadow.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void tearDown() {
		// activityStack is static and outlives a test, so screens that one test opened would
		// otherwise still be on it in the next.
		AbstractActivity.activityStack.clear();
	}

	@Test
	public void startFetchesTheAddressesThenShowsLogin() {
		Robolectric.buildActivity(AppstartActivity.class).setup();
		Intent next = nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// These addresses are what the start screen saved from the server's reply before it moved
		// on to login.
		assertEquals("http://127.0.0.1:18080/", prefs().getString("webUrl", ""));
		assertEquals("http://127.0.0.1:18080/lbs/", prefs().getString("lbsUrl", ""));
		assertEquals("http://127.0.0.1:18080/", prefs().getString("khstestUrl", ""));
		assertEquals("127.0.0.1", prefs().getString("webDna", ""));
	}

	@Test
	public void startWhoseDeviceIdLookupFailsStillShowsLogin() {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		Robolectric.buildActivity(AppstartActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void startLogsInWithSavedCredentials() {
		// With a saved login name and password, the start screen logs in by itself instead of
		// showing login.
		prefs().edit().putString("XMPP_LOGINNAME", "wh01").putString("XMPP_PASSWORD", "123456").commit();
		Robolectric.buildActivity(AppstartActivity.class).setup();
		assertEquals(SwitchWarehouseActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("wh01", prefs().getString("XMPP_USERNAME", ""));
		assertEquals("张仓管", prefs().getString("USER_NAME", ""));
		assertEquals("13800000001", prefs().getString("USER_MOBILE", ""));
		assertTrue(prefs().getString("companyList", "").contains("上海物流有限公司"));
		assertEquals("true", prefs().getString("isLogin", ""));
	}

	@Test
	public void failedAutoLoginOpensMainWhichLogsOut() {
		TestSupport.login(RuntimeEnvironment.getApplication(), "wh01");
		// Replaces the password that TestSupport.login stores, so the saved login is refused.
		prefs().edit().putString("XMPP_PASSWORD", "wrong").commit();
		Robolectric.buildActivity(AppstartActivity.class).setup();
		Intent next = nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// A failed automatic login is kept as the string "false" together with the server's
		// message text.
		assertEquals("false", prefs().getString("IS_LOGIN_SUCCESS", ""));
		assertEquals("用户名或密码错误", prefs().getString("IS_LOGIN_TXT", ""));
		// The main screen tries the saved login again; the server refuses it, so the user is logged out.
		Robolectric.buildActivity(MainActivity.class, next).setup();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("", prefs().getString("XMPP_USERNAME", ""));
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		// Empty fields are refused locally: the dialog is already showing with no wait for a
		// reply.
		click(a, "登录");
		assertEquals(a.getString(R.string.login_error_tips), dialogText());

		type(a, "wh01", "bad");
		click(a, "登录");
		// The wrong password needs a server round trip, so this waits until the confirm dialog
		// shows the server's message.
		runUntil(() -> "用户名或密码错误".equals(dialogText()));
		assertEquals(a.getString(R.string.login_fail), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm_dialog_title_text)).getText().toString());
		// A refused login stores no user name.
		assertEquals("", prefs().getString("XMPP_USERNAME", ""));
	}

	@Test
	public void firstLoginGoesToModifyPassword() {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		// The server treats this user as a first login, so the typed password is handed on as
		// currentPassword.
		type(a, "new01", "123456");
		click(a, "登录");
		Intent next = nextStarted();
		assertEquals(ModifyPasswordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("123456", next.getStringExtra("currentPassword"));
		assertEquals("new01", prefs().getString("XMPP_USERNAME", ""));
	}

	@Test
	public void loginThenChosenWarehouseOpensMainWithItsRoles() {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		type(a, "wh01", "123456");
		click(a, "登录");
		Intent next = nextStarted();
		assertEquals(SwitchWarehouseActivity.class.getName(), next.getComponent().getClassName());

		SwitchWarehouseActivity s = Robolectric.buildActivity(SwitchWarehouseActivity.class, next).setup().get();
		ListView list = (ListView) s.findViewById(R.id.switch_Complay_listView);
		// The warehouse list is filled from a server reply; this waits until the adapter holds its
		// three rows.
		runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("二号仓", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.switch_company_name)).getText().toString());
		shadowOf(list).performItemClick(1);
		click(s, "切换仓库");
		// In this dialog the negative button confirms the switch.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(s.isFinishing());
		// The chosen row's id, name and roles are stored: in this warehouse the user is not an
		// admin but is a node user.
		assertEquals("W2", prefs().getString("SWITCH_HOUSE_ID", ""));
		assertEquals("二号仓", prefs().getString("SWITCH_HOUSE_NAME", ""));
		assertFalse(prefs().getBoolean("HOUSEADMIN", true));
		assertTrue(prefs().getBoolean("HOUSENODE", false));
	}

	@Test
	public void warehouseChoiceRules() {
		// The only warehouse is taken at once.
		TestSupport.login(RuntimeEnvironment.getApplication(), "wh02");
		// Without a stored choice the switch screen has to pick one itself.
		prefs().edit().remove("SWITCH_HOUSE_ID").commit();
		SwitchWarehouseActivity single = Robolectric.setupActivity(SwitchWarehouseActivity.class);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(single.isFinishing());
		// With a single warehouse the screen stores it, opens main and finishes without waiting
		// for a click.
		assertEquals("W1", prefs().getString("SWITCH_HOUSE_ID", ""));

		// A warehouse without a role sends the user back to login; confirming needs a choice.
		TestSupport.login(RuntimeEnvironment.getApplication(), "new01");
		SwitchWarehouseActivity s = Robolectric.setupActivity(SwitchWarehouseActivity.class);
		ListView list = (ListView) s.findViewById(R.id.switch_Complay_listView);
		runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Confirming before any row is selected only shows a toast.
		click(s, "切换仓库");
		assertEquals("请选择一个仓库!", ShadowToast.getTextOfLatestToast());
		shadowOf(list).performItemClick(1);
		click(s, "切换仓库");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// This user has no role in the chosen warehouse, so confirming leads back to login instead
		// of main.
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(s.isFinishing());
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("melnoLix_House_Client_SP", Context.MODE_PRIVATE);
	}

	/** Runs the main looper, its clock moving on, until cond holds (replies come on OkHttp's threads); fails after 15 s. */
	static void runUntil(BooleanSupplier cond) {
		// Checked once up front, so a condition that already holds runs no looper time at all.
		boolean reached = cond.getAsBoolean();
		for (int i = 0; i < 500 && !reached; i++) {
			// idleFor also advances the clock by 100 ms, so delayed posts become due; a bare idle
			// would run only work that is due now.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			reached = cond.getAsBoolean();
			if (!reached) {
				try {
					// Real sleep leaves HTTP threads time to deliver; it is skipped once the
					// condition holds.
					Thread.sleep(30);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		assertTrue("condition not reached", reached);
	}

	static Intent nextStarted() {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes each intent it returns, so successive calls see
		// successive starts; the one-slot array lets the lambda hand that intent out.
		runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	static String dialogText() {
		// Null unless the latest dialog is an AlertConfirmDialog that is still showing, so a
		// closed or different dialog does not match a wait on its text.
		return ShadowDialog.getLatestDialog() instanceof AlertConfirmDialog && ShadowDialog.getLatestDialog().isShowing()
				? text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alert_confirm_dialog_content_text) : null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the fields' text directly, with no key events.
	 */
	private static void type(LoginActivity a, String user, String password) {
		((EditText) a.findViewById(R.id.login_user_edit)).setText(user);
		((EditText) a.findViewById(R.id.login_passwd_edit)).setText(password);
	}

	/** Clicks the view of the screen (or dialog) that shows this text. */
	static void click(Activity a, String label) {
		View v = find(a.getWindow().getDecorView(), label);
		assertTrue("no view shows " + label, v != null);
		v.performClick();
	}

	static View find(View v, String label) {
		// Needs the whole text to match and the view to be clickable, so a label that only shows
		// the same text is passed over.
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString()) && v.isClickable()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			// Depth-first in child order: the first matching view wins when several show the same
			// text.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		// A null here makes click fail with the missing label in its message.
		return null;
	}
}
