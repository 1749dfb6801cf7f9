/*
 * Checks AbstractActivity.startLocation against Robolectric's shadow LocationManager. Each test
 * grants location permissions, sets which providers are enabled and what last-known fix each
 * holds, then calls startLocation with a handler that collects every message's obj. A GPS fix must
 * come back as JSON with latitude, longitude and positionTime. With GPS off, the network fix is
 * used. With no provider enabled, one empty string arrives and nothing follows it.
 */
package com.solmelor.house;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melnolix.android.common.activity.AbstractActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A screen's startLocation hands its handler the fix as Position JSON, or the empty text. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLocationTest {

	private Application app;
	private LocationManager lm;
	/**
	 * Filled by the handler below, so it grows only while a test runs the main looper.
	 */
	private final List<Object> received = new ArrayList<Object>();
	/**
	 * Bound to the main looper: startLocation's messages are delivered only when a test idles that
	 * looper.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			received.add(msg.obj);
		}
	};

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Granted before any screen exists, since startLocation runs inside the screen the tests
		// build afterwards.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	@Test
	public void screenGetsTheFixAsPositionJson() {
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 31.2304, 121.4737));
		AbstractActivity screen = Robolectric.buildActivity(AbstractActivity.class).setup().get();
		long before = System.currentTimeMillis();
		screen.startLocation(handler, screen);
		TestSupport.idleUntil(() -> received.size() == 1);
		// msg.obj is read through toString and parsed as a JSON object.
		JsonObject position = new Gson().fromJson(received.get(0).toString(), JsonObject.class);
		assertEquals(31.2304, position.get("latitude").getAsDouble(), 1e-9);
		assertEquals(121.4737, position.get("longitude").getAsDouble(), 1e-9);
		// positionTime comes as a string of milliseconds and must be no earlier than the clock
		// reading taken just before the call.
		assertTrue(Long.parseLong(position.get("positionTime").getAsString()) >= before);
	}

	@Test
	public void screenGetsTheNetworkFixWithoutGpsAndTheEmptyTextWithoutAnyFix() {
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 30.25, 120.17));
		AbstractActivity screen = Robolectric.buildActivity(AbstractActivity.class).setup().get();
		screen.startLocation(handler, screen);
		TestSupport.idleUntil(() -> received.size() == 1);
		assertEquals(30.25, new Gson().fromJson(received.get(0).toString(), JsonObject.class).get("latitude").getAsDouble(), 1e-9);

		// Disabling the only enabled provider leaves no source of a fix for the second call.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		screen.startLocation(handler, screen);
		TestSupport.idleUntil(() -> received.size() == 2);
		assertEquals("", received.get(1));
		// One more idle pass after the empty text proves that no further message follows it, for
		// example a late fix.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, received.size());
	}

	/**
	 * Stamps the fix with the current time, as a last-known location would carry one.
	 */
	private static Location fix(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
