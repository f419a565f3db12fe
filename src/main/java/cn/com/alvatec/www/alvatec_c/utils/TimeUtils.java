/*
 * Formats the current moment, or that moment shifted by a number of days, with a SimpleDateFormat
 * pattern in the default time zone and locale.
 */
package cn.com.alvatec.www.alvatec_c.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间格式化工具
 */
public class TimeUtils {

	/**
	 * 当前时间，按 pattern 格式化，如 "yyyy-MM-dd"
	 */
	public static String getNowTime(String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(new Date());
	}

	/**
	 * 当前时间往后 days 天的时间，按 pattern 格式化
	 */
	public static String getAfterDayTime(int days, String pattern) {
		Calendar calendar = Calendar.getInstance();
		// Adding to DAY_OF_MONTH carries into months and years, e.g. Jan 31 plus 1 gives Feb 1; a
		// negative days goes back.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(calendar.getTime());
	}
}
