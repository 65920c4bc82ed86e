/*
 * Exercises SuperuserHelper on the DbTest database in two cases. The first links two doctors to a
 * controlling superuser and checks that their patient lists merge. It then covers the lookups over
 * the linked doctors, sibling doctors and patients, a refused relink and unlinking. The second
 * checks that a non-controlling superuser links doctors without any merge.
 */
package net.bravidex.object;

import static org.junit.Assert.*;

import net.bravidex.DbTest;
import net.bravidex.database.DoctorRecord;
import net.bravidex.database.SqlQuery;
import net.bravidex.database.SuperuserRecord;

import org.junit.Test;

public class SuperuserHelperTest extends DbTest {

	/**
	 * Makes a superuser whose isControllingMgr flag is the given "1" or "0" and returns the id
	 * from create, which the tests pass to SuperuserHelper as the superuser id.
	 */
	private static String superuser(String controlling) throws Exception {
		SuperuserRecord s = new SuperuserRecord();
		s.username = "boss"; s.isControllingMgr = controlling;
		return s.create();
	}

	/**
	 * Sorting by first name lets assertions compare the merged lists whatever order the rows were
	 * copied in.
	 */
	private static String[] names(String doctorId) throws Exception {
		String[][] rows = SqlQuery.query("SELECT firstName FROM patients WHERE doctorId = " + doctorId + " ORDER BY firstName");
		String[] names = new String[rows.length];
		for (int i = 0; i < rows.length; i++)
			names[i] = rows[i][0];
		return names;
	}

	@Test
	public void linkingMergesPatientsForControllingManager() throws Exception {
		String boss = superuser("1");
		DoctorRecord first = doctor("First");
		DoctorRecord second = doctor("Second");
		patient(first.doctorId, "Amy", "Ames");
		String sharedOld = patient(first.doctorId, "Ben", "Bell").patientId;
		patient(second.doctorId, "Ben", "Bell");
		patient(second.doctorId, "Cid", "Cole");

		// Linking the first doctor alone succeeds, and the next call adds the second. The counts
		// follow from Ben Bell, held by both doctors: one patient is imported and one skipped, so
		// both doctors end with Amy, Ben and Cid.
		assertNull(SuperuserHelper.setLinkedDoctors(boss, new String[] { first.doctorId }).error);
		SuperuserHelper.LinkResult result = SuperuserHelper.setLinkedDoctors(boss, new String[] { first.doctorId, second.doctorId });
		assertNull(result.error);
		assertEquals(1, result.numImported);
		assertEquals(1, result.numSkipped);
		assertArrayEquals(new String[] { "Amy", "Ben", "Cid" }, names(first.doctorId));
		assertArrayEquals(new String[] { "Amy", "Ben", "Cid" }, names(second.doctorId));

		assertArrayEquals(new String[] { first.doctorId, second.doctorId }, SuperuserHelper.getLinkedDoctors(boss));
		assertEquals("First", SuperuserHelper.getLinkedDoctorNames(boss)[0][2]);
		// One update makes the second doctor inactive and gives it speech service, so the next
		// lookups split the pair: only the first is active, only the second is inactive or has
		// speech service.
		SqlQuery.query("UPDATE doctors SET active = 0, speechService = 1 WHERE doctorId = " + second.doctorId);
		assertArrayEquals(new String[] { first.doctorId }, SuperuserHelper.getLinkedActiveDoctors(boss));
		assertEquals(second.doctorId, SuperuserHelper.getLinkedInactiveDoctorNames(boss)[0][0]);
		assertEquals(second.doctorId, SuperuserHelper.getLinkedDoctorNamesWithSpeechService(boss)[0][0]);
		assertEquals(boss, SuperuserHelper.getSuperuser(second.doctorId));

		assertArrayEquals(new String[] { first.doctorId, second.doctorId }, SuperuserHelper.getSiblingControlledDoctors(first.doctorId));
		// The test expects the given patient first, then the same-named patient under the other
		// linked doctor.
		String[] siblings = SuperuserHelper.getSiblingControlledPatients(sharedOld);
		assertEquals(sharedOld, siblings[0]);
		assertEquals(SqlQuery.query("SELECT patientId FROM patients WHERE doctorId = " + second.doctorId + " AND firstName = 'Ben'")[0][0], siblings[1]);
		// Zed is added only under the first doctor after the merge, so the second doctor's slot
		// stays null.
		String zed = patient(first.doctorId, "Zed", "Roe").patientId;
		assertArrayEquals("a doctor without the patient gets null", new String[] { zed, null },
				SuperuserHelper.getSiblingControlledPatients(zed));
		assertTrue(SuperuserHelper.isLinked(boss, second.doctorId));
		assertTrue(SuperuserHelper.isControlled(second.doctorId));

		String other = superuser("0");
		// A non-controlling superuser asking for a doctor already linked to boss is refused and
		// keeps no link.
		assertEquals("error.failed.doctorRelink", SuperuserHelper.setLinkedDoctors(other, new String[] { first.doctorId }).error);
		assertEquals(0, SuperuserHelper.getLinkedDoctors(other).length);

		SuperuserHelper.unlink(second.doctorId);
		assertFalse(SuperuserHelper.isLinked(boss, second.doctorId));
		assertFalse(SuperuserHelper.isControlled(second.doctorId));
		assertArrayEquals(new String[] { second.doctorId }, SuperuserHelper.getSiblingControlledDoctors(second.doctorId));
	}

	@Test
	public void noMergeWithoutControl() throws Exception {
		String helper = superuser("0");
		DoctorRecord first = doctor("First");
		DoctorRecord second = doctor("Second");
		patient(first.doctorId, "Amy", "Ames");
		SuperuserHelper.LinkResult result = SuperuserHelper.setLinkedDoctors(helper, new String[] { first.doctorId, second.doctorId });
		// -1 marks that no import ran, so the second doctor's patient list stays empty.
		assertEquals(-1, result.numImported);
		assertEquals(0, names(second.doctorId).length);
		assertFalse(SuperuserHelper.isControlled(first.doctorId));
		assertArrayEquals(new String[] { first.doctorId }, SuperuserHelper.getSiblingControlledDoctors(first.doctorId));
		// A second call replaces the superuser's linked set rather than adding to it.
		SuperuserHelper.setLinkedDoctors(helper, new String[] { second.doctorId });
		assertArrayEquals(new String[] { second.doctorId }, SuperuserHelper.getLinkedDoctors(helper));
	}
}
