package com.ixvino.android.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

	/**
	 * The text stored in a DATETIME column for a time in milliseconds, in UTC: 0 gives
	 * "1970-01-01 00:00:00".
	 */
	public static String getDateTimeForDB(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(time));
	}
}
