/*
 * Replaces a template's placeholders with the values for one appointment's doctor, patient,
 * profile and location. The AppointmentInfo and ApptProfileRecord versions first resolve the
 * appointment profile and its location and fill the appointment placeholders. They then hand the
 * text to the private expand for the doctor and patient values. The ImportCallRecord version takes
 * patient data and times from the call and fills everything itself. A placeholder that a version
 * does not handle stays in the returned text unchanged.
 */
package net.bravidex.object.emailcustomization;

import java.util.Calendar;
import java.util.regex.Matcher;

import net.bravidex.database.ApptLocationRecord;
import net.bravidex.database.ApptProfileRecord;
import net.bravidex.database.DoctorRecord;
import net.bravidex.database.ImportCallRecord;
import net.bravidex.database.PatientRecord;
import net.bravidex.object.AppointmentInfo;
import net.bravidex.object.DateTimeFormatter;
import net.bravidex.object.TimeHelper;

/**
 * Fills the placeholders built by DynamicParameter.getDynamicName. Each replaceAll rescans the
 * whole text, so a value inserted earlier that contains a later placeholder's name is replaced
 * too. Values go in as plain text, so a "$" or "\" in one is kept, and must be non-null wherever
 * their placeholder appears.
 */
public class TemplateExpander {

  public static String expand(String template, PatientRecord patient, DoctorRecord doctor, AppointmentInfo appointment) throws Exception {
    // Day count times 86400 plus the second within the day gives epoch seconds: epochDay 1 and
    // rangeStart 40500 give 126900, which is 40500 seconds after that day begins.
    Calendar startCal = TimeHelper.secondsToCalendar((appointment.epochDay * 86400) + appointment.rangeStart);

    String apptDateTime = DateTimeFormatter.formatDateTimeToDialog(startCal.getTime());
    // The doctor's street and map URL are the defaults and are kept unless the profile points at a
    // location record.
    String apptLocAddress = doctor.street;
    String apptLocMapURL = doctor.mapURL;
    String apptFollowUpNotes;
    String apptReminderNotes;
    String apptName;
    String apptNotes;

    // AppointmentNotes comes from the appointment itself, while reminder and follow-up notes come
    // from the profile's notes and callBackNotes.
    apptNotes = appointment.notes;

    // Both records start empty and are read only when a non-"0" id is at hand.
    ApptProfileRecord apptProfRecord = new ApptProfileRecord();
    ApptLocationRecord apptLocRecord = new ApptLocationRecord();

    // A profile id of "0" and a profile flagged isDefault "1" are treated alike: the name and both
    // note fields become "Unspecified", which also skips the location lookup below.
    if (!appointment.apptProfileId.equals("0")) {
      apptProfRecord.readById(appointment.apptProfileId);
      if(apptProfRecord.isDefault.equals("1")) {
        apptProfRecord.name = "Unspecified";
        apptProfRecord.notes = "Unspecified";
        apptProfRecord.callBackNotes = "Unspecified";
      }
    } else {      
      apptProfRecord.name = "Unspecified";
      apptProfRecord.notes = "Unspecified";
      apptProfRecord.callBackNotes = "Unspecified";      
    }
    
    //Don't place location info into email if appointment is set to "unspecified"
    if (!apptProfRecord.name.equalsIgnoreCase("Unspecified")) {
        // Location data replaces the doctor's only for a named profile whose location id is not
        // "0". A profile whose stored name is "unspecified" in any case goes to the else branch,
        // which overwrites its notes too.
        if(!apptProfRecord.apptLocationId.equals("0")) {
      apptLocRecord.readById(apptProfRecord.apptLocationId);
      // Leading newline, one line each for business name and street, then city, state and zip
      // joined by commas: fields B, S, C, ST, Z give "\nB,\nS,\nC,ST,Z\n".
      apptLocAddress = "\n" +
          apptLocRecord.businessName + ",\n" +
          apptLocRecord.street + ",\n" +
          apptLocRecord.city + "," +
          apptLocRecord.state + "," +
          apptLocRecord.zip + "\n";
      apptLocMapURL = apptLocRecord.mapURL;
     }
    } else {
      apptProfRecord.name = "Unspecified";
      apptProfRecord.notes = "Unspecified";
      apptProfRecord.callBackNotes = "Unspecified";

    }

    apptReminderNotes = apptProfRecord.notes;
    apptFollowUpNotes = apptProfRecord.callBackNotes;
    apptName = apptProfRecord.name;

    // Appointment placeholders go in before the doctor and patient ones, so any doctor or patient
    // placeholder name inside these values is filled in the delegated pass.
    template = template.replaceAll(DynamicParameter.AppointmentDateTime.getDynamicName(), literal(apptDateTime));
    template = template.replaceAll(DynamicParameter.AppointmentName.getDynamicName(), literal(apptName));
    template = template.replaceAll(DynamicParameter.AppointmentLocationAddress.getDynamicName(), literal(apptLocAddress));
    template = template.replaceAll(DynamicParameter.AppointmentLocationMap.getDynamicName(), literal(apptLocMapURL));
    template = template.replaceAll(DynamicParameter.AppointmentNotes.getDynamicName(), literal(apptNotes));
    template = template.replaceAll(DynamicParameter.AppointmentFollowUpNotes.getDynamicName(), literal(apptFollowUpNotes));
    template = template.replaceAll(DynamicParameter.AppointmentReminderNotes.getDynamicName(), literal(apptReminderNotes));

    return expand(template, patient, doctor);

  }

