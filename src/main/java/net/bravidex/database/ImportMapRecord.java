package net.bravidex.database;

/** 
 * This data type corresponds to the importMap table. 
 */
public class ImportMapRecord  extends GenericRecord {
	/** 
	 * Holds value of property importMapRecordId. 
	 */
	public String importMapRecordId;
	
	/** 
	 * Holds value of property doctorId. 
	 */
	public String doctorId;
	
	/** 
	 * Holds value of property firstName. 
	 */
	public String firstName;
	
	/** 
	 * Holds value of property middleName. 
	 */
	public String middleName;
	
	/** 
	 * Holds value of property lastName. 
	 */
	public String lastName;
	
	/** 
	 * Holds value of property apptEpochDay. 
	 */
	public String apptEpochDay;
	
	/** 
	 * Holds value of property apptStartSecond. 
	 */
	public String apptStartSecond;
	
	/** 
	 * Holds value of property language. 
	 */
	public String language;
	
	/** 
	 * Holds value of property reminderNotes. 
	 */
	public String reminderNotes;
	
	/** 
	 * Holds value of property phone. 
	 */
	public String phone;
	
	/** 
	 * Holds value of property phone2. 
	 */
	public String phone2;
	
	/** 
	 * Holds value of property email. 
	 */
	public String email;
	
	/** 
	 * Sets standard names for SQL table and record class. 
	 */
	public ImportMapRecord() throws Exception {
		super("importMap", "importMapRecordId", ImportMapRecord.class);
	}
}
