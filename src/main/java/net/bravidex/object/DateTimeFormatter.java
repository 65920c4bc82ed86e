/*
 * Converts date and time strings between the voice-dialog (VXML), database, GUI and Access-style
 * formats. Each method parses its input with one SimpleDateFormat and formats the resulting Date
 * with another, and the formatters are static fields shared by all calls. The VXML time methods
 * first map the trailing a, p or h marker to an AM/PM or 24-hour pattern. The three formats
 * without private are also visible to other classes in the package.
 */
package net.bravidex.object;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Change date and time format between GUI, DB and VXML formats
 *
 */
public class DateTimeFormatter {

	/**
	 * VXML times are four digits followed by a marker: hhmma reads 12-hour times once AM or PM is
	 * appended, and kkmm reads 24-hour times.
	 */
	private static SimpleDateFormat vxmlTimeFormat = new SimpleDateFormat("hhmma");
	private static SimpleDateFormat vxmlTimeFormatH = new SimpleDateFormat("kkmm");
	static SimpleDateFormat sqlTimeFormat = new SimpleDateFormat("h:mm a");
	static SimpleDateFormat sqlDateFormat = new SimpleDateFormat("MMMMMMMMMM d, yyyy");
	private static SimpleDateFormat monthFormat = new SimpleDateFormat("MMMMMMMMMM, yyyy");
	private static SimpleDateFormat shortMonthFormat = new SimpleDateFormat("MMMMMMMMMM");
	private static SimpleDateFormat msAccessFormat = new SimpleDateFormat("EEEEEEEEE, MMMMMMMMMM d, yyyy, h:mm a");
	private static SimpleDateFormat guiFormat = new SimpleDateFormat("MMMMMMMMMM d, yyyy, h:mm a");
    
	static SimpleDateFormat msAccessShortDateFormat = new SimpleDateFormat("M/d/yyyy");
	private static SimpleDateFormat msAccessMediumTimeFormat = new SimpleDateFormat("h:mm a");
	
    private static SimpleDateFormat dialogDateFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy");
    private static SimpleDateFormat dialogShortDateFormat = new SimpleDateFormat("EEEE, MMMM dd,");
    private static SimpleDateFormat dialogTimeFormat = new SimpleDateFormat("h:mm a");
	private static SimpleDateFormat vxmlDateFormat = new SimpleDateFormat("yyyyMMdd");
	
	private static SimpleDateFormat dialogDateTimeFormat = new SimpleDateFormat("h:mm a EEEE, dd MMMM, yyyy");
	
	private int getStringInt(String s)
	{
	    return Integer.parseInt(s);
	}
	
	/**
	 * Parsing with a ParsePosition does not throw; on input that does not match the pattern it
	 * returns null, and format(null) then throws NullPointerException. The other ParsePosition
	 * methods below behave the same way.
	 */
	public static String guiToMSAccessFormat(String input) {
		
		ParsePosition pp = new ParsePosition(0);
		Date d = guiFormat.parse(input, pp);
		
		return msAccessFormat.format(d);
	}

	
	/**
	 * Reads yyyyMMdd and writes the full month name, day and year.
	 */
	public static String dateToSqlFormat(String vxmlDate) {
		
		ParsePosition pp = new ParsePosition(0);
		Date d = vxmlDateFormat.parse(vxmlDate, pp);
		return sqlDateFormat.format(d);
	}
	
    public static String formatDateTimeToDialog(Date date) {
        return dialogDateTimeFormat.format(date);
    }
    
    // Convert vxmlTime to sqlTime format 
    public static String vxmlToMediumTime(String vxmlTime) {
    	
    	Date d = null;
		ParsePosition pp = new ParsePosition(0);
    	try {
				
    	// Only the first four characters are kept, e.g. "0930a" becomes "0930AM" and formats as
    	// "9:30 AM".
    	if (vxmlTime.endsWith("a")){
    		
    		String dateTimeStr = vxmlTime.substring(0, 4).concat("AM");
    		d = vxmlTimeFormat.parse(dateTimeStr);
    	}

    	if (vxmlTime.endsWith("p")){
        		
        		String dateTimeStr = vxmlTime.substring(0, 4).concat("PM");
            	d = vxmlTimeFormat.parse(dateTimeStr);
        }
    	// "1415h" parses as 24-hour time and formats as "2:15 PM".
    	if (vxmlTime.endsWith("h")){
    		
    		String dateTimeStr = vxmlTime.substring(0, 4);
        	d = vxmlTimeFormatH.parse(dateTimeStr);
    	}
			// If the string ends in none of a, p or h, d is still null here, and format throws
			// NullPointerException, which the catch below does not handle.
			return sqlTimeFormat.format(d);
    	} catch (ParseException e) {
			e.printStackTrace();
		}
    	
    	// Reached only after a ParseException, which is printed.
    	return null;
    	
    }
    
