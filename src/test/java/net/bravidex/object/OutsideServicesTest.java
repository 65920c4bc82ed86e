/*
 * Runs the mail, SMS, telephony and calendar helpers against local servers and checks what reached
 * them. The servers start once for the class and stop after it. The GreenMail session is bound in
 * JNDI as the mail session, so the helpers send through it. Mailboxes are purged before each test,
 * so message index 0 is always that test's first mail. Results are read back over POP3 or from
 * GreenMail, from the request maps TokenCallStub records, and from calendar events filtered by
 * user.
 */
package net.bravidex.object;

import static org.junit.Assert.*;

import com.google.gdata.data.calendar.CalendarEventEntry;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;

import net.bravidex.DbTest;
import net.bravidex.database.ApptProfileRecord;
import net.bravidex.database.DoctorRecord;
import net.bravidex.database.PatientRecord;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;

import stubs.GoogleCalendarStub;
import stubs.TokenCallStub;

/**
 * Mail through GreenMail, calls through the telephony stand-in, calendar reads through the Google
 * stand-in, each on the port the settings name.
 */
public class OutsideServicesTest extends DbTest {
	/**
	 * All three servers are shared by every test. smtp is the same session bound in JNDI, so its
	 * debug output captures the helpers' SMTP exchanges.
	 */
	private static GreenMail mail;
	private static HttpServer phone, google;
	private static Session smtp;

	/**
	 * Takes only the port of the URL in a settings bundle, so the local servers listen where the
	 * helpers will connect. A URL with no port would give -1.
	 */
	private static int port(String key, String bundle) throws Exception {
		return new URL(SettingsHelper.readString(key, bundle)).getPort();
	}

