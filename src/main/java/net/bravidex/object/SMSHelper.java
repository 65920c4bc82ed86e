/*
 * Sends an SMS as an e-mail to a carrier's gateway domain, and maps a gateway domain to a display
 * carrier name. sendSMS checks the number with PhoneHelper.normalize, builds "digits@domain" and
 * returns one of three fixed strings. It does not look at the domain table, so an unlisted domain
 * is still sent. getCarrierName reads only that table.
 */
package net.bravidex.object;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class SMSHelper {
	static private Logger logger = Logger.getLogger( SMSHelper.class );
	/**
	 * Gateway domain to carrier name, filled once when the class loads. A domain put twice keeps
	 * the later name, because HashMap.put replaces the earlier value.
	 */
	private static Map<String,String> cMap;
	
	static {
		
		cMap = new HashMap<String,String>();
		
		cMap.put("msg.acsalaska.net","Alaska Communications Systems");
		cMap.put("text.wireless.alltel.com","Alltel Wireless");
		cMap.put("mmode.com","AT&T");
		cMap.put("page.att.net","AT&T Enterprise Paging");
		cMap.put("txt.att.net","AT&T Mobility, AT&T Wireless");
		cMap.put("txt.bellmobility.ca","Bell Mobility");
		cMap.put("txt.bell.ca","Bell Solo Mobile");
		cMap.put("boostmobile.com","Boost Mobile");
		cMap.put("mobile.celloneusa.com","Cellular One");
		cMap.put("cwemail.com","Centennial Wireless");
		cMap.put("gocbw.com","Cincinnati Bell");
		cMap.put("cingular.com","Cingular Postpaid");
		cMap.put("cingulartext.com","Cingular GoPhone Prepaid");
		cMap.put("sms.mycricket.com","Cricket");
		cMap.put("fido.ca","Fido");
		cMap.put("msg.globalstarusa.com","Globalstar");
		cMap.put("gscsms.com","Golden State Cellular");
		cMap.put("myhelio.com","Helio");
		cMap.put("msg.iridium.com","Iridium");
		cMap.put("iwspcs.net","i wireless T-Mobile");
		cMap.put("iwirelesshometext.com","i-wireless Sprint PCS");
		cMap.put("msg.telus.com","Koodo Mobile");
		cMap.put("mymetropcs.com","MetroPCS");
		cMap.put("text.mtsmobility.com","MTS Mobility");
		cMap.put("messaging.nextel.com","Nextel");
		cMap.put("mobiletxt.ca","PC Telecom");
		cMap.put("qwestmp.com","Qwest Wireless");
		cMap.put("pcs.rogers.com","Rogers Wireless");
		cMap.put("sms.sasktel.com","SaskTel");
		cMap.put("page.nextel.com","Sprint Nextel");
		cMap.put("messaging.sprintpcs.com","Sprint PCS");
		cMap.put("tms.suncom.com","Suncom");
		cMap.put("rinasms.com","Syringa Wireless");
		cMap.put("tmomail.net","T-Mobile");
		cMap.put("msg.telus.com","Telus Mobility");
		cMap.put("mmst5.tracfone.com","Tracfone");
		cMap.put("utext.com","Unicel");
		cMap.put("email.uscc.net","US Cellular");
		cMap.put("vtext.com","Verizon");
		cMap.put("viaerosms.com","Viaero");
		cMap.put("vmobile.ca","Virgin Mobile");
		cMap.put("vmobl.com","Virgin Mobile");
	}

		
	/**
	 * @param phoneNumber
	 * @param carrierDomain - e-mail domain of the carrier's SMS gateway
	 * @param fromAddress
	 * @param subject
	 * @param message
	 * @return "success", "fail" or "invalidPhone"
	 */
	static public String sendSMS(String phoneNumber,String carrierDomain,String fromAddress,String subject,String message){
		logger.debug("Method sendSMS() starting");
		// Non-strict normalize may return 7 or 10 digits, or null. Only the 10-digit form can be
		// addressed, so a 7-digit local number returns "invalidPhone". An 11-digit number led by 1
		// loses that 1 and passes.
		phoneNumber = PhoneHelper.normalize(phoneNumber, false);
		if(phoneNumber == null || phoneNumber.length() != 10){
			logger.info("Invalid phone number entered, not sending SMS message");
			return "invalidPhone";
		}
		
		logger.info("Method sendSMS() to Phone number: " + phoneNumber);
		String toAddress = phoneNumber + "@" + carrierDomain;
		// If the carrier is not supported, send the SMS anyway
		logger.info("Sending SMS message to " + toAddress + "\n\tSubject: " + subject + "\n\tMessage: " + message);
		String sent = EmailHelper.send(fromAddress, toAddress, subject, message,false);
		// Only the exact string "success.emailSent" counts as sent. Calling equals on the literal
		// also makes a null result from EmailHelper count as "fail".
		if("success.emailSent".equals(sent)){
			logger.info("SMS e-mail successfully sent, exiting from helper");
			return "success";
		}
		else{
			logger.info("Failed to send SMS e-mail message, exiting from helper");
			return "fail";
		}
		
		
	}
	
	/**
	 * Returns null for a domain that is not in the table.
	 */
	static public String getCarrierName(String carrierDomain){
		return cMap.get(carrierDomain);
	}
	

	
	
}
