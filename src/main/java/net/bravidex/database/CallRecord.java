package net.bravidex.database;

/**
 * Maps one callRecord row, keyed by callRecordId, onto String fields; the day and start values are
 * kept as text and must be parsed by callers before any arithmetic.
 */
public class CallRecord extends GenericRecord {
	public String callRecordId;
	public String doctorId;
	public String patientId;
	public String patientPhone;
	public String transferredToPhone;
	public String apptEpochDay;
	public String apptStart;
	public String callEpochDay;
	public String callStart;
	public String callEnd;
	public String callType;
	public String errorEventLog;
	public String callResult;
	public String doneGsync;

	public CallRecord() throws Exception {
		super("callRecord", "callRecordId", CallRecord.class);
	}
}
