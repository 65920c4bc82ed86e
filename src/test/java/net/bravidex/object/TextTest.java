/*
 * Checks the text-building code against records in the DbTest database. ReminderInfo is tested for
 * its choice of business data and number to dial, and TextExpansion for each kind of message key:
 * doctor, patient, appointment, emergency, recurrent series, reminder, superuser, imported call
 * and call-back. TemplateExpander is tested for its dynamic parameters. Further tests cover
 * configuration reads, date and amount formatting, file, crypto and SQL helpers. Appointments use
 * the DAY epoch day with start seconds such as 32400, which the expected strings show as 9:00 AM.
 * The doctor name, "<name> Clinic", "1 Main St" and the map URL in the expectations come from the
 * inherited doctor helper.
 */
package net.bravidex.object;

import static org.junit.Assert.*;

import java.io.File;

import net.bravidex.DbTest;
import net.bravidex.database.ApptLocationRecord;
import net.bravidex.database.ApptProfileRecord;
import net.bravidex.database.DoctorRecord;
import net.bravidex.database.ImportCallRecord;
import net.bravidex.database.MyNetworkData;
import net.bravidex.database.PatientRecord;
import net.bravidex.database.ScheduleCallBackRecord;
import net.bravidex.database.SuperuserRecord;
import net.bravidex.object.emailcustomization.DynamicParameter;
import net.bravidex.object.emailcustomization.Template;
import net.bravidex.object.emailcustomization.TemplateExpander;

import org.junit.Test;

public class TextTest extends DbTest {
	/**
	 * Epoch day shared by every appointment, emergency, imported call and call-back in these
	 * tests; the expected strings spell it out in several formats.
	 */
	private static final int DAY = (int) java.time.LocalDate.of(2026, 12, 17).toEpochDay();

	/**
	 * Reloads the doctor by id, so the expansions see what is stored rather than the in-memory
	 * record, for example the encrypted password written in emailTextsOfEveryKind.
	 */
	private static DoctorRecord read(DoctorRecord d) throws Exception {
		DoctorRecord fresh = new DoctorRecord();
		fresh.readById(d.doctorId);
		return fresh;
	}

	private static PatientRecord readPatient(PatientRecord p) throws Exception {
		PatientRecord fresh = new PatientRecord();
		fresh.readById(p.patientId);
		return fresh;
	}

	/**
	 * A locationId of "0" means no separate location: the tests then expect the doctor's own
	 * business name and address.
	 */
	private static String profile(String doctorId, String name, String callBackNotes, String locationId) throws Exception {
		ApptProfileRecord p = new ApptProfileRecord();
		p.doctorId = doctorId; p.name = name; p.notes = "Bring your card"; p.callBackNotes = callBackNotes;
		p.apptLocationId = locationId;
		return p.create();
	}

	private static String location() throws Exception {
		ApptLocationRecord l = new ApptLocationRecord();
		l.businessName = "North Office"; l.street = "9 Elm St"; l.city = "Dallas"; l.state = "TX"; l.zip = "75001";
		l.mapURL = "http://north";
		return l.create();
	}

	/**
	 * rangeStart 32400 seconds is 9 hours, shown as 9:00 AM, and 1800 seconds is shown as 30
	 * minutes.
	 */
	private static AppointmentInfo appointment(String patientId, String profileId, String notes) {
		AppointmentInfo a = new AppointmentInfo();
		a.apptId = "31"; a.patientId = patientId; a.apptProfileId = profileId; a.notes = notes;
		a.epochDay = DAY; a.rangeStart = 32400; a.durationInSeconds = 1800;
		return a;
	}

