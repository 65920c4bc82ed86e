package net.bravidex.object;

import java.io.File;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import net.bravidex.dto.Appointment;
import net.bravidex.dto.Log;
import net.bravidex.dto.LogDays;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.apache.log4j.Logger;

/**
 * Static helpers that fill compiled JasperReports templates under /reports and write them out as
 * PDF. Every generator follows the same outcome rule: errors from filling or exporting are caught
 * and logged, and nothing is returned or rethrown. A caller can't tell a failed export from a good
 * one except through the log.
 */
public class PdfExportHelper {

	private static Logger log = Logger.getLogger(PdfExportHelper.class);

	/**
	 * "true" while the request on this thread asks for the _black variants. Each request sets it
	 * before its report, so requests served at once don't switch each other's reports.
	 */
	public static final ThreadLocal<String> isBlack = new ThreadLocal<String>();

	// PDF weekly logs
	// fills the report and, if a stream is given, exports it as PDF to that stream. The outcome is only logged.
	public static void generateWeeklyLogsPDF(final ServletContext application, final Collection<LogDays> logDaysList,
			final String[] titles, final String codeDate, final String doctor, final OutputStream ostream) {
		
		// Report parameters. titles[0] becomes "cap1", so three titles fill cap1 to cap3. titles
		// must not be null, because this loop runs before the try block and a null array throws to
		// the caller.
		final HashMap params = new HashMap();
		params.put("date", codeDate);
		params.put("doctor", doctor);
		for (int i = 0; i < titles.length; i++) {
			params.put("cap" + (i + 1), titles[i]);
		}
		String pdfGeneratedMsg = "";
		String exceptionMsg = ""; //reason code, set when an exception occurs
		
		// The path lookup runs outside the try block; getAbsolutePath shows how a missing file or
		// a null context surfaces.
		final String filename = getAbsolutePath(application, "/reports/weekly_logs.jasper");

		JasperPrint jasperPrint;
		try {
			// Each bean in the collection is one report row, and its getters must match the field
			// names compiled into the template.
			jasperPrint = JasperFillManager.fillReport(filename, params, new JRBeanCollectionDataSource(logDaysList));
			// With a null stream the report is still filled, with the same data access, but
			// nothing is written. The stream is neither flushed nor closed here, so the caller
			// owns it.
			if (ostream != null) { //this is to cater for when we just want to process the information without creating a PDF
				JasperExportManager.exportReportToPdfStream(jasperPrint, ostream);
			}//if (ostream != null) 
			// Set only after both fill and export succeed. This and exceptionMsg feed the debug
			// line below and nothing else.
			pdfGeneratedMsg = "success.pdfGenerated";
		} catch (Exception je) {
			log.error("Receiving exception \"" + je.getMessage() + "\" when exporting WeeklyLogs");
			log.error("Exception: ", je);
			pdfGeneratedMsg = "error.pdfGeneration.unspecified";
			exceptionMsg = "exception";//set the exceptionMsg to exception

		}//catch (Exception je) {
		log.debug("generateWeeklyLogsPDF is " + pdfGeneratedMsg + " ,reason code is " + exceptionMsg);
	}// public static void generateWeeklyLogsPDF(

	// PDF prepaid payment transactions
		public static void generatePrepaidPaymentTransactionsPDF(final ServletContext application,
		final Collection<LogDays> logDaysList,
		final String doctor, final boolean isBlackBackground, final OutputStream ostream) {
			
			final HashMap params = new HashMap();
			params.put("doctor", doctor);
			
			String pdfGeneratedMsg = "";
			String exceptionMsg = ""; //reason code, set when an exception occurs
			
			// The flag stays set on this thread after this call. Writing it both ways here makes
			// this report independent of earlier calls.
			if(isBlackBackground){ //this is so the correct JASPER will be used
				isBlack.set("true");
			}else{
				isBlack.set("false");
			}
			
			final String filename = getAbsolutePath(application, "/reports/payment_transactions.jasper");
	
			JasperPrint jasperPrint;
			try {
				jasperPrint = JasperFillManager.fillReport(filename, params, new JRBeanCollectionDataSource(logDaysList));
				if (ostream != null) { //this is to cater for when we just want to process the information without creating a PDF
					JasperExportManager.exportReportToPdfStream(jasperPrint, ostream);
				}//if (ostream != null)
				pdfGeneratedMsg = "success.pdfGenerated";
			} catch (Exception je) {
				log.error("Receiving exception \"" + je.getMessage() + "\" when exporting payment transactions");
				log.error("Exception: ", je);
				pdfGeneratedMsg = "error.pdfGeneration.unspecified";
				exceptionMsg = "exception";//set the exceptionMsg to exception
	
			}//catch (Exception je) {
			log.debug("generatePrepaidServiceCreditsPDF is " + pdfGeneratedMsg + " ,reason code is " + exceptionMsg);
			
			System.out.println("done"); 
	}// public static void generatePrepaidPaymentTransactionsPDF(

