/*
 * Schedules a repeating alarm that broadcasts the action TimeTaskCheckCoreServiceReceiver checks
 * for. getInstance keeps one shared scheduler; start first cancels any earlier alarm, reads the
 * interval in minutes from the application property CheckServiceTaskTime and registers the alarm,
 * and cancel removes it.
 */
package com.solmelor.house.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solmelor.house.application.MelnolixWLHouseApplication;

/**
 * 定时检查核心服务的闹钟调度
 */
public class CoreServiceAlarmScheduler {
	private PendingIntent pendingIntent;
	private AlarmManager alarmManager;
	/**
	 * Created on the first getInstance call; the Context passed then is kept, and later calls
	 * ignore their argument.
	 */
	private static CoreServiceAlarmScheduler instance = null;
	private Context context;
	
	//缺省定时服务执行时间为 15分钟
	public final static Integer DEFAULT_INTERVAL = 15;

	public CoreServiceAlarmScheduler(Context context) {
		super();
		this.context = context;
		this.pendingIntent = PendingIntent.getBroadcast(context, 0,
				new Intent("com.melnolix.solmelor.house.broadcast.TimeTaskCheckCoreServiceReceiver"),
				PendingIntent.FLAG_CANCEL_CURRENT);
	}

	public static CoreServiceAlarmScheduler getInstance(Context context) {
		if (instance == null) {
			instance = new CoreServiceAlarmScheduler(context);
		}
		return instance;
	}

	/**
	 * 启动闹钟服务
	 */
	public void start() {
		try {
			//先做取消操作
			this.cancel();
			
			String interval = MelnolixWLHouseApplication.getInstance().getProperty("CheckServiceTaskTime", "0");
			// A non-numeric property makes Integer.valueOf throw NumberFormatException; the catch
			// below prints it and no alarm is set.
			int minutes = Integer.valueOf(interval);
			//缺省15分钟一次
			int intervalMillis = minutes * 60 * 1000;
			// An unset property falls back to "0", giving 0 ms, which is replaced by 15 minutes,
			// 900000 ms; a value of "5" gives 300000 ms.
			if(intervalMillis == 0){
				intervalMillis = DEFAULT_INTERVAL * 60 * 1000;
			}
			if (alarmManager == null) {
				alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			}
			if (pendingIntent == null) {
				this.pendingIntent = PendingIntent.getBroadcast(context, 0,
						new Intent("com.melnolix.solmelor.house.broadcast.TimeTaskCheckCoreServiceReceiver"),
						PendingIntent.FLAG_CANCEL_CURRENT);
			}
			// The first run fires right away, then repeats every intervalMillis, waking the
			// device if needed.
			this.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), intervalMillis, pendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消闹钟服务
	 */
	public void cancel() {
		// Does nothing before the first start, since alarmManager is only obtained inside start.
		if(alarmManager != null){
			if(pendingIntent != null)
				alarmManager.cancel(pendingIntent);
		}
	}

}
