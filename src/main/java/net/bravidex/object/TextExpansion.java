/*
 * Fills in email text templates by replacing each escape, a percent sign followed by a key letter,
 * with a public String field read from one of several record objects. Each public expand method
 * first adjusts some fields of the records it is given. It then passes expandGeneric a table that
 * maps key letters to an index into an object array and a field name, together with that array of
 * records and helper objects. expandGeneric loads the template by name from the EmailSettings
 * settings and scans it, handing each escape to expandCharacter, which reads the field by
 * reflection and decrypts it when the entry says so. The adjustments are written into the caller's
 * records and remain after return, and every method that formats with the shared apptFormat is
 * synchronized on the class.
 */
package net.bravidex.object;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.HashMap;

import net.bravidex.database.DoctorRecord;
import net.bravidex.database.ImportCallRecord;
import net.bravidex.database.PatientRecord;
import net.bravidex.database.SuperuserRecord;

import org.apache.log4j.Logger;

public class TextExpansion {
	private static Logger logger = Logger.getLogger(TextExpansion.class);
	
	// SimpleDateFormat isn't thread-safe, so only synchronized methods use it.
	static SimpleDateFormat apptFormat = new SimpleDateFormat(
			"h:mm a EEEE, dd MMMM, yyyy");
	/**
	 * Holds appointment text that is already formatted, so the reflection lookup can read it at
	 * object index 2; the fields must stay public for Class.getField to find them.
	 */
	private static class AppointmentHelperInfo {
		public AppointmentHelperInfo(String date, String durationMin, String notes) {
			apptDate = date;
			apptDuration = durationMin;
			apptNotes = notes;
		}
		public String apptDate;
		public String apptDuration;
		public String apptNotes;
	}

	/**
	 * One row of an expansion table: key is the letter after the percent sign, index picks the
	 * object in the array passed to expandGeneric, property names a public String field on that
	 * object, and decrypt sends the value through CryptoHelper.decrypt.
	 */
	public static class ExpansionInfo {
		public ExpansionInfo(char key, int index, String property, boolean decrypt) {
			this.key = key;
			this.index = index;
			this.property = property;
			this.decrypt = decrypt;
		}

		public char key;
		public int index;
		public String property;
		public boolean decrypt;
	}

	/**
	 * Expands a template using doctor fields only, all at index 0. An empty Google username or
	 * password becomes "unavailable", and the street gets city, state, zip and the office map URL
	 * on extra lines, so %a yields a multi-line address.
	 */
	public static String expandDoctor(String name, DoctorRecord doctor) throws Exception {
		// A self-service phone shorter than seven characters is replaced by the business phone, so
		// %s then prints bizPhone.
		if (doctor.selfServicePhone.length() < 7) {
			doctor.selfServicePhone = doctor.bizPhone;
		}
		// A calledAs of "none", in any letter case, blanks calledAs and firstName and moves
		// businessName into lastName, so a template "%c %f %l" renders as two spaces followed by
		// the business name.
		if (doctor.calledAs.equalsIgnoreCase("none")) {
			doctor.calledAs = "";
			doctor.firstName = "";
			doctor.lastName = doctor.businessName;
		}
		if (doctor.googleUsername.equalsIgnoreCase("")) {
			doctor.googleUsername = "unavailable";
		}
		if (doctor.googlePassword.equalsIgnoreCase("")) {
			doctor.googlePassword = "unavailable";
		}
		// This assignment changes the caller's record, so calling again with the same object
		// appends the city, state, zip and map lines a second time.
		doctor.street = doctor.street + "\n" + doctor.city + " "
				+ doctor.state + " " + doctor.zip + "\n" + "Office Map: "
				+ doctor.mapURL + "\n";
		return (expandGeneric(name, new ExpansionInfo[] {
				new ExpansionInfo('c', 0, "calledAs", false),
				new ExpansionInfo('e', 0, "email", false),
				new ExpansionInfo('f', 0, "firstName", false),
				new ExpansionInfo('l', 0, "lastName", false),
				new ExpansionInfo('g', 0, "googleUsername", false),
				new ExpansionInfo('h', 0, "googlePassword", false),
				new ExpansionInfo('p', 0, "password", true),
				new ExpansionInfo('j', 0, "paypalEmail", false),
				new ExpansionInfo('t', 0, "bizPhone", false),
				new ExpansionInfo('a', 0, "street", false),
				new ExpansionInfo('s', 0, "selfServicePhone", false),
				new ExpansionInfo('u', 0, "username", false) },
				new Object[] { doctor } ));
	}

