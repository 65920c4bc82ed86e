/*
 * Gathers everything needed to place one callback: given a scheduleCallBack id, the constructor
 * loads that row, then the patient, doctor and appointment profile it points to, and copies the
 * patient's phone as the number to dial.
 */
package net.bravidex.object;

import net.bravidex.database.ApptProfileRecord;
import net.bravidex.database.DoctorRecord;
import net.bravidex.database.PatientRecord;
import net.bravidex.database.ScheduleCallBackRecord;

import org.apache.log4j.Logger;

/**
 * This class contains all information needed for a call back
 *    scheduleCallBackRecord
 *    patientRecord
 *    apptProfileRecord
 *    doctorRecord
 *    numberToDial
 *    
 *    flag for success
 *
 */
public class CallBackInfo {

	private static Logger logger = Logger.getLogger( CallBackInfo.class );
	
	
	public ScheduleCallBackRecord scheduleCallBackRecord = new ScheduleCallBackRecord();
	public PatientRecord patientRecord;
	public ApptProfileRecord apptProfileRecord;
	public DoctorRecord doctorRecord = new DoctorRecord();
	public String numberToDial;
	public boolean success;
	
	public CallBackInfo(String scheduleCallBackId) throws Exception {
		
		this.patientRecord = new PatientRecord();
		this.apptProfileRecord = new ApptProfileRecord();
		
		// Must be read first, because the next three reads use ids taken from this record.
		scheduleCallBackRecord.readById(scheduleCallBackId);
		patientRecord.readById(scheduleCallBackRecord.patientId);
		doctorRecord.readById(scheduleCallBackRecord.doctorId);
		apptProfileRecord.readById(scheduleCallBackRecord.apptProfileId);
		
		// set numberToDial
		this.numberToDial = patientRecord.phone;
		
		this.success = false;
		
	}
	
}