	@Test
	public void reminderDataTakesLocationAndNumberOverride() throws Exception {
		DoctorRecord doctor = doctor("Rem");
		PatientRecord patient = patient(doctor.doctorId, "Pia", "Poe");
		// Notes of "D_5550001111" make 5550001111 the number to dial, and the location's business
		// name and map URL replace the doctor's; with notes "x" and location "0", the clinic name
		// and the patient's phone are used.
		ReminderInfo r = new ReminderInfo(appointment(patient.patientId, profile(doctor.doctorId, "Visit", "", location()), "D_5550001111"), read(doctor));
		assertEquals("North Office", r.doctorRecord.businessName);
		assertEquals("http://north", r.doctorRecord.mapURL);
		assertEquals("5550001111", r.numberToDial);
		r = new ReminderInfo(appointment(patient.patientId, profile(doctor.doctorId, "Home", "", "0"), "x"), read(doctor));
		assertEquals("Rem Clinic", r.doctorRecord.businessName);
		assertEquals(patient.phone, r.numberToDial);
		// A profile id of "0" leaves no profile record at all.
		assertNull(new ReminderInfo(appointment(patient.patientId, "0", ""), read(doctor)).apptProfileRecord);

		ImportCallRecord call = new ImportCallRecord();
		call.phone = "5552223333";
		assertEquals("5552223333", new PrepaidReminderInfo(call, doctor).numberToDial);
	}

	@Test
	public void emailTextsOfEveryKind() throws Exception {
		DoctorRecord doctor = doctor("Text");
		// The password is stored encrypted, yet the account text expected below shows "s3cret", so
		// the expansion decrypts it.
		doctor.password = CryptoHelper.encrypt("s3cret");
		doctor.writeById(doctor.doctorId);
		PatientRecord patient = patient(doctor.doctorId, "Pia", "Poe");

		String account = TextExpansion.expandDoctor("doctor.accountInfo", read(doctor));
		assertTrue(account, account.startsWith("Dear Dr. Ann Text,\nyour user name is text and your password is s3cret."));
		assertTrue(account, account.contains("Google: unavailable / unavailable"));
		assertTrue(account, account.contains("1 Main St\nSpringfield TX 75000\nOffice Map: http://map"));

		String checkIn = TextExpansion.expandDoctorPatient("doctorPatient.checkIn", read(doctor), readPatient(patient));
		assertTrue(checkIn, checkIn.startsWith("Pia Poe (pia@mail.test, (555) 555-0123, ) checked in with Dr. Text"));

		String confirmation = TextExpansion.expandAppointment("appointment.confirmation", read(doctor), patient,
				appointment(patient.patientId, "0", "fever"));
		// Profile "0" and notes "fever" are given, but the expected text prints "Not Displayed"
		// instead of the notes.
		assertTrue(confirmation, confirmation.contains("is at 9:00 AM Thursday, 17 December, 2026 for 30 minutes.\nNotes: Not Displayed"));

		EmergencyInfo emergency = new EmergencyInfo();
		// 36000 seconds is 10:00 AM, and rangeEnd minus rangeStart is 1800 seconds, the 30 minutes
		// expected; customPrompts "5" is set on this copy and the notes "pain" are expected to
		// show.
		emergency.epochDay = DAY; emergency.rangeStart = 36000; emergency.rangeEnd = 37800; emergency.notes = "pain";
		DoctorRecord shown = read(doctor);
		shown.customPrompts = "5";
		String urgent = TextExpansion.expandAppointment("emergency.confirmation", shown, patient, emergency);
		assertTrue(urgent, urgent.contains("is at 10:00 AM Thursday, 17 December, 2026 for 30 minutes.\nNotes: pain"));

		AppointmentInfo second = appointment(patient.patientId, "0", "");
		// One week after the first appointment.
		second.epochDay = DAY + 7;
		// An empty AppointmentInfo sits between the two real ones, and the expected series has
		// just two lines, so empty entries add no line.
		AppointmentInfo none = new AppointmentInfo();
		String series = TextExpansion.expandRecurrentAppointments("appointment.recurrent", read(doctor), patient,
				new AppointmentInfo[] { appointment(patient.patientId, "0", ""), none, second });
		assertTrue(series, series.contains("are at:\n9:00 AM December 17, 2026\n9:00 AM December 24, 2026\n"));

		shown = read(doctor);
		shown.customPrompts = "4";
		ReminderInfo r = new ReminderInfo(appointment(patient.patientId, profile(doctor.doctorId, "Visit", "", "0"), ""), shown);
		// The appointment notes are empty, and the expected Notes line carries the profile's
		// "Bring your card".
		String reminder = TextExpansion.expandAppointment("reminder.email", r);
		assertTrue(reminder, reminder.contains("at 9:00 AM December 17, 2026 for 30 minutes.\nNotes: Bring your card"));
	}