	/**
	 * Same pattern as expandDoctor for a superuser record, without the phone fallback or the extra
	 * address lines; the superuser object is changed in place when calledAs is "none".
	 */
	public static String expandSuperuser(String name, SuperuserRecord superuser) throws Exception {
		if (superuser.calledAs.equalsIgnoreCase("none")) {
			superuser.calledAs = "";
			superuser.firstName = "";
			superuser.lastName = superuser.businessName;
		}
		return (expandGeneric(name, new ExpansionInfo[] {
				new ExpansionInfo('c', 0, "calledAs", false),
				new ExpansionInfo('e', 0, "email", false),
				new ExpansionInfo('f', 0, "firstName", false),
				new ExpansionInfo('l', 0, "lastName", false),
				new ExpansionInfo('p', 0, "password", true),
				new ExpansionInfo('t', 0, "bizPhone", false),
				new ExpansionInfo('u', 0, "username", false) },
				new Object[] { superuser } ));
	}

	/**
	 * Lowercase keys read the doctor at index 0 and uppercase keys read the patient at index 1, so
	 * %e and %E give the two email addresses. The street is not extended here, so %a yields the
	 * street field alone.
	 */
	public static String expandDoctorPatient(String name, DoctorRecord doctor,
			PatientRecord patient) throws Exception {
		if (doctor.selfServicePhone.length() < 7) {
			doctor.selfServicePhone = doctor.bizPhone;
		}
		if (doctor.calledAs.equalsIgnoreCase("none")) {
			doctor.calledAs = "";
			doctor.firstName = "";
			doctor.lastName = doctor.businessName;
		}
		return (expandGeneric(name, new ExpansionInfo[] {
				new ExpansionInfo('c', 0, "calledAs", false),
				new ExpansionInfo('e', 0, "email", false),
				new ExpansionInfo('f', 0, "firstName", false),
				new ExpansionInfo('l', 0, "lastName", false),
				new ExpansionInfo('p', 0, "password", true),
				new ExpansionInfo('t', 0, "bizPhone", false),
				new ExpansionInfo('a', 0, "street", false),
				new ExpansionInfo('s', 0, "selfServicePhone", false),
				new ExpansionInfo('u', 0, "username", false),
				new ExpansionInfo('E', 1, "email", false),
				new ExpansionInfo('F', 1, "firstName", false),
				new ExpansionInfo('L', 1, "lastName", false),
				new ExpansionInfo('B', 1, "smsReminderTime", false),
				new ExpansionInfo('C', 1, "phone2", false),
				new ExpansionInfo('N', 1, "checkInNotes", false),
				new ExpansionInfo('T', 1, "phone", false) },
				new Object[] { doctor, patient }));
	}

	/**
	 * Overload for an imported call record in the patient slot; it differs from the PatientRecord
	 * version only in %U reading reminderCallResult and %N reading reminderNotes, in place of %B
	 * and checkInNotes.
	 */
	public static String expandDoctorPatient(String name, DoctorRecord doctor,
			ImportCallRecord patient) throws Exception {
		if (doctor.selfServicePhone.length() < 7) {
			doctor.selfServicePhone = doctor.bizPhone;
		}
		if (doctor.calledAs.equalsIgnoreCase("none")) {
			doctor.calledAs = "";
			doctor.firstName = "";
			doctor.lastName = doctor.businessName;
		}
		return (expandGeneric(name, new ExpansionInfo[] {
				new ExpansionInfo('c', 0, "calledAs", false),
				new ExpansionInfo('e', 0, "email", false),
				new ExpansionInfo('f', 0, "firstName", false),
				new ExpansionInfo('l', 0, "lastName", false),
				new ExpansionInfo('p', 0, "password", true),
				new ExpansionInfo('t', 0, "bizPhone", false),
				new ExpansionInfo('a', 0, "street", false),
				new ExpansionInfo('s', 0, "selfServicePhone", false),
				new ExpansionInfo('u', 0, "username", false),
				new ExpansionInfo('E', 1, "email", false),
				new ExpansionInfo('F', 1, "firstName", false),
				new ExpansionInfo('L', 1, "lastName", false),
				new ExpansionInfo('U', 1, "reminderCallResult", false),
				new ExpansionInfo('C', 1, "phone2", false),
				new ExpansionInfo('N', 1, "reminderNotes", false),
				new ExpansionInfo('T', 1, "phone", false) },
				new Object[] { doctor, patient }));
	}
	
