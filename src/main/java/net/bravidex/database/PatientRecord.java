package net.bravidex.database;

/**
 * Maps one row of the patients table, keyed by patientId, onto String fields that GenericRecord
 * reads and writes by name.
 */
public class PatientRecord extends GenericRecord {
	public String patientId;
	public String doctorId;
	public String firstName;
	public String middleName;
	public String lastName;
	public String phone;
	public String phone2;
	public String email;
	public String language;
	public String smsReminderTime;
	public String checkInNotes;

	public PatientRecord() throws Exception {
		super("patients", "patientId", PatientRecord.class);
	}
}
