package net.bravidex.object;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import net.bravidex.database.DoctorRecord;
import net.bravidex.database.PatientRecord;

import org.apache.log4j.Logger;

public class PhoneHelper {
	static private Logger  logger = Logger.getLogger( PhoneHelper.class );
	
	public static String tokenCallURL;
	public static String tokenid;
	public static String calltimeout;
	public static String AppendVoIPServiceAddress;
	public static String isCallingTimeRestricted;
	
	public static String voxeoCPAMaxtime;
	public static String voxeoCPAMaxsilence;
	public static String voxeoCPARuntime;
	
	
	public static void readReminderSettings()
	{
		try {
			tokenCallURL = SettingsHelper.readString( "reminder.tokenCallURL", SettingsHelper.ReminderSettings );
			tokenid = SettingsHelper.readString( "reminder.tokenid", SettingsHelper.ReminderSettings );
			calltimeout = SettingsHelper.readString( "reminder.calltimeout", SettingsHelper.ReminderSettings );
			AppendVoIPServiceAddress = SettingsHelper.readString( "reminder.AppendVoIPServiceAddress", SettingsHelper.ReminderSettings );
			isCallingTimeRestricted = SettingsHelper.readString( "reminder.isCallingTimeRestricted", SettingsHelper.ReminderSettings );
			voxeoCPAMaxtime=SettingsHelper.readString( "voxeo-cpa-maxtime", SettingsHelper.PerformanceSettings );
			voxeoCPAMaxsilence=SettingsHelper.readString( "voxeo-cpa-maxsilence", SettingsHelper.PerformanceSettings );
			voxeoCPARuntime=SettingsHelper.readString( "voxeo-cpa-runtime", SettingsHelper.PerformanceSettings );		
		}catch(Exception e)
		{
			 logger.error( "Receiving exception \"" + e.getMessage() + "\" when loading info from ReminderSettings..." );
		}
		
	}
	 
	/**
	 * Remove all non-digit characters from the phone number
	 * @param String phone
	 * @return String removedphone is the phone number of at most 10 digits with the leading country code 1 removed
	 */
	 
	public static String removeNonDigit(String phone) {
		String removedphone = "";

		if(phone.length()==0){
			return removedphone;
		}
							
		for(int i=0,tot=phone.length();i<tot;i++){
			char c = phone.charAt(i);
			
			if(Character.isDigit(c))
				removedphone+=Character.toString(c);
		}
		logger.debug("Phone number length after remove non digit is :"+ removedphone.length());
		if (removedphone.length()==0) return removedphone;
		//remove country prefix
		if(removedphone.charAt(0) == '1' && removedphone.length()>10)
				removedphone = removedphone.substring(1, 11);
		logger.debug("Phone number length after remove long distance digit is :"+ removedphone.length());
		//limit the phone number to 10 digits
		if(removedphone.length()>10){
			removedphone = removedphone.substring(0,10);
		}
						
		return removedphone;
	}
	
	/**
	 * Normalize phone number to be only digits, no formatting
	 * 
	 * @param String phone		The phone number to normalize
	 * @param boolean strictflag
	 * 	If true, fail on any non-digit character left after removing non-digits
	 * 	If false, skip non-digit characters and continue
	 * @return String normalpn	The normalized phone number, or null if normalizing failed
	 */
	
	
	public static String normalize(String phone, boolean strictFlag) {
		phone=PhoneHelper.removeNonDigit(phone);
		logger.debug("Request to normalize phone number: \"" + phone + "\", strict: " + (strictFlag ? "true" : "false"));
		
		// Keep only the digits
		String normalpn = "";
		for(int i=0,tot=phone.length();i<tot;i++){
			char c = phone.charAt(i);
			
			if(Character.isDigit(c)) {
				normalpn+=Character.toString(c);
			}
			
			else if (strictFlag) {
				// Strict mode: only accept numbers
				logger.debug("Phone number normalization failed: found a non-digit character " +
					"and strict flag is set");
				return null;
			}
		}
		
		// Strip off 1st digit if it is country code
		if(normalpn.startsWith("1"))
			normalpn = normalpn.substring(1);
						
		// If 10-digit, fail if first char is '0'
		if (normalpn.length() == 10 && normalpn.charAt(0) == '0') {
			logger.debug("Phone number normalization failed: length is 10 characters and first character is '0'");
			return null;
		}
		
		// Only 7 or 10 digit phone numbers are accepted
		int pnlen = normalpn.length();
		if (pnlen != 7 && pnlen != 10) {
			logger.debug("Phone normalization failed: bad phone number length");
			return null;
		}
		
		logger.debug("Normalized phone number: \"" + normalpn + "\"");
		return normalpn;
	}
		
	/**
	 * @param String [][] calls in the arrays of Strings[0] for variable names and Strings[1] for variable value
	 * @return String [][] call which takes the input calls and append the parameters needed for: voxeo-cpa-maxtime, voxeo-cpa-maxsilence, voxeo-cpa-runtime
	 * @param String[][] calls
	 * @return array of arrays of strings, the 2nd dimension of the array must have two values at least 0 and 1 respectively for the name and value
	 * of each request item
	 */
	public static String [][] appendVoxeoCPAParameters(String [][] calls)
	{	
		
		String [][]call = new String[calls.length +4][2];
		try {
			
			for (int i=0;i<calls.length;i++ ){
				call[i][0]=calls[i][0];
				call[i][1]=calls[i][1];
			}
			
			call[calls.length][0]="voxeo-cpa-maxtime";
			call[calls.length][1]=PhoneHelper.voxeoCPAMaxtime;
			call[calls.length+1][0]="voxeo-cpa-maxsilence";
			call[calls.length+1][1]=PhoneHelper.voxeoCPAMaxsilence;
			call[calls.length+2][0]="voxeo-cpa-runtime";
			call[calls.length+2][1]=PhoneHelper.voxeoCPARuntime;
			call[calls.length+3][0]="cpa.version";
			call[calls.length+3][1]="2.0";
			return call;
		}catch(Exception e)
		{
			logger.debug("Catch exception in PhoneHelper.appendVoxeoCPAParameters()"+e.getMessage() + "\"");
			return null;
		}
		
		
	}

