package net.bravidex.object;

import com.google.gdata.client.calendar.CalendarService;
import com.google.gdata.data.DateTime;
import com.google.gdata.data.extensions.When;

import java.util.Calendar;
import java.util.TimeZone;

import net.bravidex.database.DoctorRecord;

/**
 * Signs in to the doctor's Google Calendar and reads event times.
 */
public class GCalendarHelper {

	public static CalendarService getGoogleService(DoctorRecord doctor) throws Exception {
		CalendarService service = new CalendarService("bravidex-gsync",
				SettingsHelper.readString("google.loginProtocol", SettingsHelper.NetworkDataSettings),
				SettingsHelper.readString("google.loginDomain", SettingsHelper.NetworkDataSettings));
		service.setUserCredentials(doctor.googleUsername, doctor.googlePassword);
		return service;
	}

	/**
	 * The event's start in the given zone; an all-day event starts at midnight of its own date.
	 */
	public static Calendar getEventStartTime(When when, TimeZone zone) {
		DateTime start = when.getStartTime();
		Calendar calendar = Calendar.getInstance(zone);
		calendar.setTimeInMillis(start.getValue());
		if (start.isDateOnly()) {
			Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			utc.setTimeInMillis(start.getValue());
			calendar.clear();
			calendar.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
		}
		return calendar;
	}
}