	/**
	 * Builds a single-appointment message with a helper object at index 2 for %D, %d and %n;
	 * synchronized because it formats with the shared apptFormat.
	 */
	public static synchronized String expandAppointment(String name, DoctorRecord doctor,
			PatientRecord patient, AppointmentInfo apptInfo) throws Exception {
		// The start in seconds is the day count times 86400 plus the offset into the day; for
		// example epochDay 2 and rangeStart 3600 give 176400.
		GregorianCalendar gc = TimeHelper
				.secondsToCalendar(86400 * apptInfo.epochDay
						+ apptInfo.rangeStart);
		// Duration is shown in whole minutes by integer division, so 1800 seconds gives "30" and
		// 90 seconds gives "1".
		int lengthSec = apptInfo.durationInSeconds;
		if (doctor.selfServicePhone.length() < 7) {
			doctor.selfServicePhone = doctor.bizPhone;
		}
		if (doctor.calledAs.equalsIgnoreCase("none")) {
			doctor.calledAs = "";
			doctor.firstName = "";
			doctor.lastName = doctor.businessName;
		}
		// Notes are replaced by the placeholder when customPrompts is exactly "0", "1", "2" or
		// "3"; any other string, including one with spaces around a digit, shows apptInfo.notes.
		String noteText = "Not Displayed";
		if (!doctor.customPrompts.equals("0") &&
			!doctor.customPrompts.equals("1") &&
			!doctor.customPrompts.equals("2") &&
			!doctor.customPrompts.equals("3")) noteText = apptInfo.notes;
		return (expandGeneric(name, new ExpansionInfo[] {
				new ExpansionInfo('c', 0, "calledAs", false),
				new ExpansionInfo('e', 0, "email", false),
				new ExpansionInfo('f', 0, "firstName", false),
				new ExpansionInfo('l', 0, "lastName", false),
				new ExpansionInfo('p', 0, "password", true),
				new ExpansionInfo('t', 0, "bizPhone", false),
				new ExpansionInfo('s', 0, "selfServicePhone", false),
				new ExpansionInfo('a', 0, "street", false),
				new ExpansionInfo('u', 0, "username", false),
				new ExpansionInfo('E', 1, "email", false),
				new ExpansionInfo('F', 1, "firstName", false),
				new ExpansionInfo('L', 1, "lastName", false),
				new ExpansionInfo('T', 1, "phone", false),
				new ExpansionInfo('D', 2, "apptDate", false),
				new ExpansionInfo('d', 2, "apptDuration", false),
				new ExpansionInfo('n', 2, "apptNotes", false) },
				new Object[] { doctor, patient,
						new AppointmentHelperInfo(apptFormat.format(gc
								.getTime()), String.valueOf(lengthSec / 60),
								noteText) }));
	}