  /**
   * Used when only a profile is known, so AppointmentDateTime and AppointmentNotes placeholders
   * are not replaced. The passed record is changed in place: its name and notes become
   * "Unspecified" when it is a default profile or already carries that name, and the caller sees
   * those values afterwards.
   */
  public static String expand(String template, PatientRecord patient, DoctorRecord doctor, ApptProfileRecord apptProfRecord) throws Exception {
    String apptLocAddress = doctor.street;
    String apptLocMapURL = doctor.mapURL;
    String apptFollowUpNotes;
    String apptReminderNotes;
    String apptName;

    ApptLocationRecord apptLocRecord = new ApptLocationRecord();

    if (apptProfRecord.isDefault.equals("1")) {
      apptProfRecord.name = "Unspecified";
      apptProfRecord.notes = "Unspecified";
      apptProfRecord.callBackNotes = "Unspecified";

    }

    //Don't place location info into email if appointment is set to "unspecified"
    if (!apptProfRecord.name.equalsIgnoreCase("Unspecified")) {
        // Same location rule as the AppointmentInfo version; without a location id the doctor's
        // street and map URL stay.
        if(!apptProfRecord.apptLocationId.equals("0")) {
      apptLocRecord.readById(apptProfRecord.apptLocationId);
      apptLocAddress = "\n" +
          apptLocRecord.businessName + ",\n" +
          apptLocRecord.street + ",\n" +
          apptLocRecord.city + "," +
          apptLocRecord.state + "," +
          apptLocRecord.zip + "\n";
      apptLocMapURL = apptLocRecord.mapURL;
        }
    } else {
      apptProfRecord.name = "Unspecified";
      apptProfRecord.notes = "Unspecified";
      apptProfRecord.callBackNotes = "Unspecified";

    }

    apptReminderNotes = apptProfRecord.notes;
    apptFollowUpNotes = apptProfRecord.callBackNotes;
    apptName = apptProfRecord.name;

    template = template.replaceAll(DynamicParameter.AppointmentName.getDynamicName(), literal(apptName));
    template = template.replaceAll(DynamicParameter.AppointmentLocationAddress.getDynamicName(), literal(apptLocAddress));
    template = template.replaceAll(DynamicParameter.AppointmentLocationMap.getDynamicName(), literal(apptLocMapURL));
    template = template.replaceAll(DynamicParameter.AppointmentFollowUpNotes.getDynamicName(), literal(apptFollowUpNotes));
    template = template.replaceAll(DynamicParameter.AppointmentReminderNotes.getDynamicName(), literal(apptReminderNotes));

    return expand(template, patient, doctor);
  }

