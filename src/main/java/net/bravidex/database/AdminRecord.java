package net.bravidex.database;

/** 
 * This data type corresponds to the admins table. 
 */
public class AdminRecord  extends GenericRecord {
	/** 
	 * Holds value of property adminId. 
	 */
	public String adminId;
	
	/** 
	 * Holds value of property username. 
	 */
	public String username;
	
	/** 
	 * Holds value of property password. 
	 */
	public String password;
	
	/** 
	 * Sets standard names for SQL table and record class. 
	 */
	public AdminRecord() throws Exception {
		super("admins", "adminId", AdminRecord.class);
	}
}