	/**
	 * EmergencyInfo overload with the same output as the AppointmentInfo version, except that the
	 * duration is the gap between rangeEnd and rangeStart rather than a stored length.
	 */
	public static synchronized String expandAppointment(String name, DoctorRecord doctor,
			PatientRecord patient, EmergencyInfo apptInfo) throws Exception {
		GregorianCalendar gc = TimeHelper
				.secondsToCalendar(86400 * apptInfo.epochDay
						+ apptInfo.rangeStart);
		// For example rangeStart 32400 and rangeEnd 34200 give 1800 seconds, which %d shows as
		// "30".
		int lengthSec = apptInfo.rangeEnd - apptInfo.rangeStart;
		if (doctor.selfServicePhone.length() < 7) {
			doctor.selfServicePhone = doctor.bizPhone;
		}
		if (doctor.calledAs.equalsIgnoreCase("none")) {
			doctor.calledAs = "";
			doctor.firstName = "";
			doctor.lastName = doctor.businessName;
		}
		String noteText = "Not Displayed";
		if (!doctor.customPrompts.equals("0") &&
			!doctor.customPrompts.equals("1") &&
			!doctor.customPrompts.equals("2") &&
			!doctor.customPrompts.equals("3")) noteText = apptInfo.notes;
		return (expandGeneric(name, new ExpansionInfo[] {
				new ExpansionInfo('c', 0, "calledAs", false),
				new ExpansionInfo('e', 0, "email", false),
				new ExpansionInfo('f', 0, "firstName", false),
				new ExpansionInfo('l', 0, "lastName", false),
				new ExpansionInfo('p', 0, "password", true),
				new ExpansionInfo('t', 0, "bizPhone", false),
				new ExpansionInfo('s', 0, "selfServicePhone", false),
				new ExpansionInfo('a', 0, "street", false),
				new ExpansionInfo('u', 0, "username", false),
				new ExpansionInfo('E', 1, "email", false),
				new ExpansionInfo('F', 1, "firstName", false),
				new ExpansionInfo('L', 1, "lastName", false),
				new ExpansionInfo('T', 1, "phone", false),
				new ExpansionInfo('D', 2, "apptDate", false),
				new ExpansionInfo('d', 2, "apptDuration", false),
				new ExpansionInfo('n', 2, "apptNotes", false) },
				new Object[] { doctor, patient,
						new AppointmentHelperInfo(apptFormat.format(gc
								.getTime()), String.valueOf(lengthSec / 60),
								noteText) }));
	}

	
	/**
	 * Lists several appointments under %D, one per line, while %d and %n come from the first array
	 * element only. The array needs at least one element, since appts[0] is read after the loop
	 * and an empty array throws ArrayIndexOutOfBoundsException. It formats with TimeHelper and not
	 * apptFormat.
	 */
	public static String expandRecurrentAppointments(String name, DoctorRecord doctor,
			PatientRecord patient, AppointmentInfo [] appts) throws Exception {
		int i;
		
		// Starts with a newline so the list begins on its own line after any template text that
		// comes before %D.
		String apptDate="\n";
		int numberAppts = 0;
		for (i=0; i < appts.length; i++) {
			// Elements with a null apptId are left out of the list, but appts[0] still supplies
			// duration and notes below even when its own apptId is null.
			if (appts[i].apptId != null) {
				String day = TimeHelper.epochDayToString(appts[i].epochDay);
				String time = TimeHelper.daySecondsToString(appts[i].rangeStart);
				// Each kept appointment adds "time day" and a newline, so two kept appointments
				// give a newline followed by two lines.
				apptDate = apptDate+time+" "+day+"\n";
				numberAppts++;
			}
		}
		
		int lengthSec = appts[0].durationInSeconds;
		if (doctor.selfServicePhone.length() < 7) {
			doctor.selfServicePhone = doctor.bizPhone;
		}
		if (doctor.calledAs.equalsIgnoreCase("none")) {
			doctor.calledAs = "";
			doctor.firstName = "";
			doctor.lastName = doctor.businessName;
		}
		String noteText = "Not Displayed";
		// Notes of the first appointment are shown unless customPrompts is 0..3
		if (!doctor.customPrompts.equals("0") &&
			!doctor.customPrompts.equals("1") &&
			!doctor.customPrompts.equals("2") &&
			!doctor.customPrompts.equals("3")) noteText = appts[0].notes;
		return (expandGeneric(name, new ExpansionInfo[] {
				new ExpansionInfo('c', 0, "calledAs", false),
				new ExpansionInfo('e', 0, "email", false),
				new ExpansionInfo('f', 0, "firstName", false),
				new ExpansionInfo('l', 0, "lastName", false),
				new ExpansionInfo('p', 0, "password", true),
				new ExpansionInfo('t', 0, "bizPhone", false),
				new ExpansionInfo('s', 0, "selfServicePhone", false),
				new ExpansionInfo('a', 0, "street", false),
				new ExpansionInfo('u', 0, "username", false),
				new ExpansionInfo('E', 1, "email", false),
				new ExpansionInfo('F', 1, "firstName", false),
				new ExpansionInfo('L', 1, "lastName", false),
				new ExpansionInfo('T', 1, "phone", false),
				new ExpansionInfo('D', 2, "apptDate", false),
				new ExpansionInfo('d', 2, "apptDuration", false),
				new ExpansionInfo('n', 2, "apptNotes", false) },
				new Object[] { doctor, patient,
						new AppointmentHelperInfo(apptDate, String.valueOf(lengthSec / 60),
								noteText) }));
	}
	
