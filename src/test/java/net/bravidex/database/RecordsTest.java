/*
 * Exercises the generic record operations on ScheduleEmrgRecord, SuperManagedRecord and
 * ApptProfileRecord, then SqlQuery's escaping and result shapes and SqlHelper.searchTerm. The
 * first test chains create, read, write and destroy on the same rows, so each step depends on what
 * the step before left in the table.
 */
package net.bravidex.database;

import static org.junit.Assert.*;

import net.bravidex.DbTest;
import net.bravidex.object.SqlHelper;

import org.junit.Test;

public class RecordsTest extends DbTest {

	@Test
	public void recordIsCreatedReadUpdatedAndDeleted() throws Exception {
		ScheduleEmrgRecord r = new ScheduleEmrgRecord();
		// The notes mix a single quote, double quotes and a backslash, so reading them back
		// unchanged shows that create escapes them.
		r.scheduleDayId = "7"; r.patientId = "3"; r.notes = "it's \"urgent\" \\"; r.slotStart = "4"; r.slotEnd = "6";
		String first = r.create();
		r.notes = "second";
		// create returns the new key but leaves scheduleEmrgId null, so one object can insert a
		// second row.
		String second = r.create();
		assertNotEquals(first, second);
		assertNull(r.scheduleEmrgId);

		ScheduleEmrgRecord read = new ScheduleEmrgRecord();
		assertTrue(read.readById(first));
		assertEquals("it's \"urgent\" \\", read.notes);
		assertEquals(first, read.scheduleEmrgId);
		// Both rows match this filter, and readByFilter loads the one with the lower key.
		assertTrue(read.readByFilter(new String[][] { { "scheduleDayId", "7" }, { "slotStart", "4" } }));
		assertEquals("the lowest key comes first", first, read.scheduleEmrgId);

		read.notes = "changed";
		read.slotEnd = "8";
		read.writeById(second);
		assertTrue(read.readById(second));
		assertEquals("changed", read.notes);
		assertEquals("8", read.slotEnd);

		read.notes = "kept";
		// On a miss, readByFilter returns false and clears the key but keeps every other field as
		// it was.
		assertFalse(read.readByFilter(new String[][] { { "scheduleDayId", "99" } }));
		assertEquals("kept", read.notes);
		assertNull("a miss clears the key", read.scheduleEmrgId);

		read.destroyById(first);
		assertFalse(new ScheduleEmrgRecord().readById(first));
		read.destroyByFilter(new String[][] { { "scheduleDayId", "7" } });
		assertEquals(0, SqlQuery.query("SELECT * FROM scheduleEmrg").length);
	}

	@Test
	public void recordWithoutKey() throws Exception {
		// This record has no key of its own, so it is found and removed only by filter, yet create
		// still returns a non-null value.
		SuperManagedRecord link = new SuperManagedRecord();
		link.superuserId = "1"; link.doctorId = "2";
		assertNotNull(link.create());
		SuperManagedRecord read = new SuperManagedRecord();
		assertTrue(read.readByFilter(new String[][] { { "doctorId", "2" } }));
		assertEquals("1", read.superuserId);
		read.destroyByFilter(new String[][] { { "superuserId", "1" } });
		assertFalse(read.readByFilter(new String[][] { { "doctorId", "2" } }));
	}

	@Test
	public void queryEscapeAndSearchTerm() throws Exception {
		String text = "O'Brien \\ \"x\" %_\n";
		// Putting quotes around escape's output must give back the text exactly, including the
		// newline, percent and underscore.
		assertEquals(text, SqlQuery.query("SELECT '" + SqlQuery.escape(text) + "'")[0][0]);
		assertNull(SqlQuery.query("SELECT NULL")[0][0]);
		assertEquals(0, SqlQuery.query("UPDATE doctors SET active = 1").length);

		ApptProfileRecord p = new ApptProfileRecord();
		for (String name : new String[] { "1", "10", "1%" }) {
			p.name = name;
			p.create();
		}
		// Of the names 1, 10 and 1%, the term 1 matches a single row, so it is not used as a
		// prefix. The term 1% finds the literal name, and a blank term matches every row.
		assertEquals(1, SqlQuery.query("SELECT name FROM apptProfile WHERE " + SqlHelper.searchTerm("name", "1")).length);
		assertEquals("1%", SqlQuery.query("SELECT name FROM apptProfile WHERE " + SqlHelper.searchTerm("name", "1%"))[0][0]);
		assertEquals("an empty term matches all", 3,
				SqlQuery.query("SELECT name FROM apptProfile WHERE " + SqlHelper.searchTerm("name", " ")).length);
	}
}
