package net.bravidex.object;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import net.bravidex.database.DoctorRecord;
import net.bravidex.database.ScheduleDayRecord;
import net.bravidex.database.ScheduleOpenRecord;
import net.bravidex.database.SqlQuery;

import org.apache.log4j.Logger;

/////////////////////////////////////////////////////////////////////////////
// DayInfo
//
// This object contains complete information about scheduling slots for a day.
// All the parameters are public so it can be passed around freely.
//
// Ranges are defined in terms of slot numbers.
//
// The methods here are for manipulating database and there is no slot allocation etc.
public class DayInfo implements Serializable
{
    /**
     * An open range covers slot numbers from slotStart up to but not including slotEnd, as
     * generateSlots() reads it.
     */
    public static class RangeOpen implements Serializable
    {
        public int slotStart;
        public int slotEnd;
    }
    
    public static class RangeFree implements Serializable
    {
        public int slotStart;
        public int slotEnd;
    }
        
    public static class RangeAppt implements Serializable
    {
        public int apptId;
        public int patientId;
        public int apptProfileId;
        public String notes;
        public boolean remSentPhone;
        public boolean remSentEmail;
        public int slotStart;
        public int slotEnd;
    }
    
    public static class RangeEmrg implements Serializable
    {
        public int emrgId;
        public int patientId;
        public String notes;
        public int slotStart;
        public int slotEnd;
    }

	private static Logger logger = Logger.getLogger(DayInfo.class);

    /**
     * Day number used as the scheduleDays.epochDay key; the query filters compare it as a decimal
     * string.
     */
    public int epochDay;
    /**
     * Seconds per slot; the day has 24*60*60/slotSize slots, e.g. 900 gives 96 slots numbered 0 to
     * 95.
     */
    public int slotSize;
    public RangeOpen rangesOpen[];
    public RangeAppt rangesAppt[];
    /**
     * Only mergeRanges() fills this in; a DayInfo built with the constructor keeps it empty until
     * then.
     */
    public RangeFree rangesFree[];          // to be calculated on read()
    public RangeEmrg rangesEmrg[];
    
    // Raw, unparsed database rows for one day.
    private static class DayInt
    {
        public int slotSize;
        /**
         * Column order is the SELECT list minus its first two columns, and mergeRanges() reads
         * them by position.
         */
        public String rows[][];                   // each row has the epochDay and slotSize columns stripped
    }
    
    public DayInfo(int epochDay_, int slotSize_)
    {
        epochDay = epochDay_;
        slotSize = slotSize_;
        // Start with empty arrays rather than null so generateSlots() and the write loops work on
        // a fresh object.
        rangesOpen = new RangeOpen [0];
        rangesAppt = new RangeAppt [0];
        rangesFree = new RangeFree [0];
        rangesEmrg = new RangeEmrg [0];
    }

    public int[] getArraySlots () { return generateSlots(); }

