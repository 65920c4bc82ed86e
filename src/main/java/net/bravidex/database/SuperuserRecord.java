/*
 * Holds a superuser account as public string fields for login, contact, address, phone numbers and
 * feature settings, with flags also kept as text.
 */
package net.bravidex.database;

public class SuperuserRecord extends GenericRecord {
	public String superuserId;
	public String username;
	public String password;
	public String firstName;
	public String lastName;
	public String calledAs;
	public String businessName;
	public String street;
	public String city;
	public String state;
	public String zip;
	public String bizPhone;
	public String emergencyPhone;
	public String transferBackPhone;
	public String voiceMail;
	public String email;
	public String isControllingMgr;
	public String selfServicePhone;
	public String hasWebAppt;
	public String speechService;
	public String customPrompts;
	public String cancelOnReminder;

	/**
	 * The constructor passes GenericRecord "superusers", the superuserId field name and this
	 * class, and any exception from that superclass constructor reaches the caller.
	 */
	public SuperuserRecord() throws Exception {
		super("superusers", "superuserId", SuperuserRecord.class);
	}
}
