/*
 * Tests web-layer helpers with Spring's mock servlet request, response and session. It covers
 * session logins for the admin, doctor, superuser and patient realms, and preferences written as
 * cookies to a response and read back by a new request. It also covers multipart upload parsing
 * and inline message collection. Struts DynaValidatorForm beans are built in code from name and
 * value pairs, so HttpHelper gets form beans shaped like the ones it reads from a request.
 */
package net.bravidex.object;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.http.Cookie;

import net.bravidex.DbTest;
import net.bravidex.database.SuperManagedRecord;

import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.DynaActionFormClass;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.config.FormPropertyConfig;
import org.apache.struts.validator.DynaValidatorForm;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class WebTest extends DbTest {

	@Test
	public void loginRealms() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		SessionAdmin.start(request, "admin1");
		assertTrue(SessionAdmin.check(request));
		SessionAdmin.stop(request);
		request.setSession(new org.springframework.mock.web.MockHttpSession());
		assertFalse(SessionAdmin.check(request));

		// A doctor login grants access only to its own id until setActiveDoctor switches the
		// active doctor to another.
		SessionDoctor.start(request, null, "12");
		assertTrue(SessionDoctor.checkAccess(request, "12"));
		assertFalse(SessionDoctor.checkAccess(request, "13"));
		assertTrue(SessionDoctor.setActiveDoctor(request, "13"));
		assertTrue(SessionDoctor.checkAccess(request, "13"));

		// The superuser gains access to doctor 14 only after the SuperManagedRecord link is
		// created, so checkAccess reads the links from the database at call time.
		SessionDoctor.start(request, "7", null);
		assertFalse(SessionDoctor.checkAccess(request, "14"));
		SuperManagedRecord link = new SuperManagedRecord();
		link.superuserId = "7"; link.doctorId = "14";
		link.create();
		assertTrue("a linked superuser", SessionDoctor.checkAccess(request, "14"));
		assertTrue(SessionDoctor.checkAccessSuperuser(request, "7"));
		assertFalse(SessionDoctor.checkAccessSuperuser(request, "8"));
		// After stop there is no active superuser, and setActiveDoctor is refused.
		SessionDoctor.stop(request);
		assertNull(SessionDoctor.getActiveSuperuser(request));
		assertFalse(SessionDoctor.setActiveDoctor(request, "1"));

		// The expectations read row 0 of getActiveInfo as the patient ids and row 1 as the doctor
		// ids.
		SessionPatient.start(request, "p1", new String[] { "12" }, new String[0]);
		assertEquals("p1", SessionPatient.getActiveInfo(request)[0][0]);
		assertEquals("12", SessionPatient.getActiveInfo(request)[1][0]);
	}

	/**
	 * Arguments come in property name and initial value pairs, so their count must be even; each
	 * becomes a String property, and initialize sets it to that value.
	 */
	private static DynaValidatorForm form(String... values) throws Exception {
		FormBeanConfig config = new FormBeanConfig();
		config.setName("loginForm");
		config.setType(DynaValidatorForm.class.getName());
		for (int i = 0; i < values.length; i += 2)
			config.addFormPropertyConfig(new FormPropertyConfig(values[i], "java.lang.String", values[i + 1]));
		DynaValidatorForm form = (DynaValidatorForm) DynaActionFormClass.createDynaActionFormClass(config).newInstance();
		form.initialize(new org.apache.struts.action.ActionMapping());
		return form;
	}

	/**
	 * Copies the response's cookies into a new request, as a browser would send them on its next
	 * request.
	 */
	private static MockHttpServletRequest replay(MockHttpServletResponse response) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setCookies(response.getCookies());
		return request;
	}

	@Test
	public void browserPreferencesInCookies() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// remember "on" stores the username trimmed, and maximize "" is read back as false.
		HttpHelper.saveRemember(form("remember", "on", "username", " drann "), response);
		HttpHelper.saveMaximize(form("maximize", ""), response);
		HttpHelper.savePatientRemember(form("remember", "on", "phoneArea", "555", "phonePrefix", "555",
				"phoneNumber", "0123", "email", "a:b@mail.test"), response);
		MockHttpServletRequest request = replay(response);
		assertEquals("drann", HttpHelper.restoreRemember(request));
		assertFalse(HttpHelper.restoreMaximize(request));
		assertArrayEquals(new String[] { "555", "555", "0123", "a:b@mail.test" }, HttpHelper.restorePatientRemember(request));

		response = new MockHttpServletResponse();
		// With remember off, no username is restored; with no maximize cookie at all,
		// restoreMaximize gives true.
		HttpHelper.saveRemember(form("remember", "", "username", "x"), response);
		// A request without a style cookie and "0" make restoreDefaultStyle write styleName
		// "flowers"; below, a request that already has one gets no new cookie.
		HttpHelper.restoreDefaultStyle(new MockHttpServletRequest(), response, "0");
		request = replay(response);
		assertNull(HttpHelper.restoreRemember(request));
		assertTrue(HttpHelper.restoreMaximize(request));
		assertEquals("flowers", HttpHelper.getCookieValue(request, "styleName"));
		response = new MockHttpServletResponse();
		HttpHelper.restoreDefaultStyle(request, response, "1");
		assertEquals("a stored style stays", 0, response.getCookies().length);

		// getInteger gives null for a non-numeric parameter and, when no parameter is present,
		// takes the session attribute of that name.
		request.addParameter("n", "42");
		request.addParameter("bad", "x");
		request.getSession().setAttribute("s", Integer.valueOf(5));
		assertEquals(Integer.valueOf(42), HttpHelper.getInteger(request, "n"));
		assertNull(HttpHelper.getInteger(request, "bad"));
		assertEquals(Integer.valueOf(5), HttpHelper.getInteger(request, "s"));
		assertEquals("d", HttpHelper.getString(request, "none", "d"));
	}

	@Test
	public void fileUpload() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/upload");
		request.setContentType("multipart/form-data; boundary=XyZ");
		// A two-part multipart body: "title" is a plain field and "doc" a file.
		request.setContent(("--XyZ\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nScan\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"doc\"; filename=\"a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nfile body\r\n--XyZ--\r\n").getBytes("ISO-8859-1"));
		FileUploadManager upload = new FileUploadManager(request);
		// getParameter answers only plain fields, and writeFile only file fields, returning false
		// for "title".
		assertEquals("Scan", upload.getParameter("title"));
		assertNull(upload.getParameter("doc"));
		File target = File.createTempFile("upload", ".txt");
		assertTrue(upload.writeFile("doc", target.getPath()));
		assertEquals("file body", new String(Files.readAllBytes(target.toPath())));
		assertFalse(upload.writeFile("title", target.getPath()));
		target.delete();

		try {
			// A request that is not multipart makes the constructor throw.
			new FileUploadManager(new MockHttpServletRequest());
			fail("plain request accepted");
		} catch (Exception expected) {
		}
	}

	@Test
	public void messagesAreFetchedOnce() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		MessagesDisplay messages = new MessagesInline(request);
		// The constructor registers the object as the request attribute "messagesInline".
		assertSame(messages, request.getAttribute("messagesInline"));
		ActionMessages action = new ActionMessages();
		action.add("x", new ActionMessage("success.emailSent"));
		messages.addActionMessages(action);
		messages.addGenericMessage("error.failed.doctorRelink");
		messages.addDynamicMessage("plain");
		// All three kinds of message are returned together, and fetch leaves the display empty.
		assertEquals(3, messages.fetch().size());
		assertTrue(messages.isEmpty());
		assertEquals(MessagesDisplay.getMessageText("success.emailSent"), "The e-mail has been sent.");
	}
}
