/*
 * Covers the call-related helpers. These are: scheduling and pruning call-backs after a past day's
 * appointments, logging calls with duplicate skipping and extra rows for long transfers, counting
 * calls per billing period, the per-doctor lock, listing and deleting imported reminder calls, and
 * payment lookup and cleanup. Each test writes its rows directly through record classes or SQL,
 * then checks what the helper reads, returns or changes.
 */
package net.bravidex.object;

import static org.junit.Assert.*;

import net.bravidex.DbTest;
import net.bravidex.database.CallRecord;
import net.bravidex.database.DoctorRecord;
import net.bravidex.database.ImportCallRecord;
import net.bravidex.database.PatientRecord;
import net.bravidex.database.PaymentRecord;
import net.bravidex.database.SqlQuery;

import org.junit.Test;

public class CallsTest extends DbTest {

	@Test
	public void callBacksAreScheduledSkippingNoShowsAndOldOnesDeleted() throws Exception {
		DoctorRecord doctor = doctor("Back");
		// Call-backs are switched on both for the doctor here and for the profile inserted next,
		// whose delay of three days is stored as text.
		SqlQuery.query("UPDATE doctors SET hasCallBack = 1");
		PatientRecord came = patient(doctor.doctorId, "Cam", "Ein");
		PatientRecord away = patient(doctor.doctorId, "Nora", "Show");
		String profileId = SqlQuery.query("INSERT INTO apptProfile (doctorId, name, hasCallBack, callBackIndays) VALUES ("
				+ doctor.doctorId + ", 'Surgery', 1, '3') RETURNING apptProfileId")[0][0];
		String dayId = day(doctor.doctorId, TODAY - 1, "36, 48");
		appt(dayId, came.patientId, profileId, 36, 38);
		appt(dayId, away.patientId, profileId, 38, 40);
		// The no-show logged for the second patient keeps that patient out of the call-backs, so
		// only the patient who came gets one.
		new CallRecordLog().logCallRecord(doctor.doctorId, "noShow", "1", away.phone, away.patientId, "",
				String.valueOf(TODAY), "0", "", "success");

		// Yesterday's schedule day is due and comes back as a doctor and day pair. After
		// addCallBackRecords reports one added row, the day is no longer listed.
		String[][] due = CallBackHelper.getDoctorsAndScheduleList();
		assertEquals(1, due.length);
		assertArrayEquals(new String[] { doctor.doctorId, dayId }, due[0]);
		assertEquals(1, CallBackHelper.addCallBackRecords(doctor.doctorId, dayId));
		assertEquals(0, CallBackHelper.getDoctorsAndScheduleList().length);

		String[][] rows = SqlQuery.query("SELECT scheduleCallBackId, patientId, epochDay FROM scheduleCallBack");
		assertEquals(1, rows.length);
		assertEquals(came.patientId, rows[0][1]);
		// The call-back is set three days after today, not three days after the appointment day.
		assertEquals(String.valueOf(TODAY + 3), rows[0][2]);

		// CallBackInfo loads a call-back by its key, together with the patient's number, the
		// profile and the doctor.
		CallBackInfo info = new CallBackInfo(rows[0][0]);
		assertEquals(came.phone, info.numberToDial);
		assertEquals("Surgery", info.apptProfileRecord.name);
		assertEquals(doctor.lastName, info.doctorRecord.lastName);

		// Moving the call-back four days into the past makes deleteCallBackRecords remove it and
		// return a count of 1.
		SqlQuery.query("UPDATE scheduleCallBack SET epochDay = " + (TODAY - 4));
		assertEquals(1, CallBackHelper.deleteCallBackRecords());
		assertEquals(0, SqlQuery.query("SELECT * FROM scheduleCallBack").length);
	}

