package net.bravidex.database;

/**
 * Maps one row of the doctors table, keyed by doctorId, onto String fields. Every non-null field,
 * the password and Google credential fields included, goes into create and writeById; leave a
 * field null to keep its column unchanged.
 */
public class DoctorRecord extends GenericRecord {
	public String doctorId;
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
	public String mapURL;
	public String bizPhone;
	public String selfServicePhone;
	public String email;
	public String paypalEmail;
	public String googleUsername;
	public String googlePassword;
	public String slotSize;
	public String bcDOM;
	public String customPrompts;
	public String defaultPDF;
	public String active;
	public String hasCallBack;
	public String speechService;

	public DoctorRecord() throws Exception {
		super("doctors", "doctorId", DoctorRecord.class);
	}
}
