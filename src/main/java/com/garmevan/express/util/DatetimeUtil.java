package com.garmevan.express.util;

import java.util.Date;

public class DatetimeUtil {

	/**
	 * Whole days from start to end (negative when end is earlier).
	 */
	public static long daysBetween(Date start, Date end) {
		// Integer division truncates toward zero: 36 hours gives 1, and minus 36 hours gives -1.
		return (end.getTime() - start.getTime()) / (24L * 60 * 60 * 1000);
	}
}
