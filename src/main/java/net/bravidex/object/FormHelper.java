/*
 * Bridges dynamic questionnaire forms and the answers store. Request fields named "field_" plus a
 * question id become AnswerRecords. Question lists become client-side JavaScript snippets for
 * field lookup and validation. SQL queries read, check or delete a patient's answers for one
 * appointment profile. Questions with special handling are recognised by their text matching one
 * of the constants below exactly. Every id placed into SQL passes through toIdLiteral first.
 */
package net.bravidex.object;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import net.bravidex.database.AnswerRecord;
import net.bravidex.database.QuestionRecord;
import net.bravidex.database.SqlQuery;
import net.bravidex.dto.Appointment;

import org.apache.log4j.Logger;

public class FormHelper
{
    private static Logger logger = Logger.getLogger(FormHelper.class);
    public static final String E_MAIL="E-mail";
    public static final String PHONE_NUMBER="Phone number";
    public static final String LAST_NAME="Last name";
    public static final String MIDDLE_NAME="Middle name";
    public static final String FIRST_NAME="First name";
    
    public static ArrayList<AnswerRecord> parseAnswers(HttpServletRequest request, String patientId) throws Exception
    {
	//returns list of answer records
	//form names "field_"+questionId
	ArrayList<AnswerRecord> answersArray = new ArrayList<AnswerRecord>();
	Enumeration enume = request.getParameterNames();
	while(enume.hasMoreElements())
	{
	    String parName = (String) enume.nextElement();
	    // Any parameter whose name contains "field_" anywhere is taken as an answer, and
	    // getQuestionId then extracts the question id from that name.
	    if(parName.indexOf("field_")!=-1)
	    {
		String parValue = request.getParameter(parName);
		if(parValue==null)
		    parValue="";
		AnswerRecord a = new AnswerRecord();
		String questionId = getQuestionId(parName);
		a.questionId = questionId;
		a.patientId = patientId;
		a.answerText = parValue;
		answersArray.add(a);
	    }
	}
	return answersArray;
    }

    public static void saveAnswers(HttpServletRequest request, String patientId) throws Exception
    {
	ArrayList<AnswerRecord> a = parseAnswers(request, patientId);
	for(AnswerRecord rec : a)
	{
	    rec.create();
	}
    }

    /**
     * Returns the field name of the first question whose text is exactly "E-mail", such as
     * "field_12", or an empty string if there is no such question.
     */
    public static String getEmailFiledName(List<QuestionRecord> questionsList)
    {
	String emailFieldName = "";
	for(QuestionRecord rec: questionsList)
	{
	    if(E_MAIL.equals(rec.questionText))
	    {
		emailFieldName+="field_"+rec.questionId;
		break;
	    }
	}
	return emailFieldName;
    }

    public static String generatePersonInfoReplacement(List<QuestionRecord> questionsList)
    {
	// Builds JavaScript that maps fixed keys to field names; for example, a First name question
	// with id 5 adds rep['fName'] = 'field_5';. If a question text appears twice, a second
	// assignment is added, and the later one wins when the script runs.
	String replacementRules = "var rep= new Array(); \n";

	for(QuestionRecord rec: questionsList)
	{
	    if(E_MAIL.equals(rec.questionText))
		replacementRules+="rep['email'] = 'field_"+rec.questionId+"'; \n";
	    if(FIRST_NAME.equals(rec.questionText))
		replacementRules+="rep['fName'] = 'field_"+rec.questionId+"'; \n";
	    if(MIDDLE_NAME.equals(rec.questionText))
		replacementRules+="rep['mName'] = 'field_"+rec.questionId+"'; \n";
	    if(LAST_NAME.equals(rec.questionText))
		replacementRules+="rep['lName'] = 'field_"+rec.questionId+"'; \n";
	    if(PHONE_NUMBER.equals(rec.questionText))
		replacementRules+="rep['phone'] = 'field_"+rec.questionId+"'; \n";
	}
	return replacementRules;
    }
    
    /**
     * Builds a rules object for form validation. E-mail, Last name and Phone number are always
     * required, whatever answerIsRequired says, and Middle name never gets a rule. Other questions
     * get a rule only when answerIsRequired is "1", with notEqualTo added for answerFormat "3".
     * Each entry ends with a comma, and the final mock entry closes the list, for example "rules:{
     * \nfield_7: 'required', \nmock: 'required'}".
     */
    public static String generateValidationRules(List<QuestionRecord> questionsList)
    {
	String validationRules = "rules:{ \n";
	for(QuestionRecord rec: questionsList)
	{
	    if(MIDDLE_NAME.equals(rec.questionText))
		continue;
	    if(E_MAIL.equals(rec.questionText))
		validationRules+="field_"+rec.questionId+": {required: true, email: true}, \n";
	    else if(LAST_NAME.equals(rec.questionText))
		validationRules+="field_"+rec.questionId+": {required: true, personExist: true}, \n";
	    else if(PHONE_NUMBER.equals(rec.questionText))
		validationRules+="field_"+rec.questionId+": {required: true, minlength: 10, digits:true}, \n";
	    else if("1".equals(rec.answerIsRequired))
	    {
		if("3".equals(rec.answerFormat))
		{
		    validationRules+="field_"+rec.questionId+": {required: true, notEqualTo: true}, \n";
		}
		else
		{
		    validationRules+="field_"+rec.questionId+": 'required', \n";
		}
	    }

	}
	validationRules+="mock: 'required'";
	validationRules+="}";
	return validationRules;
    }


