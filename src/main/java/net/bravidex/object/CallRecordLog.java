/*
 * Writes one or more rows to the callRecord table for each finished call. logCallRecord fills a
 * CallRecord from its arguments, adds the call day and end second from TimeHelper, and inserts it.
 * PatientDeleted calls are inserted directly, while other types first pass a duplicate check on
 * patientId, callStart and patientPhone. For calls with a transfer number, getCallDuration reads
 * the call length from the error event text, and one extra row is added at ten minutes plus one
 * per further ten. The result is a status string, "OK" or "Failure", rather than an exception.
 */
package net.bravidex.object;

import net.bravidex.database.CallRecord;

import org.apache.log4j.Logger;

/** 
 * this class log call record in callRecord table
 * 
 */
public class CallRecordLog {

	private static Logger logger = Logger.getLogger( CallRecordLog.class );
	
	private static String tokenCallURL;
	
	private static String tokenid;

	private static String resultURL;
	
	private static String  calltimeout; 
	
	
	    /**
	     * log call record to DB callRecord table
	     *
	     * only insert record when the record is not a duplicate record (check by patientId/callStart/patientPhone)
	     * 
	     * @param doctorId
	     * @param callType
	     * @param callStart
	     * @param patientPhone
	     * @param patientId
	     * @param transferredToPhone
	     * @param apptEpochDay
	     * @param apptStart
	     * @param errorEvent
	     * @param callResult
	     * @param gSyncFlag
	     * 
	     * @return status
	     */
	    public String logCallRecord(String doctorId, String callType, String callStart, String patientPhone, String patientId, String transferredToPhone, String apptEpochDay, String apptStart, String errorEvent, String callResult, String gSyncFlag){

			logger.debug("logCallRecord called with parameters... doctorId.. " + doctorId +
					" callType.. " + callType + " callStartTime.. " + callStart +
					" patientPhone.. " + patientPhone + " patientId.. " + patientId +
					" transferredToPhone.. " + transferredToPhone + " apptEpochDay.. " + apptEpochDay +
					" apptStartSecond.. " + apptStart + " errorEventLog.. " + errorEvent + 
					" callResult.. " + callResult);
			  
	    	// Returned unchanged when the record is judged a duplicate and nothing is written; any
	    	// exception in the body turns it into "Failure".
	    	String rtn = "OK";
	    	
			try  {
	        
	        CallRecord callRec = new CallRecord();

			// Set on every path, including PatientDeleted; the shorter overload passes "0".
			callRec.doneGsync = gSyncFlag;

	        // PatientDeleted rows skip the duplicate check and the empty-value defaults below, and
	        // leave patientId unset.
	        if (callType.equalsIgnoreCase("PatientDeleted"))  {

				callRec.doctorId = doctorId;
	        	
				callRec.patientPhone = patientPhone;
				callRec.transferredToPhone = transferredToPhone;
				callRec.apptEpochDay = apptEpochDay;
				callRec.apptStart = apptStart;
				
				
				callRec.callEpochDay = String.valueOf(TimeHelper.currentEpochDay());
				callRec.callStart = callStart;
				callRec.callEnd = String.valueOf(TimeHelper.currentEpochSecond());
				callRec.callType = callType;
				callRec.errorEventLog = errorEvent;
				callRec.callResult = callResult;
				
		        String newCallRecord =  callRec.create();
		        logger.debug("added call record with id .." + newCallRecord);

		        String loggingStatus = "OK";
		        
		        if ( newCallRecord == null)  {
		        	
		        	logger.error("Can not insert call record to DB...");
		        	loggingStatus = "Failure";
		        }

	     		return loggingStatus;
	        }
	        	    
	     	// check duplicate record check, only log to DB if this is not a dup
		      if ((callType.equalsIgnoreCase("cancelRecurrent")||(patientId.equalsIgnoreCase("0")))|| 
		      		(!callRec.readByFilter(new String[][] {
		              {"patientId", patientId},
		              {"callStart", callStart},
		              {"patientPhone", patientPhone}
		      			})) || callType.equalsIgnoreCase("cancelNoCall"))  {
		    
		      // Reached when the type is cancelRecurrent or cancelNoCall, the patient id is "0",
		      // or no row has the same patientId, callStart and patientPhone.
		      callRec.doctorId = doctorId;
		      callRec.patientPhone = patientPhone;
		      
		      // An empty id is checked as empty above, then stored as "0"; a call passed with "0"
		      // skips the duplicate check entirely.
		      if (patientId.length()==0) {
		      
		        	// no patient Id exist, just put 0
		        	callRec.patientId = "0";
		        	
		      } else  {
		        	callRec.patientId = patientId;
		      }

		        // An empty transfer number is stored as "none", but the extra-row test below still
		        // looks at the original argument.
		        if ((transferredToPhone.length())==0)  {
		        	callRec.transferredToPhone = "none";
	
		        } else  {
		        
		        	callRec.transferredToPhone = transferredToPhone;
		        }
		        callRec.apptEpochDay = apptEpochDay;
		        callRec.apptStart = apptStart;
		        callRec.callEpochDay = String.valueOf(TimeHelper.currentEpochDay());
		        callRec.callStart = callStart;
		        callRec.callEnd = String.valueOf(TimeHelper.currentEpochSecond());
		        callRec.callType = callType;
		        callRec.errorEventLog = errorEvent;
		        callRec.callResult = callResult;
		        
		        // For reminders, any result other than success, compared case-insensitively, is
		        // stored as "unanswered".
		        if (callType.equalsIgnoreCase("reminder") && (!callResult.equalsIgnoreCase("success")))
		        {
		     	   callRec.callResult = "unanswered";    //default answer is unanswered, 
		        }

		        String newCallRecord =  callRec.create();
		        logger.debug("added call record with id .." + newCallRecord);

		        String loggingStatus = "OK";
		        
		        // create() returning null means the insert failed; extra rows are only tried after
		        // the first insert succeeds.
		        if ( newCallRecord == null)  {
		        	
		        	logger.error("Can not insert call record to DB...");
		        	loggingStatus = "Failure";
		        }
		        else
		        {
			        //logging additional record for mutiple records if there is a dial appt and more than 10 minutes
			        int todialout_additionalnumber=0;
			        // Only transfer numbers longer than nine characters get duration-based extra
			        // rows.
			        if (transferredToPhone.length()>9)
			        {
			        	// check callDuration
			        	int callMinutes = getCallDuration(errorEvent);
			        	if(callMinutes >= 10)
			        	{
			        		// One extra row at ten minutes and one more per further full ten: 9
			        		// minutes gives 0, 10 or 19 give 1, 25 gives 1 + 15/10 = 2.
			        		todialout_additionalnumber = 1 + (callMinutes-10)/10 ; //need to set 10 minutes as a constant or configuration 

			        	}
			        	
			        	for(int ii=0;ii<todialout_additionalnumber;ii++)
			        	{
			         		
				 			// The same filled record is inserted again with only errorEventLog
				 			// changed, tagging each copy with its ordinal and the first row's id.
				 			callRec.errorEventLog = "over 10 minutes (" + String.valueOf(ii+1) + ")" + "_" + newCallRecord;
				        	
				 	        if ( callRec.create() == null)
				 	        {
				 	        	logger.error("Can not insert multiple call record to DB...");
				 	        	// A failed extra insert stops the loop but still reports "OK",
				 	        	// since the main row was already saved.
				 	        	return "OK";	// won't impact the original call log insert in case there are multiple record DB insert failed
				 	        }
				 	        
			        	}
			        	
			        } 

			        logger.debug("Saved " + (1+todialout_additionalnumber) + " call records to callRecord tbl...");
		        	
		        }

		     	return loggingStatus;


		      } else  {
		    	  
			        logger.debug("Duplicated Call record not saved into DB...");
		      }
		      return rtn;

		} catch (Exception e) {
			    	    
			logger.error("Receiving exception \"" + e.getMessage() + "\" in CallRecordLog...");
			rtn = "Failure";
		}
	    
	    return rtn;
	    
	    }
	    
