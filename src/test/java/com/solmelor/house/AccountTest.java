/*
 * Robolectric tests that drive the account screens against the shared state of StandInServer. Each
 * test logs a seed user in, types into fields, presses buttons by their label, then checks toasts,
 * the app's preferences and the server's JSON records. Verification codes are read straight out of
 * server.state. Seed records are found and edited in place through seedUser, which is why tearDown
 * writes back the mobile, password and first-login flag these tests alter. Asynchronous replies
 * are awaited through runUntil with a condition.
 */
package com.solmelor.house;

import android.Manifest;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melnolix.android.common.activity.AbstractActivity;
import com.solmelor.house.activity.ForgotPasswordActivity;
import com.solmelor.house.activity.LoginActivity;
import com.solmelor.house.activity.MainActivity;
import com.solmelor.house.activity.ModifyPasswordActivity;
import com.solmelor.house.activity.UserChangeMobileActivity;
import com.solmelor.house.activity.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static com.solmelor.house.StartLoginTest.click;
import static com.solmelor.house.StartLoginTest.nextStarted;
import static com.solmelor.house.StartLoginTest.prefs;
import static com.solmelor.house.StartLoginTest.runUntil;
import static com.solmelor.house.StartLoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** User info and logout, changing the mobile, forgotten and modified passwords. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private final StandInServer server = StandInServer.get();

	@Before
	public void setUp() {
		// Robolectric gives each test a fresh application, so the permission is granted again
		// before every test.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** Puts back the seed values these tests change, for the other tests in this JVM. */
	@After
	public void tearDown() {
		// Takes the same lock that code() holds while it reads verification codes.
		synchronized (server.state) {
			// wh02's mobile is changed by the mobile test, new01's password by the reset and
			// modify tests, and new01's first-login flag drops to "0" in the first-login test.
			seedUser("wh02").addProperty("mobile", "13800000002");
			seedUser("new01").addProperty("password", "123456");
			seedUser("new01").addProperty("isFirstLogin", "1");
		}
		// The activity stack is static, so activities created in this test would otherwise still
		// be on it in the next one.
		AbstractActivity.activityStack.clear();
	}

	@Test
	public void userInfoShowsTheUserAndLogsOut() {
		TestSupport.login(RuntimeEnvironment.getApplication(), "wh01");
		UserInfoActivity a = Robolectric.setupActivity(UserInfoActivity.class);
		assertEquals("wh01", text(a, R.id.user_id));
		assertEquals("13800000001", text(a, R.id.user_mobile));
		a.findViewById(R.id.user_logout_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm_dialog_confirm_btn).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// With "" as the default, each check passes whether logout removed the key or stored an
		// empty value.
		assertEquals("", prefs().getString("XMPP_USERNAME", ""));
		assertEquals("", prefs().getString("XMPP_PASSWORD", ""));
		assertEquals("", prefs().getString("SWITCH_HOUSE_ID", ""));
	}

	@Test
	public void mobileIsChangedWithTheCodeSentToIt() {
		TestSupport.login(RuntimeEnvironment.getApplication(), "wh02");
		UserChangeMobileActivity a = changeMobile("13900000009");
		// The request button is disabled as soon as the code has been sent.
		assertFalse(a.findViewById(R.id.get_verify_code_btn).isEnabled());
		type(a, R.id.verify_code_et, code("13900000009"));
		click(a, "确定");
		runUntil(a::isFinishing);
		assertEquals("手机号码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000009", prefs().getString("USER_MOBILE", ""));
		// The server's record changed too, not only the local preference.
		assertEquals("13900000009", seedUser("wh02").get("mobile").getAsString());
	}

	@Test
	public void wrongCodeOrNumberIsRefused() {
		TestSupport.login(RuntimeEnvironment.getApplication(), "wh02");
		UserChangeMobileActivity a = changeMobile("13900000009");
		// Picks a code sure to differ from the real one: "000000", unless that is the code sent,
		// in which case "111111".
		type(a, R.id.verify_code_et, "000000".equals(code("13900000009")) ? "111111" : "000000");
		click(a, "确定");
		runUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused code leaves the screen open and the stored mobile unchanged.
		assertFalse(a.isFinishing());
		assertEquals("13800000002", seedUser("wh02").get("mobile").getAsString());

		// A second screen, opened with no userId extra, for the number-format check.
		UserChangeMobileActivity b = Robolectric.setupActivity(UserChangeMobileActivity.class);
		type(b, R.id.mobile_edit, "12345");
		click(b, "获取验证码");
		// Five digits are rejected before any request is sent, so the toast is there without
		// waiting and the number field stays editable.
		assertEquals(b.getString(R.string.phone_number_error), ShadowToast.getTextOfLatestToast());
		assertTrue(b.findViewById(R.id.mobile_edit).isEnabled());
	}

	@Test
	public void refusedCodeRequestLeavesTheNumberEditable() {
		TestSupport.login(RuntimeEnvironment.getApplication(), "wh02");
		UserChangeMobileActivity a = Robolectric.buildActivity(UserChangeMobileActivity.class,
				new android.content.Intent().putExtra("userId", "wh09")).setup().get();
		type(a, R.id.mobile_edit, "13900000009");
		click(a, "获取验证码");
		// The number field locks as soon as the code is requested and unlocks again once the
		// refused request has been handled.
		assertFalse(a.findViewById(R.id.mobile_edit).isEnabled());
		runUntil(() -> a.findViewById(R.id.mobile_edit).isEnabled());
		// Offline, the request fails at once.
		prefs().edit().putString("IS_LOGIN_SUCCESS", "false").commit();
		click(a, "获取验证码");
		// No waiting here: the field must already be editable after the failed request.
		assertTrue(a.findViewById(R.id.mobile_edit).isEnabled());
	}

	@Test
	public void forgottenPasswordIsResetFromTheLoginScreen() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, "忘记密码");
		// Building from the started intent passes on whatever extras the login screen put in it.
		ForgotPasswordActivity a = Robolectric.buildActivity(ForgotPasswordActivity.class, nextStarted()).setup().get();
		type(a, R.id.mobile_edit, "13800000003");
		click(a, "获取验证码");
		// Waits first until the server has stored a code for the number, then until the screen
		// disables its request button, so code() finds a record.
		runUntil(() -> server.state.getAsJsonObject("verifyCodes").has("13800000003"));
		runUntil(() -> !a.findViewById(R.id.get_verify_code_btn).isEnabled());
		type(a, R.id.verify_code_et, code("13800000003"));
		type(a, R.id.password_edit, "654321");
		click(a, "确定");
		runUntil(a::isFinishing);
		assertEquals(a.getString(R.string.modify_pwd_reset_success), ShadowToast.getTextOfLatestToast());
		// This changes new01's password; tearDown puts it back.
		assertEquals("654321", seedUser("new01").get("password").getAsString());
	}

	@Test
	public void firstLoginChangesThePasswordThenOpensMain() {
		TestSupport.login(RuntimeEnvironment.getApplication(), "new01");
		ModifyPasswordActivity a = Robolectric.buildActivity(ModifyPasswordActivity.class, new android.content.Intent()
				.putExtra("beforeActivity", "beforeActivity").putExtra("currentPassword", "123456")).setup().get();
		// With currentPassword given as an extra, the old-password field is hidden, so only the
		// new password and its confirmation are typed.
		assertFalse(a.findViewById(R.id.old_passwd_edit).isShown());
		type(a, R.id.new_passwd_edit, "abc123");
		type(a, R.id.confirm_passwd_edit, "abc123");
		click(a, "确定");
		// Confirming opens MainActivity and stores the new password both locally and on the
		// server, where the first-login flag becomes "0".
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("abc123", prefs().getString("XMPP_PASSWORD", ""));
		assertEquals("abc123", seedUser("new01").get("password").getAsString());
		assertEquals("0", seedUser("new01").get("isFirstLogin").getAsString());
	}

	@Test
	public void modifyPasswordChecksTheFieldsFirst() {
		TestSupport.login(RuntimeEnvironment.getApplication(), "new01");
		ModifyPasswordActivity a = Robolectric.setupActivity(ModifyPasswordActivity.class);
		// Each row holds the old, new and confirmation passwords, then the expected toast. The
		// four cases are an empty old password, a mismatched confirmation, a wrong old password
		// (the seed is 123456), and a new password equal to the old one.
		String[][] cases = {
				{"", "x1", "x1", a.getString(R.string.modify_pwd_input_password)},
				{"123456", "x1", "x2", a.getString(R.string.modify_pwd_no_equal_password)},
				{"654321", "x1", "x1", a.getString(R.string.modify_pwd_password_error)},
				{"123456", "123456", "123456", a.getString(R.string.modify_pwd_cannot_equal_password)}};
		for (String[] c : cases) {
			type(a, R.id.old_passwd_edit, c[0]);
			type(a, R.id.new_passwd_edit, c[1]);
			type(a, R.id.confirm_passwd_edit, c[2]);
			click(a, "确定");
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused attempts reached the server.
		assertEquals("123456", seedUser("new01").get("password").getAsString());
		// The old-password field still holds "123456" from the last case, so only the new fields
		// are retyped.
		type(a, R.id.new_passwd_edit, "x1");
		type(a, R.id.confirm_passwd_edit, "x1");
		click(a, "确定");
		runUntil(a::isFinishing);
		assertEquals(a.getString(R.string.modify_pwd_success), ShadowToast.getTextOfLatestToast());
		assertEquals("x1", seedUser("new01").get("password").getAsString());
	}

	private UserChangeMobileActivity changeMobile(String mobile) {
		UserChangeMobileActivity a = Robolectric.buildActivity(UserChangeMobileActivity.class,
				new android.content.Intent().putExtra("userId", prefs().getString("XMPP_USERNAME", ""))).setup().get();
		type(a, R.id.mobile_edit, mobile);
		click(a, "获取验证码");
		// Waits for the toast that names the number, e.g. the sent-to message followed by
		// 13900000009.
		runUntil(() -> ("验证码已发送至" + mobile).equals(ShadowToast.getTextOfLatestToast()));
		return a;
	}

	/** The code the stand-in sent to the phone (its log shows the text message). */
	private String code(String mobile) {
		synchronized (server.state) {
			// Expects verifyCodes to already hold an object with a code field for this number; it
			// is read under the same lock as tearDown's writes.
			return server.state.getAsJsonObject("verifyCodes").getAsJsonObject(mobile).get("code").getAsString();
		}
	}

	private JsonObject seedUser(String userId) {
		// A linear search over the users array. The element returned is the live record, so
		// addProperty on it changes the server's state directly.
		for (com.google.gson.JsonElement e : server.state.getAsJsonArray("users")) {
			if (e.getAsJsonObject().get("userId").getAsString().equals(userId)) {
				return e.getAsJsonObject();
			}
		}
		// An unknown id fails the test, with that id as the message.
		throw new AssertionError(userId);
	}

	/**
	 * Replaces the field's text; the view with this id must be an EditText.
	 */
	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
