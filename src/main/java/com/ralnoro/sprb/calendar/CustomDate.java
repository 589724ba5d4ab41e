package com.ralnoro.sprb.calendar;

import java.util.Calendar;
import java.util.Locale;

/**
 * A day of the calendar; month is 1-based.
 */
public class CustomDate {

	public int year;
	public int month;
	public int day;

	public CustomDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public static CustomDate today() {
		Calendar c = Calendar.getInstance();
		return new CustomDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	/** The same day a month earlier (-1) or later (1), the day dropped to 1. */
	CustomDate addMonth(int n) {
		// Counts months from year 0. From 2024-01 with n = −1, m = 2024·12 + 0 − 1 = 24287, giving
		// 24287 / 12 = 2023 and 24287 % 12 + 1 = 12, so 2023-12-01.
		int m = year * 12 + month - 1 + n;
		return new CustomDate(m / 12, m % 12 + 1, 1);
	}

	/** The date as the e-paper search takes it: 2024-05-03. */
	@Override
	public String toString() {
		// Locale.US keeps the digits ASCII whatever the device locale.
		return String.format(Locale.US, "%d-%02d-%02d", year, month, day);
	}
}