    /////////////////////////////////////////////////////////////////////////////////////
    // create() - create a new days schedule
    //
    // If the day doesn't exist yet, a scheduleDays record is created with the slotSize
    // from DoctorRecord. If it already exists, its old ScheduleOpen entries are wiped out.
    public void create (String doctorId_)
        throws Exception
    {
    	// An existing day keeps its stored slot size; unlike write(), this object's slotSize is
    	// not compared with it.
    	ScheduleDayRecord scheduleDayRecord = new ScheduleDayRecord();
        ScheduleOpenRecord scheduleOpen = new ScheduleOpenRecord();
        DoctorRecord doctorRecord;

        String scheduleDayId;

        // Check if day already exists
        if (!scheduleDayRecord.readByFilter
            (new String[][] {{"doctorId", doctorId_}, {"epochDay", String.valueOf(epochDay)}}))
        {
            // Create a new day. It will not exist.
            scheduleDayRecord.doctorId = doctorId_;
            scheduleDayRecord.epochDay = String.valueOf(epochDay);
            doctorRecord = new DoctorRecord();
            doctorRecord.readById(doctorId_);
            scheduleDayRecord.slotSize = doctorRecord.slotSize;
            
            logger.debug("cretaed new scheduleDayRecord for doctorId " + doctorId_ + " with epochDay " + scheduleDayRecord.epochDay + " with slotSize " + doctorRecord.slotSize);
            
            scheduleDayId = scheduleDayRecord.create();
        }
        else
        {
            scheduleDayId = scheduleDayRecord.scheduleDayId;
            scheduleOpen.destroyByFilter(new String[][] {{"scheduleDayId", scheduleDayId}});
        }

        // Now add all the records from rangeOpen[] into ScheduleOpen
        for (int n = 0; n < rangesOpen.length; ++n)
        {
        	// The same record object is refilled and created once per range, so each create() must
        	// insert a new row from the current fields.
        	scheduleOpen.scheduleDayId = scheduleDayId;
        	scheduleOpen.slotStart = String.valueOf(rangesOpen[n].slotStart);
        	scheduleOpen.slotEnd = String.valueOf(rangesOpen[n].slotEnd);
        	scheduleOpen.create();
        }
    }
    /////////////////////////////////////////////////////////////////////////////////////
    // write()
    //
    // Writes object to database
    // Wipes out all data in scheduleOpen for the day and writes rangesOpen[] again.
    // This does not touch currently booked appointments.
    public void write(String doctorId_)
        throws Exception                                // if update fails
    {
    	// The slot size check runs before anything is deleted, so a mismatch leaves the stored
    	// open ranges untouched.
    	ScheduleDayRecord scheduleDayRcd = new ScheduleDayRecord();
        ScheduleOpenRecord scheduleOpen = new ScheduleOpenRecord();

        // Read scheduleDay
        scheduleDayRcd.readByFilter
            (new String[][] {{"doctorId", doctorId_}, {"epochDay", String.valueOf(epochDay)}});
        if (scheduleDayRcd.scheduleDayId == null)
            throw new Exception("No schedule day");
        // verify that slot size hasn't changed.
        if (slotSize != Integer.parseInt(scheduleDayRcd.slotSize))
            throw new Exception("Bad slot size");
        
        //  Wipe out entire old ScheduleOpen entries the parent Doctor had remaining 
        scheduleOpen.destroyByFilter(new String[][] {{"scheduleDayId", scheduleDayRcd.scheduleDayId}});
        
        // Now add all the records from rangeOpen[] into ScheduleOpen
        for (int n = 0; n < rangesOpen.length; ++n)
        {
            scheduleOpen.scheduleDayId = scheduleDayRcd.scheduleDayId;
            scheduleOpen.slotStart = String.valueOf(rangesOpen[n].slotStart);
            scheduleOpen.slotEnd = String.valueOf(rangesOpen[n].slotEnd);
            scheduleOpen.create();
        }
    }
    
    /////////////////////////////////////////////////////////////////////////////////////
    // read()
    //
    // Reads from database.
    // returns null for any day that has no schedule day record.
    public static DayInfo[] read (String doctorId_, int epochDayFirst_, int epochDayLimit_)
        throws Exception
    {
        // epochDayLimit_ is exclusive; entry n is day epochDayFirst_+n, e.g. first 100 and limit
        // 103 give days 100, 101 and 102.
        final int numDays = epochDayLimit_-epochDayFirst_;
        
        DayInfo dayInfo [] = new DayInfo [numDays];
        DayInt rawOpen[] = readRawOpen (doctorId_, epochDayFirst_, epochDayLimit_);
        DayInt rawAppt[] = readRawAppt (doctorId_, epochDayFirst_, epochDayLimit_);
        DayInt rawEmrg[] = readRawEmrg (doctorId_, epochDayFirst_, epochDayLimit_);
        
        for (int n = 0; n < numDays; ++n)
        {
            dayInfo[n] = mergeRanges (epochDayFirst_+n, rawOpen[n],rawAppt[n], rawEmrg[n]);
        }

        return dayInfo;
    }
    
