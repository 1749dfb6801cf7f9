/*
 * Robolectric tests of the core service's life around a login: MainActivity starting it, its
 * foreground notification, the alarm that re-runs a start check, and the receivers that start it
 * only for a logged-in user when it isn't running. They also cover its restart mode and logout
 * stopping it and cancelling the alarm. Service starts are read off the application's
 * started-service queue through nextCoreStart, and each start found is then run by hand through a
 * ServiceController. setUp clears the scheduler's static instance by reflection before every test.
 */
package com.solmelor.house;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melnolix.locationlib.sevice.LocationUpService;
import com.melnolix.locationlib.sevice.MelnolixCoreService;
import com.solmelor.house.activity.MainActivity;
import com.solmelor.house.activity.UserInfoActivity;
import com.solmelor.house.receiver.CoreServiceAlarmScheduler;
import com.solmelor.house.receiver.SystemCheckCoreServiceReceiver;
import com.solmelor.house.receiver.TimeTaskCheckCoreServiceReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

/** The core service after login, its notification, the watchdog alarm and receivers, logout. */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

	/**
	 * The action carried by the watchdog alarm's intent; tests also broadcast it directly to
	 * trigger the same check.
	 */
	private static final String WATCHDOG = "com.melnolix.solmelor.house.broadcast.TimeTaskCheckCoreServiceReceiver";

	private Application app;

	@Before
	public void setUp() throws Exception {
		// Makes sure the server exists before any screen sends a request.
		StandInServer.get();
		app = RuntimeEnvironment.getApplication();
		// The scheduler keeps the first caller's context in a static; each test starts from a fresh process state.
		field(CoreServiceAlarmScheduler.class, "instance").set(null, null);
	}

	@Test
	public void loginStartsCoreServiceWatchdogRestartsItLogoutCancels() {
		TestSupport.login(app, "wh01");
		Robolectric.buildActivity(MainActivity.class).setup();
		// Under Robolectric a service start is only recorded, so MainActivity's start is taken
		// from the queue and the service is created by hand below.
		Intent started = nextCoreStart();
		assertNotNull(started);
		assertEquals("OTHER", started.getStringExtra("lbsType"));
		// create, then startCommand with flags 0 and start id 1.
		MelnolixCoreService core = Robolectric.buildService(MelnolixCoreService.class, started).create().startCommand(0, 1).get();
		// Id 0 would leave the service in the background.
		assertEquals(999, shadowOf(core).getLastForegroundNotificationId());
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(999);
		assertEquals(app.getString(R.string.notify_name_backrun), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.notify_name_tips), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The next scheduled alarm must be the watchdog, recognised by the action saved in its
		// PendingIntent.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(WATCHDOG, shadowOf(alarm.operation).getSavedIntent().getAction());
		alarms.fireAlarm(alarm);
		// Firing only sends the broadcast; idling the main looper delivers it to the receiver.
		shadowOf(Looper.getMainLooper()).idle();
		Intent again = nextCoreStart();
		assertNotNull(again);
		assertEquals("wh01", again.getStringExtra("USER_ID_KEY"));
		// The notification title is passed as a resource id; the default of 0 would fail this
		// check if the extra were missing.
		assertEquals(R.string.notify_name_backrun, again.getIntExtra("NOTIFY_BACKRUN_KEY", 0));

		Robolectric.buildActivity(UserInfoActivity.class).setup().get().findViewById(R.id.user_logout_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm_dialog_confirm_btn).performClick();
		// Waits until logout has cancelled every alarm, then checks that the foreground
		// notification is gone.
		TestSupport.idleUntil(() -> alarms.getScheduledAlarms().isEmpty());
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(999));
	}

	@Test
	public void watchdogAndScreenReceiverStartOnlyAMissingServiceOfALoggedInUser() {
		// The screen receiver is called directly, so its result needs no idling; the watchdog
		// broadcast needs the idle below.
		SystemCheckCoreServiceReceiver screen = new SystemCheckCoreServiceReceiver();
		app.sendBroadcast(new Intent(WATCHDOG));
		screen.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		// Nobody is logged in yet, so neither path starts the service.
		assertNull(nextCoreStart());

		TestSupport.login(app, "wh02");
		// Addressed to the watchdog receiver by class but with another action, which must not
		// start anything.
		app.sendBroadcast(new Intent("other.action").setClassName(app, TimeTaskCheckCoreServiceReceiver.class.getName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextCoreStart());
		screen.onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
		// USER_PRESENT from the screen receiver starts the service with the logged-in user's id.
		Intent started = nextCoreStart();
		assertNotNull(started);
		assertEquals("wh02", started.getStringExtra("USER_ID_KEY"));
		assertEquals("OTHER", started.getStringExtra("lbsType"));

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, MelnolixCoreService.class);
		// Reports the core service as running, after which the watchdog and TIME_TICK both leave
		// it alone.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		app.sendBroadcast(new Intent(WATCHDOG));
		screen.onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextCoreStart());
	}

	@Test
	public void logoutStopsCoreService() {
		TestSupport.login(app, "wh01");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertStopsOnLogout(nextCoreStart());
	}

	@Test
	public void coreServiceStartedByTheWatchdogStopsOnLogout() {
		TestSupport.login(app, "wh01");
		app.sendBroadcast(new Intent(WATCHDOG));
		shadowOf(Looper.getMainLooper()).idle();
		// Covers a service started by the watchdog's intent rather than MainActivity's.
		assertStopsOnLogout(nextCoreStart());
	}

	/** Runs the core service with the given start, logs out through 账号管理 and waits for the service to stop itself. */
	private void assertStopsOnLogout(Intent started) {
		MelnolixCoreService service = Robolectric.buildService(MelnolixCoreService.class, started).create().startCommand(0, 1).get();
		Robolectric.buildActivity(UserInfoActivity.class).setup().get().findViewById(R.id.user_logout_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm_dialog_confirm_btn).performClick();
		// Logout has to make the running service call stopSelf, which its shadow records.
		TestSupport.idleUntil(() -> shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void killedCoreServiceIsRestartedWithItsIntent() {
		TestSupport.login(app, "wh01");
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent started = nextCoreStart();
		MelnolixCoreService service = Robolectric.buildService(MelnolixCoreService.class, started).create().get();
		// onStartCommand is called directly to see its return value: START_REDELIVER_INTENT makes
		// the system restart a killed service with its last intent.
		assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(started, 0, 1));
	}

	@Test
	public void destroyedCoreServiceLeavesNoRepairTimer() throws Exception {
		TestSupport.login(app, "wh01");
		Robolectric.buildActivity(MainActivity.class).setup();
		ServiceController<MelnolixCoreService> service = Robolectric.buildService(MelnolixCoreService.class, nextCoreStart()).create().startCommand(0, 1);
		// This broadcast makes LocationUpService set up its static repairTimer, which is read by
		// reflection once the looper has delivered it.
		app.sendBroadcast(new Intent("com.melnolix.locationlib.sevice.REPAIR_UP_LOCATION_BROADCAST"));
		shadowOf(Looper.getMainLooper()).idle();
		// Kept in a local so that the same Timer is checked after destroy.
		Timer timer = (Timer) field(LocationUpService.class, "repairTimer").get(null);
		service.destroy();
		// A cancelled Timer refuses new tasks.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}

	/** The next start of the core service, skipping other services' starts, or null. */
	private Intent nextCoreStart() {
		Intent i;
		// Each call removes the entry it returns, so other services' starts are dropped and a
		// later call sees only newer starts; the method returns null once the queue is empty.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (MelnolixCoreService.class.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	private static Field field(Class<?> type, String name) throws Exception {
		// getDeclaredField finds only fields declared on that class itself. setAccessible lets
		// private fields be used, and callers pass null as the target because these fields are
		// static.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
