package net.bravidex.object;

import net.bravidex.database.ApptLocationRecord;
import net.bravidex.database.ApptProfileRecord;
import net.bravidex.database.DoctorRecord;
import net.bravidex.database.PatientRecord;

/**
 * ReminderInfo prepares the data of a reminder alert:
 * the appointment, patient, appointment profile, doctor and the number to dial.
 */

public class ReminderInfo {
	public		AppointmentInfo		appointmentInfo;
	public		PatientRecord		patientRecord;
	public		ApptProfileRecord	apptProfileRecord;
	public		DoctorRecord		doctorRecord;

	public		String				numberToDial;
	public		boolean				success;
	
	
	public ReminderInfo(
			AppointmentInfo appointmentInfo,
			DoctorRecord doctorRecord
			)
		throws Exception
	{
		this.appointmentInfo		= appointmentInfo;
		this.doctorRecord			= doctorRecord;
		this.patientRecord			= new PatientRecord();
		this.patientRecord.readById(appointmentInfo.patientId);
		this.apptProfileRecord		= new ApptProfileRecord();
		
		// set from apptprofile
		// (the following checks for legacy appointments - prior to profiles!)
		if (appointmentInfo.apptProfileId.equals("0")) {
			this.apptProfileRecord	= null;
		}
		else {
			this.apptProfileRecord.readById(appointmentInfo.apptProfileId);
		
			if (!apptProfileRecord.apptLocationId.equals("0"))
			{
				// set from apptlocation, overriding doctor props!
				ApptLocationRecord apptLocationRecord = new ApptLocationRecord();			
				apptLocationRecord.readById(this.apptProfileRecord.apptLocationId);
				
				this.doctorRecord.businessName			= apptLocationRecord.businessName;
				this.doctorRecord.street				= apptLocationRecord.street;
				this.doctorRecord.city					= apptLocationRecord.city;
				this.doctorRecord.state					= apptLocationRecord.state;
				this.doctorRecord.zip					= apptLocationRecord.zip;
				this.doctorRecord.mapURL				= apptLocationRecord.mapURL;
			}
		}

		// determine what number to dial
		this.numberToDial			= getNumberToDial(this.patientRecord, appointmentInfo);
		
		this.success				= false;
	}
	
	
	public static String getNumberToDial(PatientRecord patientRecord, AppointmentInfo appointmentInfo) {

		String override = "D_";
		
		
		if(appointmentInfo.notes.startsWith(override))
			return appointmentInfo.notes.substring(override.length());
		else
			return patientRecord.phone;
		
	}
	
	
	
}