	/**
	 * Reminder variant that takes all its records from a ReminderInfo and writes %D as
	 * TimeHelper's "time day" text instead of the apptFormat pattern. Its notes come from the
	 * appointment profile record under a different customPrompts rule than the other appointment
	 * methods.
	 */
	public static synchronized String expandAppointment(String name, ReminderInfo r)
			throws Exception {
		String day = TimeHelper.epochDayToString(r.appointmentInfo.epochDay);
		String time = TimeHelper.daySecondsToString(r.appointmentInfo.rangeStart);
		String apptDate = time+" "+day;
		int lengthSec = r.appointmentInfo.durationInSeconds;
		if (r.doctorRecord.selfServicePhone.length() < 7) {
			r.doctorRecord.selfServicePhone = r.doctorRecord.bizPhone;
		}
		if (r.doctorRecord.calledAs.equalsIgnoreCase("none")) {
			r.doctorRecord.calledAs = "";
			r.doctorRecord.firstName = "";
			r.doctorRecord.lastName = r.doctorRecord.businessName;
		}
		// As in expandDoctor, the doctor's street is extended in place, so expanding the same
		// ReminderInfo twice adds the address lines twice.
		r.doctorRecord.street = r.doctorRecord.street + "\n" + r.doctorRecord.city + " "
		+ r.doctorRecord.state + " " + r.doctorRecord.zip + "\n" + "Office Map: "
		+ r.doctorRecord.mapURL + "\n";
		
		// Profile notes are read only when apptProfileId is not the string "0"; otherwise the
		// placeholder stays.
		String noteText = "Not Displayed";
		if (!r.appointmentInfo.apptProfileId.equals("0"))
			noteText = r.apptProfileRecord.notes;
		
 		// Empty profile notes fall back to the placeholder, and non-empty notes are kept only when
 		// customPrompts is exactly "4", "5", "6" or "7".
 		if (noteText.length() == 0) {
			noteText = "Not Displayed";
		} else {
			if (!r.doctorRecord.customPrompts.equals("4") &&
					!r.doctorRecord.customPrompts.equals("5") &&
					!r.doctorRecord.customPrompts.equals("6") &&
					!r.doctorRecord.customPrompts.equals("7")) noteText = "Not Displayed";
		}
 		// The log lines read patient fields, so a null patientRecord throws NullPointerException
 		// here, before any expansion.
 		logger.info("Expand appt for email reminder... \n");
 		logger.info("Patient is... "+r.patientRecord.firstName+", "+r.patientRecord.lastName+"\n");
 		logger.info("Doctor is... "+r.doctorRecord.firstName+", "+r.doctorRecord.lastName+"\n");
 		logger.info("apptId, apptProfile, epochDay and rangeStart are... "+
				r.appointmentInfo.apptId+", "+r.appointmentInfo.apptProfileId+", "+
				r.appointmentInfo.epochDay+",and "+r.appointmentInfo.rangeStart+"\n");
 		logger.info("apptDateTime, duration are... "+apptDate+", "+String.valueOf(lengthSec / 60)+", "+"\n");
 	
 		return (expandGeneric(name, new ExpansionInfo[] {
				new ExpansionInfo('c', 0, "calledAs", false),
				new ExpansionInfo('e', 0, "email", false),
				new ExpansionInfo('f', 0, "firstName", false),
				new ExpansionInfo('l', 0, "lastName", false),
				new ExpansionInfo('p', 0, "password", true),
				new ExpansionInfo('t', 0, "bizPhone", false),
				new ExpansionInfo('s', 0, "selfServicePhone", false),
				new ExpansionInfo('a', 0, "street", false),
				new ExpansionInfo('u', 0, "username", false),
				new ExpansionInfo('E', 1, "email", false),
				new ExpansionInfo('F', 1, "firstName", false),
				new ExpansionInfo('L', 1, "lastName", false),
				new ExpansionInfo('T', 1, "phone", false),
				new ExpansionInfo('D', 2, "apptDate", false),
				new ExpansionInfo('d', 2, "apptDuration", false),
				new ExpansionInfo('n', 2, "apptNotes", false) },
				new Object[] { 
						r.doctorRecord, r.patientRecord,
						new AppointmentHelperInfo(apptDate, String.valueOf(lengthSec / 60),noteText)
				}));
	}
	