	@Test
	public void callLogSkipsDuplicatesAndCountsLongTransfers() throws Exception {
		CallRecordLog log = new CallRecordLog();
		// The same call logged twice returns OK both times but stores one row. Its "busy" status
		// is saved as unanswered, with no transfer phone and doneGsync 0.
		assertEquals("OK", log.logCallRecord("1", "reminder", "1000", "5551234567", "5", "", "20000", "32400", "ok", "busy"));
		assertEquals("OK", log.logCallRecord("1", "reminder", "1000", "5551234567", "5", "", "20000", "32400", "ok", "busy"));
		String[][] rows = SqlQuery.query("SELECT callResult, transferredToPhone, doneGsync FROM callRecord");
		assertEquals("a duplicate is not saved", 1, rows.length);
		assertArrayEquals(new String[] { "unanswered", "none", "0" }, rows[0]);

		// The result records a 1500-second transfer (25 minutes), and the call passes an eleventh
		// argument of 1.
		log.logCallRecord("1", "makeAppt", "2000", "5551234567", "", "5557654321", "20000", "32400",
				"transfer_Duration_1500.0", "transferred", "1");
		rows = SqlQuery.query("SELECT callRecordId, errorEventLog, patientId, doneGsync FROM callRecord WHERE callType = 'makeAppt' ORDER BY callRecordId");
		assertEquals("25 minutes give two extra rows", 3, rows.length);
		// The main row, which has the lowest key, stores an empty patientId as 0 and has doneGsync
		// 1. The last extra row's errorEventLog names the count and the main row's key.
		assertEquals("0", rows[0][2]);
		assertEquals("1", rows[0][3]);
		assertEquals("over 10 minutes (2)_" + rows[0][0], rows[2][1]);
	}

	@Test
	public void billingPeriodCounts() throws Exception {
		DoctorRecord doctor = doctor("Bill");
		int end = (int) java.time.LocalDate.of(2026, 3, 20).toEpochDay();
		int start = (int) java.time.LocalDate.of(2026, 3, 15).toEpochDay();
		// Two calls fall on the end day, one on the period's first day and one on the day before
		// it, which lies outside the period.
		String[][] calls = { { "makeAppt", "success", "" + end }, { "reminder", "transferred", "" + end },
				{ "voicemail", "failed", "" + start }, { "reminder", "success", "" + (start - 1) } };
		for (String[] c : calls) {
			CallRecord r = new CallRecord();
			r.doctorId = doctor.doctorId; r.callType = c[0]; r.callResult = c[1]; r.callEpochDay = c[2];
			r.create();
		}
		// For the doctor as created, the period containing end begins at start. Of its three
		// calls, success and transferred both count as completed, the failed one is incomplete,
		// two count as inbound and one completed call as outbound. dayTotal counts the two on the
		// end day.
		BillingCircle bc = new BillingCircle(doctor.doctorId, end);
		assertEquals(start, bc.startEpochDay);
		assertEquals(3, bc.circleTotal);
		assertEquals(2, bc.circleCompleted);
		assertEquals(1, bc.circleTransferred);
		assertEquals(1, bc.circleIncomplete);
		assertEquals(2, bc.circle_total_inbound);
		assertEquals(1, bc.circle_completed_outbound);
		assertEquals(2, bc.dayTotal);
		assertEquals(0, bc.dayIncomplete);

		// The day before start belongs to the previous month's period, which begins on the same
		// day of the month.
		BillingCircle before = new BillingCircle(doctor.doctorId, start - 1);
		assertEquals("day 14 belongs to the period from February 15", (int) java.time.LocalDate.of(2026, 2, 15).toEpochDay(), before.startEpochDay);

		// With bcDOM 30, a month with no 30th begins its period on its last day, and the day
		// before that falls in the period from the previous month's 30th.
		SqlQuery.query("UPDATE doctors SET bcDOM = 30");
		int feb28 = (int) java.time.LocalDate.of(2026, 2, 28).toEpochDay();
		assertEquals("February has no 30th", feb28, new BillingCircle(doctor.doctorId, feb28 + 1).startEpochDay);
		assertEquals((int) java.time.LocalDate.of(2026, 1, 30).toEpochDay(), new BillingCircle(doctor.doctorId, feb28 - 1).startEpochDay);
	}

