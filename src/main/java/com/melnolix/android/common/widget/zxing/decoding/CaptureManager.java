/*
 * Closes the scan screen after five minutes without a scan while the device runs on battery, and
 * keeps it open while it is plugged in. A main-looper handler holds one delayed finish task:
 * onActivity restarts that task, and cancel removes it. A battery-change receiver, registered in
 * onResume and unregistered in onPause, chooses between the two on each broadcast. onResume and
 * onPause are expected in pairs from the activity's lifecycle.
 */
package com.melnolix.android.common.widget.zxing.decoding;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

/**
 * @Description: 扫描界面的停机管理：用电池时一段时间没有扫描就关闭界面，充电时不关
 */
public final class CaptureManager {

	/** 无操作多久后关闭，5 分钟 */
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final BroadcastReceiver powerStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// 0 表示用电池
				if (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) <= 0) {
					onActivity();
				} else {
					cancel();
				}
			}
		}
	};
	private final Runnable finishTask = new Runnable() {
		@Override
		public void run() {
			activity.finish();
		}
	};
	private boolean registered;

	public CaptureManager(Activity activity) {
		this.activity = activity;
	}

	/** 有扫描动作，重新计时 */
	public void onActivity() {
		cancel();
		handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
	}

	public void onPause() {
		cancel();
		// The flag stops a second onPause from unregistering a receiver that is already gone,
		// which Android rejects with an exception.
		if (registered) {
			activity.unregisterReceiver(powerStatusReceiver);
			registered = false;
		}
	}

	public void onResume() {
		activity.registerReceiver(powerStatusReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		registered = true;
		// The timer starts here; the battery broadcast that arrives after registering then cancels
		// it if the device is plugged in.
		onActivity();
	}

	public void shutdown() {
		cancel();
	}

	private void cancel() {
		handler.removeCallbacks(finishTask);
	}
}
