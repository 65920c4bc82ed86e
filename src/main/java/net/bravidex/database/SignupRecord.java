/*
 * Holds a sign-up submission as public string fields, covering login, contact, address, reseller
 * and prepaid-call settings, with flags and numbers kept as text too.
 */
package net.bravidex.database;

public class SignupRecord extends GenericRecord {
	public String signupId;
	public String username;
	public String password;
	public String accountType;
	public String active;
	public String allowSuperuser;
	public String firstName;
	public String lastName;
	public String businessName;
	public String street;
	public String city;
	public String state;
	public String zip;
	public String timeZone;
	public String bizPhone;
	public String email;
	public String resellerId;
	public String referredBy;
	public String ipAdress;
	public String submissionTime;
	public String reminderType;
	public String customizeEmail;
	public String calledAs;
	public String smsService;
	public String defaultPDF;
	public String prepaidCallBalance;
	public String prepaidAlertlimit;
	public String prepaidLowBalanceAlert;

	/**
	 * The constructor passes GenericRecord "signups", the signupId field name and this class, and
	 * any exception from that superclass constructor reaches the caller.
	 */
	public SignupRecord() throws Exception {
		super("signups", "signupId", SignupRecord.class);
	}
}