	// PDF cancel logs
		public static void generateCancelLogsPDF(final ServletContext application,
		final Collection<Log> logsList,
		final String codeDate, final String title, final String doctor, final OutputStream ostream) {
			
			final HashMap params = new HashMap();
			params.put("date", codeDate);
			params.put("doctor", doctor);
			params.put("title", title);
			
			String pdfGeneratedMsg = "";
			String exceptionMsg = ""; //reason code, set when an exception occurs
			
			
			final String filename = getAbsolutePath(application, "/reports/cancel_logs.jasper");
	
			JasperPrint jasperPrint;
			try {
				jasperPrint = JasperFillManager.fillReport(filename, params, new JRBeanCollectionDataSource(logsList));
				if (ostream != null) { //this is to cater for when we just want to process the information without creating a PDF
					JasperExportManager.exportReportToPdfStream(jasperPrint, ostream);
				}//if (ostream != null)
				pdfGeneratedMsg = "success.pdfGenerated";
			} catch (Exception je) {
				log.error("Receiving exception \"" + je.getMessage() + "\" when exporting CancelLogs");
				log.error("Exception: ", je);
				pdfGeneratedMsg = "error.pdfGeneration.unspecified";
				exceptionMsg = "exception";//set the exceptionMsg to exception
	
			}//catch (Exception je) {
			log.debug("generateCancelLogsPDF is " + pdfGeneratedMsg + " ,reason code is " + exceptionMsg);	
		}//public static void generateCancelLogsPDF(final Collection<Log>

	// PDF daily schedule
		public static void generateDailySchedulePDF(final ServletContext application,
		final Collection<Appointment> appointmentList, final String codeDate, final String doctor, final OutputStream ostream) {
			
			final HashMap params = new HashMap();
			params.put("date", codeDate);
			params.put("doctor", doctor);
			
			//this is only to check if generateDailySchedule has been successful
			String pdfGeneratedMsg = "";
			String exceptionMsg = ""; //reason code, set when an exception occurs
			
			final String filename = getAbsolutePath(application, "/reports/daily_schedule.jasper");
	
			JasperPrint jasperPrint;
			try {
				jasperPrint = JasperFillManager.fillReport(filename, params, new JRBeanCollectionDataSource(appointmentList));
					if (ostream != null) { //this is to cater for when we just want to process the information without creating a PDF
						JasperExportManager.exportReportToPdfStream(jasperPrint, ostream);
					}//if (ostream != null)
				pdfGeneratedMsg = "success.pdfGenerated";
			} catch (Exception je) {
				log.error("Receiving exception \"" + je.getMessage() + "\" when exporting DailySchedule");
				log.error("Exception: ", je);
				pdfGeneratedMsg = "error.pdfGeneration.unspecified";
				exceptionMsg = "exception";//set the exceptionMsg to exception
	
			}//catch (Exception je) {
			log.debug("generateDailySchedulePDF is " + pdfGeneratedMsg + " ,reason code is " + exceptionMsg);
		}//public static void generateDailySchedulePDF(final Collection<Appointment>