	@Test
	public void escapesReadTheValuesTheyName() throws Exception {
		SuperuserRecord boss = new SuperuserRecord();
		boss.calledAs = "Ms."; boss.firstName = "Sue"; boss.lastName = "Boss"; boss.email = "sue@x.test";
		boss.password = CryptoHelper.encrypt("pw"); boss.bizPhone = "5551010101"; boss.username = "sue";
		assertEquals("Dear Ms. Sue Boss,\nyour superuser name is sue and your password is pw.\nE-mail: sue@x.test, phone: 5551010101",
				TextExpansion.expandSuperuser("superuser.accountInfo", boss));

		DoctorRecord doctor = doctor("Esc");
		ImportCallRecord call = new ImportCallRecord();
		call.firstName = "Ike"; call.lastName = "Im"; call.email = "ike@x.test"; call.phone = "5553334444"; call.phone2 = "";
		call.apptEpochDay = String.valueOf(DAY); call.apptStartSecond = "32400"; call.reminderNotes = "fasting";
		call.reminderCallResult = "busy";
		// Imported calls carry their day and start second as strings; "32400" gives the same 9:00
		// AM as an appointment.
		String text = TextExpansion.expandImportReminderInfo("importReminder.email", new PrepaidReminderInfo(call, read(doctor)));
		assertTrue(text, text.contains("at 9:00 AM December 17, 2026.\nNotes: fasting\nLast call: busy\n"));
		// The imported call's phone appears as its raw digits, whereas the patient's phone above
		// is printed as "(555) 555-0123".
		assertTrue(TextExpansion.expandDoctorPatient("importPatient.info", read(doctor), call).startsWith("Ike Im (ike@x.test, 5553334444, ): call result busy, notes fasting."));

		PatientRecord patient = patient(doctor.doctorId, "Pia", "Poe");
		ScheduleCallBackRecord cb = new ScheduleCallBackRecord();
		cb.doctorId = doctor.doctorId; cb.patientId = patient.patientId; cb.epochDay = String.valueOf(DAY);
		cb.apptProfileId = profile(doctor.doctorId, "knee surgery", "", "0");
		String callBack = TextExpansion.expandCallBack("callBack.email", new CallBackInfo(cb.create()));
		// The profile name "knee surgery" is expected in capitals, and a call-back with no notes
		// shows "None".
		assertTrue(callBack, callBack.contains("after your KNEE SURGERY visit.\nNotes: None\n"));
	}

	@Test
	public void templatesFillDynamicParameters() throws Exception {
		DoctorRecord doctor = doctor("Tpl");
		PatientRecord patient = patient(doctor.doctorId, "Pia", "Poe");
		String template = "";
		// Joins each dynamic parameter name of the appointment reminder template with "|", so the
		// expansion lists every value in parameter order, each followed by "|".
		for (DynamicParameter p : DynamicParameter.getParameters(Template.ApptReminderEmail.toString()))
			template += p.getDynamicName() + "|";
		assertTrue(template.startsWith("doctor_first_name|doctor_last_name|"));

		String located = TemplateExpander.expand(template, patient, read(doctor),
				appointment(patient.patientId, profile(doctor.doctorId, "Visit", "Call us", location()), "fever"));
		assertEquals("Ann|Tpl|Pia|Poe|5555550100|Dr.|(555) 555-0123|Tpl Clinic|1 Main St|http://map|Visit|"
				+ "\nNorth Office,\n9 Elm St,\nDallas,TX,75001\n|http://north|fever|9:00 AM Thursday, 17 December, 2026|Bring your card|", located);

		String unspecified = TemplateExpander.expand("appointment_name appointment_location_address appointment_follow_up_notes",
				patient, read(doctor), appointment(patient.patientId, "0", ""));
		// With profile "0", the name and follow-up notes read "Unspecified" and the address falls
		// back to the doctor's "1 Main St".
		assertEquals("Unspecified 1 Main St Unspecified", unspecified);

		ImportCallRecord call = new ImportCallRecord();
		call.firstName = "Ike"; call.lastName = "Im"; call.phone = "5553334444";
		call.apptEpochDay = String.valueOf(DAY); call.apptStartSecond = "32400"; call.reminderNotes = "fasting";
		assertEquals("Ike 9:00 AM Thursday, 17 December, 2026 fasting Dr.",
				TemplateExpander.expand("patient_first_name appointment_date_time appointment_notes doctor_title", call, read(doctor)));

		// Values holding "$1" and a single backslash, which have special meaning in
		// java.util.regex replacement strings, must come out literally from both forms of expand.
		patient.lastName = "Poe $1";
		assertEquals("Poe $1: fee $20 \\ cash", TemplateExpander.expand("patient_last_name: appointment_notes", patient, read(doctor),
				appointment(patient.patientId, "0", "fee $20 \\ cash")));
		call.lastName = "Im $1";
		call.reminderNotes = "fee $20 \\ cash";
		assertEquals("Im $1: fee $20 \\ cash", TemplateExpander.expand("patient_last_name: appointment_notes", call, read(doctor)));
	}

