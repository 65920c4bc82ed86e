package net.bravidex.object;

import java.text.MessageFormat;

import net.bravidex.database.ApptProfileRecord;
import net.bravidex.database.DoctorRecord;

/**
 * E-mails that tell a doctor about a problem in the settings.
 */
public class NotifyHelper {

	/**
	 * Tells the doctor that the profile's start slot lies past the hour.
	 */
	public static String badApptProfile(DoctorRecord doctor, ApptProfileRecord profile) throws Exception {
		String body = MessageFormat.format(SettingsHelper.readString("notify.badApptProfile.body", SettingsHelper.EmailSettings),
				profile.name, profile.startAtSlot);
		return EmailHelper.send(SettingsHelper.readString("notify.fromAddress", SettingsHelper.EmailSettings), doctor.email,
				SettingsHelper.readString("notify.badApptProfile.subject", SettingsHelper.EmailSettings), body, false);
	}
}