	// PDF single patient; the given map is used as the report parameters
		public static void generateSinglePatientPDF(final ServletContext application,
		final Collection<Appointment> apptList,
		final HashMap apptPicture, final String codeDate, final String doctor, final OutputStream ostream) {
			
			// The caller's map is changed in place and used as the parameter map. "date" is always
			// overwritten with an empty string, so codeDate never reaches the report, and "doctor"
			// replaces any value already there.
			apptPicture.put("date", "");
			apptPicture.put("doctor", doctor);
			String pdfGeneratedMsg = "";
			String exceptionMsg = ""; //reason code, set when an exception occurs
			final String filename = getAbsolutePath(application, "/reports/single_patient.jasper");
	
			JasperPrint jasperPrint;
			try {
				jasperPrint = JasperFillManager.fillReport(filename, apptPicture, new JRBeanCollectionDataSource(apptList));
					if (ostream != null) { //this is to cater for when we just want to process the information without creating a PDF
						JasperExportManager.exportReportToPdfStream(jasperPrint, ostream);
					}//if (ostream != null)
				pdfGeneratedMsg = "success.pdfGenerated";
			} catch (Exception je) {
				log.error("Receiving exception \"" + je.getMessage() + "\" when exporting SinglePatient");
				log.error("Exception: ", je);
				pdfGeneratedMsg = "error.pdfGeneration.unspecified";
				exceptionMsg = "exception";//set the exceptionMsg to exception
	
				System.err.println(je);	
			}//catch (Exception je) {
			log.debug("generateSinglePatientPDF is " + pdfGeneratedMsg + " ,reason code is " + exceptionMsg);		
		}//public static void generateSinglePatientPDF(final Collection<Appointment>

		//PDF patients list
		public static void generatePatientsListPDF(final ServletContext application,
		final Collection<Appointment> apptList, final String doctor, final OutputStream ostream) {
			
			final HashMap params = new HashMap();
			params.put("doctor", doctor);
			
			String pdfGeneratedMsg = "";
			String exceptionMsg = ""; //reason code, set when an exception occurs
			
			final String filename = getAbsolutePath(application, "/reports/patients_list.jasper");
	
			JasperPrint jasperPrint;
			try {
				jasperPrint = JasperFillManager.fillReport(filename, params, new JRBeanCollectionDataSource(apptList));
					if (ostream != null) { //this is to cater for when we just want to process the information without creating a PDF
						JasperExportManager.exportReportToPdfStream(jasperPrint, ostream);
					}//if (ostream != null)
				pdfGeneratedMsg = "success.pdfGenerated";
			} catch (Exception je) {
				log.error("Receiving exception \"" + je.getMessage() + "\" when exporting DailySchedule");
				log.error("Exception: ", je);
				pdfGeneratedMsg = "error.pdfGeneration.unspecified";
				exceptionMsg = "exception";//set the exceptionMsg to exception
	
			}//catch (Exception je) {
			log.debug("generateDailySchedulePDF is " + pdfGeneratedMsg + " ,reason code is " + exceptionMsg);
		}//public static void generatePatientsListPDF(

	/**
	 * Maps a context-relative report path to a file system path, switching to the _black variant
	 * when this thread's isBlack is "true". For example, "/reports/forms.jasper" becomes
	 * "/reports/forms_black.jasper".
	 */
	private static String getAbsolutePath(final ServletContext application, String relativePath) {
		// With a null context the path stays "", which never resolves to an existing file. The
		// error below is logged and the fill later fails inside the caller's try.
		String path = "";
		if(application != null){
			
			//determines which jasper report to use (black)
			if("true".equals(isBlack.get()))
			{
				log.info("Adjusting path to use black report");
				// replace swaps every occurrence of ".jasper", not only the extension, so a
				// directory name containing it would change too.
				relativePath = relativePath.replace(".jasper", "_black.jasper");
			}
			log.debug("relative path: " + relativePath);
			
			// use the "application" param: ServletContext which can be
			// referenced
			// within this application
			path = application.getRealPath(relativePath);
	
			log.debug("full path: " + path);
		}//if(application != null){
		// getRealPath returns null when the container can't map the path to a file, as with an
		// unexpanded archive. The path then becomes "", as with a null context.
		if (path == null) path = "";
		File testFile = new File(path);
		// A missing file is only logged; the path is still returned, and the failure shows up when
		// the fill is attempted.
		if (!testFile.exists()) {
			log.error("File doesn't exist (trying to use web folder): " + testFile.getAbsolutePath());
		}//if (!testFile.exists()) {
		return path;
	}// private static String getAbsolutePath(final ServletContext application, String relativePath)


