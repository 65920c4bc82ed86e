package net.bravidex.database;

/** 
 * This data type corresponds to the doctors2 table. 
 */
public class Doctor2Record  extends GenericRecord {
	/** 
	 * Holds value of property doctor2Id. 
	 */
	public String doctor2Id;
	
	/** 
	 * Holds value of property doctorId. 
	 */
	public String doctorId;
	
	/** 
	 * Holds value of property OSendingApplication. 
	 */
	public String OSendingApplication;
	
	/** 
	 * Holds value of property OSendingFacility. 
	 */
	public String OSendingFacility;
	
	/** 
	 * Holds value of property OReceivingApplication. 
	 */
	public String OReceivingApplication;
	
	/** 
	 * Holds value of property OReceivingFacility. 
	 */
	public String OReceivingFacility;
	
	/** 
	 * Sets standard names for SQL table and record class. 
	 */
	public Doctor2Record() throws Exception {
		super("doctors2", "doctor2Id", Doctor2Record.class);
	}
}
