/*
 * Checks each PDF report from end to end. A Jetty server on a free port serves the web app, each
 * report is fetched over HTTP in plain and black mode, and the page text and corner colour are
 * read back with PDFBox. Later tests call PDFExportAction and PdfExportHelper directly against the
 * same servlet context. The server starts once for the class, while DbTest clears the tables
 * before every test.
 */
package net.bravidex.action.reports;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import javax.servlet.ServletContext;

import net.bravidex.DbTest;
import net.bravidex.database.DoctorRecord;
import net.bravidex.database.PatientRecord;
import net.bravidex.database.SqlQuery;
import net.bravidex.dto.Appointment;
import net.bravidex.dto.LogDays;
import net.bravidex.object.FormHelper;
import net.bravidex.object.PdfExportHelper;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.apache.struts.action.ActionMapping;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Asks the application, started in Jetty with its web.xml, for each report and reads the PDF back.
 */
public class ReportsTest extends DbTest {
	/**
	 * Shared by all tests, started once before the first and stopped after the last.
	 */
	private static Server server;
	private static ServletContext context;
	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; the real port is read back only after start.
		server = new Server(0);
		WebAppContext app = new WebAppContext();
		app.setContextPath("/");
		// Resources are looked up in the listed directories in order, so source web files come
		// before the other directory.
		app.setBaseResource(new ResourceCollection(new String[] { "src/main/webapp", "target/reports-webapp" }));
		// Lets the web app load classes from the test's own class path first.
		app.setParentLoaderPriority(true);
		server.setHandler(app);
		server.start();
		context = app.getServletContext();
		// Built after start because the connector has no local port until the server is running.
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	private static byte[] get(String path) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
		// Any status other than 200 or any content type other than PDF fails the test before the
		// body is read.
		assertEquals(200, con.getResponseCode());
		assertEquals("application/pdf", con.getContentType());
		try (InputStream in = con.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** The page's text, and whether its corner is black. */
	private static String read(byte[] pdf, boolean black) throws Exception {
		try (PDDocument doc = PDDocument.load(pdf)) {
			// Renders page 0 at a fifth of full size and reads the pixel at (1,1); the mask drops
			// the alpha byte so only the RGB value is compared.
			int corner = new PDFRenderer(doc).renderImage(0, 0.2f).getRGB(1, 1) & 0xFFFFFF;
			assertEquals(black ? 0x000000 : 0xFFFFFF, corner);
			// Whitespace runs collapse to one space, so a phrase split across PDF lines or cells
			// still matches as one string.
			return new PDFTextStripper().getText(doc).replaceAll("\\s+", " ");
		}
	}

	/** Fetches the report plain and in black mode, and checks both show the texts. */
	private static void assertReport(String query, String... texts) throws Exception {
		// Each report is fetched twice, plain first, and the same texts must appear in both.
		for (boolean black : new boolean[] { false, true }) {
			String text = read(get("/pdfExport.do?" + query + (black ? "&isBlackMode=true" : "")), black);
			for (String expected : texts)
				assertTrue(expected + " in " + text, text.contains(expected));
		}
	}

	@Test
	public void dailySchedule() throws Exception {
		// The query carries two numbered rows and one em. row. The em. row is expected first with
		// "Emergency." before its notes, and the UTF-8 escapes must come back as Łucja Wójcik.
		assertReport("method=dailySchedule&date=December+17,+2026&doctor=Dr.+Ann+Day&time0=9:00+AM&name0=Pia+Poe"
				+ "&phoneNumber0=5550123&notes0=fever&reminder0=sent&time1=9:30+AM&name1=%C5%81ucja+W%C3%B3jcik&em.time0=8:00+AM&em.name0=Al+Ray&em.notes0=pain",
				"Daily Schedule", "Doctor: Dr. Ann Day", "Date: December 17, 2026", "8:00 AM Al Ray Emergency. pain",
				"9:00 AM Pia Poe 5550123 fever sent", "9:30 AM Łucja Wójcik");
	}

	@Test
	public void singlePatient() throws Exception {
		assertReport("method=singlePatient&doctor=Dr.+Ann&fname=Pia&lname=Poe&city=Dallas&email=pia@mail.test&time0=9:00+AM&name0=Checkup",
				"Doctor: Dr. Ann", "Fname: Pia", "Lname: Poe", "City: Dallas", "Email: pia@mail.test", "9:00 AM Checkup");
	}

	@Test
	public void patientsList() throws Exception {
		// A single row whose time is "-" must still print as "- Pia Poe 5550123".
		assertReport("method=patientsList&doctor=Dr.+Ann&time0=-&name0=Pia+Poe&phoneNumber0=5550123", "Patients", "- Pia Poe 5550123");
	}

	@Test
	public void callLogs() throws Exception {
		// One shared parameter set is fed to three report methods; each must print the same row
		// under its own heading.
		String rows = "&date=Dec+17&doctor=Dr.+Ann&title=Calls&type0=reminder&result0=busy&phoneNumber0=5550123&name0=Pia"
				+ "&transferredTo0=none&logTime0=9:00&apptTime0=10:00";
		String row = "reminder busy 5550123 Pia none 9:00 10:00";
		assertReport("method=cancelLogs" + rows, "Cancellations", "Title: Calls", row);
		assertReport("method=dailyLogs" + rows, "Daily Call Logs", row);
		assertReport("method=dailyCheckIn" + rows, "Daily Check-in", row);
	}

	@Test
	public void weeklyLogs() throws Exception {
		// The <br> in cap1 must come out as whitespace, since the expected text shows "Mon 12/14".
		// Only v1 and v7 are set for the Calls row, so the two printed values are 4 and 9.
		assertReport("method=weeklyLogs&date=Week+51&doctor=Dr.+Ann&cap1=Mon<br>12/14&cap7=Sun&name0=Calls&v1_0=4&v7_0=9&name1=Done",
				"Weekly Call Logs", "Cap1: Mon 12/14", "Cap7: Sun", "Calls 4 9", "Done");
	}

	@Test
	public void patientForm() throws Exception {
		DoctorRecord doctor = doctor("Form");
		PatientRecord patient = patient(doctor.doctorId, "Pia", "Poe");
		// The profile and question rows are inserted with raw SQL, and their keys are returned
		// through RETURNING.
		String profileId = SqlQuery.query("INSERT INTO apptProfile (doctorId, name) VALUES (" + doctor.doctorId
				+ ", 'Intake') RETURNING apptProfileId")[0][0];
		String questionId = SqlQuery.query("INSERT INTO questions (apptProfileId, questionOrderInForm, questionText) VALUES ("
				+ profileId + ", 1, 'Allergies') RETURNING questionId")[0][0];
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("field_" + questionId, "Penicillin");
		// The answer is posted under the parameter name "field_" plus the question key, and stored
		// for the patient.
		FormHelper.saveAnswers(request, patient.patientId);

		String path = "/formPdfExport.do?patientId=" + patient.patientId + "&doctorId=" + doctor.doctorId;
		// Every doctor is updated, and this test has just one. With defaultPDF at 1 the test
		// expects a black page, and with 0 a white one.
		SqlQuery.query("UPDATE doctors SET defaultPDF = 1");
		String text = read(get(path), true);
		assertTrue(text, text.contains("Doctor: Ann Form Appointment: Intake Patient: Pia Poe"));
		assertTrue(text, text.contains("Allergies Penicillin"));
		SqlQuery.query("UPDATE doctors SET defaultPDF = 0");
		assertTrue(read(get(path), false).contains("Allergies Penicillin"));
	}

	@Test
	public void requestsAtOnceKeepTheirOwnValues() throws Exception {
		// One action instance serves both requests, so any value it kept in shared fields would
		// leak from one into the other.
		PDFExportAction action = new PDFExportAction();
		ActionMapping mapping = new ActionMapping();
		// Tells the action which request parameter names the report method.
		mapping.setParameter("method");
		MockHttpServletRequest second = new MockHttpServletRequest(context);
		second.addParameter("method", "dailySchedule");
		second.addParameter("date", "Day Two");
		second.addParameter("isBlackMode", "true");
		MockHttpServletResponse secondResponse = new MockHttpServletResponse();
		Thread other = new Thread(() -> {
			try {
				action.execute(mapping, null, second, secondResponse);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The second request runs whole on its own thread while the first one reads its rows.
		MockHttpServletRequest first = new MockHttpServletRequest(context) {
			@Override
			public String getParameter(String name) {
				// Checking for NEW starts the other thread only once, on the first read of
				// em.time0, by which point the first request has already read its date and mode.
				if (name.equals("em.time0") && other.getState() == Thread.State.NEW) {
					other.start();
					try {
						// join makes the second request finish completely before the first goes on
						// reading.
						other.join();
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
				}
				return super.getParameter(name);
			}
		};
		first.addParameter("method", "dailySchedule");
		first.addParameter("date", "Day One");
		MockHttpServletResponse firstResponse = new MockHttpServletResponse();
		action.execute(mapping, null, first, firstResponse);
		// The second request asked for black mode and Day Two; the first set no isBlackMode, so it
		// must stay white and keep Day One.
		assertTrue(read(secondResponse.getContentAsByteArray(), true).contains("Date: Day Two"));
		String text = read(firstResponse.getContentAsByteArray(), false);
		assertTrue(text, text.contains("Date: Day One"));
	}

	/**
	 * Runs the exporter into an in-memory buffer and reads the resulting PDF with the given corner
	 * colour expected.
	 */
	private static String export(boolean black, Exporter exporter) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		exporter.run(out);
		return read(out.toByteArray(), black);
	}

	/**
	 * Lets the test lambdas throw checked exceptions, which Runnable and Consumer do not allow.
	 */
	private interface Exporter {
		void run(ByteArrayOutputStream out) throws Exception;
	}

	@Test
	public void exportsWithoutAction() throws Exception {
		// Seven values fill the row; the last two are empty and do not appear in the expected
		// text.
		LogDays payment = new LogDays("12/01/2026", "TX-9", "$20.00", "100", "250", "confirmed", "", "");
		// The boolean before the stream selects black mode, and it matches the colour that export
		// checks.
		String text = export(true, out -> PdfExportHelper.generatePrepaidPaymentTransactionsPDF(context, Arrays.asList(payment), "Dr. Ann", true, out));
		assertTrue(text, text.contains("Payment Transactions Doctor: Dr. Ann"));
		assertTrue(text, text.contains("12/01/2026 TX-9 $20.00 100 250 confirmed"));

		Appointment call = new Appointment("10:00 AM", "J. Smith", "5551112222", "success", "2");
		text = export(false, out -> PdfExportHelper.generatePrepaidImportCallLogsPDF(context, Arrays.asList(call), "Dec 17", "Dr. Ann", false, out));
		// The whole header, the column captions and the row must appear as one run once the
		// whitespace is collapsed.
		assertTrue(text, text.contains("Imported Calls Doctor: Dr. Ann Date: Dec 17 time name phone notes reminder 10:00 AM J. Smith 5551112222 success 2"));

		Appointment answer = new Appointment();
		answer.setName("1. Allergies");
		answer.setNotes("None");
		text = export(true, out -> PdfExportHelper.generatePatientAppointmentFormPDF(context, Arrays.asList(answer), "Pia Poe", "Intake",
				"Dr. Ann", "9:00 AM December 17, 2026", true, out));
		assertTrue(text, text.contains("ApptInfo: 9:00 AM December 17, 2026"));
		assertTrue(text, text.contains("1. Allergies None"));
		// An empty appointment-info string must still leave the answers printed, now on a white
		// page.
		assertTrue(export(false, out -> PdfExportHelper.generatePatientAppointmentFormPDF(context, Arrays.asList(answer), "Pia Poe", "Intake",
				"Dr. Ann", "", false, out)).contains("1. Allergies None"));
	}
}