	public static void generateDailyLogsPDF(final ServletContext application, final Collection<Log> logsList,
	final String codeDate, final String title, final String doctor, final OutputStream ostream) {
		
		final HashMap params = new HashMap();
		params.put("date", codeDate);
		params.put("doctor", doctor);
		params.put("title", title);
		
		String pdfGeneratedMsg = "";
		String exceptionMsg = ""; //reason code, set when an exception occurs
		
		
		final String filename = getAbsolutePath(application, "/reports/daily_logs.jasper");

		JasperPrint jasperPrint;
		try {
			jasperPrint = JasperFillManager.fillReport(filename, params, new JRBeanCollectionDataSource(logsList));
			if (ostream != null) { //this is to cater for when we just want to process the information without creating a PDF
				JasperExportManager.exportReportToPdfStream(jasperPrint, ostream);
			}//if (ostream != null)
			pdfGeneratedMsg = "success.pdfGenerated";
		} catch (Exception je) {
			log.error("Receiving exception \"" + je.getMessage() + "\" when exporting DailySchedule");
			log.error("Exception: ", je);
			pdfGeneratedMsg = "error.pdfGeneration.unspecified";
			exceptionMsg = "exception";//set the exceptionMsg to exception

		}//catch (Exception je) {
		log.debug("generateDailySchedulePDF is " + pdfGeneratedMsg + " ,reason code is " + exceptionMsg);
	}//public static void generateDailyLogsPDF(final Collection<Log>

	// PDF checkin
	public static void generateDailyCheckInPDF(final ServletContext application, final Collection<Log> logsList,
	final String codeDate, final String title, final String doctor, final OutputStream ostream) {
		
		final HashMap params = new HashMap();
		params.put("date", codeDate);
		params.put("doctor", doctor);
		params.put("title", title);
		
		String pdfGeneratedMsg = "";
		String exceptionMsg = ""; //reason code, set when an exception occurs
		
		
		final String filename = getAbsolutePath(application, "/reports/daily_checkin.jasper");

		JasperPrint jasperPrint;
		try {
			jasperPrint = JasperFillManager.fillReport(filename, params, new JRBeanCollectionDataSource(logsList));
			if (ostream != null) { //this is to cater for when we just want to process the information without creating a PDF
				JasperExportManager.exportReportToPdfStream(jasperPrint, ostream);
			}//if (ostream != null)
			pdfGeneratedMsg = "success.pdfGenerated";
		} catch (Exception je) {
			log.error("Receiving exception \"" + je.getMessage() + "\" when exporting DailyCheckIn");
			log.error("Exception: ", je);
			pdfGeneratedMsg = "error.pdfGeneration.unspecified";
			exceptionMsg = "exception";//set the exceptionMsg to exception

			System.out.println(je);
		}//catch (Exception je) {
		log.debug("generateDailyCheckInPDF is " + pdfGeneratedMsg + " ,reason code is " + exceptionMsg);
	}//public static void generateDailyCheckInPDF(final Collection<Log>

	// PDF patient appointment form (forms_appt.jasper)
	public static void generatePatientAppointmentFormPDF(final ServletContext application, final Collection<Appointment> logsList,
	final String codeDate, final String title, final String doctor, final String apptInfo, final boolean isBlackBackground, final OutputStream ostream) {

		final HashMap params = new HashMap();
		params.put("doctor", doctor);
		params.put("title", title);
		params.put("date", codeDate);
		params.put("apptInfo", apptInfo);

		String pdfGeneratedMsg = "";
		String exceptionMsg = ""; //reason code, set when an exception occurs
		
		// Both values are written, so this report always uses the variant asked for, whatever an
		// earlier call left in the flag.
		if(isBlackBackground){ //this is so the correct JASPER will be used
			isBlack.set("true");
		}else{
			isBlack.set("false");
		}//if(isBlackBackground){
		
		final String filename = getAbsolutePath(application, "/reports/forms_appt.jasper");

		JasperPrint jasperPrint;
		try {
			jasperPrint = JasperFillManager.fillReport(filename, params, new JRBeanCollectionDataSource(logsList));
			if (ostream != null) { //this is to cater for when we just want to process the information without creating a PDF
				JasperExportManager.exportReportToPdfStream(jasperPrint, ostream);
			}//if (ostream != null)
			pdfGeneratedMsg = "success.pdfGenerated";
		} catch (Exception je) {
			log.error("Receiving exception \"" + je.getMessage() + "\" when exporting PatientForm");
			log.error("Exception: ", je);
			pdfGeneratedMsg = "error.pdfGeneration.unspecified";
			exceptionMsg = "exception";//set the exceptionMsg to exception

			System.out.println(je);
		}//catch (Exception je) {
		log.debug("PatientForm is " + pdfGeneratedMsg + " ,reason code is " + exceptionMsg);
	}//public static void generatePatientAppointmentFormPDF

