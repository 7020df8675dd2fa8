/*
 * Formats a date with a caller-given pattern and shifts a date by seconds, minutes, hours or days
 * through a Calendar in the default time zone, returning a new Date and leaving the one passed in
 * unchanged.
 */
package kd.dcs.dcsplat.common.openapi.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	public static String format(Date date, String format) {
		// A null date or a null, empty or whitespace-only pattern returns null instead of
		// throwing.
		if (null != date && !org.apache.commons.lang3.StringUtils.isBlank(format)) {
			// A new formatter is built on each call, so no SimpleDateFormat instance is shared
			// between threads.
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.format(date);
		} else {
			return null;
		}
	}

	/**
	 * Uses the default time zone and locale; every add method goes through here, and date is not
	 * checked for null.
	 */
	public static Calendar dateToCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	public static Date addDateSeconds(Date date, int seconds) {
		Calendar cal = dateToCalendar(date);
		// Overflow carries, so adding 90 seconds also moves the minute forward.
		cal.add(Calendar.SECOND, seconds);
		return cal.getTime();
	}

	public static Date addDateMinutes(Date date, int minutes) {
		Calendar cal = dateToCalendar(date);
		cal.add(Calendar.MINUTE, minutes);
		return cal.getTime();
	}

	public static Date addDateHours(Date date, int hours) {
		Calendar cal = dateToCalendar(date);
		// Calendar.HOUR carries like the other fields, so adding 25 hours moves one day and one
		// hour forward.
		cal.add(Calendar.HOUR, hours);
		return cal.getTime();
	}

	public static Date addDateDays(Date date, int days) {
		Calendar cal = dateToCalendar(date);
		// Negative values move back and cross month and year boundaries.
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}
}
