package net.bravidex.database;

/**
 * Maps one apptProfile row onto String fields keyed by apptProfileId. Flags, day switches and
 * counts are Strings too, because GenericRecord maps only String fields; a field left null is
 * skipped on create and writeById, so its column keeps its old value.
 */
public class ApptProfileRecord extends GenericRecord {
	public String apptProfileId;
	public String doctorId;
	public String name;
	public String notes;
	public String callBackNotes;
	public String isDefault;
	public String apptLocationId;
	public String startAtSlot;
	public String ampmOnly;
	public String allowMonday;
	public String allowTuesday;
	public String allowWednesday;
	public String allowThursday;
	public String allowFriday;
	public String allowSaturday;
	public String allowSunday;
	public String selectByPatient;
	public String hasCallBack;
	public String callBackIndays;

	public ApptProfileRecord() throws Exception {
		super("apptProfile", "apptProfileId", ApptProfileRecord.class);
	}
}