  /**
   * Fills the ten doctor and patient placeholders shared by both profile-based public versions.
   */
  private static String expand(String template, PatientRecord patient, DoctorRecord doctor) throws Exception {
    String drCalledAs;

    drCalledAs = doctor.calledAs;
    // A null calledAs, or "none" in any case such as "None", also makes DoctorTitle show the
    // business name.
    if (drCalledAs == null || drCalledAs.length() == 0 || drCalledAs.equalsIgnoreCase("none")) //Make sure the doctor calledAs is not empty
    {
      drCalledAs = doctor.businessName;
    }

    template = template.replaceAll(DynamicParameter.DoctorFirstName.getDynamicName(), literal(doctor.firstName));
    template = template.replaceAll(DynamicParameter.DoctorLastName.getDynamicName(), literal(doctor.lastName));
    template = template.replaceAll(DynamicParameter.DoctorTelephone.getDynamicName(), literal(doctor.bizPhone));
    template = template.replaceAll(DynamicParameter.OfficeMap.getDynamicName(), literal(doctor.mapURL));
    template = template.replaceAll(DynamicParameter.BusinessName.getDynamicName(), literal(doctor.businessName));
    template = template.replaceAll(DynamicParameter.OfficeAddress.getDynamicName(), literal(doctor.street));

    template = template.replaceAll(DynamicParameter.PatientFirstName.getDynamicName(), literal(patient.firstName));
    template = template.replaceAll(DynamicParameter.PatientLastName.getDynamicName(), literal(patient.lastName));
    template = template.replaceAll(DynamicParameter.PatientTelephone.getDynamicName(), literal(patient.phone));
    // DoctorTitle gets drCalledAs, which is calledAs or the business name, rather than a doctor
    // field directly.
    template = template.replaceAll(DynamicParameter.DoctorTitle.getDynamicName(), literal(drCalledAs));

    return template;
  }

  /**
   * Patient name and phone come from the call, and the location is always the doctor's street and
   * map URL. The call's reminderNotes fill AppointmentNotes, while AppointmentName and the
   * reminder and follow-up note placeholders are left as they are.
   */
  public static String expand(String template, ImportCallRecord call, DoctorRecord doctor) throws Exception {
    String apptDateTime = null;
    // Integer.parseInt throws NumberFormatException when either field is null or not a decimal
    // integer, so such a call fails before any replacement.
    int apptDay = Integer.parseInt(call.apptEpochDay);
    int starttime = Integer.parseInt(call.apptStartSecond);
    // Same epoch-seconds formula as the AppointmentInfo version, from the parsed day and start
    // second.
    Calendar calObj = TimeHelper.secondsToCalendar((apptDay * 86400) + starttime);
    apptDateTime = DateTimeFormatter.formatDateTimeToDialog(calObj.getTime());

    String apptLocAddress = doctor.street;
    String apptLocMapURL = doctor.mapURL;
    String apptRemindNotes = call.reminderNotes;

    String drCalledAs;

    drCalledAs = doctor.calledAs;
    // Same title fallback as the private expand.
    if (drCalledAs == null || drCalledAs.length() == 0 || drCalledAs.equalsIgnoreCase("none")) //Make sure the doctor calledAs is not empty
    {
      drCalledAs = doctor.businessName;
    }

    template = template.replaceAll(DynamicParameter.AppointmentDateTime.getDynamicName(), literal(apptDateTime));
    template = template.replaceAll(DynamicParameter.AppointmentLocationAddress.getDynamicName(), literal(apptLocAddress));
    template = template.replaceAll(DynamicParameter.AppointmentLocationMap.getDynamicName(), literal(apptLocMapURL));
    template = template.replaceAll(DynamicParameter.AppointmentNotes.getDynamicName(), literal(apptRemindNotes));

    //Doctor's info...   
    template = template.replaceAll(DynamicParameter.DoctorFirstName.getDynamicName(), literal(doctor.firstName));
    template = template.replaceAll(DynamicParameter.DoctorLastName.getDynamicName(), literal(doctor.lastName));
    template = template.replaceAll(DynamicParameter.DoctorTelephone.getDynamicName(), literal(doctor.bizPhone));
    template = template.replaceAll(DynamicParameter.OfficeMap.getDynamicName(), literal(doctor.mapURL));
    template = template.replaceAll(DynamicParameter.BusinessName.getDynamicName(), literal(doctor.businessName));
    template = template.replaceAll(DynamicParameter.OfficeAddress.getDynamicName(), literal(doctor.street));

    //Patient's info...
    template = template.replaceAll(DynamicParameter.PatientFirstName.getDynamicName(), literal(call.firstName));
    template = template.replaceAll(DynamicParameter.PatientLastName.getDynamicName(), literal(call.lastName));
    template = template.replaceAll(DynamicParameter.PatientTelephone.getDynamicName(), literal(call.phone));
    template = template.replaceAll(DynamicParameter.DoctorTitle.getDynamicName(), literal(drCalledAs));

    return template;
  }

  /** The value as a replacement string that replaceAll inserts as it is. */
  private static String literal(String value) {
    // Matcher.quoteReplacement escapes backslash and dollar, so a value "$5" becomes "\$5" and
    // replaceAll inserts "$5" instead of reading a group reference; null is returned as null.
    return value == null ? null : Matcher.quoteReplacement(value);
  }

}
