/*
 * Converts between epoch days, epoch seconds and Calendars on the office clock, and formats them
 * as text. Each conversion reads an epoch value as a UTC wall clock and rebuilds the same date and
 * time fields in the default zone, so a zone offset never shifts the date.
 */
package net.bravidex.object;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Epoch days count from 1970-01-01 and epoch seconds from its midnight, both on the office's
 * local clock, so day D at second 32400 is 9:00 AM on day D in the local time zone.
 */
public class TimeHelper {

	public static GregorianCalendar currentCalendar() {
		return new GregorianCalendar();
	}

	public static int currentEpochDay() {
		return (int) LocalDate.now().toEpochDay();
	}

	public static int currentEpochSecond() {
		// Reads the local wall clock as if it were UTC, so the count matches the local-second
		// convention rather than real elapsed seconds.
		return (int) LocalDateTime.now().toEpochSecond(ZoneOffset.UTC);
	}

	public static GregorianCalendar daysToCalendar(int epochDay) {
		// Day 1 gives second 86400, which secondsToCalendar turns into local midnight of
		// 1970-01-02.
		return secondsToCalendar(epochDay * 86400);
	}

	/**
	 * The local calendar whose wall clock reads the given epoch second.
	 */
	public static GregorianCalendar secondsToCalendar(int epochSecond) {
		LocalDateTime t = LocalDateTime.ofEpochSecond(epochSecond, 0, ZoneOffset.UTC);
		// The month is one less because GregorianCalendar counts months from 0; 32400 gives
		// 1970-01-01 at 9:00 in the default zone.
		return new GregorianCalendar(t.getYear(), t.getMonthValue() - 1, t.getDayOfMonth(),
				t.getHour(), t.getMinute(), t.getSecond());
	}

	public static int calendarToDays(Calendar calendar) {
		// Only the date fields are read, so any time of day on the same date gives the same epoch
		// day; adding one undoes Calendar's zero-based month.
		return (int) LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH)).toEpochDay();
	}

	public static String epochDayToString(int epochDay) {
		return DateTimeFormatter.sqlDateFormat.format(daysToCalendar(epochDay).getTime());
	}

	public static String epochDayToShortString(int epochDay) {
		return DateTimeFormatter.msAccessShortDateFormat.format(daysToCalendar(epochDay).getTime());
	}

	public static String daySecondsToString(int daySeconds) {
		// The seconds fall on day 0, so only the time of day affects the formatted text.
		return DateTimeFormatter.sqlTimeFormat.format(secondsToCalendar(daySeconds).getTime());
	}

	public static boolean isEpochdayMonday(int epochDay) { return isWeekday(epochDay, DayOfWeek.MONDAY); }
	public static boolean isEpochdayTuesday(int epochDay) { return isWeekday(epochDay, DayOfWeek.TUESDAY); }
	public static boolean isEpochdayWednesday(int epochDay) { return isWeekday(epochDay, DayOfWeek.WEDNESDAY); }
	public static boolean isEpochdayThursday(int epochDay) { return isWeekday(epochDay, DayOfWeek.THURSDAY); }
	public static boolean isEpochdayFriday(int epochDay) { return isWeekday(epochDay, DayOfWeek.FRIDAY); }
	public static boolean isEpochdaySaturday(int epochDay) { return isWeekday(epochDay, DayOfWeek.SATURDAY); }
	public static boolean isEpochdaySunday(int epochDay) { return isWeekday(epochDay, DayOfWeek.SUNDAY); }

	private static boolean isWeekday(int epochDay, DayOfWeek day) {
		// Epoch day 0 is a Thursday, so isEpochdayThursday(0) and isEpochdayFriday(1) are both
		// true.
		return LocalDate.ofEpochDay(epochDay).getDayOfWeek() == day;
	}
}
