package net.bravidex.database;

/** 
 * This data type corresponds to the emailTemplate table. 
 */
public class EmailTemplateRecord  extends GenericRecord {
	/** 
	 * Holds value of property templateId. 
	 */
	public String templateId;
	
	/** 
	 * Holds value of property doctorId. 
	 */
	public String doctorId;
	
	/** 
	 * Holds value of property templateName. 
	 */
	public String templateName;
	
	/** 
	 * Holds value of property subject. 
	 */
	public String subject;
	
	/** 
	 * Holds value of property templateContent. 
	 */
	public String templateContent;
	
	/** 
	 * Sets standard names for SQL table and record class. 
	 */
	public EmailTemplateRecord() throws Exception {
		super("emailTemplate", "templateId", EmailTemplateRecord.class);
	}
}
