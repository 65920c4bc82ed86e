/*
 * Holds seven string fields linking doctor, patient and profile IDs to an epoch day, and the
 * constructor passes GenericRecord "scheduleCallBack", the scheduleCallBackId field name and this
 * class.
 */
package net.bravidex.database;

public class ScheduleCallBackRecord extends GenericRecord {
	public String scheduleCallBackId;
	public String doctorId;
	public String patientId;
	public String apptProfileId;
	public String epochDay;
	public String callBackPhoneSent;
	public String callBackEmailSent;

	public ScheduleCallBackRecord() throws Exception {
		super("scheduleCallBack", "scheduleCallBackId", ScheduleCallBackRecord.class);
	}
}