    public static void deletePatientAnswers(String patientId, String profileId) throws Exception
    {
	SqlQuery.query("DELETE FROM answers " +
			   "WHERE patientId="+toIdLiteral(patientId)+" AND " +
			   "questionId IN" +
			  		  "(SELECT q.questionId " +
			  		   "FROM questions q " +
			  		   "WHERE q.apptProfileId="+toIdLiteral(profileId)+")");
    }

    /**
     * Renders an id as a decimal SQL literal: " 42 " becomes 42, and null becomes the word null,
     * which matches no row in an = comparison. Any non-numeric text throws NumberFormatException
     * before the query runs.
     */
    private static String toIdLiteral(String id)
    {
	if (id == null)
	    return "null";
	return String.valueOf(Long.parseLong(id.trim()));
    }
    
    public static QuestionRecord[] getQuestionsByProfile(String profileId) throws Exception
    {
	ArrayList<QuestionRecord> records = new ArrayList<QuestionRecord>();
	String[][] qIds = SqlQuery.query("SELECT q.questionId " +
			   "FROM questions q " +
			   "WHERE q.apptProfileId="+toIdLiteral(profileId)+" " +
			   "ORDER BY q.questionOrderInForm");
	
	// Questions are read one at a time by id, keeping the questionOrderInForm order returned by
	// the query.
	for(int j=0; j<qIds.length;j++)
	{
	    String questionId = qIds[j][0];
	    QuestionRecord rec = new QuestionRecord();
	    rec.readById(questionId);
	    records.add(rec);
	}
	return records.toArray(new QuestionRecord[records.size()]);
    }
    
    
    
    public static boolean hasCustomizedAnswerForm(String patientId, String profileId) throws Exception
    {
	String[][] patientAnswersIdsAndPatientId = 
	    SqlQuery.query("SELECT patientId " +
		       "FROM answers " +
		       "WHERE patientId="+toIdLiteral(patientId)+" AND " +
		       		"questionId IN" +
		       			  "(SELECT q.questionId " +
		       			   "FROM questions q " +
		       			   "WHERE q.apptProfileId="+toIdLiteral(profileId)+")");
	boolean patientHasForm = patientAnswersIdsAndPatientId.length>0;
	logger.debug("patient has answer form...");
	return patientHasForm;
    }
    
    public static  String getQuestionId(String fieldName)
    {
	// Each character of "field_" is a separate delimiter rather than the whole word being one, so
	// "field_42" yields "42". The first remaining token is returned, or null if there is none.
	StringTokenizer strTok = new StringTokenizer(fieldName, "field_");
	if(strTok.hasMoreElements())
	{
	    return strTok.nextElement().toString();
	}
	else
	    return null;
    }
    
    public static List<Appointment> getFormData(String patientId, String profileId) throws Exception
    {
	
	List<Appointment> recs = new ArrayList<Appointment>();
	String sqlStr = "SELECT q.questionOrderInForm, q.questionText, a.answerText, a.patientId as patientId, q.answerFormat " +
	         "FROM questions q, answers a " +
	         "WHERE q.questionId=a.questionId AND ";
	if(profileId!=null)
	{
	    sqlStr+=("q.apptProfileId="+toIdLiteral(profileId)+" AND ");
	}
	sqlStr+=(" a.patientId="+toIdLiteral(patientId)+" " +
	         "ORDER BY q.questionOrderInForm");
	String[][] data = SqlQuery.query(sqlStr);
	int index = 0;
	logger.info("getFormData () has found "+data.length+" rows of form data..");
	for(String[] s : data)
	{
	    Appointment a = new Appointment();
	    // An answer of "-1" to an answerFormat "3" question is shown as a single space.
	    if("3".equals(s[4]) )
		if("-1".equals(s[2]))
		{
		    s[2] = " ";
		}
	    // Rows are numbered from index 5 onward, so the sixth row's name becomes "1. " followed by
	    // the question text.
	    if(index>4)//the first five rows are not numbered
		a.setName((index-4)+". "+s[1]);
	    else
		a.setName(s[1]);
	    a.setNotes(s[2]);
	    recs.add(a);
	    index++;
	}
	
	return recs;
    }
    
}
