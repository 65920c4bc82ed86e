package net.bravidex.object;

import com.google.gdata.client.calendar.CalendarService;
import com.google.gdata.data.calendar.CalendarEventEntry;
import com.google.gdata.data.calendar.CalendarEventFeed;

import java.net.URL;
import java.util.List;

import net.bravidex.database.DoctorRecord;

/**
 * Builds a doctor's calendar feed address from the stored username and the feed base address in
 * NetworkDataSettings, and returns the entries read from it.
 */
public class GSyncResetHelper {
    public static List<CalendarEventEntry> getAppts(DoctorRecord doctor) throws Exception {
        String googleUsername = doctor.googleUsername;
        if (googleUsername.indexOf('@') == -1) {
            googleUsername += "@gmail.com";
        }
        CalendarService googleService = GCalendarHelper.getGoogleService(doctor);

        URL feedUrl = new URL(SettingsHelper.readString("google.calendarFeedURL", SettingsHelper.NetworkDataSettings) + googleUsername + "/private/full");

        CalendarEventFeed resultFeed = googleService.getFeed(feedUrl, CalendarEventFeed.class);

        return resultFeed.getEntries();
    }
}
