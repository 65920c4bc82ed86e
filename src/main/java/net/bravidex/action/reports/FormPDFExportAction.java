/*
 * Builds a PDF of one patient's form answers for one doctor and streams it as the HTTP response.
 * The patientId and doctorId request parameters load a doctor record and a patient record.
 * FormHelper supplies the question-and-answer rows, and a SQL join over answers, questions,
 * apptProfile and doctors supplies the appointment profile name. All of these, plus the doctor's
 * defaultPDF flag, go to PdfExportHelper.generatePatientFormPDF, which writes into the response
 * stream. Returning null tells Struts the response is already complete and no forward is needed.
 */
package net.bravidex.action.reports;

import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.bravidex.database.DoctorRecord;
import net.bravidex.database.PatientRecord;
import net.bravidex.database.SqlQuery;
import net.bravidex.object.FormHelper;
import net.bravidex.object.HttpHelper;
import net.bravidex.object.MessagesInline;
import net.bravidex.object.PdfExportHelper;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FormPDFExportAction extends Action {
    public static final String APPLICATION_PDF = "application/pdf";
    private static Logger logger = Logger.getLogger(FormPDFExportAction.class);

    /**
     * @see Action
     */
    public ActionForward execute(ActionMapping actionMapping,
            ActionForm actionForm,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        /** important initialization */
        MessagesInline messagesInline = new MessagesInline(request);
        // The servlet context is taken from the request and handed to the PDF generator.
        ServletContext context = PdfExportHelper.getContext(request);
        
        String patientId = HttpHelper.getString(request, "patientId");
        logger.debug("FormPDFExportAction for patientId=" + patientId);
        String doctorId = HttpHelper.getString(request, "doctorId");
        logger.debug("FormPDFExportAction for doctorId=" + doctorId);
        DoctorRecord doctorRecord = new DoctorRecord();
        // readById fills the public fields of the record, and the name strings below are built
        // from those fields.
        doctorRecord.readById(doctorId);
        PatientRecord patientRecord = new PatientRecord();
        patientRecord.readById(patientId);
        
        // The content type is set before the stream is fetched, so the header is in place before
        // any PDF bytes are written.
        response.setContentType(APPLICATION_PDF);
        ServletOutputStream outputStream = response.getOutputStream();

        // The second argument is passed as null.
        List qandafields = FormHelper.getFormData(patientId, null);
        String patientName = patientRecord.firstName + " " + patientRecord.lastName;
        String doctorName = doctorRecord.firstName + " " + doctorRecord.lastName;
        String query = "SELECT distinct p.name FROM "
            + " answers a, questions q, apptProfile p, doctors d "
            + "WHERE "
            + " q.questionId=a.questionId and p.apptProfileId=q.apptProfileId and "
            + "d.doctorId=p.doctorId and a.patientId="+patientRecord.patientId +" and "
            + "d.doctorId=" + doctorRecord.doctorId;
        // Only the first row's first column is used, so if several distinct profile names match,
        // one of them is picked.
        String apptProfileName = SqlQuery.query(query)[0][0];

        boolean isDefaultPdf = false;
        // Only the exact string "1" turns on the default PDF layout; any other value, including
        // null, leaves it false.
        if ("1".equals(doctorRecord.defaultPDF)) {
            isDefaultPdf = true;
        } 
        PdfExportHelper.generatePatientFormPDF(context, qandafields, patientName, apptProfileName, doctorName, isDefaultPdf, outputStream);
        
        outputStream.flush();
        // Closing the stream ends the response body, and returning null stops Struts from
        // forwarding to a view.
        outputStream.close();
        return null;
    }       
}
