/*
 * Tests FormHelper. It saves a patient's answers from request parameters named field_ plus a
 * question key, and reads them back per profile. It also builds the client-side field mapping and
 * validation rules from a profile's question list.
 */
package net.bravidex.object;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import net.bravidex.DbTest;
import net.bravidex.database.QuestionRecord;
import net.bravidex.dto.Appointment;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class FormHelperTest extends DbTest {

	/**
	 * Creates a question for a profile and returns its key, which is what the form field name is
	 * built from.
	 */
	private static String question(String profileId, String order, String text, String required, String format) throws Exception {
		QuestionRecord q = new QuestionRecord();
		q.apptProfileId = profileId; q.questionOrderInForm = order; q.questionText = text;
		q.answerIsRequired = required; q.answerFormat = format;
		return q.create();
	}

	@Test
	public void answersAreSavedReadAndDeleted() throws Exception {
		String[] ids = new String[7];
		String[] texts = { "First name", "Last name", "E-mail", "Phone number", "Middle name", "Allergies", "Smoker" };
		for (int i = 0; i < texts.length; i++)
			ids[i] = question("4", String.valueOf(i + 1), texts[i], i == 6 ? "1" : "0", i == 6 ? "3" : "1");
		String other = question("5", "1", "Elsewhere", "0", "1");

		MockHttpServletRequest request = new MockHttpServletRequest();
		for (int i = 0; i < texts.length; i++)
			request.addParameter("field_" + ids[i], "a" + i);
		// The last question is required and has format 3, and its answer is set to -1.
		request.setParameter("field_" + ids[6], "-1");
		// parseAnswers counts eight answers, so it takes every field_ parameter whatever its
		// profile, and skips submit.
		request.addParameter("field_" + other, "x");
		request.addParameter("submit", "Send");
		assertEquals(8, FormHelper.parseAnswers(request, "9").size());
		FormHelper.saveAnswers(request, "9");

		assertTrue(FormHelper.hasCustomizedAnswerForm("9", "4"));
		assertFalse(FormHelper.hasCustomizedAnswerForm("8", "4"));

		// Only profile 4's seven answers come back, in form order. The personal-detail questions
		// keep their text, while Allergies is numbered from 1.
		List<Appointment> data = FormHelper.getFormData("9", "4");
		assertEquals(7, data.size());
		assertEquals("First name", data.get(0).getName());
		assertEquals("a0", data.get(0).getNotes());
		assertEquals("1. Allergies", data.get(5).getName());
		assertEquals("-1 is blank for format 3", " ", data.get(6).getNotes());
		// A null profile returns all of the patient's answers across profiles.
		assertEquals(8, FormHelper.getFormData("9", null).size());

		// Deleting by patient and profile leaves that patient's answers for other profiles in
		// place.
		FormHelper.deletePatientAnswers("9", "4");
		assertFalse(FormHelper.hasCustomizedAnswerForm("9", "4"));
		assertTrue(FormHelper.hasCustomizedAnswerForm("9", "5"));
	}

	@Test
	public void scriptsFromQuestions() throws Exception {
		// The questions are created out of order, and getQuestionsByProfile returns them sorted by
		// questionOrderInForm.
		String email = question("4", "2", "E-mail", "0", "1");
		String first = question("4", "1", "First name", "0", "1");
		String middle = question("4", "3", "Middle name", "1", "1");
		String pick = question("4", "4", "Pick", "1", "3");
		String note = question("4", "5", "Note", "1", "1");
		question("4", "6", "Optional", "0", "1");
		QuestionRecord[] questions = FormHelper.getQuestionsByProfile("4");
		assertEquals(first, questions[0].questionId);
		List<QuestionRecord> list = Arrays.asList(questions);

		assertEquals("field_" + email, FormHelper.getEmailFiledName(list));
		String rep = FormHelper.generatePersonInfoReplacement(list);
		assertTrue(rep.contains("rep['email'] = 'field_" + email + "';"));
		assertTrue(rep.contains("rep['fName'] = 'field_" + first + "';"));
		assertTrue(rep.contains("rep['mName'] = 'field_" + middle + "';"));

		// The e-mail gets an address check even though it is optional. The required format-3
		// question gets notEqualTo, and a required text question gets 'required'. Middle name gets
		// no rule although it is required. The list ends with a fixed mock entry.
		assertEquals("rules:{ \n"
				+ "field_" + email + ": {required: true, email: true}, \n"
				+ "field_" + pick + ": {required: true, notEqualTo: true}, \n"
				+ "field_" + note + ": 'required', \n"
				+ "mock: 'required'}", FormHelper.generateValidationRules(list));
		// getQuestionId strips the field_ prefix and returns the key as text.
		assertEquals("57", FormHelper.getQuestionId("field_57"));
	}
}
