/*
 * Robolectric tests drive the message tab of MainActivity and MessageDetailListActivity against
 * StandInServer, seeding and reading its shared JSON state while holding that state's monitor.
 * setUp clears MessageSessionCache and logs in as wh01 before each test. Most tests then open the
 * tab and wait for the first page. They act through clicks, synthetic drags and pull-ups on a
 * PullableListView, then compare the adapter with serverSessions(), SessionStore and
 * MessageSessionCache. Waits use TestSupport.idleUntil and settle, because loads and the refresh
 * header's fold finish only as the main looper runs.
 */
package com.solmelor.house;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnolix.android.common.widget.pullrefreshlist.PullableListView;
import com.solmelor.house.activity.MainActivity;
import com.solmelor.house.activity.MessageDetailListActivity;
import com.solmelor.house.activity.WebViewActivity;
import com.solmelor.house.activity.adapter.MessageCenterAdapter;
import com.solmelor.house.message.MessageSessionCache;
import com.solmelor.house.model.DMessageSession;
import com.solmelor.house.store.SessionStore;
import com.solmelor.house.utils.JSONUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message tab's sync, search and edit mode, and the message detail, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {
	private Context app;
	private MainActivity main;

	@Before
	public void setUp() {
		StandInServer.get();
		app = RuntimeEnvironment.getApplication();
		// The cache is cleared before login so sessions held by MessageSessionCache from an
		// earlier test cannot show up in this one.
		MessageSessionCache.clearInstance();
		TestSupport.login(app, "wh01");
	}

	/** The server's sessions of wh01, newest first, as JSON. */
	private static List<JsonObject> serverSessions() {
		List<JsonObject> all = new ArrayList<>();
		// The server state is read under its own monitor, the lock the tests also take when they
		// change it, so the array is not walked while it is edited.
		synchronized (StandInServer.get().state) {
			for (JsonElement e : StandInServer.get().state.getAsJsonArray("messageSessions")) {
				if ("wh01".equals(e.getAsJsonObject().get("userId").getAsString())) {
					all.add(e.getAsJsonObject());
				}
			}
		}
		// b is compared before a, so larger updateTime comes first: sessions updated at 200 and
		// 100 sort as 200, 100. List.sort is stable, so equal times keep their array order.
		all.sort((a, b) -> Long.compare(b.get("updateTime").getAsLong(), a.get("updateTime").getAsLong()));
		return all;
	}

	/**
	 * The tests wait for the adapter's count to equal this number, so only sessions whose
	 * imageName is "notice" are expected as rows.
	 */
	private static int notices(List<JsonObject> sessions) {
		int n = 0;
		for (JsonObject o : sessions) {
			n += "notice".equals(o.get("imageName").getAsString()) ? 1 : 0;
		}
		return n;
	}

	private PullableListView list() {
		return (PullableListView) main.findViewById(R.id.message_center_list_view);
	}

	private MessageCenterAdapter adapter() {
		ListAdapter a = list().getAdapter();
		// Once the list has header views its adapter is a HeaderViewListAdapter, so it is
		// unwrapped to MessageCenterAdapter. That adapter's indexes leave out the search header,
		// which is row 0 of the list.
		return (MessageCenterAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	/** Opens the main screen on the message tab and waits for the first page (the 10 newest sessions). */
	private void openMessageTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_content_second_layout).performClick();
		// subList(0, 10) throws if the server holds fewer than ten wh01 sessions. The wait ends at
		// the count of notices among the ten newest: with 8 notices among them, it waits for 8
		// rows.
		final int expected = notices(serverSessions().subList(0, 10));
		TestSupport.idleUntil(() -> adapter().getCount() == expected);
	}

	/** Lets the list lay out and a finished refresh fold its header away (a second on the looper's clock). */
	static void settle() {
		// Advancing the looper clock 1500 ms runs every task posted for that span, animations and
		// delayed refresh steps included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	/**
	 * Sends a DOWN at y = 300, twenty MOVE events 10 ms apart, each a twentieth of dy further,
	 * then an UP at 300 + dy. With dy = -800 the moves step by -40 down to y = -500. A positive dy
	 * pulls down to refresh and a negative one pulls up to load more.
	 */
	static void drag(View v, float dy) {
		// Settling first lets an earlier refresh fold its header away, so the new gesture starts
		// from rest.
		settle();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int i = 1; i <= 20; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 300 + dy * i / 20, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
	}

	static void pullUpAtBottom(PullableListView list) {
		settle();
		list.smoothScrollToPosition(list.getCount() - 1);
		settle();
		// The pull starts only once the last row is on screen, so the upward drag is at the list's
		// end.
		TestSupport.idleUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// The gesture goes to the list's parent, not the list itself.
		drag((View) list.getParent(), -800);
	}

	/**
	 * Ids in adapter order, search header excluded. The tests add one to an index from here to get
	 * the row's list position.
	 */
	private List<Long> shownIds() {
		List<Long> ids = new ArrayList<>();
		for (int i = 0; i < adapter().getCount(); i++) {
			ids.add(adapter().getSession(i).getSessionId());
		}
		return ids;
	}

	@Test
	public void syncStoresAcknowledgesAndDropsDeletedSessionsThenLoadsMore() {
		// a session from an earlier sync that the server has since withdrawn
		DMessageSession old = new DMessageSession();
		// Session 190 is stored locally, and a delete task for it with beDeleteSession is queued
		// on the server. The sync must drop it from the store.
		old.setSessionId(190L);
		old.setImageName("notice");
		old.setMessageNum("0");
		SessionStore.getInstance(app).saveSession(old);
		synchronized (StandInServer.get().state) {
			JsonObject task = new JsonObject();
			task.addProperty("taskId", 9190);
			task.addProperty("userId", "wh01");
			task.addProperty("sessionId", 190);
			task.addProperty("beDeleteSession", true);
			StandInServer.get().state.getAsJsonArray("messageDeletes").add(task);
		}

		openMessageTab();
		assertEquals(serverSessions().get(0).get("sessionId").getAsLong(), (long) adapter().getSession(0).getSessionId());
		assertFalse(SessionStore.getInstance(app).hasSession(190L));
		// After the first page the store holds exactly the shown rows, no more.
		assertEquals(adapter().getCount(), SessionStore.getInstance(app).querySessions(30).size());
		// the acknowledgement: the server marks what it delivered and forgets the told deletion
		TestSupport.idleUntil(() -> "PUSH".equals(serverSessions().get(0).get("pushStatus").getAsString()));
		synchronized (StandInServer.get().state) {
			for (JsonElement e : StandInServer.get().state.getAsJsonArray("messageDeletes")) {
				// Task 9190 must be gone from messageDeletes once the client has acknowledged it.
				assertFalse(e.getAsJsonObject().get("taskId").getAsLong() == 9190);
			}
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_content_second_session_text).getVisibility());

		// load more: the older sessions come with an UP pull
		final int all = notices(serverSessions());
		pullUpAtBottom(list());
		TestSupport.idleUntil(() -> adapter().getCount() == all);
		assertEquals(all, SessionStore.getInstance(app).querySessions(30).size());
	}

	@Test
	public void searchFiltersTheStoredSessionsAndPagesThem() {
		openMessageTab();
		EditText edit = (EditText) main.findViewById(R.id.message_center_list_top_edit);
		edit.setText("消防");
		main.findViewById(R.id.message_center_list_top_btn).performClick();
		// The search filters stored sessions, and exactly one matches this term.
		assertEquals(1, adapter().getCount());
		assertEquals("消防演练通知", adapter().getSession(0).getTitle());

		// more sessions than a page are stored after a load-more; a search then pages through them
		final int all = notices(serverSessions());
		// An empty search restores the unfiltered list, so the pull-up below loads the older
		// sessions from the server.
		edit.setText("");
		main.findViewById(R.id.message_center_list_top_btn).performClick();
		pullUpAtBottom(list());
		TestSupport.idleUntil(() -> adapter().getCount() == all);
		edit.setText("通知");
		main.findViewById(R.id.message_center_list_top_btn).performClick();
		// The second term matches more than a page, so the first result holds 10 rows. The final
		// wait expects every stored notice to match it.
		assertEquals(10, adapter().getCount());
		pullUpAtBottom(list());
		TestSupport.idleUntil(() -> adapter().getCount() == all);
	}

	@Test
	public void editModeMarksReadAndDeletesTheSelectedSessions() {
		openMessageTab();
		main.findViewById(R.id.common_head_right_img).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.message_center_bottom_layout).getVisibility());
		// Read with nothing selected changes nothing and only shows the tips toast.
		main.findViewById(R.id.message_center_read).performClick();
		assertEquals(app.getString(R.string.message_center_tips), ShadowToast.getTextOfLatestToast());

		// the oldest shown session, so the other tests' newest notices stay
		final int last = adapter().getCount() - 1;
		final long first = adapter().getSession(last).getSessionId();
		list().performItemClick(null, last, 0);
		main.findViewById(R.id.message_center_read).performClick();
		// A finished mark-read closes edit mode, hiding the bottom bar. The server and the cache
		// must both then show FINISH.
		TestSupport.idleUntil(() -> main.findViewById(R.id.message_center_bottom_layout).getVisibility() == View.GONE);
		assertEquals("FINISH", serverSessions().stream().filter(o -> o.get("sessionId").getAsLong() == first).findFirst().get().get("status").getAsString());
		assertEquals("FINISH", MessageSessionCache.getInstance().findSession(first).getStatus());

		// Edit mode is entered again because the mark-read closed it.
		main.findViewById(R.id.common_head_right_img).performClick();
		main.findViewById(R.id.message_center_delete).performClick();
		assertEquals(app.getString(R.string.message_center_tips), ShadowToast.getTextOfLatestToast());
		// The read session's position is looked up again, since the read may have moved rows.
		list().performItemClick(null, shownIds().indexOf(first), 0);
		main.findViewById(R.id.message_center_delete).performClick();
		TestSupport.idleUntil(() -> !shownIds().contains(first));
		assertFalse(SessionStore.getInstance(app).hasSession(first));
		assertTrue(serverSessions().stream().noneMatch(o -> o.get("sessionId").getAsLong() == first));
	}

	@Test
	public void detailPagesTheMessagesAndMarksThemRead() {
		openMessageTab();
		int row = shownIds().indexOf(112L);
		// The detail tests rely on session 112, with 12 messages, being among the ten newest.
		assertTrue("the 12-message notice is on the first page", row >= 0);
		// the search header is row 0 of the list; a tap on it opens nothing
		list().performItemClick(null, 0, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		// One is added because the header holds list position 0.
		list().performItemClick(null, row + 1, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(112L, open.getLongExtra("sessionId", 0));
		// Robolectric only records the started intent, so the detail activity is built by hand
		// from it.
		MessageDetailListActivity detail = Robolectric.buildActivity(MessageDetailListActivity.class, open).setup().get();
		final PullableListView dl = (PullableListView) detail.findViewById(R.id.message_detail_list_view);
		// the cached newest message shows at once and is committed as read (remoteCommit)
		assertEquals(1, dl.getAdapter().getCount());
		// Message 11212 is the cached newest message and must be committed as read without any
		// scroll.
		TestSupport.idleUntil(() -> "FINISH".equals(serverMessage(11212).get("status").getAsString()));

		// A downward drag refreshes the detail, bringing a page of 10. The upward pull then brings
		// the last 2 of the 12.
		drag((View) dl.getParent(), 800);
		TestSupport.idleUntil(() -> dl.getAdapter().getCount() == 10);
		pullUpAtBottom(dl);
		TestSupport.idleUntil(() -> dl.getAdapter().getCount() == 12);
		// the oldest message, shown last, is read once it scrolls into view
		dl.smoothScrollToPosition(11);
		settle();
		TestSupport.idleUntil(() -> "FINISH".equals(serverMessage(11201).get("status").getAsString()));
	}

	@Test
	public void detailLinksOpenTheWebViewAndDial() {
		synchronized (StandInServer.get().state) {
			// Session 113 gets one message whose HTML has two anchors: an http link with a query
			// string and a tel: link.
			StandInServer.get().state.getAsJsonArray("messageSessions").add(JsonParser.parseString("{\"sessionId\": 113,"
					+ " \"userId\": \"wh01\", \"title\": \"到库通知\", \"name\": \"到库通知\", \"imageName\": \"notice\","
					+ " \"status\": \"OPEN\", \"pushStatus\": \"UNPUSH\", \"updateTime\": 1765039000000, \"content\": \"到库通知：请查看\","
					+ " \"beEternal\": false, \"messageNum\": \"1\", \"messages\": [{\"messageId\": 11301, \"title\": \"订单到库\","
					+ " \"type\": \"0\", \"imageName\": \"notice\", \"message\": \"<a href='http://127.0.0.1:18080/pages/order.html?code=SO1001&tel=13900000001'>"
					+ "SO1001</a> 已到库，联系 <a href='tel:13900000001'>13900000001</a>\", \"validTime\": 0,"
					+ " \"createTime\": 1765039000000, \"finishTime\": 0, \"status\": \"OPEN\", \"uis\": []}]}"));
		}
		openMessageTab();
		list().performItemClick(null, shownIds().indexOf(113L) + 1, 0);
		MessageDetailListActivity detail = Robolectric.buildActivity(MessageDetailListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Settling lays out the rows, so getChildAt(0) returns the first message's view.
		settle();
		PullableListView dl = (PullableListView) detail.findViewById(R.id.message_detail_list_view);
		TextView content = (TextView) dl.getChildAt(0).findViewById(R.id.message_detail_list_item_content);
		TestSupport.tap(content, "SO1001");
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The title extra is a fixed string, not the link text.
		assertEquals("订单详情", web.getStringExtra("title"));
		assertEquals("http://127.0.0.1:18080/pages/order.html?code=SO1001&tel=13900000001", web.getStringExtra("url"));
		TestSupport.tap(content, "13900000001");
		Intent dial = shadowOf(detail).getNextStartedActivity();
		// A tel link opens the dialer with ACTION_DIAL, which places no call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());
	}

	@Test
	public void reopenedSessionShowsEachMessageOnce() {
		openMessageTab();
		list().performItemClick(null, shownIds().indexOf(112L) + 1, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		MessageDetailListActivity first = Robolectric.buildActivity(MessageDetailListActivity.class, open).setup().get();
		PullableListView fl = (PullableListView) first.findViewById(R.id.message_detail_list_view);
		// The first visit pulls a page into the detail and then finishes. Opening the same intent
		// again must not list any message twice, whatever the second visit reuses and reloads.
		drag((View) fl.getParent(), 800);
		TestSupport.idleUntil(() -> fl.getAdapter().getCount() == 10);
		first.finish();
		MessageDetailListActivity again = Robolectric.buildActivity(MessageDetailListActivity.class, open).setup().get();
		ListAdapter shown = ((PullableListView) again.findViewById(R.id.message_detail_list_view)).getAdapter();
		// Rows are maps keyed by "task_id". The set collapses repeats, so equal sizes mean every
		// id is shown once.
		Set<Object> ids = new HashSet<>();
		for (int i = 0; i < shown.getCount(); i++) {
			ids.add(((Map<?, ?>) shown.getItem(i)).get("task_id"));
		}
		assertEquals(shown.getCount(), ids.size());
	}

	@Test
	public void editModeShowsAWordThatLeavesIt() {
		openMessageTab();
		main.findViewById(R.id.common_head_right_img).performClick();
		TextView leave = (TextView) main.findViewById(R.id.common_head_right_txt);
		assertEquals(View.VISIBLE, leave.getVisibility());
		// Edit mode shows a text button whose click leaves edit mode, hiding the bottom bar.
		assertEquals("取消", leave.getText().toString());
		leave.performClick();
		assertEquals(View.GONE, main.findViewById(R.id.message_center_bottom_layout).getVisibility());
	}

	@Test
	public void loadMoreTakesAFullPageOfOlderStoredSessionsFirst() {
		// stored by an earlier visit, older than the server's first page; the last has no time
		for (long id = 301; id <= 309; id++) {
			DMessageSession s = new DMessageSession();
			s.setSessionId(id);
			s.setImageName("notice");
			s.setMessageNum("0");
			s.setUpdateTime(id < 309 ? new Date(1764000000000L + id) : null);
			SessionStore.getInstance(app).saveSession(s);
		}
		openMessageTab();
		final int first = adapter().getCount();
		pullUpAtBottom(list());
		// The pull-up adds exactly those nine stored sessions, the one without a time included.
		TestSupport.idleUntil(() -> adapter().getCount() == first + 9);
		settle();
		TextView state = (TextView) main.findViewById(R.id.message_center_refresh_view).findViewById(R.id.loadstate_tv);
		// Afterwards the footer shows the pull-up prompt again, not a loading or finished state.
		assertEquals(app.getString(R.string.pullup_to_load), state.getText().toString());
	}

	@Test
	public void aSearchedSessionThatIsNotCachedOpensAndRefreshes() {
		// the oldest notice and its message, stored by an earlier visit; the first page leaves it out
		JsonObject old = serverSessions().stream().filter(o -> o.get("sessionId").getAsLong() == 101).findFirst().get();
		SessionStore.getInstance(app).saveSession(JSONUtils.getDMessageSessionList("[" + old + "]").get(0));
		openMessageTab();
		((EditText) main.findViewById(R.id.message_center_list_top_edit)).setText("仓库盘点");
		main.findViewById(R.id.message_center_list_top_btn).performClick();
		// Position 1 is the first result under the header. Session 101 is not in
		// MessageSessionCache, yet it must open.
		list().performItemClick(null, 1, 0);
		MessageDetailListActivity detail = Robolectric.buildActivity(MessageDetailListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		final PullableListView dl = (PullableListView) detail.findViewById(R.id.message_detail_list_view);
		assertEquals(1, dl.getAdapter().getCount());
		drag((View) dl.getParent(), 800);
		// After the refresh, the pull-up turns off once nothing more is left to load.
		TestSupport.idleUntil(() -> !dl.canPullUp());
	}

	@Test
	public void aFailedMarkReadLeavesNoIdsForTheNextDelete() throws Exception {
		synchronized (StandInServer.get().state) {
			// The updateTime values make 115 newer than 114. The first page must show both.
			for (long id = 114; id <= 115; id++) {
				StandInServer.get().state.getAsJsonArray("messageSessions").add(JsonParser.parseString("{\"sessionId\": " + id
						+ ", \"userId\": \"wh01\", \"title\": \"复核通知\", \"name\": \"复核通知\", \"imageName\": \"notice\","
						+ " \"status\": \"OPEN\", \"pushStatus\": \"UNPUSH\", \"updateTime\": " + (1765100000000L + id)
						+ ", \"content\": \"复核通知：请查看\", \"beEternal\": false, \"messageNum\": \"0\", \"messages\": []}"));
			}
		}
		openMessageTab();
		main.findViewById(R.id.common_head_right_img).performClick();
		list().performItemClick(null, shownIds().indexOf(115L), 0);
		int closedPort;
		// Port 0 binds a free port, and the try block closes the socket, so a request to that port
		// is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// Pointing webUrl at the closed port makes the mark-read request fail.
		setWebUrl("http://127.0.0.1:" + closedPort + "/");
		main.findViewById(R.id.message_center_read).performClick();
		TestSupport.idleUntil(() -> "网络或服务器异常！".equals(ShadowToast.getTextOfLatestToast()));
		setWebUrl("http://127.0.0.1:18080/");
		// A second tap on 115 is expected to clear its selection. Only 114 is then deleted, and
		// 115 must remain, so the failed mark-read left no id selected for the delete.
		list().performItemClick(null, shownIds().indexOf(115L), 0);
		list().performItemClick(null, shownIds().indexOf(114L), 0);
		main.findViewById(R.id.message_center_delete).performClick();
		TestSupport.idleUntil(() -> !shownIds().contains(114L));
		assertTrue(shownIds().contains(115L));
	}

	private void setWebUrl(String url) {
		// commit writes at once, so the next request reads the new URL.
		app.getSharedPreferences("melnoLix_House_Client_SP", Context.MODE_PRIVATE).edit().putString("webUrl", url).commit();
	}

	private static JsonObject serverMessage(long id) {
		// This lock is re-entered inside serverSessions; Java monitors allow that for the same
		// thread.
		synchronized (StandInServer.get().state) {
			for (JsonObject s : serverSessions()) {
				for (JsonElement m : s.getAsJsonArray("messages")) {
					if (m.getAsJsonObject().get("messageId").getAsLong() == id) {
						return m.getAsJsonObject();
					}
				}
			}
		}
		// Fails the test when no wh01 session holds a message with this id.
		throw new AssertionError("no message " + id);
	}
}
