package net.bravidex.database;

/** 
 * This data type corresponds to the answers table. 
 */
public class AnswerRecord  extends GenericRecord {
	/** 
	 * Holds value of property answerId. 
	 */
	public String answerId;
	
	/** 
	 * Holds value of property patientId. 
	 */
	public String patientId;
	
	/** 
	 * Holds value of property questionId. 
	 */
	public String questionId;
	
	/** 
	 * Holds value of property answerText. 
	 */
	public String answerText;
	
	/** 
	 * Sets standard names for SQL table and record class. 
	 */
	public AnswerRecord() throws Exception {
		super("answers", "answerId", AnswerRecord.class);
	}
}
