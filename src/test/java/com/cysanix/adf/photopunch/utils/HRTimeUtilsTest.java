/*
 * Checks that HRTimeUtils.makeHRTime turns an age in seconds into a long label and a short label.
 * It steps through seconds, minutes, hours, days, weeks and months, and at a full year it yields
 * two empty strings.
 */
package com.cysanix.adf.photopunch.utils;

import static org.junit.Assert.assertArrayEquals;

import java.util.Locale;

import org.junit.Test;

public class HRTimeUtilsTest {
	/**
	 * All ages are counted in seconds: HOUR is 3600 and DAY is 86400.
	 */
	private static final long MINUTE = 60, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

	@Test
	public void makesRelativeTimesFromSeconds() {
		// The default locale is global to the JVM, so it is fixed here to keep the labels in
		// English.
		Locale.setDefault(Locale.ENGLISH);
		HRTimeUtils t = HRTimeUtils.getInstance();
		assertArrayEquals(new String[] { "Just now", "1sec" }, t.makeHRTime(1));
		assertArrayEquals(new String[] { "Just now", "59secs" }, t.makeHRTime(59));
		assertArrayEquals(new String[] { "1 minutes ago", "1min" }, t.makeHRTime(MINUTE));
		// The extra 5 seconds is dropped: 7205 seconds still reads as 2 hours.
		assertArrayEquals(new String[] { "2 hours ago", "2hours" }, t.makeHRTime(2 * HOUR + 5));
		assertArrayEquals(new String[] { "1 day ago", "1day" }, t.makeHRTime(DAY));
		// One second short of a week still counts as 6 days.
		assertArrayEquals(new String[] { "6 days ago", "6days" }, t.makeHRTime(7 * DAY - 1));
		assertArrayEquals(new String[] { "2 weeks ago", "2 weeks" }, t.makeHRTime(20 * DAY));
		// 59 days is less than two months, so it reads as 1 month.
		assertArrayEquals(new String[] { "1 month ago", "1 month" }, t.makeHRTime(59 * DAY));
		assertArrayEquals(new String[] { "12 months ago", "12 months" }, t.makeHRTime(364 * DAY));
		// From 365 days on, both labels are empty.
		assertArrayEquals(new String[] { "", "" }, t.makeHRTime(365 * DAY));
	}
}
