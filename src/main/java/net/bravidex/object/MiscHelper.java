/*
 * Static helpers for number and amount strings, text cleanup for JavaScript and text-to-speech
 * output, and a message about invalid appointment start times; each method stands alone and shares
 * only the class logger and the field label constants.
 */
package net.bravidex.object;

import java.text.DecimalFormat;

import org.apache.log4j.Logger;

public class MiscHelper {

    private static Logger logger= Logger.getLogger(MiscHelper.class);
    public static final String E_MAIL="E-mail";
    public static final String PHONE_NUMBER="Phone number";
    public static final String LAST_NAME="Last name";
    public static final String MIDDLE_NAME="Middle name";
    public static final String FIRST_NAME="First name";


    /**
     * Builds a pattern of formatLength '#' signs and sets the same minimum integer digits, so the
     * value is left-padded with zeros, e.g. formatInt(7,3) gives "007".
     */
    public static String formatInt(int value, int formatLength) {
        String pattern="";
        for(int i=0;i<formatLength;i++) pattern+="#";
        DecimalFormat df = new DecimalFormat(pattern);
        df.setMinimumIntegerDigits(formatLength);
        return(df.format(value));
    }

    public static int getStringInt(String s){
        return Integer.parseInt(s);
    }

    /**
     * Normalizes an amount to unsigned digits with at most two decimals, e.g. "1,234.567" loses
     * the comma and is cut to "1234.56".
     */
    public static String formalizeAmount(String s) throws Exception{
        logger.info("formalizeAmount...."+s);
        // The length check comes after the equals calls, so a null argument throws here.
        if(s.equals("0")||s.equals("0.0")||s.equals("0.00")||s.length()==0) return "0";
        s=removeChar(s,'+');
        s=removeChar(s,'-');
        s=removeChar(s,',');
        logger.debug("after sign removal ...."+s);
        String result=s;
        int dotIndex=result.indexOf(".");
        logger.debug("amount is "+result);
        logger.debug("dot index is "+dotIndex);
        
        // Without a dot, parseInt drops leading zeros, e.g. "007" becomes "7".
        if(dotIndex>0){
            if(dotIndex+3<result.length())
                result=result.substring(0,dotIndex+3);
        }else{
            result=Integer.toString(Integer.parseInt(result));

        }

        // Only a trailing dot makes this true, e.g. "12." (dot at 2, length 3) becomes "12.0".
        if(result.length()==dotIndex+1)
            result+="0";

        // Strips leading zeros but keeps one digit before the dot, e.g. "00.50" loses one zero and
        // becomes "0.50".
        for(int i=0;i<dotIndex-1;i++){
            if(result.charAt(0)!='0'){
                break;
            }
            result=result.substring(1);
        }

        if(result.equals("0.0")||result.equals("0.00")||result.length()==0)
            result="0";
        logger.info("return result ...."+result);
        return result;
    }

    public static String removeChar(String s, char c){
        String r="";
        for(int i=0;i < s.length();i ++){
            if (s.charAt(i)!=c) r+=s.charAt(i);
        }
        return r;
    }

    public static String parseForJS(String s) throws Exception{
        String t=s.replaceAll("\r\n"," ");    // replace CRLF line breaks with spaces
        t=t.replaceAll("\"","\\\\\"");   // add escape character before quotation
        
        logger.debug("parseForJS from .."+s+" to .."+t);
        return t;
    }

    public static String parseForTTS(String s) throws Exception{

            // The apostrophe becomes the letter 's', the ampersand becomes the word "and", and
            // line breaks are dropped, not turned into spaces.
            return s.replace('<',' ').replace('>',' ').replace('|', ' ')
                    .replace('\'','s').replaceAll("&", " and ").replace('\"',' ').replaceAll("\\n|\\r","");
    }

    public static String getStartTimeExample(String day, String time, int i) throws Exception{
        String t="unchecked";
        
        logger.info("checking start time "+day+":"+time+" for appt type that must start at :"+i);

        if(time.equals("0"))
            time="00";
        // A zero minute is written as "00" so the examples read "10:00 AM" rather than "10:0 AM".
        String m=i+"";
        if(i==0)
            m="00";
        
        String e="You have selected "+day+":"+time+" as your appointment time. The starting time for this appointment must be"
                +" on the "+m +"th minutes of each hour. i.e.,"
                +" 10:"+m +" AM "
                +" 3:"+m +" PM, etc. "
                +" Please select a valid time.";
        return e;
    }
}
