/*
 * Drives two request failure cases through real screens under Robolectric: a connection refused by
 * a port with no listener, and a screen opened while the saved login flag is false. Each test
 * points the preferences' webUrl at a local port of its own before the screen issues its request.
 * Setup fetches StandInServer and logs in as wh01 before every test.
 */
package com.solmelor.house;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.melnolix.android.common.widget.dialog.LoadingDialog;
import com.solmelor.house.activity.DispatchOrderListActivity;
import com.solmelor.house.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import standin.StandInServer;

import static com.solmelor.house.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** ApiRequest's failure paths through real screens (its success and upload paths run in every screen's tests). */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

	/**
	 * Application context, used to reach the preferences file that the screens read their base URL
	 * and login flag from.
	 */
	private Context app;

	@Before
	public void setUp() {
		// Fetched for its side effect before login; the returned instance is not kept in this
		// class.
		StandInServer.get();
		app = RuntimeEnvironment.getApplication();
		TestSupport.login(app, "wh01");
	}

	/**
	 * commit() writes synchronously, so the value is already stored when the activity started next
	 * reads it.
	 */
	private void setPref(String key, String value) {
		app.getSharedPreferences("melnoLix_House_Client_SP", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	@Test
	public void refusedConnectionClosesTheLoadingDialogAndShowsTheNetworkError() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		int closedPort;
		// Port 0 makes the system pick a free port; closing the socket at the end of the try block
		// leaves that port with no listener, so the later connect is refused at once.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		setPref("webUrl", "http://127.0.0.1:" + closedPort + "/");

		// The click starts the warehouse-list request, which must show a LoadingDialog with its
		// message before any network answer arrives.
		main.findViewById(R.id.setting_choose_house_layout).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDialog && loading.isShowing());
		assertEquals("获取仓库列表...", ((TextView) loading.findViewById(R.id.loading_message)).getText().toString());

		// Runs the main looper until the network-error toast appears; by then the failure path
		// must also have dismissed the loading dialog.
		idleUntil(() -> "网络或服务器异常！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading.isShowing());
	}

	@Test
	public void offlineFlagSendsNothing() throws Exception {
		// Here the socket stays open and listening, so any request the screen did send would be
		// accepted.
		try (ServerSocket server = new ServerSocket(0)) {
			setPref("webUrl", "http://127.0.0.1:" + server.getLocalPort() + "/");
			// With this flag at "false" the screen must not send anything to the server.
			setPref("IS_LOGIN_SUCCESS", "false");
			Robolectric.setupActivity(DispatchOrderListActivity.class);
			server.setSoTimeout(1500);
			try {
				// accept() blocks for up to the 1500 ms timeout; the timeout exception is the
				// passing outcome, and any accepted connection fails the test.
				server.accept();
				fail("the offline request reached the server");
			} catch (SocketTimeoutException expected) {
			}
		}
	}
}
