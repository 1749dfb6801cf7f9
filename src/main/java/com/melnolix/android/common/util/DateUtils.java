package com.melnolix.android.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <br>
 * 时间格式化辅助类
 */
public class DateUtils {

	/**
	 * Format a {@link Date} to a friendly date string. <br>
	 * Returns "刚刚", "...秒前", "...分钟前", "今天 HH:mm" for today,
	 * otherwise "MM-dd HH:mm". <br>
	 * 
	 * @param postedTime
	 * @return
	 */
	public static String formatRelativeTime(Date postedTime) {

		String time = null;

		// A new SimpleDateFormat is made per call because instances are not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");

		Date now = new Date();
		// if in the same day
		if (DateUtils.isSameDay(postedTime, now)) {

			// Minutes are rounded up: 61 s counts as 2 minutes. Over 60 minutes, the clock time is
			// shown instead.
			int minutesBetween = DateUtils.minutesBetween(postedTime, now);
			if (minutesBetween > 60) {

				time = "今天 " + sdf2.format(postedTime);

			} else {

				int secondsBetween = DateUtils.secondsBetween(postedTime, now);

				// A time slightly in the future gives a negative count, which falls under 3 and
				// shows "刚刚".
				if (secondsBetween < 60) {
					// < 1min
					if (secondsBetween < 3) {
						time = "刚刚";
					} else {
						time = secondsBetween + "秒前";
					}

				} else {

					// < 60min
					time = minutesBetween + "分钟前";

				}

			}

		} else {
			time = sdf.format(postedTime);
		}

		return time;
	}

	public static boolean isSameDay(Date date1, Date date2) {

		// Compares calendar days in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		String d1 = sdf.format(date1);
		String d2 = sdf.format(date2);

		if (d1.equals(d2)) {
			return true;
		}

		return false;
	}

	/**
	 * Calculate minutes between two different dates, rounded up. <br>
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */

	public static int minutesBetween(Date date1, Date date2) {

		int minutes = 0;
		try {

			int minuteTimes = 1000 * 60;
			double dMinutes = ((double) (date2.getTime() - date1.getTime()) / (double) minuteTimes);
			// Example: 90,000 ms gives 1.5, which rounds up to 2.
			minutes = (int) Math.ceil(dMinutes);

		} catch (Exception e) {
		}

		return minutes;
	}

	/**
	 * Calculate seconds between two different dates, rounded up.<br>
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static int secondsBetween(Date date1, Date date2) {

		int seconds = 0;
		try {

			int delta = 1000;
			double dSeconds = ((double) (date2.getTime() - date1.getTime()) / (double) delta);
			seconds = (int) Math.ceil(dSeconds);

		} catch (Exception e) {
		}

		return seconds;
	}

}
