/*
 * Checks ApptSearchHelper against schedule days, profiles and questions built with DbTest's
 * helpers. It covers finding the earliest day with enough free slots, with and without a profile's
 * weekday rules, the slot rules of a profile and start times. It also covers picking a doctor's
 * new-patient and default profiles, loading questions in form order and mapping a calendar date to
 * a schedule day. Slots are 900 seconds, so slot 36 starts at 9:00 and slot 53 at 13:15.
 */
package net.bravidex.object;

import static org.junit.Assert.*;

import java.util.List;

import net.bravidex.DbTest;
import net.bravidex.database.ApptProfileRecord;
import net.bravidex.database.DoctorRecord;
import net.bravidex.database.QuestionRecord;
import net.bravidex.database.ScheduleDayRecord;

import org.junit.Test;

public class ApptSearchHelperTest extends DbTest {

	/**
	 * Stores the key that create returns in the object, then reloads the row so the returned
	 * profile holds every saved field.
	 */
	private static ApptProfileRecord profile(String doctorId, String name) throws Exception {
		ApptProfileRecord p = new ApptProfileRecord();
		p.doctorId = doctorId; p.name = name;
		p.apptProfileId = p.create();
		p.readById(p.apptProfileId);
		return p;
	}

	@Test
	public void earliestDayWithEnoughFreeSlotsAndAllowedWeekday() throws Exception {
		DoctorRecord doctor = doctor("Search");
		// The first day allows four slots but not eight, while the second allows eight. A request
		// for four therefore lands on the first day and a request for eight on the second.
		day(doctor.doctorId, TODAY + 1, "36, 40");
		day(doctor.doctorId, TODAY + 2, "36, 48");
		assertEquals(TimeHelper.epochDayToString(TODAY + 1), ApptSearchHelper.getEarliestApptDay(doctor.doctorId, 4));
		assertEquals(TimeHelper.epochDayToString(TODAY + 2), ApptSearchHelper.getEarliestApptDay(doctor.doctorId, 8));
		// No day has twenty free slots, so the search returns null and does not fall back to a
		// partial fit.
		assertNull(ApptSearchHelper.getEarliestApptDay(doctor.doctorId, 20));

		ApptProfileRecord p = profile(doctor.doctorId, "Checkup");
		String weekday = java.time.LocalDate.ofEpochDay(TODAY + 2).getDayOfWeek().getDisplayName(
				java.time.format.TextStyle.FULL, java.util.Locale.ENGLISH);
		// With only the second day's weekday column set to 1, the search with this profile skips
		// the first day even though it has room.
		net.bravidex.database.SqlQuery.query("UPDATE apptProfile SET allow" + weekday + " = 1");
		assertEquals(TimeHelper.epochDayToString(TODAY + 2),
				ApptSearchHelper.getEarliestApptDay(doctor.doctorId, 4, p.apptProfileId));
		// Clearing that weekday but marking the profile as default makes the first day acceptable
		// again.
		net.bravidex.database.SqlQuery.query("UPDATE apptProfile SET allow" + weekday + " = 0, isDefault = 1");
		assertEquals(TimeHelper.epochDayToString(TODAY + 1),
				ApptSearchHelper.getEarliestApptDay(doctor.doctorId, 4, p.apptProfileId));
	}

	@Test
	public void slotRulesOfProfile() throws Exception {
		ApptProfileRecord p = new ApptProfileRecord();
		// With startAtSlot 0 and ampmOnly 0, no slot is limited: slot 51 is 12:45 and passes.
		p.startAtSlot = "0"; p.ampmOnly = "0";
		assertTrue(ApptSearchHelper.isSlotTimeAllowedByProfile(51, 900, p));
		// startAtSlot 2 requires the second quarter hour of an hour. ampmOnly 1 keeps to the
		// morning and 2 allows the afternoon, so 37 (9:15) passes, 36 (9:00) fails and 53 (13:15)
		// depends on ampmOnly.
		p.startAtSlot = "2"; p.ampmOnly = "1";
		assertTrue("9:15 is the second slot of a morning hour", ApptSearchHelper.isSlotTimeAllowedByProfile(37, 900, p));
		assertFalse(ApptSearchHelper.isSlotTimeAllowedByProfile(36, 900, p));
		assertFalse("afternoon", ApptSearchHelper.isSlotTimeAllowedByProfile(53, 900, p));
		p.ampmOnly = "2";
		assertTrue(ApptSearchHelper.isSlotTimeAllowedByProfile(53, 900, p));

		DayInfo.RangeFree free = new DayInfo.RangeFree();
		free.slotStart = 52; free.slotEnd = 55;
		// In the free range from 52 to 55, the only start allowed by startAtSlot 2 is 53. It fits
		// 2 slots (53 + 2 = 55) but not 3 (53 + 3 = 56).
		assertTrue(ApptSearchHelper.isRangeFreeTimeAllowedByProfile(free, 2, 900, p));
		assertFalse("53 leaves too few slots", ApptSearchHelper.isRangeFreeTimeAllowedByProfile(free, 3, 900, p));
	}

