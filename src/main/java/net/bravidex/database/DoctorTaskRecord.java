package net.bravidex.database;

/** 
 * This data type corresponds to the doctorTasks table. 
 */
public class DoctorTaskRecord  extends GenericRecord {
	/** 
	 * Holds value of property doctorTaskId. 
	 */
	public String doctorTaskId;
	
	/** 
	 * Holds value of property doctorId. 
	 */
	public String doctorId;
	
	/** 
	 * Holds value of property dueEpochDay. 
	 */
	public String dueEpochDay;
	
	/** 
	 * Holds value of property description. 
	 */
	public String description;
	
	/** 
	 * Sets standard names for SQL table and record class. 
	 */
	public DoctorTaskRecord() throws Exception {
		super("doctorTasks", "doctorTaskId", DoctorTaskRecord.class);
	}
}
