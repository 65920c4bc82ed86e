/*
 * Tests how DayRange edits a doctor's open hours and how DayInfo reads a day back as 900-second
 * slots with its open, free and emergency ranges. A day with no open slots counts as blocked.
 * EmergencyInfo is taken through create, read, update and destroy, refusing ranges off slot
 * boundaries or with no length.
 */
package net.bravidex.object;

import static org.junit.Assert.*;

import net.bravidex.DbTest;
import net.bravidex.database.DoctorRecord;
import net.bravidex.database.PatientRecord;
import net.bravidex.database.ScheduleDayRecord;

import org.junit.Test;

public class ScheduleTest extends DbTest {

	@Test
	public void dayRangeOpensClosesAndFindsAppointments() throws Exception {
		DoctorRecord doctor = doctor("Day");
		int day = TODAY + 2;
		DayRange range = new DayRange(doctor, day);
		// rangeAdd takes seconds of the day, so 9:00 to 12:00 becomes slots 36 to 48. After
		// update(true) the schedule day exists.
		range.rangeAdd(9 * 3600, 12 * 3600);
		range.update(true);

		DayInfo info = DayInfo.read(doctor.doctorId, day, day + 1)[0];
		assertEquals(1, info.rangesOpen.length);
		assertEquals(36, info.rangesOpen[0].slotStart);
		assertEquals(48, info.rangesOpen[0].slotEnd);
		assertFalse(info.isEntireDayBlocked());

		PatientRecord p = patient(doctor.doctorId, "Bo", "Lee");
		String dayId = dayId(doctor.doctorId, day);
		String apptId = appt(dayId, p.patientId, "0", 40, 42);

		range = new DayRange(doctor, day);
		range.rangeAdd(10 * 3600, 11 * 3600);
		// The appointment at slots 40 to 42 lies within 10:00 to 11:00, so it is reported. Once
		// that hour is removed again, nothing is.
		assertArrayEquals(new String[] { apptId }, range.findAffectedAppointments());
		range.rangeRemove(10 * 3600, 11 * 3600);
		assertEquals(0, range.findAffectedAppointments().length);
		// After update(false), the open hours end at slot 44: the range from 11:00 to 100 seconds
		// before noon is closed, and its partial last slot goes with it.
		range.rangeAdd(11 * 3600, 12 * 3600 - 100);
		range.update(false);

		info = DayInfo.read(doctor.doctorId, day, day + 1)[0];
		assertEquals(1, info.rangesOpen.length);
		assertEquals(44, info.rangesOpen[0].slotEnd);
		// The free ranges are the open range minus the appointment, split at slots 40 to 42.
		assertEquals(2, info.rangesFree.length);
		assertEquals(36, info.rangesFree[0].slotStart);
		assertEquals(40, info.rangesFree[0].slotEnd);
		assertEquals(42, info.rangesFree[1].slotStart);
		// One entry per slot of the day, 86400 / 900 = 96. Each entry is -1 outside open hours, 0
		// when open and free, and the appointment key when booked.
		int[] slots = info.getArraySlots();
		assertEquals(96, slots.length);
		assertEquals(-1, slots[35]);
		assertEquals(0, slots[36]);
		assertEquals(Integer.parseInt(apptId), slots[41]);
		// Writing the object to an ObjectOutputStream checks that DayInfo and the ranges it holds
		// are serializable.
		new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(info);

		// read returns one entry per day from the first day up to, but not including, the last.
		DayInfo[] days = DayInfo.read(doctor.doctorId, day - 1, day + 1);
		assertNull("a day without schedule is null", days[0]);
		assertNotNull(days[1]);
	}

	@Test
	public void dayWithoutOpenSlotsIsBlocked() throws Exception {
		DoctorRecord doctor = doctor("Shut");
		day(doctor.doctorId, TODAY, null);
		DayInfo info = DayInfo.read(doctor.doctorId, TODAY, TODAY + 1)[0];
		assertEquals(0, info.rangesOpen.length);
		assertTrue(info.isEntireDayBlocked());
	}

	@Test
	public void emergencyBlockLifecycle() throws Exception {
		DoctorRecord doctor = doctor("Urgent");
		PatientRecord p = patient(doctor.doctorId, "Al", "Ray");
		EmergencyInfo e = new EmergencyInfo();
		e.doctorId = doctor.doctorId; e.patientId = p.patientId; e.notes = "chest pain";
		e.epochDay = TODAY; e.rangeStart = 3700; e.rangeEnd = 5400;
		// 3700 seconds is not a multiple of 900, so create refuses. An equal start and end is
		// refused as empty, and neither failure leaves a row.
		assertFalse("not on a slot boundary", e.create());
		e.rangeStart = 5400;
		assertFalse("empty range", e.create());
		assertEquals(0, new DayRange(doctor, TODAY).findAffectedEmergency().length);

		// 3600 to 5400 seconds is slots 4 to 6.
		e.rangeStart = 3600;
		assertTrue(e.create());
		String[] ids = new DayRange(doctor, TODAY).findAffectedEmergency();
		assertEquals(1, ids.length);

		EmergencyInfo read = new EmergencyInfo();
		assertTrue(read.read(ids[0]));
		assertEquals(3600, read.rangeStart);
		assertEquals(5400, read.rangeEnd);
		assertEquals("chest pain", read.notes);
		assertEquals(4, DayInfo.read(doctor.doctorId, TODAY, TODAY + 1)[0].rangesEmrg[0].slotStart);

		read.rangeEnd = 7200;
		read.notes = "moved";
		read.epochDay = TODAY + 9;
		// update changes the day, the end and the notes in one call.
		assertTrue(read.update());
		EmergencyInfo again = new EmergencyInfo();
		again.read(ids[0]);
		assertEquals("moved to a day that had no schedule", TODAY + 9, again.epochDay);
		assertEquals(7200, again.rangeEnd);
		assertEquals("moved", again.notes);

		// destroy returns false once the row is gone.
		assertTrue(EmergencyInfo.destroy(ids[0]));
		assertFalse(EmergencyInfo.destroy(ids[0]));
	}

	/** Finds the schedule day the code created. */
	private static String dayId(String doctorId, int day) throws Exception {
		// The test fails here unless a schedule day row matches both the doctor and the day.
		ScheduleDayRecord r = new ScheduleDayRecord();
		assertTrue(r.readByFilter(new String[][] { { "doctorId", doctorId }, { "epochDay", String.valueOf(day) } }));
		return r.scheduleDayId;
	}
}
