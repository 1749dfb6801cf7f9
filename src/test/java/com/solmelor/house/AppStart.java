package com.solmelor.house;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmelor.house.activity.AppstartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the stand-in server in-process, the manifest's permissions granted as at
 * install, the launcher activity created as Android creates it, the main looper run while replies
 * arrive (each started activity is created in turn), then the screen reached and its texts printed.
 * Not a test of its own: surefire's default names skip it; run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer.get();
		Application app = RuntimeEnvironment.getApplication();
		// Grants every permission the manifest requests, as an install would.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(AppstartActivity.class).setup();
		long quietSince = System.currentTimeMillis();
		// Stops once 3 s pass without a new activity being started.
		while (System.currentTimeMillis() - quietSince < 3000) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Gives the server thread time to reply between looper runs.
			Thread.sleep(20);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				screen.pause().stop();
				// Only destroys a finishing activity; others stay stopped, as they would on a back
				// stack.
				if (screen.get().isFinishing()) {
					screen.destroy();
				}
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
				quietSince = System.currentTimeMillis();
			}
		}
		System.out.println("Screen reached: " + screen.get().getClass().getName());
		print(screen.get().getWindow().getDecorView());
	}

	private static void print(View v) {
		// Skips hidden views and views that were never laid out.
		if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0) {
			return;
		}
		if (v instanceof TextView && (((TextView) v).getText().length() > 0 || ((TextView) v).getHint() != null)) {
			TextView t = (TextView) v;
			// An empty field prints its hint in brackets.
			System.out.println("  " + (t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]"));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
