/*
 * Turns report data posted as request parameters into PDF documents that are written directly to
 * the response. execute stores date, doctor and title in per-thread holders, keeps the servlet
 * context, and sets PdfExportHelper.isBlack from isBlackMode. It then lets DispatchAction call the
 * report method named by the request. Each report method parses indexed parameters into
 * Appointment, Log or LogDays collections, sets the PDF content type, calls a PdfExportHelper
 * generator, and then flushes and closes the stream. It returns null so Struts does not forward
 * anywhere afterward.
 */
package net.bravidex.action.reports;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.bravidex.dto.Appointment;
import net.bravidex.dto.Log;
import net.bravidex.dto.LogDays;
import net.bravidex.object.HttpHelper;
import net.bravidex.object.PdfExportHelper;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class PDFExportAction extends DispatchAction {
    public static final String APPLICATION_PDF = "application/pdf";
    private static Logger logger = Logger.getLogger(PDFExportAction.class);
    // Struts shares one action among all requests, so the request's values are kept per thread.
    private final ThreadLocal<String> date = new ThreadLocal<String>();
    private final ThreadLocal<String> doctor = new ThreadLocal<String>();
    private final ThreadLocal<String> title = new ThreadLocal<String>();
    /**
     * This field is set again at the start of every request in execute, and the dispatched report
     * methods read it.
     */
    private ServletContext context = null;

    public PDFExportAction() {
    }
    
    @Override
    public ActionForward execute(ActionMapping actionMapping,
            ActionForm actionForm,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        // These values must be stored before super.execute, because the dispatched methods read
        // them through get(). The "" default means the generators never receive null for date,
        // doctor or title.
        date.set(getString(request, "date", ""));
        doctor.set(getString(request, "doctor", ""));
        title.set(getString(request, "title", ""));
        context = PdfExportHelper.getContext(request);

        // The raw parameter is stored, so it is null when isBlackMode is absent. The thread-local
        // holder belongs to PdfExportHelper.
        PdfExportHelper.isBlack.set(request.getParameter("isBlackMode"));
        // DispatchAction resolves the method name from the request and invokes the matching method
        // of this class.
        return super.execute(actionMapping, actionForm, request, response);
    }

    public ActionForward dailySchedule(ActionMapping actionMapping,
            ActionForm actionForm, 
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {

        // The list holds emergency appointments first, followed by regular ones.
        Collection collection = parseDailyScedule(request);

        ServletOutputStream os = prepareOutputStream(response);
        PdfExportHelper.generateDailySchedulePDF(context, collection, date.get(), doctor.get(), os);
        return finalizeOutputStream(os);
    }

    public ActionForward singlePatient(ActionMapping actionMapping,
            ActionForm actionForm, 
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        Collection collection = parseDailyScedule(request);
        ServletOutputStream os = prepareOutputStream(response);
        // Each patient field is copied from the request parameter of the same name, and a missing
        // parameter becomes "".
        HashMap patient = new HashMap();
        patient.put("fname", getString(request, "fname", ""));
        patient.put("mname", getString(request, "mname", ""));
        patient.put("lname", getString(request, "lname", ""));
        patient.put("fileId", getString(request, "fileId", ""));
        patient.put("service", getString(request, "service", ""));
        patient.put("checkNotes", getString(request, "checkNotes", ""));
        patient.put("street", getString(request, "street", ""));
        patient.put("city", getString(request, "city", ""));
        patient.put("zip", getString(request, "zip", ""));
        patient.put("state", getString(request, "state", ""));
        patient.put("phoneNumber", getString(request, "phoneNumber", ""));
        patient.put("phoneNumber2", getString(request, "phoneNumber2", ""));
        patient.put("email", getString(request, "email", ""));
        patient.put("language", getString(request, "language", ""));
        patient.put("reminder", getString(request, "reminder", ""));
        PdfExportHelper.generateSinglePatientPDF(context, collection, patient, date.get(), doctor.get(), os);
        return finalizeOutputStream(os);
    }

    public ActionForward cancelLogs(ActionMapping actionMapping,
            ActionForm actionForm, 
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        Collection logs = parseLogs(request);
        ServletOutputStream os = prepareOutputStream(response);
        PdfExportHelper.generateCancelLogsPDF(context, logs, date.get(), title.get(), doctor.get(), os);
        return finalizeOutputStream(os);
    }

    public ActionForward dailyLogs(ActionMapping actionMapping,
            ActionForm actionForm, 
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        Collection logs = parseLogs(request);
        ServletOutputStream os = prepareOutputStream(response);
        PdfExportHelper.generateDailyLogsPDF(context, logs, date.get(), title.get(), doctor.get(), os);
        return finalizeOutputStream(os);
    }

    public ActionForward patientsList(ActionMapping actionMapping,
            ActionForm actionForm, 
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        // The patient list uses the same appointment parser as the daily schedule.
        Collection pats = parseDailyScedule(request);
        ServletOutputStream os = prepareOutputStream(response);
        PdfExportHelper.generatePatientsListPDF(context, pats, doctor.get(), os);
        return finalizeOutputStream(os);
    }

    public ActionForward dailyCheckIn(ActionMapping actionMapping,
            ActionForm actionForm, 
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        Collection logs = parseLogs(request);
        ServletOutputStream os = prepareOutputStream(response);
        PdfExportHelper.generateDailyCheckInPDF(context, logs, date.get(), title.get(), doctor.get(), os);
        return finalizeOutputStream(os);
    }

    public ActionForward weeklyLogs(ActionMapping actionMapping,
            ActionForm actionForm, 
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {

        // Seven captions are read from cap1 to cap7. Any "<br>" is turned into a newline, so
        // "A<br>B" becomes "A\nB".
        String[] caption = new String[7];
        for(int i=0; i<caption.length; i++) {
            caption[i] = getString(request, "cap" + (i+1), "");
            caption[i] = caption[i].replace("<br>", "\n");
        }
        Collection logs = parseWeeklyLogs(request);
        ServletOutputStream os = prepareOutputStream(response);
        PdfExportHelper.generateWeeklyLogsPDF(context, logs, caption, date.get(), doctor.get(), os);
        return finalizeOutputStream(os);
    }

    private Collection<LogDays> parseWeeklyLogs(HttpServletRequest request) {
        Collection col = new ArrayList();
        // Parsing stops at the first index whose row is missing, so rows must be numbered from 0
        // without gaps. A gap drops every row after it, and at most 1000 rows are read.
        for(int i=0; i<1000; i++) {
            LogDays ld = extractWeeklyLog(request, i);
            if(ld == null) {
                break;
            }
            col.add(ld);
        }
        return col;
    }

    private LogDays extractWeeklyLog(HttpServletRequest request, int i) {
        // Row i uses the key name0, name1 and so on, with its seven values in v1_i to v7_i.
        String name = "name" + i;
        name = HttpHelper.getString(request, name);
        // A null name marks the end of the rows; the seven value fields default to "" when absent.
        if (name == null) {return null;}
        else {
            return new LogDays(name, getString(request, "v1_" + i, ""), 
                    getString(request, "v2_" + i, ""), 
                    getString(request, "v3_" + i, ""), 
                    getString(request, "v4_" + i, ""), 
                    getString(request, "v5_" + i, ""), 
                    getString(request, "v6_" + i, ""), 
                    getString(request, "v7_" + i, "") ); 
        }
    }

    /**
     * The content type is set before the stream is returned, so it is in place before the
     * generator writes.
     */
    private ServletOutputStream prepareOutputStream(HttpServletResponse response) throws IOException {
        response.setContentType(APPLICATION_PDF);
        return response.getOutputStream();        
    }

    private ActionForward finalizeOutputStream(ServletOutputStream outputStream) throws IOException {
        // Closing the stream ends the response, and returning null means Struts performs no
        // forward.
        outputStream.flush();
        outputStream.close();
        return null;
    }

    /**
     * Row i exists only if typeN is present; every other field of the row defaults to "".
     */
    private Log extractLog(HttpServletRequest request, int i) {
        String type = "type" + i;
        String name = "name" + i;
        String phone = "phoneNumber" + i;
        String logTime = "logTime" + i;
        String apptTime = "apptTime" + i;
        String result = "result" + i;
        String to = "transferredTo" + i;
        
        type = HttpHelper.getString(request, type);
        if (type == null) {return null;}
        else {
            name = getString(request, name, "");
            phone = getString(request, phone, "");
            logTime = getString(request, logTime, "");
            apptTime = getString(request, apptTime, "");
            result = getString(request, result, "");
            to = getString(request, to, "");
            
            // The Log constructor takes its arguments in the order type, result, phone, name,
            // transferredTo, logTime, apptTime, which differs from the order they are read above.
            return new Log(type, result, phone, name, to, logTime, apptTime);
        }
    }
    
    /**
     * This uses the same rule as parseWeeklyLogs: read from index 0 and stop at the first missing
     * row, up to 1000 rows.
     */
    private Collection<Log> parseLogs(HttpServletRequest request) {
        Collection col = new ArrayList();
        for(int i=0; i<1000; i++) {
            Log log = extractLog(request, i);
            if(log == null) {
                break;
            }
            col.add(log);
        }
        return col;
    }
    
    /**
     * Emergency rows use keys prefixed with "em.", such as em.time0 and em.name0, while regular
     * rows use time0 and name0. The presence of the time key decides whether row i exists.
     */
    private Appointment extractAppointment(HttpServletRequest request, int i, boolean isEmergencyAppt) {
        String prefix = "";
        if(isEmergencyAppt) {
            prefix = "em.";
        }
        String time = "time" + i;
        time = !isEmergencyAppt ? time : prefix + time;
        String name = "name" + i;
        name = !isEmergencyAppt ? name : prefix + name;
        String phone = "phoneNumber" + i;
        phone = !isEmergencyAppt ? phone : prefix + phone;
        String notes = "notes" + i;
        notes = !isEmergencyAppt ? notes : prefix + notes;

        time = HttpHelper.getString(request, time);
        if (time == null) {return null;}
        else {
            name = getString(request, name, "");
            phone = getString(request, phone, "");
            notes = getString(request, notes, "");
            String reminder = "";
            // Only regular rows read reminderN; emergency rows always get an empty reminder.
            if(!isEmergencyAppt) {
                reminder = getString(request, "reminder" + i, "");
            } else {
                // For example, notes "late" become "Emergency. late", and empty notes become
                // "Emergency. ".
                notes = "Emergency. " + notes;
            }
            
            return new Appointment(time, name, phone, notes, reminder);
        }
    }

    /**
     * Two separate loops each start at index 0, one over the em.-prefixed rows and one over the
     * plain rows. Either loop can stop early without affecting the other.
     */
    private Collection<Appointment> parseDailyScedule(HttpServletRequest request) {
        Collection col = new ArrayList();
        for(int i=0; i<1000; i++) {
            Appointment appnt = extractAppointment(request, i, true);
            if(appnt == null) {
                break;
            }
            col.add(appnt);
        }
        for(int i=0; i<1000; i++) {
            Appointment appnt = extractAppointment(request, i, false);
            if(appnt == null) {
                break;
            }
            col.add(appnt);
        }
        return col;
    }
    
    /**
     * The default is returned only when the parameter is absent; a value that is present but empty
     * is returned as "".
     */
    public static String getString(HttpServletRequest request, String name, String defalt) {
        String val = request.getParameter(name);

        return (val != null) ? val : defalt;
    }
}