	/**
	 * Reminder variant for imported calls. The appointment day and start second are stored as
	 * strings and parsed with Integer.parseInt, so non-numeric text throws NumberFormatException.
	 * Uppercase keys read the import record at index 1, and %n takes its reminderNotes with no
	 * customPrompts check.
	 */
	public static synchronized String expandImportReminderInfo(String name, PrepaidReminderInfo r)
			throws Exception {
		
		String day = TimeHelper.epochDayToString(Integer.parseInt(r.importCallRecord.apptEpochDay));
		String time = TimeHelper.daySecondsToString(Integer.parseInt(r.importCallRecord.apptStartSecond));
		String apptDateTime = time+" "+day;
		// Duration is fixed at 15 minutes; the table below has no 'd' entry, so a template using
		// %d raises the invalid expansion character exception.
		int lengthSec = 15*60;
		if (r.doctorRecord.selfServicePhone.length() < 7) {
			r.doctorRecord.selfServicePhone = r.doctorRecord.bizPhone;
		}
		if (r.doctorRecord.calledAs.equalsIgnoreCase("none")) {
			r.doctorRecord.calledAs = "";
			r.doctorRecord.firstName = "";
			r.doctorRecord.lastName = r.doctorRecord.businessName;
		}
		r.doctorRecord.street = r.doctorRecord.street + "\n" + r.doctorRecord.city + " "
		+ r.doctorRecord.state + " " + r.doctorRecord.zip + "\n" + "Office Map: "
		+ r.doctorRecord.mapURL + "\n";
		
 		logger.info("Expand appt for prepaid email reminder... \n");
 		logger.info("Patient is... "+r.importCallRecord.firstName+", "+r.importCallRecord.lastName+"\n");
 		logger.info("Doctor is... "+r.doctorRecord.firstName+", "+r.doctorRecord.lastName+"\n");
 	
 		return (expandGeneric(name, new ExpansionInfo[] {
				new ExpansionInfo('c', 0, "calledAs", false),
				new ExpansionInfo('e', 0, "email", false),
				new ExpansionInfo('f', 0, "firstName", false),
				new ExpansionInfo('l', 0, "lastName", false),
				new ExpansionInfo('p', 0, "password", true),
				new ExpansionInfo('t', 0, "bizPhone", false),
				new ExpansionInfo('s', 0, "selfServicePhone", false),
				new ExpansionInfo('a', 0, "street", false),
				new ExpansionInfo('u', 0, "username", false),
				new ExpansionInfo('E', 1, "email", false),
				new ExpansionInfo('F', 1, "firstName", false),
				new ExpansionInfo('L', 1, "lastName", false),
				new ExpansionInfo('T', 1, "phone", false),
				new ExpansionInfo('D', 2, "apptDate", false),
				new ExpansionInfo('U', 1, "reminderCallResult", false),
				new ExpansionInfo('n', 2, "apptNotes", false) },
				new Object[] { 
						r.doctorRecord, r.importCallRecord,
						new AppointmentHelperInfo(apptDateTime, String.valueOf(lengthSec / 60),r.importCallRecord.reminderNotes)
				}));
	}
	
/**
 * Builds a call-back message from a CallBackInfo; index 2 is the appointment profile record itself
 * rather than a helper, which gives %S its name and %n its call-back notes.
 */
public static synchronized String expandCallBack(String name, CallBackInfo r)
		throws Exception {
		if (r.doctorRecord.selfServicePhone.length() < 7) {
			r.doctorRecord.selfServicePhone = r.doctorRecord.bizPhone;
		}
		if (r.doctorRecord.calledAs.equalsIgnoreCase("none")) {
			r.doctorRecord.calledAs = "";
			r.doctorRecord.firstName = "";
			r.doctorRecord.lastName = r.doctorRecord.businessName;
		}
		// Uppercases the profile name in the caller's object, so %S prints capitals and the change
		// remains after return.
		r.apptProfileRecord.name = r.apptProfileRecord.name.toUpperCase();
		String callBackNotes = "None";
		// Empty call-back notes are written back as "None", so the record keeps that value
		// afterwards.
		if (r.apptProfileRecord.callBackNotes.length() == 0) callBackNotes = "None";
		else callBackNotes = r.apptProfileRecord.callBackNotes;
		r.apptProfileRecord.callBackNotes = callBackNotes;
		
		return (expandGeneric(name, new ExpansionInfo[] {
				new ExpansionInfo('c', 0, "calledAs", false),
				new ExpansionInfo('e', 0, "email", false),
				new ExpansionInfo('f', 0, "firstName", false),
				new ExpansionInfo('l', 0, "lastName", false),
				new ExpansionInfo('p', 0, "password", true),
				new ExpansionInfo('t', 0, "bizPhone", false),
				new ExpansionInfo('s', 0, "selfServicePhone", false),
				new ExpansionInfo('a', 0, "street", false),
				new ExpansionInfo('u', 0, "username", false),
				new ExpansionInfo('E', 1, "email", false),
				new ExpansionInfo('F', 1, "firstName", false),
				new ExpansionInfo('L', 1, "lastName", false),
				new ExpansionInfo('T', 1, "phone", false),
				new ExpansionInfo('S', 2, "name", false),
				new ExpansionInfo('n', 2, "callBackNotes", false) },
				new Object[] { 
						r.doctorRecord, r.patientRecord, 
						r.apptProfileRecord
				}));
	}
/**
 * If two entries share a key, the later one wins, because HashMap.put replaces the earlier value.
 */
public static String expandGeneric(String name, ExpansionInfo[] entries,
			Object[] objects) throws Exception {
		// Set up HashMap of expansion info
		HashMap expansionMap = new HashMap();
		for (int i = 0; i < entries.length; ++i)
			expansionMap.put(entries[i].key, entries[i]);
		// Get contents of text setting with this name
		String text = SettingsHelper.readString(name, "EmailSettings");
		// A missing setting throws, while an empty template returns an empty string.
		if (text == null)
			throw new Exception("Unknown email setting \"" + name + "\"");
		// Parse text to replace % character escapes
		String result = "";
		// Scans one character at a time: a '%' consumes the next character as the key, and every
		// other character is copied as is. No table uses '%' as a key, so "%%" throws instead of
		// printing a percent sign.
		int i = 0;
		int n = text.length();
		while (i < n) {
			char c = text.charAt(i++);
			if (c == '%') {
				// A '%' as the last character has no key after it, so it is rejected before charAt
				// could read past the end.
				if (i >= n)
					throw new Exception("Dangling % at end of text");
				// The expansion is appended as returned; a null field value that isn't decrypted
				// is appended by string concatenation as the word null.
				char k = text.charAt(i++);
				// Expand this character
				result += expandCharacter(k, expansionMap, objects);
			} else
				result += Character.toString(c);
		}
		return result;
	}