	@Test
	public void gsyncLock() throws Exception {
		DoctorRecord doctor = doctor("Lock");
		// lockDoctor succeeds once and then refuses while the lock is held. A timestamp eleven
		// minutes old counts as expired and is taken over, and unlockDoctor frees the lock at
		// once.
		assertTrue(DoctorLockManager.lockDoctor(doctor));
		assertFalse(DoctorLockManager.lockDoctor(doctor));
		SqlQuery.query("UPDATE doctorLock SET timestamp = " + (System.currentTimeMillis() - 11 * 60 * 1000));
		assertTrue("an expired lock is taken over", DoctorLockManager.lockDoctor(doctor));
		assertFalse(DoctorLockManager.lockDoctor(doctor));
		DoctorLockManager.unlockDoctor(doctor);
		assertTrue(DoctorLockManager.lockDoctor(doctor));
	}

	/**
	 * Inserts an imported reminder call for an appointment at 36000 seconds (10:00 AM) on the
	 * given day, with the given result, and returns its key.
	 */
	private static String importCall(String doctorId, int day, String result) throws Exception {
		ImportCallRecord r = new ImportCallRecord();
		r.doctorId = doctorId; r.firstName = "John"; r.lastName = "Smith"; r.phone = "5551112222";
		r.apptEpochDay = String.valueOf(day); r.apptStartSecond = "36000"; r.reminderCallResult = result;
		return r.create();
	}

	@Test
	public void importCallsListAndDeleteRules() throws Exception {
		String future = importCall("1", TODAY + 1, "0");
		String done = importCall("1", TODAY + 1, "success");
		String past = importCall("1", TODAY, "0");
		String other = importCall("2", TODAY + 1, "0");

		// Only doctor 1's calls on the given day are listed. A result of 0 shows as None, and the
		// name is shortened to an initial and the surname. Column 6 is 1 for the pending call on a
		// later day, and 0 both for the one with a result and for the pending call on today.
		String[][] info = ImportCallLogHelper.getImportCallsInfo("1", TODAY + 1);
		assertEquals(2, info.length);
		assertEquals("None", info[0][0]);
		assertEquals("J. Smith", info[0][2]);
		assertEquals(TimeHelper.epochDayToShortString(TODAY + 1) + " 10:00 AM", info[0][5]);
		assertEquals("1", info[0][6]);
		assertEquals("0", info[1][6]);
		assertEquals("0", ImportCallLogHelper.getImportCallsInfo("1", TODAY)[0][6]);

		// Only the pending future call of doctor 1 is deleted. Because the other keys are refused
		// or unknown, the method returns false. An empty key list returns true.
		assertFalse(ImportCallLogHelper.deleteImportCalls("1", new String[] { future, done, past, other, "999" }));
		String[][] left = SqlQuery.query("SELECT importCallRecordId FROM importCallRecord ORDER BY importCallRecordId");
		assertEquals(3, left.length);
		assertEquals(done, left[0][0]);
		assertTrue(ImportCallLogHelper.deleteImportCalls("1", new String[] {}));
	}

	@Test
	public void confirmedPaymentsAndUnpaidCleanup() throws Exception {
		// Two confirmed payments are dated today, and two unpaid ones are 15 and 14 days old.
		String[][] payments = { { "confirmed", "" + TODAY }, { "confirmed", "" + TODAY }, { "unpaid", "" + (TODAY - 15) },
				{ "unpaid", "" + (TODAY - 14) } };
		String last = null;
		for (String[] p : payments) {
			PaymentRecord r = new PaymentRecord();
			r.doctorId = "1"; r.paymentStatus = p[0]; r.paymentEpochDay = p[1]; r.amount = "10";
			String id = r.create();
			if (p[0].equals("confirmed"))
				last = id;
		}
		// getLastPayment returns the confirmed payment created last, and getConfirmedPayments
		// lists that payment first.
		assertEquals(last, PaymentHelper.getLastPayment("1").paymentId);
		assertNull(PaymentHelper.getLastPayment("2"));
		PaymentRecord[] confirmed = PaymentHelper.getConfirmedPayments("1");
		assertEquals(2, confirmed.length);
		assertEquals(last, confirmed[0].paymentId);
		// Cleanup removes only the 15-day-old unpaid payment, so three rows remain.
		PaymentHelper.deleteUnpaidPaymentRecord();
		assertEquals(3, SqlQuery.query("SELECT * FROM payments").length);
	}
}