	@Test
	public void startTimeAgainstProfile() throws Exception {
		DoctorRecord doctor = doctor("Start");
		day(doctor.doctorId, TODAY, null);
		ApptProfileRecord p = profile(doctor.doctorId, "Short");
		p.startAtSlot = "3";
		// With startAtSlot 3, the start "30" is accepted, while "15" and a missing start are
		// refused.
		assertTrue(ApptSearchHelper.isApptStartTimeOK("30", TODAY, p, doctor));
		assertFalse(ApptSearchHelper.isApptStartTimeOK("15", TODAY, p, doctor));
		assertFalse(ApptSearchHelper.isApptStartTimeOK(null, TODAY, p, doctor));
	}

	@Test
	public void profilesAndQuestionsOfDoctor() throws Exception {
		DoctorRecord doctor = doctor("Profiles");
		ApptProfileRecord follow = profile(doctor.doctorId, "Follow up");
		ApptProfileRecord newPatient = profile(doctor.doctorId, "New Patient Visit");
		ApptProfileRecord hidden = profile(doctor.doctorId, "New customer");
		ApptProfileRecord unspecified = profile(doctor.doctorId, "Unspecified");
		// follow is both patient-selectable and default, newPatient only selectable, unspecified
		// only default and hidden neither. Neither lookup below settles on follow.
		net.bravidex.database.SqlQuery.query("UPDATE apptProfile SET selectByPatient = 1 WHERE apptProfileId IN ("
				+ follow.apptProfileId + ", " + newPatient.apptProfileId + ")");
		net.bravidex.database.SqlQuery.query("UPDATE apptProfile SET isDefault = 1 WHERE apptProfileId IN ("
				+ follow.apptProfileId + ", " + unspecified.apptProfileId + ")");
		assertEquals(newPatient.apptProfileId, ApptSearchHelper.getNewPatientApptProfileId(doctor.doctorId));
		assertEquals(unspecified.apptProfileId, ApptSearchHelper.getDefaultApptProfileId(doctor.doctorId));
		// A doctor with no profiles yields null, not an exception.
		assertNull(ApptSearchHelper.getNewPatientApptProfileId("999"));

		// The questions are inserted in reverse order, so Q1 coming first shows that loading sorts
		// by questionOrderInForm and not by key.
		for (String order : new String[] { "2", "1" }) {
			QuestionRecord q = new QuestionRecord();
			q.apptProfileId = hidden.apptProfileId; q.questionOrderInForm = order; q.questionText = "Q" + order;
			q.create();
		}
		List<QuestionRecord> questions = ApptSearchHelper.loadQuestionsByProfile(Integer.parseInt(hidden.apptProfileId));
		assertEquals(2, questions.size());
		assertEquals("Q1", questions.get(0).questionText);
	}

	@Test
	public void scheduleDayOfCalendarDate() throws Exception {
		DoctorRecord doctor = doctor("Cal");
		String dayId = day(doctor.doctorId, TODAY + 5, null);
		ScheduleDayRecord found = ApptSearchHelper.getScheduleDayRecord(TimeHelper.daysToCalendar(TODAY + 5), doctor);
		assertEquals(dayId, found.scheduleDayId);
		// A second lookup of the same date returns the very same object, not an equal copy.
		assertSame(found, ApptSearchHelper.getScheduleDayRecord(TimeHelper.daysToCalendar(TODAY + 5), doctor));
		assertNull(ApptSearchHelper.getScheduleDayRecord(TimeHelper.daysToCalendar(TODAY + 6), doctor));
	}
}
