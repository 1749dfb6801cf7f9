/*
 * Covers AppTrackLogDao's local track logs and their upload. Logs stored for a user are read back
 * as open, go up along with the next request that MessageDetailListActivity sends, and are deleted
 * after an accepted upload or reopened after a refused one. Server-side entries are read from
 * StandInServer's state under its lock; local rows are counted through the provider's raw SQL
 * query. Two more tests cover the logs written when the app goes to the background and comes back,
 * and the offline and relogin broadcasts of NetWorkChangeReceiver.
 */
package com.solmelor.house;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnolix.android.common.activity.AbstractActivity;
import com.melnolix.android.common.component.database.uri.AndroidUris;
import com.solmelor.house.activity.MessageDetailListActivity;
import com.solmelor.house.applogs.AppTrackLog;
import com.solmelor.house.applogs.AppTrackLogDao;
import com.solmelor.house.message.MessageSessionCache;
import com.solmelor.house.receiver.NetWorkChangeReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The house provider behind the DAO, the track-log upload and its two outcomes, the network receiver. */
@RunWith(RobolectricTestRunner.class)
public class TrackLogTest {
	private Context app;

	@Before
	public void setUp() {
		StandInServer.get();
		app = RuntimeEnvironment.getApplication();
		// Empties the message cache so the detail screen has nothing cached and sends its request.
		MessageSessionCache.clearInstance();
	}

	private static AppTrackLog log(String type, String time) {
		AppTrackLog log = new AppTrackLog();
		log.setType(type);
		// Only type and time matter to these tests; the content is left empty.
		log.setContent("");
		log.setPostionTime(time);
		return log;
	}

	private static List<JsonObject> serverLogs(String userId, String type) {
		List<JsonObject> found = new ArrayList<>();
		// Holds the same lock the server's state is guarded by, so the array is not read while an
		// upload is being added to it.
		synchronized (StandInServer.get().state) {
			for (JsonElement e : StandInServer.get().state.getAsJsonArray("trackLogs")) {
				JsonObject o = e.getAsJsonObject();
				if (o.get("userId").getAsString().equals(userId) && o.get("type").getAsString().equals(type)) {
					found.add(o);
				}
			}
		}
		return found;
	}

