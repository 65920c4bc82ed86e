/*
 * Builds the daily list of patient callbacks from the database and prunes old ones.
 * getDoctorsAndScheduleList finds the previous day's schedule days whose doctors take callbacks
 * and that are not yet processed. Each returned doctorId/scheduleDayId pair is meant for
 * addCallBackRecords, which writes one scheduleCallBack row per qualifying appointment and then
 * flags the day so the first query no longer returns it. isApptNoShow is the per-appointment
 * filter used in that loop, and deleteCallBackRecords separately removes callbacks more than three
 * days past. All days are integer epoch days taken from TimeHelper at call time.
 */
package net.bravidex.object;

import net.bravidex.database.CallRecord;
import net.bravidex.database.ScheduleCallBackRecord;
import net.bravidex.database.SqlQuery;

import org.apache.log4j.Logger;

/**
 * conversation on ScheduleDays, ApptProfile, Patient and ScheduleCallBack
 *
 */
public class CallBackHelper  {
	
	private static Logger logger = Logger.getLogger( CallBackHelper.class );
	
    /**
     * Returns rows of [doctorId, scheduleDayId], and an empty array when nothing is pending. Only
     * the day before today qualifies: today 19000 selects epochDay '18999', so a day not processed
     * then is not picked up on a later day.
     */
    public static String[][] getDoctorsAndScheduleList() throws Exception {

   		int thisEpochDay = TimeHelper.currentEpochDay();
    	
    	String[][]rtn = SqlQuery.query("SELECT doctors.doctorId, scheduleDayId " + 
    			"FROM scheduleDays INNER JOIN doctors USING (doctorId) " + 
    			"WHERE " + 
    			SqlHelper.searchTerm("hasCallBack", "1") + " AND " + 
    			SqlHelper.searchTerm("callBackScheduled", "0") + " AND "  + 
    			"epochDay='" + SqlQuery.escape(String.valueOf(thisEpochDay - 1)) + "' ");
    	
    	System.out.println("search find..." + rtn.length + " rows of doctor for callBack schedule \n");
    	
    	return rtn;
    	
    }
    
    
    /**
     * Generate scheduleCallBack records for DoctorId and scheduleDayId pair
     * 
     * @param doctorId
     * @param scheduleDayId
     * @throws Exception
     */
    public static int addCallBackRecords(String doctorId, String scheduleDayId) throws Exception {
     
    	// Read once so the no-show check and every callback day in this run use the same value.
    	int thisEpochDay = TimeHelper.currentEpochDay();
    	
    	// Each row is [patientId, apptProfileId, callBackIndays], and the offset column comes from
    	// the joined appointment profile.
    	String[][]apptList = SqlQuery.query("SELECT patientId, scheduleAppt.apptProfileId, callBackIndays " + 
    			"FROM scheduleAppt INNER JOIN apptProfile USING (apptProfileId) " + 
    			"WHERE doctorId='" + SqlQuery.escape(doctorId) + "' AND " + 
    			SqlHelper.searchTerm("hasCallBack", "1") + " AND " + 
    			"scheduleDayId='" + SqlQuery.escape(scheduleDayId) + "' ");
    
    	// Starts at the appointment count and drops by one for each skipped row, so it ends as the
    	// number of callbacks actually created.
    	int requiredCallBacks = apptList.length;
    	
    	System.out.println("search find..." + requiredCallBacks + " rows of appts requires callback for doctor " + doctorId + " \n");
    	
    	// One record object is reused: each iteration overwrites all four fields before create(),
    	// so no values carry over between rows.
    	ScheduleCallBackRecord callbackRec = new ScheduleCallBackRecord();
    	
    	// generate scheduleCallBack points
    	
    	for (int i=0;i<apptList.length;i++)  {
    		
    		// check if a no show record exist epoch=epochDay(now) doctorId, patientId, callType=noShow
    		
    		boolean isNoShow = isApptNoShow(
    	        doctorId,
    	        apptList[i][0],
    	        String.valueOf(thisEpochDay));	
    		
    		String callOffset = apptList[i][2];
    		
    		// An empty offset means the profile sets no callback delay, and a recorded no-show
    		// cancels the callback; either one skips the row.
    		if (callOffset.length() > 0 && (!isNoShow)) {
    		
        		callbackRec.doctorId = doctorId;
        		// Callback day is today plus the offset, e.g. today 19000 and offset '7' give
        		// '19007'. A non-numeric offset throws here and ends the method before the day is
        		// flagged below.
        		callbackRec.epochDay = String.valueOf(thisEpochDay + Integer.parseInt(callOffset));
        		callbackRec.patientId = apptList[i][0];
        		callbackRec.apptProfileId = apptList[i][1];
        		
        		callbackRec.create();
        		
    		} else {
    			
    			// reduce required callback count by one
    			requiredCallBacks--;
    		}
    	}
    
    	System.out.println("Added..." + requiredCallBacks + " rows of appts requires callback for doctor " + doctorId + " \n");
    	
    	// Flagging happens only after the whole loop, even when no callbacks were created, so
    	// getDoctorsAndScheduleList does not select this day again.
    	SqlQuery.query("UPDATE scheduleDays SET callBackScheduled='1'" + 
    			"WHERE scheduleDayId='" + SqlQuery.escape(scheduleDayId) + "' ");

    	System.out.println("Mark scheduleDayId..." + scheduleDayId + " as has been scheduled for call back\n");
    	
    	return requiredCallBacks;
    }

    /**
     * check if appt record for doctorId, patientId and epochDay 
     * has a callType = noShow
     * 
     * @param doctorId
     * @param patientId
     * @param epochDay
     * @return
     * @throws Exception
     */
    public static boolean isApptNoShow(String doctorId, String patientId, String epochDay) throws Exception  {
        
    	boolean rtn;
    	
    	CallRecord callRec = new CallRecord();
    	
    	rtn = false;
    	
    	// True only when a CallRecord of type noShow exists for this doctor, patient and
    	// appointment day; a lookup error propagates to the caller.
    	if (callRec.readByFilter(new String[][] {
    	        {"doctorId", doctorId},
    	        {"patientId", patientId},
    	        {"apptEpochDay", epochDay},
    	        {"callType", "noShow"}
    			})) {
        	
        	rtn = true;
        	System.out.println("No show record is found for appt doctorId, patientId, and epochDay..." + 
        			doctorId + ", " + patientId + ", " + epochDay + " \n");
        	
        }
    	
    	return rtn;
    }
    
    /**
     * Delete scheduleCallBack records with epochDay less than 3 days before current Epochday
     * 
     * @return
     * @throws Exception
     */
    public static int deleteCallBackRecords() throws Exception {
    
   		int thisEpochDay = TimeHelper.currentEpochDay();
    	
    	// Rows are counted first because the DELETE gives back no count. Both statements use the
    	// same cutoff, e.g. today 19000 removes epochDay below '18997'.
    	String[][] rows = SqlQuery.query("SELECT scheduleCallBackId FROM scheduleCallBack" +
    			" WHERE epochDay <'" + SqlQuery.escape(String.valueOf(thisEpochDay - 3)) + "'");
    	
    	int rowCount = rows.length;
    	
    	SqlQuery.query("DELETE FROM scheduleCallBack" +
    			" WHERE epochDay < '" + SqlQuery.escape(String.valueOf(thisEpochDay - 3)) +"'");
    	

            System.out.println(rowCount + " old callback records on epochDay " + (thisEpochDay - 3) +
    	    		" has been deleted.\n");
    
    	// The count comes from the SELECT above, not from the delete itself.
    	return rows.length;
    }
    
}
