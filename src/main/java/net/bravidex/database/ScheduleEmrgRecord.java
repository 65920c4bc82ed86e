/*
 * Holds six string fields, slot bounds included, and the constructor passes GenericRecord
 * "scheduleEmrg", the scheduleEmrgId field name and this class.
 */
package net.bravidex.database;

public class ScheduleEmrgRecord extends GenericRecord {
	public String scheduleEmrgId;
	public String scheduleDayId;
	public String patientId;
	public String notes;
	public String slotStart;
	public String slotEnd;

	public ScheduleEmrgRecord() throws Exception {
		super("scheduleEmrg", "scheduleEmrgId", ScheduleEmrgRecord.class);
	}
}