	@BeforeClass
	public static void startPeers() throws Exception {
		mail = new GreenMail(ServerSetupTest.SMTP_POP3);
		mail.start();
		Properties props = new Properties();
		props.put("mail.smtp.host", "localhost");
		props.put("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
		smtp = Session.getInstance(props);
		// Installs a fresh JNDI context for the JVM, so the code under test finds the
		// GreenMail-backed session under this name.
		SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind("java:comp/env/mail/Session", smtp);
		phone = TokenCallStub.start(port("reminder.tokenCallURL", SettingsHelper.ReminderSettings));
		google = GoogleCalendarStub.start(port("google.calendarFeedURL", SettingsHelper.NetworkDataSettings));
	}

	@AfterClass
	public static void stopPeers() {
		mail.stop();
		phone.stop(0);
		google.stop(0);
	}

	@Before
	public void emptyMailboxes() throws Exception {
		mail.purgeEmailFromAllMailboxes();
	}

	/**
	 * Assumes a multipart message: the cast fails on a single-part one.
	 */
	private static Part part(Message message, int index) throws Exception {
		return ((Multipart) message.getContent()).getBodyPart(index);
	}

	/** Reads a mailbox back over POP3, as the patient's mail client would. */
	private static Message[] inbox(String user) throws Exception {
		Store store = Session.getInstance(new Properties()).getStore("pop3");
		store.connect("localhost", ServerSetupTest.POP3.getPort(), user, user);
		Folder folder = store.getFolder("INBOX");
		folder.open(Folder.READ_ONLY);
		// The folder is left open because the messages load their content lazily from it.
		return folder.getMessages();
	}

	@Test
	public void emailInThreeForms() throws Exception {
		// The session's debug trace goes to a buffer, so the number of QUIT commands can be
		// counted at the end.
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		smtp.setDebugOut(new PrintStream(trace));
		smtp.setDebug(true);
		// The last argument selects HTML. The three sends cover a body alone, a body with a file
		// and a body with bytes under a given name.
		assertEquals("success.emailSent", EmailHelper.send("office@x.test", "pia@y.test", "Hello", "<b>Estimada Sra. Peña</b>", true));
		File file = File.createTempFile("schedule", ".pdf");
		Files.write(file.toPath(), "file bytes".getBytes());
		assertEquals("success.emailSent", EmailHelper.send("office@x.test", "pia@y.test", "File", "Estimada Sra. Peña", file, false));
		assertEquals("success.emailSent", EmailHelper.send("office@x.test", "pia@y.test", "Bytes", "Estimada Sra. Peña",
				"pdf bytes".getBytes(), "my report #1.pdf", false));
		file.delete();

		Message[] got = inbox("pia@y.test");
		assertEquals(3, got.length);
		// A send without an attachment arrives as a single text/html message. The attachment forms
		// arrive as multipart, with the text first and the attachment second.
		assertTrue(got[0].getContentType().startsWith("text/html"));
		assertEquals("<b>Estimada Sra. Peña</b>", ((String) got[0].getContent()).trim());
		assertEquals("Estimada Sra. Peña", part(got[1], 0).getContent());
		assertEquals("pia@y.test", got[0].getAllRecipients()[0].toString());
		assertEquals(file.getName(), part(got[1], 1).getFileName());
		assertEquals("file bytes", new String(part(got[1], 1).getInputStream().readAllBytes()));
		assertTrue(got[2].getContentType().startsWith("multipart/mixed"));
		// The space and the hash in the given name become underscores.
		assertEquals("my_report__1.pdf", part(got[2], 1).getFileName());
		assertEquals("Estimada Sra. Peña", part(got[2], 0).getContent());
		assertEquals("pdf bytes", new String(part(got[2], 1).getInputStream().readAllBytes()));

		// Each failure returns a message key instead of throwing. A missing sender, a missing file
		// or a malformed address gives error.email.unspecified, and a blank or null recipient
		// gives error.email.noaddr. None of them delivers mail.
		assertEquals("error.email.unspecified", EmailHelper.send(null, "pia@y.test", "s", "b", false));
		assertEquals("error.email.noaddr", EmailHelper.send("office@x.test", "", "s", "b", false));
		assertEquals("error.email.noaddr", EmailHelper.send("office@x.test", null, "s", "b", null, false));
		assertEquals("error.email.unspecified", EmailHelper.send("office@x.test", "pia@y.test", "s", "b", null, false));
		assertEquals("error.email.unspecified", EmailHelper.send("office@x.test", "bad address@@", "s", "b", false));
		assertEquals(3, mail.getReceivedMessages().length);
		smtp.setDebug(false);
		// Five QUITs mean that, besides the three sent messages, two of the failing sends reached
		// the server.
		assertEquals("each send that connected, failed or not, closes its connection", 5, trace.toString().split("\nQUIT").length - 1);
	}

	@Test
	public void smsThroughCarrierGateway() throws Exception {
		// The leading 1 and the punctuation are dropped, and the message is mailed to the ten
		// digits at the gateway domain.
		assertEquals("success", SMSHelper.sendSMS("1 (555) 555-0123", "vtext.com", "office@x.test", "Reminder", "See you"));
		MimeMessage sms = mail.getReceivedMessages()[0];
		assertEquals("5555550123@vtext.com", sms.getAllRecipients()[0].toString());
		assertEquals("See you", GreenMailUtil.getBody(sms));
		// A seven-digit number is refused as invalidPhone, and a null sender gives fail.
		assertEquals("invalidPhone", SMSHelper.sendSMS("555-0123", "vtext.com", "office@x.test", "s", "m"));
		assertEquals("fail", SMSHelper.sendSMS("5555550123", "vtext.com", null, "s", "m"));
		// getCarrierName maps a known gateway domain to a carrier name and returns null for an
		// unknown one.
		assertEquals("Verizon", SMSHelper.getCarrierName("vtext.com"));
		assertNull(SMSHelper.getCarrierName("unknown.test"));
	}

	@Test
	public void doctorIsToldOfStartSlotPastTheHour() throws Exception {
		DoctorRecord doctor = doctor("Slot");
		day(doctor.doctorId, TODAY, null);
		ApptProfileRecord profile = new ApptProfileRecord();
		profile.name = "Long visit";
		profile.startAtSlot = "6";
		// Slot 6 lies past the end of an hour. The check still returns true but mails the doctor a
		// notice naming the profile and the slot.
		assertTrue(ApptSearchHelper.isApptStartTimeOK(null, TODAY, profile, doctor));
		MimeMessage notice = mail.getReceivedMessages()[0];
		assertEquals(doctor.email, notice.getAllRecipients()[0].toString());
		assertEquals(SettingsHelper.readString("notify.badApptProfile.subject", SettingsHelper.EmailSettings), notice.getSubject());
		assertTrue(GreenMailUtil.getBody(notice).contains("\"Long visit\" asks appointments to start at slot 6"));
	}

	@Test
	public void cancelCallReachesTelephonyService() throws Exception {
		DoctorRecord doctor = doctor("O'Neil");
		PatientRecord patient = patient(doctor.doctorId, "Pia", "Poe");
		patient.phone = "+1 (555) 555-0123";
		AppointmentInfo appt = new AppointmentInfo();
		appt.apptId = "31"; appt.epochDay = TODAY + 1; appt.rangeStart = 32400;
		String result = PhoneHelper.callForCancelAppt(patient, doctor, appt);
		// The result is passed as the failure message, so a refused call shows its reason.
		assertTrue(result, PhoneHelper.isCallSuccessful(result));

		// The last recorded request carries the token, the patient's digits at a SIP host, the
		// doctor's name with a Dr. prefix and an English cancel call type. It also carries the
		// patient's full name, the appointment key, the epoch day, the start second and the
		// cpa.version.
		Map<String, String> call = TokenCallStub.requests.get(TokenCallStub.requests.size() - 1);
		assertEquals("local-token", call.get("tokenid"));
		assertEquals("5555550123@sip.local", call.get("numbertodial"));
		assertEquals("Dr. OsNeil", call.get("doctorName"));
		assertEquals("doctorCancelApptEN", call.get("callType"));
		assertEquals("Pia Poe", call.get("patientName"));
		assertEquals("31", call.get("apptId"));
		assertEquals(String.valueOf(TODAY + 1), call.get("apptDate"));
		assertEquals("32400", call.get("apptTime"));
		assertEquals("2.0", call.get("cpa.version"));

		// A two-digit business phone is sent as an empty callerid, and the call still succeeds.
		doctor.bizPhone = "12";
		assertTrue(PhoneHelper.isCallSuccessful(PhoneHelper.callForCancelAppt(patient, doctor, appt)));
		assertEquals("", TokenCallStub.requests.get(TokenCallStub.requests.size() - 1).get("callerid"));
		patient.phone = "";
		// A blank patient phone fails before any request is made.
		assertEquals("failure: bad phone number", PhoneHelper.callForCancelAppt(patient, doctor, appt));

		// Without numbertodial the service refuses the call. An unreachable URL returns "failure:
		// phone helper" instead of throwing.
		String refused = PhoneHelper.call(PhoneHelper.tokenCallURL, new String[][] { { "tokenid", "local-token" } });
		assertEquals("failure: no number to dial", refused);
		assertFalse(PhoneHelper.isCallSuccessful(refused));
		assertTrue(PhoneHelper.isCallSuccessful("success"));
		assertFalse(PhoneHelper.isCallSuccessful(null));
		assertEquals("failure: phone helper", PhoneHelper.call("http://localhost:1/none", new String[0][]));

		// The leading 1 and the extension are dropped.
		assertEquals("5555550123", PhoneHelper.removeNonDigit("+1 (555) 555-0123 ext 9"));
		// With true, normalize accepts seven digits. With false, it rejects five digits and a
		// ten-digit number starting with 0.
		assertEquals("5550123", PhoneHelper.normalize("555-0123", true));
		assertNull("a 10-digit number starting with 0", PhoneHelper.normalize("0555550123", false));
		assertNull(PhoneHelper.normalize("12345", false));
	}

	/**
	 * Posts a form-encoded event under the user's path on the calendar server and expects 201
	 * Created.
	 */
	private static void addEvent(String user, String form) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + google.getAddress().getPort() + "/events/" + user).openConnection();
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		assertEquals(201, con.getResponseCode());
	}

	@Test
	public void calendarEventsOfDoctorsGoogleUser() throws Exception {
		DoctorRecord doctor = doctor("Gcal");
		doctor.googleUsername = "ann.gcal";
		doctor.googlePassword = "pw";
		// One event goes to the account built from the doctor's googleUsername and one to another
		// account.
		addEvent("ann.gcal@gmail.com", "title=Late+checkup&start=2026-12-17T23:30:00.000-08:00&end=2026-12-17T23:45:00.000-08:00");
		addEvent("someone@gmail.com", "title=Other&start=2026-12-17T09:00:00.000-08:00&end=2026-12-17T09:30:00.000-08:00");

		List<CalendarEventEntry> events = GSyncResetHelper.getAppts(doctor);
		assertEquals(1, events.size());
		assertEquals("Late checkup", events.get(0).getTitle().getPlainText());

		int dec17 = (int) java.time.LocalDate.of(2026, 12, 17).toEpochDay();
		String dayId = day(doctor.doctorId, dec17, null);
		// The event starts late in the evening in Los Angeles, so the time zone picks the date. In
		// that zone it maps to the seeded day, while in UTC it falls on the next day, which has no
		// schedule.
		assertEquals(dayId, ApptSearchHelper.getScheduleDayRecord(events.get(0).getTimes().get(0), doctor,
				TimeZone.getTimeZone("America/Los_Angeles")).scheduleDayId);
		assertNull("in UTC the event is on December 18", ApptSearchHelper.getScheduleDayRecord(events.get(0).getTimes().get(0), doctor,
				TimeZone.getTimeZone("UTC")));

		// With an empty password, getAppts throws AuthenticationException and returns no events.
		doctor.googlePassword = "";
		try {
			GSyncResetHelper.getAppts(doctor);
			fail("signed in without a password");
		} catch (com.google.gdata.util.AuthenticationException expected) {
		}
	}
}