	@Test
	public void settingsAreRead() throws Exception {
		MyNetworkData data = MyNetworkData.getInstance();
		assertEquals("http://localhost:8080/Recordings", data.PatientRecordingFileURL);
		assertTrue(data.DoctorRecordingFileDir.endsWith("/Recordings/DoctorToNewPatient"));

		AlertConfig alert = new AlertConfig();
		// read returns true when the alert settings were found and parsed.
		assertTrue(alert.read());
		assertEquals("5555550100", alert.callCallerId);
		assertArrayEquals(new String[] { "5555550101", "5555550102" }, alert.phones);

		PhoneHelper.readReminderSettings();
		assertEquals("local-token", PhoneHelper.tokenid);
		assertEquals("30000", PhoneHelper.voxeoCPARuntime);
	}

	@Test
	public void textHelpers() throws Exception {
		assertEquals("December 17, 2026", DateTimeFormatter.dateToSqlFormat("20261217"));
		assertEquals("9:30 PM", DateTimeFormatter.vxmlToMediumTime("0930p"));
		DateTimeFormatter f = new DateTimeFormatter();
		assertEquals("2:05 PM", f.vxmlToMSAccessMediumTime("0205?"));
		assertEquals("12/17/2026", f.dialogToMSAccessShortDate("Thursday, December 17, 2026"));
		assertEquals("December, 2026", f.getMonthFromDialogDate("Thursday, December 17, 2026"));

		assertEquals("007", MiscHelper.formatInt(7, 3));
		// Sign and thousands separators are dropped, the third decimal is cut rather than rounded
		// and leading zeros go, so "-1,234.567" gives "1234.56", "007.5" gives "7.5" and "0.001"
		// gives "0".
		assertEquals("1234.56", MiscHelper.formalizeAmount("-1,234.567"));
		assertEquals("7.5", MiscHelper.formalizeAmount("007.5"));
		assertEquals("0", MiscHelper.formalizeAmount("0.001"));
		// CR LF becomes one space and each double quote gets a backslash.
		assertEquals("a b \\\"q\\\"", MiscHelper.parseForJS("a\r\nb \"q\""));
		// The apostrophe becomes "s", "&" becomes " and ", and each angle bracket becomes a space,
		// giving "Bobss  and   x " before the trim.
		assertEquals("Bobss  and   x", MiscHelper.parseForTTS("Bob's & <x>").trim());

		File file = File.createTempFile("text", ".bin");
		// The non-ASCII character checks that the text survives the write and read unchanged;
		// after the delete, readText gives null rather than throwing.
		assertTrue(FileHelper.createText(file.getPath(), "héllo"));
		assertEquals("héllo", FileHelper.readText(file.getPath()));
		assertTrue(FileHelper.delete(file.getPath()));
		assertFalse(FileHelper.exists(file.getPath()));
		assertNull(FileHelper.readText(file.getPath()));

		String secret = "a fairly long secret that needs more than one line of base64 text, 0123456789";
		assertEquals(secret, CryptoHelper.decrypt(CryptoHelper.encrypt(secret)));
		// Each quote becomes a space and "select" is removed: "'name'" turns into " name " and
		// "selectx" into "x".
		assertEquals(" name x", SqlHelper.sqlInputValueSecurityFilter("'name'selectx"));
	}
}
