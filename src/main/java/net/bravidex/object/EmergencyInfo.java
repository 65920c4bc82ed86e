/*
 * Holds one emergency booking for a doctor's day and maps it to schedule records. The public range
 * fields are offsets on a slot grid, stored as slot numbers in a ScheduleEmrgRecord that points at
 * a ScheduleDayRecord. create and update first turn rangeStart and rangeEnd into slot numbers
 * through createEmrgRange, then attach the record to the day returned by findOrCreateDay. read
 * reverses this by multiplying back with the day's stored slot size. The public fields must be set
 * before calling create or update.
 */
package net.bravidex.object;

import net.bravidex.database.DoctorRecord;
import net.bravidex.database.ScheduleDayRecord;
import net.bravidex.database.ScheduleEmrgRecord;

import org.apache.log4j.Logger;

public class EmergencyInfo
{
	public String emrgId;
	public String doctorId;
	public String patientId;
	public String notes;
	public int epochDay;
	public int rangeStart;
	public int rangeEnd;

    private static Logger logger = Logger.getLogger(EmergencyInfo.class);

    public boolean create() throws Exception
    {
	//Create records for scheduleDay and scheduleEmrg, but only if
	//createEmrgRange() succeeds.

	ScheduleEmrgRecord semrg = new ScheduleEmrgRecord();

	// The range is validated before any write, so an invalid range returns false without creating
	// either a day or an emergency record.
	SlotRange sr = createEmrgRange();
	if (sr == null) return false;

        semrg.scheduleDayId = findOrCreateDay();
        semrg.patientId = patientId;
        semrg.notes = notes;
	semrg.slotStart = String.valueOf(sr.slotStart);
	semrg.slotEnd = String.valueOf(sr.slotEnd);

        semrg.create();

	return true;
    }
    
    public static boolean destroy(String emrgId) throws Exception
    {
	ScheduleEmrgRecord semrg = new ScheduleEmrgRecord();
	if (!semrg.readById(emrgId)) return false;
	
	semrg.destroyById(emrgId);
	return true;
    }

    public boolean read(String emrgId) throws Exception
    {
	ScheduleEmrgRecord semrg = new ScheduleEmrgRecord();
	ScheduleDayRecord sday = new ScheduleDayRecord();
	if (!semrg.readById(emrgId)) return false;

	sday.readById(semrg.scheduleDayId);

	this.emrgId = semrg.scheduleEmrgId;
	this.doctorId = sday.doctorId;
	this.patientId = semrg.patientId;
	this.notes = semrg.notes;
	this.epochDay = Integer.parseInt(sday.epochDay);
	// Slot numbers are turned back into range values using the stored day's slot size; with
	// slotSize 900, slotStart 36 gives rangeStart 32400.
	this.rangeStart = Integer.parseInt(semrg.slotStart) *
	    Integer.parseInt(sday.slotSize);
	this.rangeEnd = Integer.parseInt(semrg.slotEnd) *
	    Integer.parseInt(sday.slotSize);

	return true;
    }

    /**
     * Moves the record to the day matching the current doctorId and epochDay, created if missing
     * as in create(). patientId is left unchanged.
     */
    public boolean update() throws Exception
    {
	ScheduleEmrgRecord semrg = new ScheduleEmrgRecord();
	ScheduleDayRecord oldSday = new ScheduleDayRecord();

	// The range is checked before the record is read, so an invalid range returns false even when
	// emrgId exists.
	SlotRange sr = createEmrgRange();
	if (sr == null) return false;

	if (!semrg.readById(this.emrgId)) return false;
	oldSday.readById(semrg.scheduleDayId);

	semrg.scheduleDayId = findOrCreateDay();
        semrg.notes = notes;
	semrg.slotStart = String.valueOf(sr.slotStart);
	semrg.slotEnd = String.valueOf(sr.slotEnd);

	semrg.writeById(emrgId);

	return true;
    }

    /**
     * Returns the id of the schedule day for this doctor and epochDay, created with the doctor's
     * slot size if missing.
     */
    private String findOrCreateDay() throws Exception
    {
	ScheduleDayRecord sday = new ScheduleDayRecord();

	if (!sday.readByFilter(new String[][] {
			   {"doctorId", doctorId},
			   {"epochDay", String.valueOf(epochDay)} })) {
	    sday.doctorId = doctorId;
	    sday.epochDay = String.valueOf(epochDay);

	    DoctorRecord doc = new DoctorRecord();
	    doc.readById(doctorId);
	    sday.slotSize = doc.slotSize;
	    
	    sday.scheduleDayId = sday.create();
	}
	return sday.scheduleDayId;
    }

    /**
     * Converts rangeStart and rangeEnd to slot numbers, or returns null if either is outside its
     * bounds or not a multiple of the slot size. The slot size comes from DayInfo when it has an
     * entry for epochDay, and from the doctor record otherwise. With slotSize 900, rangeStart
     * 32400 and rangeEnd 36000 give slots 36 and 40, while rangeEnd 36100 gives null. A slot size
     * of 0 throws ArithmeticException at the modulo.
     */
    private SlotRange createEmrgRange() throws Exception
    {
	DayInfo[] infos = DayInfo.read(doctorId, epochDay, epochDay + 1);
	int slotSize;
	if (infos[0] == null) {
	    DoctorRecord doc = new DoctorRecord();
	    doc.readById(doctorId);
	    slotSize = Integer.parseInt(doc.slotSize);
	} else {
	    slotSize = infos[0].slotSize;
	}

	if ((rangeStart < 0) || (rangeStart > 86400) ||
	    (rangeStart % slotSize != 0)) return null;
	int sStart = rangeStart / slotSize;

	if ((rangeEnd <= rangeStart) || (rangeEnd > 86400) ||
	    (rangeEnd % slotSize != 0)) return null;
	int sEnd = rangeEnd / slotSize;

        SlotRange sr = new SlotRange();
        sr.slotStart = sStart;
        sr.slotEnd = sEnd;

        return sr;
    }

    private static class SlotRange
    {
	public int slotStart;
	public int slotEnd;
    }


}
