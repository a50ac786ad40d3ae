// Stand-in for the AbDateUtil of an outside library that no registry serves.
package com.fly.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AbDateUtil {
	public static final String dateFormatYMDHMS = "yyyy-MM-dd HH:mm:ss";
	public static final String dateFormatMDHM = "MM-dd HH:mm";

	public static String getStringByFormat(long milliseconds, String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(milliseconds));
	}

	/**
	 * Describes a date given as dateFormatYMDHMS relative to now: "刚刚", "N分钟前", "N小时前"
	 * (same day), "昨天 HH:mm", "前天 HH:mm", else the date in outFormat.
	 */
	public static String formatDateStr2Desc(String strDate, String outFormat) {
		Date date;
		try {
			date = new SimpleDateFormat(dateFormatYMDHMS, Locale.getDefault()).parse(strDate);
		} catch (ParseException e) {
			return strDate;
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		long diff = now.getTimeInMillis() - then.getTimeInMillis();
		String hm = getStringByFormat(date.getTime(), "HH:mm");
		if (diff >= 0) {
			long days = Math.round((midnight(now) - midnight(then)) / (24 * 60 * 60 * 1000.0));
			if (days == 0) {
				if (diff < 60 * 1000L)
					return "刚刚";
				if (diff < 60 * 60 * 1000L)
					return diff / (60 * 1000L) + "分钟前";
				return diff / (60 * 60 * 1000L) + "小时前";
			}
			if (days == 1)
				return "昨天 " + hm;
			if (days == 2)
				return "前天 " + hm;
		}
		return getStringByFormat(date.getTime(), outFormat);
	}

	private static long midnight(Calendar c) {
		Calendar day = (Calendar) c.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTimeInMillis();
	}
}
