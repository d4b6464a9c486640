/*
 * Formats the current time with one of two SimpleDateFormat instances, a short and a long one,
 * fixed at construction. Each getter call formats a fresh Date.
 */
package vax.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppClock {
	private final SimpleDateFormat formatShort, formatLong;
	
	public AppClock() {
		this("HH:mm", null);
	}
	
	/**
	 * A null pattern falls back to the default locale's pattern.
	 */
	private static SimpleDateFormat toSDF(final String pattern) {
		return pattern == null ? new SimpleDateFormat() : new SimpleDateFormat(pattern);
	}
	public AppClock(final String short_, final String long_) {
		this(toSDF(short_), toSDF(long_));
	}
	public AppClock(final SimpleDateFormat short_, final SimpleDateFormat long_) {
		this.formatShort = short_;
		this.formatLong = long_;
	}

	public String getTimeShort() {
		return formatShort.format(new Date());
	}
	public String getTimeLong() {
		return formatLong.format(new Date());
	}
}
