package net.bravidex.database;

/**
 * Maps one scheduleDays row, keyed by scheduleDayId, onto String fields for one doctor's day.
 */
public class ScheduleDayRecord extends GenericRecord {
	public String scheduleDayId;
	public String doctorId;
	public String epochDay;
	public String slotSize;
	public String callBackScheduled;

	public ScheduleDayRecord() throws Exception {
		super("scheduleDays", "scheduleDayId", ScheduleDayRecord.class);
	}
}
