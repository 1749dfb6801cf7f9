package com.solmelor.house;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared test steps: waiting for HTTP replies on the main looper, and a logged-in user's prefs. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs the main looper until cond holds (HTTP replies arrive on OkHttp's threads); fails after 10 s. */
	public static void idleUntil(BooleanSupplier cond) {
		// Up to 500 rounds with 20 ms sleeps, about 10 s; idle() does not move the clock, so
		// delayed posts stay queued.
		for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				break;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// One more run delivers what the last reply posted before the final check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("condition not reached", cond.getAsBoolean());
	}

	/** Taps the text view on the first character of word, as a finger does: a second on, a touch down and up. */
	public static void tap(TextView v, String word) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int at = v.getText().toString().indexOf(word);
		Layout l = v.getLayout();
		int line = l.getLineForOffset(at);
		// One pixel right of the character's left edge, so the touch lands inside it; y is the
		// middle of its line.
		float x = v.getTotalPaddingLeft() + l.getPrimaryHorizontal(at) + 1;
		float y = v.getTotalPaddingTop() + (l.getLineTop(line) + l.getLineBottom(line)) / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up 50 ms after down at the same point: a short tap, not a move or a long press.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Stores what login and the warehouse choice store for a user of the stand-in's seed, in warehouse W1. */
	public static void login(Context context, String userId) {
		// Same prefs file that StartLoginTest.prefs() reads.
		SharedPreferences.Editor e = context.getSharedPreferences("melnoLix_House_Client_SP", Context.MODE_PRIVATE).edit();
		e.putString("XMPP_LOGINNAME", userId).putString("XMPP_USERNAME", userId).putString("XMPP_PASSWORD", "123456")
				.putString("USER_NAME", userId).putString("USER_MOBILE", "13800000001").putString("USER_EMAIL", "")
				.putString("USER_ADDRESS", "").putString("USER_TYPE", "HOUSE").putString("USER_LOCATION_DATA", "")
				.putString("isLogin", "true").putString("IS_LOGIN_SUCCESS", "true")
				.putString("webUrl", "http://127.0.0.1:18080/")
				.putString("SWITCH_HOUSE_ID", "W1").putString("SWITCH_HOUSE_NAME", "一号仓")
				.putBoolean("HOUSEADMIN", !"wh02".equals(userId)).putBoolean("HOUSENODE", true)
				.putBoolean("BUSIUSER", "wh01".equals(userId)).commit();
	}
}
