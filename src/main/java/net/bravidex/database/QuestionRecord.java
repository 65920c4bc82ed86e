/*
 * Holds seven string fields, order and required flag included, and the constructor passes
 * GenericRecord "questions", the questionId field name and this class.
 */
package net.bravidex.database;

public class QuestionRecord extends GenericRecord {
	public String questionId;
	public String apptProfileId;
	public String questionOrderInForm;
	public String answerIsRequired;
	public String questionText;
	public String answerFormat;
	public String answerOptionsList;

	public QuestionRecord() throws Exception {
		super("questions", "questionId", QuestionRecord.class);
	}
}