	// PDF patient form (forms.jasper)
	public static void generatePatientFormPDF(final ServletContext application, final Collection<Appointment> logsList,
	final String codeDate, final String title, final String doctor, final boolean isBlackBackground, final OutputStream ostream) {
		
		final HashMap params = new HashMap();
		params.put("doctor", doctor);
		params.put("title", title);
		params.put("date", codeDate);
		
		String pdfGeneratedMsg = "";
		String exceptionMsg = ""; //reason code, set when an exception occurs
		
		// Both values are written, so this report always uses the variant asked for, whatever an
		// earlier call left in the flag.
		if(isBlackBackground){ //this is so the correct JASPER will be used
			isBlack.set("true");
		}else{
			isBlack.set("false");
		}//if(isBlackBackground){
		
		final String filename = getAbsolutePath(application, "/reports/forms.jasper");

		JasperPrint jasperPrint;
		try {
			jasperPrint = JasperFillManager.fillReport(filename, params, new JRBeanCollectionDataSource(logsList));
			if (ostream != null) { //this is to cater for when we just want to process the information without creating a PDF
				JasperExportManager.exportReportToPdfStream(jasperPrint, ostream);
			}//if (ostream != null)
			pdfGeneratedMsg = "success.pdfGenerated";
		} catch (Exception je) {
			log.error("Receiving exception \"" + je.getMessage() + "\" when exporting PatientForm");
			log.error("Exception: ", je);
			pdfGeneratedMsg = "error.pdfGeneration.unspecified";
			exceptionMsg = "exception";//set the exceptionMsg to exception
			System.out.println(je);
		}//catch (Exception je) {
		log.debug("PatientForm is " + pdfGeneratedMsg + " ,reason code is " + exceptionMsg);
	}//public static void generatePatientFormPDF
	
	
	public static ServletContext getContext(final HttpServletRequest request){		
		
		// getSession() creates a session when the request has none, so calling this can start one.
		return request.getSession().getServletContext();
	}//public static ServletContext getContext(final HttpServletRequest request){
	
	// PDF prepaid import calls
		public static void generatePrepaidImportCallLogsPDF(final ServletContext application,
		final Collection<Appointment> importCalllogsList,
		final String date, final String doctor, final boolean isBlackBackground, final OutputStream ostream) {
			
			final HashMap params = new HashMap();
			params.put("date", date);
			params.put("doctor", doctor);
			
			String pdfGeneratedMsg = "";
			String exceptionMsg = ""; //reason code, set when an exception occurs
			
			if(isBlackBackground){ //this is so the correct JASPER will be used
				// Both values are written, so this report always uses the variant asked for,
				// whatever an earlier call left in the flag.
				isBlack.set("true");
			}else{
				isBlack.set("false");
			}
			
			final String filename = getAbsolutePath(application, "/reports/import_call_logs.jasper");
	
			JasperPrint jasperPrint;
			try {
				jasperPrint = JasperFillManager.fillReport(filename, params, new JRBeanCollectionDataSource(importCalllogsList));
				if (ostream != null) { //this is to cater for when we just want to process the information without creating a PDF
					JasperExportManager.exportReportToPdfStream(jasperPrint, ostream);
				}//if (ostream != null)
				pdfGeneratedMsg = "success.pdfGenerated";
			} catch (Exception je) {
				log.error("Receiving exception \"" + je.getMessage() + "\" when exporting DailySchedule");
				log.error("Exception: ", je);
				pdfGeneratedMsg = "error.pdfGeneration.unspecified";
				exceptionMsg = "exception";//set the exceptionMsg to exception
	
			}//catch (Exception je) {
			log.debug("generateDailySchedulePDF is " + pdfGeneratedMsg + " ,reason code is " + exceptionMsg);
	}	
}//public class PdfExportHelper