    public String vxmlToMSAccessMediumTime(String vxmlTime) {
        String dateTime = "";
    	String pattern = "";
		
		ParsePosition pp = new ParsePosition(0);
		
		// The fifth character is the marker; "?" means no AM or PM was given.
		String ap = vxmlTime.substring(4,5);
		if(ap.equalsIgnoreCase("?"))
		{
			String hhString = vxmlTime.substring(0,2);
			String mmString = vxmlTime.substring(2,4);
			
			int inthh = getStringInt(hhString);
			
			 
			// Hours 7 to 11 are taken as morning, and 12 and 1 to 6 as afternoon; hours above 12
			// are reduced, e.g. "0830?" gives "8:30 AM", "0330?" gives "3:30 PM" and "1545?" gives
			// "3:45 PM". Hour 0 matches no branch and keeps "?" as its suffix.
			if (inthh >=7 && inthh<=11){ap="AM";}
			else if(inthh==12){ap="PM";}
			else if(inthh >12){inthh=inthh-12;ap="PM";}
			else if(inthh >=1 && inthh < 7){ap="PM";}
			// Built straight from the digits, so the minutes are copied as given and the hour has
			// no leading zero.
			return String.valueOf(inthh).concat(":").concat(mmString).concat(" ").concat(ap);
		}
		else
		{
			    if(ap.equalsIgnoreCase("a")) {
				pattern = "hhmm a";
				dateTime = vxmlTime.substring(0, 4).concat(" AM");
			} else if(ap.equalsIgnoreCase("p")) {
				pattern = "hhmm a";
				dateTime = vxmlTime.substring(0, 4).concat(" PM");
			} else if(ap.equalsIgnoreCase("h")) {
				pattern = "HHmm";
				dateTime = vxmlTime.substring(0, 4);
			}
		}
	
	
		// A marker other than a, p, h or ? leaves both pattern and text empty, so parse yields
		// null.
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat(pattern);
		Date d = dateTimeFormat.parse(dateTime, pp);
		
		return msAccessMediumTimeFormat.format(d);
    }
    
    public String vxmlToMSAccessShortDate(String vxmlDate) {
    	Calendar gc = new GregorianCalendar();
    	gc.setTime(new Date());
    	String dateString;
    	
    	// if year is a question mark, replace with the current year
    	if (vxmlDate.substring(0, 4).equalsIgnoreCase("????")) {

    		// "????MMdd" gets the current year from the system clock placed in front of its month
    		// and day.
    		dateString= String.valueOf(gc.get(Calendar.YEAR)).concat(vxmlDate.substring(4, 8));
    	}
    	else {
    		dateString=vxmlDate;
    	}
    	
    	ParsePosition pp = new ParsePosition(0);
		Date d = vxmlDateFormat.parse(dateString, pp);
		
		// Output is M/d/yyyy without leading zeros.
		return msAccessShortDateFormat.format(d);
    }
    
    
	public String dialogToMSAccessShortDate(String longDate) {
		ParsePosition pp = new ParsePosition(0);
		// Expects the full weekday, month name, two-digit day and year form, as in the sample
		// string in main.
		Date d = dialogDateFormat.parse(longDate, pp);
		
		return msAccessShortDateFormat.format(d);
		
	}
	
	public String msAccessShortDateToVxml(String shortDate) {
		ParsePosition pp = new ParsePosition(0);
		Date d = msAccessShortDateFormat.parse(shortDate, pp);
		
		return vxmlDateFormat.format(d);
	}
	
	public String msAccessShortDateToDialog(String shortDate) {
		ParsePosition pp = new ParsePosition(0);
		Date d = msAccessShortDateFormat.parse(shortDate, pp);
		
		return dialogDateFormat.format(d);
	}

	public String dialogToVXMLDate(String strDate)
	{
		ParsePosition pp  = new ParsePosition(0);
		Date d = dialogDateFormat.parse(strDate,pp);
		return vxmlDateFormat.format(d);
	}

	public String getMonthFromDialogDate(String strDialogDate){
	   
		ParsePosition pp = new ParsePosition(0);
		Date d = dialogDateFormat.parse(strDialogDate,pp);
		return monthFormat.format(d);
	}

    public String getShortMonthFromDialogDate(String strDialogDate){
	   
		ParsePosition pp = new ParsePosition(0);
		Date d = dialogDateFormat.parse(strDialogDate,pp);
		return shortMonthFormat.format(d);
	}

    
    
    /**
     * @param args
     */
    public static void main(String[] args) {
        // Only parses the sample string; the result is not printed.
        DateTimeFormatter f = new DateTimeFormatter();
	 f.getMonthFromDialogDate("Wednesday, April 21, 2004");
	 return;
    }
}
