/*
 * Turns server time strings of the form "yyyy-MM-dd HH:mm:ss" into display text, either a plain
 * date or a relative age, and returns the input unchanged when it cannot be parsed.
 */
package dallenix.com.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间的显示。服务器的时间格式是 "yyyy-MM-dd HH:mm:ss"
 */
public class Utils {
	private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * 只显示日期，例如 2015-06-01。不能解析时原样返回
	 */
	public static String formatDate(String time) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		// A new SimpleDateFormat is built on each call because instances of that class are not
		// thread-safe to share.
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	/**
	 * 友好的时间：刚刚、N分钟前、N小时前、N天前，一个月以上显示日期。不能解析时原样返回
	 */
	public static String friendly_time(String time) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		// Whole minutes, rounded down; a time in the future gives a negative value and lands in
		// the first branch as "刚刚".
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		}
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		if (minutes < 60 * 24) {
			// Example: 150 minutes is not under 60 but is under 1440, so it shows 150 / 60 = 2
			// hours.
			return minutes / 60 + "小时前";
		}
		// Up to 43199 minutes (just under 30 days) shows whole days; from 43200 minutes on, the
		// date is shown.
		if (minutes < 60 * 24 * 30) {
			return minutes / (60 * 24) + "天前";
		}
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	private static Date parse(String time) {
		if (time == null) {
			return null;
		}
		try {
			// Uses the default time zone; text after a valid leading date and time is ignored
			// rather than rejected.
			return new SimpleDateFormat(SERVER_FORMAT).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}
}