    /////////////////////////////////////////////////////////////////////////////////////
    // readRawOpen()
    //
    // Returns raw data -- simply reads open ranges and values from database.
    // Returned data is not parsed and is kept in String[][] format.
    private static DayInt[] readRawOpen (String doctorId_, int epochDayFirst_, int epochDayLimit_)
        throws Exception
    {
        // LEFT JOIN keeps a day with no open ranges as one row with null slot columns, so the day
        // is still found. ORDER BY slotStart keeps each day's ranges ascending, since
        // buildRawDays() preserves row order.
        String q = "SELECT epochDay, slotSize, slotStart, slotEnd"
                   + " FROM scheduleDays LEFT JOIN scheduleOpen USING (scheduleDayId)"
                   + " WHERE doctorId = '" + SqlQuery.escape(doctorId_) + "'"
                   + " AND "
                   + "epochDay >= '" + SqlQuery.escape(String.valueOf(epochDayFirst_)) + "'"
                   + " AND "
                   + "epochDay < '" + SqlQuery.escape(String.valueOf(epochDayLimit_)) + "'"
                   + " ORDER BY slotStart";
        
        return buildRawDays (q, epochDayFirst_, epochDayLimit_);
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // readRawAppt()
    //
    // See readRawOpen()
    private static DayInt[] readRawAppt (String doctorId_, int epochDayFirst_, int epochDayLimit_)
        throws Exception
    {
        // Columns after slotSize must stay in this order: mergeRanges() reads apptId at 0 through
        // slotEnd at 7.
        String q = "SELECT epochDay, slotSize,"
                   + " scheduleApptId, patientId, apptProfileId, notes, remSentPhone, remSentEmail,"
                   + " slotStart, slotEnd"
                   + " FROM scheduleDays LEFT JOIN scheduleAppt USING (scheduleDayId)"
                   + " WHERE doctorId = '" + SqlQuery.escape(doctorId_) + "'"
                   + " AND "
                   + "epochDay >= '" + SqlQuery.escape(String.valueOf(epochDayFirst_)) + "'"
                   + " AND "
                   + "epochDay < '" + SqlQuery.escape(String.valueOf(epochDayLimit_)) + "'"
                   + " ORDER BY slotStart";
        
        return buildRawDays (q, epochDayFirst_, epochDayLimit_);
    }
    
    /**
     * Same shape as readRawAppt(); mergeRanges() reads emrgId at 0 through slotEnd at 4.
     */
    private static DayInt[] readRawEmrg (String doctorId_, int epochDayFirst_, int epochDayLimit_)
    	throws Exception
	{
    	String q = "SELECT epochDay, slotSize,"
                 + " scheduleEmrgId, patientId, notes,"
                 + " slotStart, slotEnd"
                 + " FROM scheduleDays LEFT JOIN scheduleEmrg USING (scheduleDayId)"
                 + " WHERE doctorId = '" + SqlQuery.escape(doctorId_) + "'"
                 + " AND "
                 + "epochDay >= '" + SqlQuery.escape(String.valueOf(epochDayFirst_)) + "'"
                 + " AND "
                 + "epochDay < '" + SqlQuery.escape(String.valueOf(epochDayLimit_)) + "'"
                 + " ORDER BY slotStart";
    
    	return buildRawDays (q, epochDayFirst_, epochDayLimit_);		
	}
    


    /////////////////////////////////////////////////////////////////////////////////////
    // buildRawDays()
    //
    // Executes query which must contain:
    // * First column must contain epochDay.
    // * Second column must contain slotSize
    // * It is okay for query to yield nothing for a day. In this case that day is null.
    //
    // Returns a DayInt[] of known specified length, filling in with nulls where rows do not exist.
    private static DayInt[] buildRawDays (String query_, int epochDayFirst_, int epochDayLimit_)
        throws Exception
    {
        // Rows are grouped by the exact text of column 0. Lookup uses String.valueOf(day), so the
        // epochDay column must come back in that plain decimal form.
        String rows[][] = SqlQuery.query(query_);
        HashMap<String,LinkedList<String[]>> hm = new HashMap<String,LinkedList<String[]>>();

        // Move each row to correspond to its corresponding epochDay
        for (int n = 0; n < rows.length; ++n)
        {
            LinkedList<String[]> ll;

            if ((ll = hm.get(rows[n][0])) == null)
            {
                ll = new LinkedList<String[]>();
                hm.put(rows[n][0], ll);
            }

            // Appending keeps each day's rows in the order the query returned them.
            ll.add(rows[n]);
        }

        // Enumerate the days we now have HashMap entries for,
        // and assemble the actual DayInt objects
        DayInt dayInt [] = new DayInt [epochDayLimit_-epochDayFirst_];
        for (int n = 0; n < dayInt.length; ++n)
        {
            LinkedList<String[]> ll;

            if ((ll = hm.get(String.valueOf(n+epochDayFirst_))) != null)
                dayInt[n] = buildRawOneDay(ll);
            else
                dayInt[n] = null;                               // no matching days in query
        }
        return dayInt;
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // buildRawOneDay()
    //
    // See buildRawDays().
    private static DayInt buildRawOneDay (LinkedList<String[]> ll_)
    {
        // The list is never empty, because buildRawDays() creates a list only when it adds a row
        // to it.
        Iterator<String[]> it = ll_.iterator();
        String rows[] = it.next();
        LinkedList<String[]> ll = new LinkedList<String[]>();
        DayInt dayInt = new DayInt();
        
        // a null third column means the LEFT JOIN found no ranges for this day
        if (rows[2] != null)
        {
            // add first row, then the remaining ones
            ll.add(buildRawOneRange(rows));
            while (it.hasNext())
               ll.add(buildRawOneRange(it.next()));
        }
        
        // slotSize comes from the first row even when the day has no ranges, so an empty day still
        // has a valid slot size.
        dayInt.slotSize = Integer.parseInt(rows[1]);
        dayInt.rows = ll.toArray(new String[0][0]);
        return dayInt;
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // buildRawOneRange()
    //
    // Simply strips the first two columns.
    private static String[] buildRawOneRange (String row[])
    {
        String row2[] = new String[row.length-2];
        for (int i = 0; i < row2.length; ++i)
            row2[i] = new String(row[i+2]);
        return row2;
    }
    
    /////////////////////////////////////////////////////////////////////////////////////
    // mergeRanges()
    //
    // Converts DayInt arrays into a fully usable DayInfo object.
    private static DayInfo mergeRanges (int epochDay_, DayInt rawOpen_, DayInt rawAppt_, DayInt rawEmrg_)
    {
        // All three queries draw their days from the same scheduleDays filter, so a day is present
        // in all raw arrays or in none.
        if (rawOpen_ == null || rawAppt_ == null)       // XXX assumption that if one, both are null
            return null;

        DayInfo di = new DayInfo (epochDay_, rawOpen_.slotSize);

        RangeOpen open[] = new RangeOpen [rawOpen_.rows.length];
        for (int i = 0; i < open.length; ++i)
        {
            open[i] = new RangeOpen();
            open[i].slotStart = Integer.parseInt(rawOpen_.rows[i][0]);
            open[i].slotEnd = Integer.parseInt(rawOpen_.rows[i][1]);
        }
        di.rangesOpen = open;

        RangeAppt appt[] = new RangeAppt [rawAppt_.rows.length];
        for (int i = 0; i < appt.length; ++i)
        {
            appt[i] = new RangeAppt();
            appt[i].apptId = Integer.parseInt(rawAppt_.rows[i][0]);
            appt[i].patientId = Integer.parseInt(rawAppt_.rows[i][1]);
            appt[i].apptProfileId = Integer.parseInt(rawAppt_.rows[i][2]);
            appt[i].notes = rawAppt_.rows[i][3];
            // Only the string "1" counts as sent; any other value gives false.
            appt[i].remSentPhone = rawAppt_.rows[i][4].equals("1");
            appt[i].remSentEmail = rawAppt_.rows[i][5].equals("1");
            appt[i].slotStart = Integer.parseInt(rawAppt_.rows[i][6]);
            appt[i].slotEnd = Integer.parseInt(rawAppt_.rows[i][7]);
        }
        di.rangesAppt = appt;
        // Runs after open and appointment ranges are set and before emergencies; emergency ranges
        // never affect free ranges.
        di.updateFreeSlots();
        
        RangeEmrg emrg[] = new RangeEmrg[rawEmrg_.rows.length];
        for (int i = 0; i < emrg.length; ++i)
        {
        	emrg[i] = new RangeEmrg();
        	emrg[i].emrgId = Integer.parseInt(rawEmrg_.rows[i][0]);
        	emrg[i].patientId = Integer.parseInt(rawEmrg_.rows[i][1]);
        	emrg[i].notes = rawEmrg_.rows[i][2];
        	emrg[i].slotStart = Integer.parseInt(rawEmrg_.rows[i][3]);
        	emrg[i].slotEnd = Integer.parseInt(rawEmrg_.rows[i][4]);
        }
        
        di.rangesEmrg = emrg;
        return di;
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // updateFreeSlots()
    //
    // Converts rangesOpen[] and rangesAppt[] into rangesFree[].
    private void updateFreeSlots ()
    {
        // Free ranges are maximal runs of slots whose value is 0, e.g. [-1,0,0,5,0] gives free
        // ranges 1..3 and 4..5 (end exclusive).
        int s[] = generateSlots();
        LinkedList<RangeFree> freeList = new LinkedList<RangeFree>();
        for (int p = 0; p < s.length;)
        {
            if (s[p] == 0)              // is a free slot
            {
                int posLast = p+1;
                while (posLast < s.length && s[posLast] == 0)
                    ++posLast;
                RangeFree range = new RangeFree();
                range.slotStart = p;
                range.slotEnd = posLast;
                freeList.add (range);
                p = posLast;
            }
            else
                ++p;
        }
        rangesFree = freeList.toArray(new RangeFree[0]);
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // generateSlots()
    //
    // Generates array of integers where -1 is not open, 0 is open with no appointment,
    // any other value is the appointment id booked in that slot.
    private int[] generateSlots()
    {
        // Integer division drops any remainder of the day when slotSize does not divide 86400. A
        // range reaching past the last slot throws ArrayIndexOutOfBoundsException.
        int s[] = new int [24*60*60/slotSize];
        for (int n = 0; n < s.length; ++n)
            s[n] = -1;                                                  // not free, not appt
        for (int n = 0; n < rangesOpen.length; ++n)
            for (int m = rangesOpen[n].slotStart; m < rangesOpen[n].slotEnd; ++m)
                s[m] = 0;                                               // open, but not apointment
        // Appointments are written after open ranges, so they override them, and a booked slot
        // outside any open range still gets its appointment id.
        for (int n = 0; n < rangesAppt.length; ++n)
            for (int m = rangesAppt[n].slotStart; m < rangesAppt[n].slotEnd; ++m)
                s[m] = rangesAppt[n].apptId;                            // appointmentId
        
        return s;
    }
 
    /////////////////////////////////////////////////////////////////////////////////////
    // isEntireDayBlocked()
    //
    // true if no slot of the day is open or booked
    public boolean isEntireDayBlocked()
    {
    	// A slot counts as not blocked if it is open or booked, even when it is booked without
    	// being open.
    	int s[] = generateSlots();
    	
    	boolean isBlocked = true;
    	for (int n = 0; n < s.length; ++n)
    	{
    		if(s[n] != -1)
    		{
    			// Only the first slot that is not blocked is logged, because the loop stops there.
    			logger.info("slots " + n + " status " + s[n] + " and isBlocked is set to false" );
    			isBlocked = false;
    			break;
    		}
    	}
    	
    	//check if all slots are blocked
    	return isBlocked;
    }
}