	/** All of the user's rows, whatever their status, through the provider's raw query. */
	private int rows(String userId) {
		// Unlike queryOpenLogs, this counts rows whatever their status, so rows sent but not yet
		// answered are counted too.
		Cursor c = app.getContentResolver().query(AndroidUris.QUERY_SQL_URI, null, "select * from app_track_log where userId=?", new String[]{userId}, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** A request screen: the message detail posts getMessageBySessionId when it has nothing cached. */
	private ActivityController<MessageDetailListActivity> openRequestScreen() {
		// Session 102 is the one the screen looks up through getMessageBySessionId.
		Intent intent = new Intent(app, MessageDetailListActivity.class).putExtra("sessionId", 102L);
		return Robolectric.buildActivity(MessageDetailListActivity.class, intent).setup();
	}

	@Test
	public void storedLogGoesUpWithTheNextRequestAndIsDeletedOnSuccess() {
		TestSupport.login(app, "wh01");
		final AppTrackLogDao dao = AppTrackLogDao.getInstance(app);
		// Two logs are stored in time order; queryOpenLogs returns them the other way round.
		dao.insertLog(log("LOGIN_TIME", "2026-12-13 08:00:01"), "wh01");
		dao.insertLog(log("NETWORK_OPEN_TIME", "2026-12-13 08:00:02"), "wh01");
		assertEquals(2, dao.queryOpenLogs("wh01").size());
		// the newest first, as uploaded
		assertEquals("NETWORK_OPEN_TIME", dao.queryOpenLogs("wh01").get(0).getType());

		openRequestScreen();
		// marked ACTIONING as soon as it is sent, so the next request does not send it again
		assertEquals(0, dao.queryOpenLogs("wh01").size());
		// Waits until the server holds the LOGIN_TIME entry carrying the time stored above.
		TestSupport.idleUntil(() -> serverLogs("wh01", "LOGIN_TIME").stream().anyMatch(o -> "2026-12-13 08:00:01".equals(o.get("postionTime").getAsString())));
		// The last NETWORK_OPEN_TIME entry is taken, because the server's list may already hold
		// entries from earlier uploads.
		JsonObject sent = serverLogs("wh01", "NETWORK_OPEN_TIME").get(serverLogs("wh01", "NETWORK_OPEN_TIME").size() - 1);
		assertEquals("HOUSE", sent.get("appType").getAsString());
		assertEquals("ANDROID", sent.get("platformType").getAsString());
		// success deletes the rows (a failure would have set them OPEN again)
		TestSupport.idleUntil(() -> rows("wh01") == 0);
	}

	@Test
	public void refusedUploadReopensTheLogs() {
		// The server refuses uploads for this user, so the log must come back as open.
		TestSupport.login(app, "ghost");
		final AppTrackLogDao dao = AppTrackLogDao.getInstance(app);
		dao.insertLog(log("LOGIN_TIME", "2026-12-13 09:00:00"), "ghost");
		// the stand-in answers only once the test lets go of its state, so the sent rows are seen ACTIONING
		synchronized (StandInServer.get().state) {
			// The screen is opened while the test holds the server's state, so the upload cannot
			// be answered before the rows are checked.
			openRequestScreen();
			assertEquals(0, dao.queryOpenLogs("ghost").size());
		}
		TestSupport.idleUntil(() -> dao.queryOpenLogs("ghost").size() == 1);
		// Nothing of the refused upload reaches the server's list.
		assertTrue(serverLogs("ghost", "LOGIN_TIME").isEmpty());
	}

	@Test
	public void goingToTheBackgroundUploadsTheSleepTimeAndComingBackLogsActivation() {
		TestSupport.login(app, "wh02");
		final AppTrackLogDao dao = AppTrackLogDao.getInstance(app);
		ActivityController<MessageDetailListActivity> c = openRequestScreen();
		// A condition that already holds skips the loop, leaving one idle pass to settle the
		// screen's first request.
		TestSupport.idleUntil(() -> true);
		// Counted first, so the check below looks only for the one new entry.
		int before = serverLogs("wh02", "APP_SLEEP_TIME").size();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// An empty running-process list is the state in which stopping the screen leads to an
		// APP_SLEEP_TIME upload.
		shadowOf(am).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
		c.pause().stop();
		TestSupport.idleUntil(() -> serverLogs("wh02", "APP_SLEEP_TIME").size() == before + 1);
		// The sleep log is deleted locally once the upload is accepted.
		TestSupport.idleUntil(() -> rows("wh02") == 0);
		c.restart().resume();
		// After the restart, the newest open log is the activation time.
		assertEquals("APP_ACTIVATE_TIME", dao.queryOpenLogs("wh02").get(0).getType());
	}

	@Test
	public void networkLossSendsOfflineAndItsReturnAsksForRelogin() {
		TestSupport.login(app, "wh01");
		// Points the static manager at this app's instance so the receiver's broadcasts reach the
		// test's receiver.
		AbstractActivity.localBroadcastManager = LocalBroadcastManager.getInstance(app);
		final List<String> got = new ArrayList<>();
		BroadcastReceiver r = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent.getAction());
			}
		};
		IntentFilter f = new IntentFilter(AbstractActivity.offlineAction);
		f.addAction(AbstractActivity.reloginAction);
		AbstractActivity.localBroadcastManager.registerReceiver(r, f);
		// Registered on the application, so the system connectivity broadcasts sent below reach
		// it.
		app.registerReceiver(new NetWorkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept to bring the network back later in the test.
		android.net.NetworkInfo wifi = cm.getActiveNetworkInfo();

		// A null active network makes the next broadcast read as a loss of the network.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.idleUntil(() -> got.contains(AbstractActivity.offlineAction));
		AppTrackLogDao dao = AppTrackLogDao.getInstance(app);
		assertEquals("NETWORK_CLOSE_TIME", dao.queryOpenLogs("wh01").get(0).getType());
		// A loss sends offline only; relogin is sent when the network returns.
		assertTrue(!got.contains(AbstractActivity.reloginAction));

		// what MainActivity.onOffline stores; the network then comes back
		app.getSharedPreferences("melnoLix_House_Client_SP", Context.MODE_PRIVATE).edit().putString("IS_LOGIN_SUCCESS", "false").commit();
		// Restores the saved network; with the login stored as failed, its return asks for a
		// relogin.
		shadowOf(cm).setActiveNetworkInfo(wifi);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.idleUntil(() -> got.contains(AbstractActivity.reloginAction));
		// The return also writes a NETWORK_OPEN_TIME log, still open until it is sent.
		assertTrue(dao.queryOpenLogs("wh01").stream().anyMatch(l -> "NETWORK_OPEN_TIME".equals(l.getType())));
	}
}
