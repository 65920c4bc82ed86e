package net.bravidex.database;

/** 
 * This data type corresponds to the importCallRecord table. 
 */
public class ImportCallRecord  extends GenericRecord {
	/** 
	 * Holds value of property importCallRecordId. 
	 */
	public String importCallRecordId;
	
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
	 * Holds value of property importRecordTime. 
	 */
	public String importRecordTime;
	
	/** 
	 * Holds value of property reminderCallResult. 
	 */
	public String reminderCallResult;
	
	/** 
	 * Holds value of property reminderEmailResult. 
	 */
	public String reminderEmailResult;
	
	/** 
	 * Holds value of property callEpochDay. 
	 */
	public String callEpochDay;
	
	/** 
	 * Holds value of property lastCallTime. 
	 */
	public String lastCallTime;
	
	/** 
	 * Holds value of property totalCallAttempt. 
	 */
	public String totalCallAttempt;
	
	/** 
	 * Sets standard names for SQL table and record class. 
	 */
	public ImportCallRecord() throws Exception {
		super("importCallRecord", "importCallRecordId", ImportCallRecord.class);
	}
}
