package net.bravidex.database;

/**
 * Maps one scheduleOpen row, keyed by scheduleOpenId, onto the String fields of a single open
 * range.
 */
public class ScheduleOpenRecord extends GenericRecord {
	public String scheduleOpenId;
	public String scheduleDayId;
	public String slotStart;
	public String slotEnd;

	public ScheduleOpenRecord() throws Exception {
		super("scheduleOpen", "scheduleOpenId", ScheduleOpenRecord.class);
	}
}
