/*
 * Defines every placeholder that email templates can contain. Each placeholder has a display label
 * and a sample value for previews, and each template's name is mapped to the placeholders it
 * offers. The static block runs after all constants exist and fills the shared map once per class
 * load; getParameters only reads it. getDynamicName derives the token text that TemplateExpander
 * searches for, so a constant's name fixes its placeholder's spelling, and renaming a constant
 * changes the token existing templates must contain.
 */
package net.bravidex.object.emailcustomization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List of parameters used in email templates.
 *
 */

public enum DynamicParameter {
  DoctorFirstName("Doctor's First Name", "James"),
  DoctorLastName("Doctor's Last Name", "Doctor"),
  DoctorTelephone("Doctor's Telephone Number", "5555550100"),
  DoctorTitle("Doctor's Title", "Dr."),
  PatientFirstName("Patient's First Name", "John"),
  PatientLastName("Patient's Last Name", "Patient"),
  PatientTelephone("Patient's Telephone Number", "5555550199"),
  AppointmentDateTime("Appointment date/time", "11:15 AM, Feb 15th, 2010"),
  BusinessName("Business Name", "Example Health Center"),
  OfficeAddress("Office Address", "100 Main St. Springfield, Texas 75000"),
  AppointmentName("Appointment Name", "Annual Check-up"),
  AppointmentLocationAddress("Appointment Location Address", "100 Main St. Nice City, CA 23456"),
  AppointmentLocationMap("Appointment Location Map", "http://maps.google.com/maps?f=q&hl=en&geocode=&q=100+Main+St.+Springfield+TX+75000&sll=37.0625,-95.677068&sspn=56.900431,114.082031&ie=UTF8&ll=33.000000,-96.700000&spn=0.007443,0.013926&z=16&iwloc=addr"),
  AppointmentNotes("Appointment Notes", "Patient has fever and headache."),
  AppointmentFollowUpNotes("Appointment Followup Notes", "Please call office to get your lab result."),
  //Notes for the call
  AppointmentReminderNotes("Appointment Reminder Notes", "Please arrive 15min earlier for paper work."),
  OfficeMap("Office Map", "http://maps.google.com/maps?f=q&hl=en&geocode=&q=100+Main+St.+Springfield+TX+75000&sll=37.0625,-95.677068&sspn=56.900431,114.082031&ie=UTF8&ll=33.000000,-96.700000&spn=0.007443,0.013926&z=16&iwloc=addr");

  /**
   * Keyed by Template constant names as returned by toString, such as "ApptReminderEmail", with
   * one list per template; only the static block puts into it.
   */
  private static Map<String, List<DynamicParameter>> dpMap = new HashMap<String, List<DynamicParameter>>();

  static {
    // The three lists share the same fourteen parameters in the same order. Confirmation adds
    // AppointmentDateTime (15 in all), reminder adds AppointmentDateTime and
    // AppointmentReminderNotes (16), and follow-up adds AppointmentFollowUpNotes instead of a
    // date/time (15).
    List<DynamicParameter> appointmentConfirmationList = new ArrayList<DynamicParameter>();
    List<DynamicParameter> reminderEmailList = new ArrayList<DynamicParameter>();
    List<DynamicParameter> followUpList = new ArrayList<DynamicParameter>();

    appointmentConfirmationList.add(DoctorFirstName);
    appointmentConfirmationList.add(DoctorLastName);
    appointmentConfirmationList.add(PatientFirstName);
    appointmentConfirmationList.add(PatientLastName);
    appointmentConfirmationList.add(DoctorTelephone);
    appointmentConfirmationList.add(DoctorTitle);
    appointmentConfirmationList.add(PatientTelephone);
    appointmentConfirmationList.add(BusinessName);
    appointmentConfirmationList.add(OfficeAddress);
    appointmentConfirmationList.add(OfficeMap);
    appointmentConfirmationList.add(AppointmentName);
    appointmentConfirmationList.add(AppointmentLocationAddress);
    appointmentConfirmationList.add(AppointmentLocationMap);
    appointmentConfirmationList.add(AppointmentNotes);
    appointmentConfirmationList.add(AppointmentDateTime);
    dpMap.put(Template.ApptConfirmationEmail.toString(), appointmentConfirmationList);

    reminderEmailList.add(DoctorFirstName);
    reminderEmailList.add(DoctorLastName);
    reminderEmailList.add(PatientFirstName);
    reminderEmailList.add(PatientLastName);
    reminderEmailList.add(DoctorTelephone);
    reminderEmailList.add(DoctorTitle);
    reminderEmailList.add(PatientTelephone);
    reminderEmailList.add(BusinessName);
    reminderEmailList.add(OfficeAddress);
    reminderEmailList.add(OfficeMap);
    reminderEmailList.add(AppointmentName);
    reminderEmailList.add(AppointmentLocationAddress);
    reminderEmailList.add(AppointmentLocationMap);
    reminderEmailList.add(AppointmentNotes);
    reminderEmailList.add(AppointmentDateTime);
    reminderEmailList.add(AppointmentReminderNotes);
    dpMap.put(Template.ApptReminderEmail.toString(), reminderEmailList);

    followUpList.add(DoctorFirstName);
    followUpList.add(DoctorLastName);
    followUpList.add(PatientFirstName);
    followUpList.add(PatientLastName);
    followUpList.add(DoctorTelephone);
    followUpList.add(DoctorTitle);
    followUpList.add(PatientTelephone);
    followUpList.add(BusinessName);
    followUpList.add(OfficeAddress);
    followUpList.add(OfficeMap);
    followUpList.add(AppointmentName);
    followUpList.add(AppointmentLocationAddress);
    followUpList.add(AppointmentLocationMap);
    followUpList.add(AppointmentNotes);
    followUpList.add(AppointmentFollowUpNotes);
    dpMap.put(Template.ApptFollowUpEmail.toString(), followUpList);
  }

  /**
   * Each constant passes its label first and its preview sample second.
   */
  private DynamicParameter(String uiName, String preview) {
    this.uiName = uiName;
    this.preview = preview;
  }

  /**
   * Label returned by getUiName for showing the placeholder by a readable name.
   */
  private String uiName;
  /**
   * Sample value returned by getPreview; TemplateExpander never reads it and fills real record
   * values instead.
   */
  private String preview;

  public String getUiName() {
    return uiName;
  }

  public String getPreview() {
    return preview;
  }

  /**
   * Turns the constant name into lower-case words joined by underscores, where each upper-case
   * letter after the first starts a new word: DoctorFirstName gives doctor_first_name, and
   * OfficeMap gives office_map. The result holds only lower-case letters and underscores, so
   * TemplateExpander can pass it to replaceAll as a regular expression that matches only itself.
   */
  public String getDynamicName() {
    String name = toString();
    StringBuffer sb = new StringBuffer();
    // Cleared by the first upper-case letter, so only that letter gets no leading underscore;
    // every constant here begins with one, so no token starts with '_'.
    boolean firstChar = true;

    for (char c : name.toCharArray()) {
      if (Character.isUpperCase(c)) {
        if (!firstChar) {
          sb.append('_');
        } else {
          firstChar = false;
        }

        sb.append(Character.toLowerCase(c));
      } else {
        sb.append(c);
      }
    }

    return sb.toString();
  }

  /**
   * Returns the stored list itself, so a caller that changes it changes what later calls see;
   * null, or an id that is not a Template constant name, gives null.
   */
  public static List<DynamicParameter> getParameters(String templateId) {
    return dpMap.get(templateId);
  }
}
