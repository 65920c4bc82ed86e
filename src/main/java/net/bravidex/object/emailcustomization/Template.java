/*
 * Names the three email templates, each with a display label; DynamicParameter keys its
 * placeholder lists by these constant names.
 */
package net.bravidex.object.emailcustomization;

/**
 * List of email templates.
 *
 */

public enum Template {
  ApptConfirmationEmail("Appointment Confirmation"),
  ApptReminderEmail("Appointment Reminder"),

  ApptFollowUpEmail("Appointment Followup Email");

  private Template(String uiName) {
    this.uiName = uiName;
  }

  private String uiName;

  public String getUiName() {
    return uiName;
  }
}
