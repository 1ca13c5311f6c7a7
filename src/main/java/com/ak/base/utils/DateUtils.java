/*
 * Formats the current time shifted by whole days, parses formatted strings into epoch
 * milliseconds, compares two formatted dates, and tests whether two instants share a calendar day
 * and clock time. Each call builds its own SimpleDateFormat in the device's default locale, so no
 * formatter is shared between calls.
 */
package com.ak.base.utils;

import android.support.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间操作工具类
 */
public final class DateUtils {
	/**
	 * @param format     格式
	 * @param modifyDays 天数增量
	 */
	public static String formatDate(final String format, final int modifyDays) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
			Date currentTime = new Date();
			// The day offset is widened to long before multiplying, so modifyDays = 30 adds
			// 2,592,000,000 ms without int overflow. Negative values move into the past.
			currentTime.setTime(System.currentTimeMillis() + modifyDays * 24L * 60 * 60 * 1000);
			String dateString = formatter.format(currentTime);
			return dateString;
		} catch (Throwable e) {
			// Any failure, such as an invalid pattern, yields an empty string instead of an
			// exception.
			return "";
		}
	}

	public static long parseTimestamp(@NonNull final String dateFormat, final String dateString) {
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
			return simpleDateFormat.parse(dateString).getTime();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Zero is returned on any parse or pattern failure, and callers cannot tell that apart
		// from the epoch itself.
		return 0;
	}

	/**
	 * 比较两个日期字符串
	 *
	 * @param time   开始时间
	 * @param time2  结束时间
	 * @param format 格式
	 */
	public static int compareDates(final String time, final String time2, final String format) throws ParseException {
		// Unlike the other helpers here, a parse failure propagates to the caller as
		// ParseException.
		SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
		Date start = formatter.parse(time);
		Date end = formatter.parse(time2);

		if (start.getTime() == end.getTime()) {
			return 0;        // 0:相同
		} else if (start.getTime() > end.getTime()) {
			return 1;        // 1:开始时间>结束时间
		} else {
			return 2;        // 2:结束时间>开始时间
		}
	}

	public static long currentTimeMillisOrZero() {
		long millis = System.currentTimeMillis();
		return millis > 0 ? millis : 0;
	}

	public static boolean isSameTimeOfDay(final long millis, final long timeOfDayMillis) {
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(millis);
		Calendar timeOfDay = Calendar.getInstance();
		timeOfDay.setTimeInMillis(timeOfDayMillis);

		// The clock fields of the second instant are copied onto the first instant's calendar
		// date. The result equals the second instant only when both also fall on the same day in
		// the default time zone, so this check compares the date too, not just the time of day.
		date.set(Calendar.HOUR_OF_DAY, timeOfDay.get(Calendar.HOUR_OF_DAY));
		date.set(Calendar.MINUTE, timeOfDay.get(Calendar.MINUTE));
		date.set(Calendar.SECOND, timeOfDay.get(Calendar.SECOND));
		date.set(Calendar.MILLISECOND, timeOfDay.get(Calendar.MILLISECOND));

		return date.getTimeInMillis() == timeOfDay.getTimeInMillis();
	}

}
