/*
 * Loads alert settings under "AlertSettings" through SettingsHelper: a caller ID, an own host
 * name, and a phone list whose key depends on the current weekday and six-hour block. read() sets
 * the fields in that order and returns false at the first failure, so earlier fields may already
 * be set when it fails. Callers should check its result before using the fields.
 */
package net.bravidex.object;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;

public class AlertConfig {
	public String callCallerId;
	public String ownHostName;
	public String[] phones;

	public boolean read() throws Exception {
		// read the caller id
		try {
			this.callCallerId = SettingsHelper.readString("call.callerId",
					"AlertSettings");
		} catch (Exception exc) {
			System.out
					.println("Failed to read the caller ID from the configuration file");
			return false;
		}

		// read own host name
		try {
			this.ownHostName = SettingsHelper.readString(
					"call.ownHostName", "AlertSettings");
		} catch (Exception exc) {
			System.out
					.println("Failed to read own host name from the configuration file");
			return false;
		}

		// read the phones list for this time
		String phonesList;

		try {
			phonesList = SettingsHelper.readString(getPhonesProperty(),
					"AlertSettings");
		} catch (Exception exc) {
			System.out
					.println("Failed to read the phones list from the configuration file");
			return false;
		}

		// parse the phones
		this.phones = parsePhonesList(phonesList);
		if (this.phones == null) {
			System.out.println("Failed to parse the phones list");
			return false;
		}

		return true;
	}

	/**
	 * Builds a key such as "wednesday.12_to_18" from TimeHelper's calendar: on a Wednesday at
	 * 14:30 the hour is 14, which is not below 12 but is below 18.
	 */
	private String getPhonesProperty() {
		String property = "";
		GregorianCalendar cal = TimeHelper.currentCalendar();

		switch (cal.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			property += "sunday";
			break;
		case Calendar.MONDAY:
			property += "monday";
			break;
		case Calendar.TUESDAY:
			property += "tuesday";
			break;
		case Calendar.WEDNESDAY:
			property += "wednesday";
			break;
		case Calendar.THURSDAY:
			property += "thursday";
			break;
		case Calendar.FRIDAY:
			property += "friday";
			break;
		case Calendar.SATURDAY:
			property += "saturday";
			break;
		}

		property += ".";

		int hr = cal.get(Calendar.HOUR_OF_DAY);
		if (hr < 6)
			property += "0_to_6";
		else if (hr < 12)
			property += "6_to_12";
		else if (hr < 18)
			property += "12_to_18";
		else
			property += "18_to_0";

		return property;
	}

	private String[] parsePhonesList(String phonesList) {
		// An empty string gives null rather than an empty array, and read() treats that as
		// failure.
		if (phonesList.equals("")) {
			System.out.println("Phones list is empty");
			return null;
		}

		String[] split = phonesList.split(",");

		LinkedList<String> phones = new LinkedList<String>();
		for (int i = 0; i < split.length; i++) {
			// Each comma-separated piece goes through PhoneHelper.normalize, and a null result
			// drops that piece instead of failing the whole list.
			String phone = PhoneHelper.normalize(split[i], false);

			if (phone != null)
				phones.add(phone);
			else
				System.out.println("Ignoring invalid phone \"" + split[i]
						+ "\"");
		}

		// If every piece was rejected, read() also gets null, so a successful read always leaves
		// at least one phone.
		if (phones.isEmpty()) {
			System.out.println("Empty phones list");
			return null;
		}

		return phones.toArray(new String[0]);
	}
}
