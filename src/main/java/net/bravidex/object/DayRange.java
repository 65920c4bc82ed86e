package net.bravidex.object;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Vector;

import net.bravidex.database.DoctorRecord;
import net.bravidex.database.SqlQuery;

import org.apache.log4j.Logger;

// DayRange
//
// This is intended to be a local use object. It queries database, constructs
// a DayInfo object, and allows a range to be "selected" with rangeAdd() and
// rangeRemove() which will then modify the underlying object.
// Booked appointments within the selected ranges can be found with findAffectedAppointments().
public class DayRange implements Serializable
{
	private static Logger logger = Logger.getLogger(DayRange.class);
	
    /**
     * dayInfo and map use the same slot numbering, so map[n] is slot n of the day.
     */
    private String doctorId;
    private DayInfo dayInfo;
    private boolean dayExists;
    /**
     * true marks a selected slot; update() applies the chosen open state only to selected slots.
     */
    private boolean map[];

    /////////////////////////////////////////////////////////////////////////////////////////
    // constructor
    //
    // Instantiate object for a specific day.
    // All this will do is create map[] of size 24*60*60/slotSize.
    // false is "unselected", true is "selected".
    public DayRange(DoctorRecord dr_, int epochDay_)
    	throws Exception
    {
        doctorId = dr_.doctorId;
        // Fetch Day Information. If the day doesn't exist yet, a dummy record is made
        // with the doctor's slot size.
        DayInfo dayInfoArray[] = DayInfo.read (doctorId, epochDay_, epochDay_+1);             // plus one
        // dayExists later decides whether update() calls write() or create().
        if (dayInfoArray[0] != null)
        {
            dayInfo = dayInfoArray[0];
            dayExists = true;
        }
        else
        {
            // The dummy day uses the doctor's current slot size, which create() also stores for a
            // new day.
            dayInfo = new DayInfo(epochDay_, Integer.parseInt(dr_.slotSize));       // make dummy record
            dayExists = false;
        }
        map = new boolean [24*60*60/dayInfo.slotSize];
        for (int n = 0; n < map.length; ++n)
            map[n] = false;
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // rangeAdd()
    //
    // Marks a range as "added", meaning they are to be marked as still open.
    public void rangeAdd(int slotStart_, int slotEnd_)
    {
        // Selects the slots; update() then sets them to the state its argument gives.
        rangeModify (slotStart_, slotEnd_, true);
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // rangeRemove()
    //
    // Marks a range as "removed", meaning they are to be marked as no longer open.
    public void rangeRemove(int slotStart_, int slotEnd_)
    {
        // Clears the selection for these slots, so update() leaves them as they are stored.
        rangeModify (slotStart_, slotEnd_, false);
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////
    // rangeModify()
    //
    // Converts the given offsets into map[] slots, rounding the end up to the next slot.
    private void rangeModify(int slotStart_, int slotEnd_, boolean open_)
    {
        // Arguments are offsets in slotSize units, not slot numbers. The start rounds down and the
        // end rounds up, e.g. slotSize 900, start 1000 and end 2000 select slots 1 and 2.
        int mapSlotStart = slotStart_/dayInfo.slotSize;
        int mapSlotEnd = slotEnd_/dayInfo.slotSize + ((slotEnd_ % dayInfo.slotSize) != 0 ? 1 : 0);
        for (int n = mapSlotStart; n < mapSlotEnd; ++n)
            map[n] = open_;
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // findAffectedAppointments()
    //
    // Returns the ids of appointments that overlap a selected slot.
    public String[] findAffectedAppointments()
    {
        // An appointment is returned once if any of its slots is selected.
        Vector<String> apptIds = new Vector<String>();

        for (int n = 0; n < dayInfo.rangesAppt.length; ++n)
        {
            if (isAffected (dayInfo.rangesAppt[n].slotStart, dayInfo.rangesAppt[n].slotEnd))
            {
                apptIds.add(String.valueOf(dayInfo.rangesAppt[n].apptId));
            }
        }
        
        String apptIdArr[] = new String [apptIds.size()];
        for (int n = 0; n < apptIdArr.length; ++n)
            apptIdArr[n] = apptIds.get(n);
        return apptIdArr;
    }
    
    public String[] findAffectedEmergency()
    {
    	// This looks at today's emergency entries for the doctor, not at dayInfo.epochDay or the
    	// selected slots.
    	int epochDay_today = TimeHelper.currentEpochDay();
    	try
    	{
    		// Emergency entries of this doctor for today
    		String[][] rows = SqlQuery.query(
    				"SELECT scheduleEmrgId "
    				+ "FROM scheduleEmrg "
    				+ "INNER JOIN scheduleDays USING (scheduleDayId) "
    				+ "WHERE doctorId='" + SqlQuery.escape(doctorId) + "' "
    				+ "AND "
    				+ "epochDay='" + SqlQuery.escape(String.valueOf(epochDay_today)) + "' "
    				+ "ORDER BY slotStart");
    		logger.debug("search find..." + rows.length + " affected scheduleEmrgIds.. \n");
    		
    		String[] apptIdArr = new String [rows.length];
    		for (int n = 0; n < rows.length; ++n)
    		{
    			apptIdArr[n] = rows[n][0];
    		}
    		return apptIdArr;
    	}
    	catch(Exception ex)
    	{
    		// A failed query is reported as no affected entries instead of an exception.
    		logger.error("Receive an Exception when searching affected scheduleEmrgIds, assuming 0");
    		return new String [0];
    	}
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // isAffected()
    //
    // Any range with one selected slot is affected.
    private boolean isAffected(int slotStart_, int slotEnd_)
    {
        // Slot range is half-open, matching the RangeAppt and RangeOpen convention.
        for (int p = slotStart_; p < slotEnd_; ++p)
            if (map[p])
                return true;
        return false;
    }
    
    public int getEpochDay() { return dayInfo.epochDay; }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // update()
    //
    // Writes the changed dayInfo object into database, using the same instantiation,
    // which may already have done findAffected... operation on. 
    public void update(boolean open_)
    	throws Exception
    {
        // Rebuilds the open state from the stored ranges first, so unselected slots keep their
        // current state.
        boolean ncmap[] = new boolean [this.map.length];
        for (int n = 0; n < ncmap.length; ++n) 
        	ncmap[n] = false;
        
        for (int n = 0; n < dayInfo.rangesOpen.length; ++n)
        {
            for (int m = dayInfo.rangesOpen[n].slotStart; m < dayInfo.rangesOpen[n].slotEnd; ++m)
            {
                ncmap[m] = true;
            }
        }
        
        // process appropriate items
        for (int n = 0; n < ncmap.length; ++n)
        {
            // Selected slots become open when open_ is true and closed when it is false.
            if (this.map[n] == true)
            	ncmap[n] = open_;
        }
        
        LinkedList<DayInfo.RangeOpen> ll = new LinkedList<DayInfo.RangeOpen>();
        // Collapses the map back into maximal open runs, e.g. open slots 2, 3 and 5 give ranges
        // 2..4 and 5..6.
        for (int n = 0; n < ncmap.length;)
        {
            if (ncmap[n])               // beginning of 'open' range
            {
            	int endRange = n+1;
                while (endRange < ncmap.length && ncmap[endRange] == true)
                	endRange++;
                
                DayInfo.RangeOpen rangeOpen = new DayInfo.RangeOpen();
                rangeOpen.slotStart = n;
                rangeOpen.slotEnd = endRange;
                ll.add(rangeOpen);
                n = endRange;
            }
            else
                ++n;
        }
        // dayExists is never changed after construction. create() also handles a day that already
        // exists, so a repeated update() on a new day still works.
        dayInfo.rangesOpen = ll.toArray(new DayInfo.RangeOpen[0]);
        
        // check if day exists in database
        if(dayExists == true)
        	dayInfo.write(doctorId);
        else
        	dayInfo.create(doctorId);
    }
    
    /////////////////////////////////////////////////////////////////////////////////////
    // getDayInfo()
    //
    // Shouldn't need this unless there are more things in DayInfo that we can't abstract away.
    public DayInfo getDayInfo() { return dayInfo; }
    
    private static class SlotRange
    {
        public int slotStart;
        public int slotEnd;
        public SlotRange (int slotStart_, int slotEnd_)
        {
            slotStart = slotStart_;
            slotEnd = slotEnd_;
        }
    }
}
