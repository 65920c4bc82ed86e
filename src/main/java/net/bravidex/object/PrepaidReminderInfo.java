/*
 * Holds one import-call row, its doctor, the number to dial (taken from the row's phone as it
 * stands) and a success flag that starts false.
 */
package net.bravidex.object;

import net.bravidex.database.DoctorRecord;
import net.bravidex.database.ImportCallRecord;

public class PrepaidReminderInfo {
	public ImportCallRecord	importCallRecord;
	public	DoctorRecord						doctorRecord;

	public	String							numberToDial;
	public	boolean							success;
	
	
	public PrepaidReminderInfo(
			ImportCallRecord importCallRecord,
			DoctorRecord doctorRecord
			)
		throws Exception
	{
		this.importCallRecord			= importCallRecord;
		this.doctorRecord				= doctorRecord;
		this.numberToDial				= this.importCallRecord.phone;
		this.success					= false;
	}
}