	/**
	 * HTTP GET the supplied URL to make a call
	 * @param url URL to GET
	 * @param calls array of arrays of strings, the 2nd dimension of the array must have two values at least 0 and 1 respectively for the name and value
	 * of each request item
	 * @return result string
	 */

	public static String call(String url, String[][] calls) {
		
		String orgUrl = url;	
		calls = appendVoxeoCPAParameters(calls);	
		if (calls.length != 0) 
		{ 	// encode the calls! A null value, such as a number that didn't normalize, is sent empty.
			url += "?" + URLEncoder.encode(calls[0][0]) + "=" + URLEncoder.encode(calls[0][1] == null ? "" : calls[0][1]);
			for(int i=1; i<calls.length; i++) {
				url += "&" + URLEncoder.encode(calls[i][0]) + "=" + URLEncoder.encode(calls[i][1] == null ? "" : calls[i][1]);
			}
		}
		
		// the query string carries the token, so only the base URL is logged
		logger.debug("Connection to URL: \"" + orgUrl + "\"");
		HttpURLConnection con;
		try {
			URL target = new URL(url);
			con = (HttpURLConnection)target.openConnection();
			con.setRequestMethod("GET");
			con.connect();
		}
		catch(Exception e){
			logger.error( "Receiving exception \"" + e.getMessage() + "\" when phone helper call() ..." );
			
			return "failure: phone helper";
		}
		
		// Read data from server
		String result = getCallResult(con);
		
		// Done processing
		con.disconnect();
		return result;
	}
	
	private static String getCallResult(HttpURLConnection con) {
		try {
			logger.debug("HTTP response: " + 
				con.getResponseCode() + " " + con.getResponseMessage());
			
			BufferedReader br = new BufferedReader(
				new InputStreamReader(con.getInputStream()));
			
			String inputLine = br.readLine();
			logger.error("Result is: " + 
				(inputLine != null ? "\"" + inputLine + "\"" : "null"));
			return inputLine;
		}
		catch(IOException e) {
			logger.error("Receiving exception \"" + e.getMessage() + "\" when reading the call result");
			return null;
		}
	}
	
	
	/**
	 * Make call to doctor's cancel an appointment
	 * @param patient
	 * @param doctor
	 * @param apptInfo
	 * @return result string of the call
	 */
	
	public static String callForCancelAppt(PatientRecord patient, DoctorRecord doctor, AppointmentInfo apptInfo)
	{
		//read in the reminder settings first
		readReminderSettings();
		String numberToDial = PhoneHelper.normalize(patient.phone, false);
		if (numberToDial == null) return "failure: bad phone number";
		numberToDial=numberToDial.concat(AppendVoIPServiceAddress);
		String patientName="";
		String doctorName="";
		String callType = "doctorCancelAppt"+patient.language;
		
		if (doctor.calledAs.equalsIgnoreCase("none"))
			doctorName=doctor.businessName.replace('\'','s');
		else
			doctorName=doctor.calledAs +" "+doctor.lastName.replace('\'', 's');
		logger.debug("callType is: "+callType);
		patientName = patient.firstName.replace('\'', 's')+" "+ patient.lastName.replace('\'', 's');
		
		String calls[][]= { {"tokenid", tokenid},
							{"calltimeout", calltimeout},
							{"numbertodial", numberToDial},
							{"callerid", PhoneHelper.normalize(doctor.bizPhone, false)},
							{"callType", callType},
							{"patientName", patientName},
							{"patientId", patient.patientId},
							{"apptId", apptInfo.apptId},
							{"apptDate", String.valueOf(apptInfo.epochDay)},
							{"apptTime",String.valueOf(apptInfo.rangeStart)},
							{"notes",PhoneHelper.normalize(doctor.bizPhone, false)},
							{"cancelOnReminder", "false"},
							{"doctorId", doctor.doctorId},
							{"doctorName",doctorName}};
		return PhoneHelper.call(tokenCallURL, calls);
	}
	
	/**
	 * Return whether or not a call was successful.
	 * @param String - input of the result of the call
	 * @return true - call was successful, false - call failed
	 */
	
	public static boolean isCallSuccessful(String callResult)
	{
		logger.info("isCallSuccessfull() input string callResult is: "+ callResult);
		boolean isSpacePresent=false;
		
		if (callResult ==null)
		{	
			return false;
		}
			
		try {
			if (callResult.substring(0, 7).equalsIgnoreCase("success"))
			{
				return true;
			}
			//check for a space inside of input string
			if (callResult.indexOf(" ")>0)
			{
				isSpacePresent = true;
			}
			if (callResult.length()>28 && isSpacePresent==false)
			{
				return true;
			}
		
		}catch(Exception e)
		{
			logger.error("Catch exception in PhoneHelper.isCallSuccessful()"+e.getMessage() + "\"");
			return false;
		}
		
		return false;	
	}
}
