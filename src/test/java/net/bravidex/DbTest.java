/*
 * Gives subclasses an empty database before each test. Helpers then insert a doctor, a patient, a
 * schedule day and an appointment, and each returns a key that the next helper takes as input.
 */
package net.bravidex;

import net.bravidex.database.DoctorRecord;
import net.bravidex.database.PatientRecord;
import net.bravidex.database.SqlQuery;
import net.bravidex.object.TimeHelper;

import org.junit.Before;

/**
 * Empties every table before each test and makes the rows the tests share.
 */
public abstract class DbTest {
	/**
	 * Computed once when the class loads, so a run that crosses midnight keeps the earlier day.
	 */
	protected static final int TODAY = TimeHelper.currentEpochDay();

	@Before
	public void emptyTables() throws Exception {
		// SHOW TABLES returns one row per table, with the table's name in the first column.
		for (String[] table : SqlQuery.query("SHOW TABLES"))
			SqlQuery.query("DELETE FROM " + table[0]);
	}

	protected static DoctorRecord doctor(String lastName) throws Exception {
		DoctorRecord d = new DoctorRecord();
		d.username = lastName.toLowerCase(); d.firstName = "Ann"; d.lastName = lastName;
		d.calledAs = "Dr."; d.businessName = lastName + " Clinic"; d.street = "1 Main St";
		d.city = "Springfield"; d.state = "TX"; d.zip = "75000"; d.mapURL = "http://map";
		d.bizPhone = "5555550100"; d.email = lastName.toLowerCase() + "@clinic.test";
		d.slotSize = "900"; d.bcDOM = "15"; d.customPrompts = "0";
		// create returns the generated key; it is stored here so callers can pass doctor.doctorId
		// on.
		d.doctorId = d.create();
		return d;
	}

	protected static PatientRecord patient(String doctorId, String firstName, String lastName) throws Exception {
		PatientRecord p = new PatientRecord();
		p.doctorId = doctorId; p.firstName = firstName; p.lastName = lastName;
		p.phone = "(555) 555-0123"; p.email = firstName.toLowerCase() + "@mail.test"; p.language = "EN";
		p.patientId = p.create();
		return p;
	}

	protected static String day(String doctorId, int epochDay, String open) throws Exception {
		// RETURNING makes the insert yield a row, so query hands back the new key at [0][0].
		String id = SqlQuery.query("INSERT INTO scheduleDays (doctorId, epochDay, slotSize) VALUES ("
				+ doctorId + ", " + epochDay + ", 900) RETURNING scheduleDayId")[0][0];
		// open holds two comma-separated numbers, slot start and end, placed straight into VALUES,
		// for example "32400, 61200"; null leaves the day with no open range.
		if (open != null)
			SqlQuery.query("INSERT INTO scheduleOpen (scheduleDayId, slotStart, slotEnd) VALUES (" + id + ", " + open + ")");
		return id;
	}

	protected static String appt(String dayId, String patientId, String profileId, int start, int end) throws Exception {
		// start and end go into slotStart and slotEnd as given; the key comes back through
		// RETURNING at [0][0].
		return SqlQuery.query("INSERT INTO scheduleAppt (scheduleDayId, patientId, apptProfileId, slotStart, slotEnd) VALUES ("
				+ dayId + ", " + patientId + ", " + profileId + ", " + start + ", " + end + ") RETURNING scheduleApptId")[0][0];
	}
}