	    /**
	     * Same as the full form with gSyncFlag "0".
	     */
	    public String logCallRecord(String doctorId, String callType, String callStart, String patientPhone, String patientId, String transferredToPhone, String apptEpochDay, String apptStart, String errorEvent, String callResult) {
	    	
	    	return logCallRecord(doctorId, callType, callStart, patientPhone, patientId, transferredToPhone,
	    			apptEpochDay, apptStart, errorEvent, callResult, "0");
	    }
	    
	    private int getCallDuration(String errorEventLog)
	    {
	    	// Returns whole minutes: the seconds between "_Duration_" and the next "." divided by
	    	// 60, e.g. "x_Duration_754.2" gives 754 / 60 = 12. The default 1 is kept when the
	    	// marker is missing or at index 0, and when parsing fails, for example a null log or
	    	// no "." after the marker, where substring with -1 throws and is caught.
	    	int rtn = 1; //default to be 1
	    	
	    	int index_start;
	    	
	    	try
	    	{
		    	index_start = errorEventLog.indexOf("_Duration_");
		    	logger.debug("index_start is  " + index_start);
		    	if(index_start > 0){
			    	// 10 is the length of "_Duration_", so this starts right after the marker.
			    	String callSeconds = errorEventLog.substring(index_start + 10);
			    	logger.debug("callSeconds is "+callSeconds);
			    	int length = callSeconds.indexOf(".");

					callSeconds = callSeconds.substring(0,length);
			    	
			    	rtn = Integer.parseInt(callSeconds)/60;
		    	}
		    	
		    	logger.debug("callMinutes is  " + rtn);
	
	    	}
	    	catch(Exception e)
	    	{
				logger.error("Receiving exception \"" + e.getMessage() + "\" in CallRecordLog getCallDuration()...");
	    	}
	    	return rtn;
	    }
	    
}
