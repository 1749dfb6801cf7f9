/*
 * Runs the location library's LocationUpService inside Robolectric against StandInServer, then
 * checks the records reaching the server's state, the local position store and the broadcasts the
 * service sends. Each setup clears the library's static singletons and last location time, grants
 * permissions, gives the shadow TelephonyManager a device id and seeds an enabled GPS provider
 * with a known last fix. start launches through CoreServiceLauncher, reads back the intent it
 * queued and builds the service from it with a ServiceController. count and last scan server.state
 * under its lock, maxUpCount reads the store through dao, and broadcast scans the intents the
 * application has sent.
 */
package com.solmelor.house;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melnolix.locationlib.util.CoreServiceLauncher;
import com.melnolix.locationlib.gps.BaiduLocationManager;
import com.melnolix.locationlib.gps.DriverPosition;
import com.melnolix.locationlib.gps.UpLoadPosition;
import com.melnolix.locationlib.logic.DriverPositionDao;
import com.melnolix.locationlib.sevice.LocationUpService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library's tracking run (locate, store, upload, heartbeat, repair) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {

	/**
	 * Prefix of every URL handed to the library in start.
	 */
	private static final String BASE = "http://127.0.0.1:18080";
	/**
	 * Package prefix of the library's broadcast actions; broadcast() and the repair intent append
	 * an action name to it.
	 */
	private static final String ACTION = "com.melnolix.locationlib.sevice.";

	private Application app;
	private StandInServer server;
	/**
	 * Most recently built service, destroyed by tearDown; a second start in one test overwrites
	 * it, so a test starting twice destroys the first one itself.
	 */
	private ServiceController<LocationUpService> service;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.get();
		app = RuntimeEnvironment.getApplication();
		// The library keeps its manager, store and last location time in statics; each test starts from a fresh process state.
		setStatic(BaiduLocationManager.class, "instance", null);
		setStatic(DriverPositionDao.class, "instance", null);
		setStatic(LocationUpService.class, "lastLocationTime", 0L);
		// Without these grants the library's location and phone-state calls would be refused by
		// the shadow application.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Fixed coordinates that the first test expects back in the upload; the time is set to now
		// so the fix is current when the service reads it.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void trackingStoresFixUploadsItAndDeletesIt() {
		int before = count("lbsPositions", "deviceId", "wh01");
		start("wh01", "lbs-auth-secret");
		// Passes once a new lbsPositions record for wh01 exists and the store has nothing left to
		// upload, meaning the stored fix was sent and then removed.
		TestSupport.idleUntil(() -> count("lbsPositions", "deviceId", "wh01") > before && dao().queryPositionsToUpload("wh01").isEmpty());
		JsonObject sent = last("lbsPositions", "deviceId", "wh01");
		assertEquals("GPS", sent.get("type").getAsString());
		assertEquals(31.2304, sent.get("latitude").getAsDouble(), 1e-9);
		assertEquals(121.4737, sent.get("longitude").getAsDouble(), 1e-9);
		assertEquals("LBS-ORG-01", sent.get("orgId").getAsString());
		assertEquals("HOUSE", sent.get("bizType").getAsString());
		// The launch and GPS-check broadcasts must have gone out, and since the upload succeeded
		// the request-fail one must not.
		assertTrue(broadcast("LOCATION_LANUCH_BROADCAST"));
		assertTrue(broadcast("LOCATION_CHECK_GPS_BROADCAST"));
		assertFalse(broadcast("LOCATION_REQUEST_FAIL_BROADCAST"));
	}

	@Test
	public void failedFixIsReportedAndUploadedWithoutCoordinates() {
		// With GPS disabled no fix is available; the library must broadcast the criteria exception
		// and still upload a record typed TypeCriteriaException with zero coordinates.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		int before = count("lbsPositions", "deviceId", "wh02");
		start("wh02", "lbs-auth-secret");
		TestSupport.idleUntil(() -> broadcast("GPS_CRITERIA_EXCEPTION_BROADCAST") && count("lbsPositions", "deviceId", "wh02") > before);
		JsonObject sent = last("lbsPositions", "deviceId", "wh02");
		assertEquals("TypeCriteriaException", sent.get("type").getAsString());
		assertEquals(0.0, sent.get("latitude").getAsDouble(), 0);
		assertEquals(0.0, sent.get("longitude").getAsDouble(), 0);
	}

	@Test
	public void refusedUploadKeepsPositionsWithHigherCount() {
		int before = count("lbsPositions", "deviceId", "wh02");
		// The wrong auth key makes the upload fail, so the position stays in the store and its
		// upCount climbs past 1 while the server's count for wh02 stays at its starting value.
		start("wh02", "wrong-secret");
		TestSupport.idleUntil(() -> broadcast("LOCATION_REQUEST_FAIL_BROADCAST") && maxUpCount("wh02") > 1);
		assertEquals(before, count("lbsPositions", "deviceId", "wh02"));
	}

	@Test
	public void uploadAnsweredWithoutStatusHeaderKeepsPositions() {
		// The status URL answers the upload with an error body and no Status or content header.
		start("wh02", "lbs-auth-secret", BASE + "/pages/WlRemote/remote.action");
		// Passes only when a kept position has been retried, which shows the reply without a
		// Status header was not taken as success.
		TestSupport.idleUntil(() -> maxUpCount("wh02") > 1);
	}

	@Test
	public void heartbeatSendsGpsStateAndUnknownUserIsInvalid() {
		int before = count("lbsHeartbeats", "userId", "wh01");
		start("wh01", "lbs-auth-secret");
		TestSupport.idleUntil(() -> count("lbsHeartbeats", "userId", "wh01") > before);
		JsonObject beat = last("lbsHeartbeats", "userId", "wh01");
		assertEquals("1", beat.get("isGPS").getAsString());
		assertEquals("android", beat.get("platform").getAsString());
		assertEquals("860000000000001", beat.get("deviceId").getAsString());
		assertFalse(broadcast("LOCATION_INVAILD_BROADCAST"));
		// Stops the first service before starting as an unknown user; the next start overwrites
		// the field, so tearDown destroys only the second.
		service.destroy();

		int gone = count("lbsHeartbeats", "userId", "nobody");
		// GPS off for the second run, so its heartbeat must report isGPS as "0".
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		start("nobody", "lbs-auth-secret");
		TestSupport.idleUntil(() -> broadcast("LOCATION_INVAILD_BROADCAST"));
		assertTrue(count("lbsHeartbeats", "userId", "nobody") > gone);
		assertEquals("0", last("lbsHeartbeats", "userId", "nobody").get("isGPS").getAsString());
	}

	@Test
	public void repairBroadcastUploadsPositionsOverTheLimit() {
		// A position inserted by hand with upCount "4", which the assertion below proves counts as
		// over the limit; the repair broadcast must upload it to lbsRepaired and leave no
		// over-limit position for wh01.
		UpLoadPosition old = new UpLoadPosition();
		old.setLocationTime("2026-01-02 03:04:05");
		old.setOrgKey("WL_LBS");
		old.setDeviceId("wh01");
		old.setDeviceType("1");
		old.setLatitude(30.5);
		old.setLongitude(120.5);
		old.setType("GPS");
		old.setUpCount("4");
		dao().insertLocationInfo(old);
		assertEquals(1, dao().queryPositionsOverLimit("wh01").size());
		start("wh01", "lbs-auth-secret");
		// Sent only after start, so the service already exists when the broadcast is delivered.
		app.sendBroadcast(new Intent(ACTION + "REPAIR_UP_LOCATION_BROADCAST"));
		TestSupport.idleUntil(() -> count("lbsRepaired", "locationTime", "2026-01-02 03:04:05") > 0
				&& dao().queryPositionsOverLimit("wh01").isEmpty());
		JsonObject repaired = last("lbsRepaired", "locationTime", "2026-01-02 03:04:05");
		assertEquals("wh01", repaired.get("userId").getAsString());
		assertEquals(30.5, repaired.get("latitude").getAsDouble(), 1e-9);
	}

	/** Starts tracking as the library's public start does: one fix (10 min interval), upload and heartbeat every second. */
	private void start(String userId, String authKey) {
		start(userId, authKey, BASE + "/lbs/");
	}

	private void start(String userId, String authKey, String lbsUrl) {
		// The launcher only queues a start intent; the shadow records it instead of running the
		// service, so the intent is read back below and the service is built by hand.
		CoreServiceLauncher.startCoreService(app, "com.melnolix.locationlib.sevice.LocationUpService", LocationUpService.class,
				"WL_LBS", userId, lbsUrl, "127.0.0.1", BASE + "/pages/WlRemoteV2/remote.action", "127.0.0.1", "1.0",
				"600", "1", "HOUSE", "LBS-ORG-01", authKey, BASE + "/pages/WlRemote/remote.action", "127.0.0.1", "1");
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		// create() and startCommand(flags 0, startId 1) run the service's lifecycle calls on the
		// test thread.
		service = Robolectric.buildService(LocationUpService.class, started).create().startCommand(0, 1);
	}

	private DriverPositionDao dao() {
		return DriverPositionDao.getInstance(app);
	}

	/**
	 * Largest upCount among the user's positions still to upload plus those over the limit, or 0
	 * when the store holds none; for upCounts "1" and "3" it returns 3.
	 */
	private int maxUpCount(String userId) {
		int max = 0;
		List<DriverPosition> all = dao().queryPositionsToUpload(userId);
		all.addAll(dao().queryPositionsOverLimit(userId));
		for (DriverPosition p : all) {
			max = Math.max(max, Integer.parseInt(p.getUpCount()));
		}
		return max;
	}

	/**
	 * True when any broadcast sent by the application so far carries ACTION followed by the given
	 * name.
	 */
	private boolean broadcast(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ((ACTION + action).equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Holds server.state's monitor while iterating, the same lock MainScreenTest takes before
	 * changing the state; counts records in the named array whose field equals the value.
	 */
	private int count(String key, String field, String value) {
		synchronized (server.state) {
			int n = 0;
			for (JsonElement e : server.state.getAsJsonArray(key)) {
				if (value.equals(e.getAsJsonObject().get(field).getAsString())) {
					n++;
				}
			}
			return n;
		}
	}

	/**
	 * Keeps overwriting found, so it returns the last matching record in array order, or null when
	 * none matches.
	 */
	private JsonObject last(String key, String field, String value) {
		synchronized (server.state) {
			JsonObject found = null;
			for (JsonElement e : server.state.getAsJsonArray(key)) {
				if (value.equals(e.getAsJsonObject().get(field).getAsString())) {
					found = e.getAsJsonObject();
				}
			}
			return found;
		}
	}

	/**
	 * Reflection reaches the private static field; the receiver is null because the field is
	 * static.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