	/**
	 * Finds the entry for the key, takes the object at the entry's index, reads the named public
	 * field by reflection and decrypts it when the entry asks for that.
	 */
	private static String expandCharacter(char key, HashMap expansionMap,
			Object[] objects) throws Exception {
		// Validate escape character
		ExpansionInfo info = (ExpansionInfo) expansionMap.get(key);
		if (info == null)
			throw new Exception("Invalid expansion character \""
					+ Character.toString(key) + "\"");
		// Guards against a key whose index lies beyond the supplied array, for example an index-2
		// key in a call that passed only two objects.
		if (info.index >= objects.length)
			throw new Exception("Invalid record index "
					+ String.valueOf(info.index));
		// Get record or helper object associated with this key
		Object obj = objects[info.index];
		// Get class object and field object through introspection
		Class objClass = obj.getClass();
		Field field;
		try {
			// getField finds public fields only, inherited ones included; a missing field is
			// raised as an Error, not an Exception, so callers catching Exception won't catch it.
			field = objClass.getField(info.property);
		} catch (NoSuchFieldException e) {
			throw new Error("Invalid record property \"" + info.property + "\"");
		}
		// Get field value
		String result = (String) field.get(obj);
		// If encrypted property, decrypt before returning
		if (info.decrypt)
			result = CryptoHelper.decrypt(result);
		// The value passed through a String cast, so a non-null field value of another type throws
		// ClassCastException, while null passes.
		return result;
	}
}
